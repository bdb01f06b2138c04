package org.calranor.geea.spark2;

/**
 * A soft keyboard implementation; VirtualKeyboard picks one per device and listens to it.
 */
public interface VKInterface
{
	/** What the keyboard reports back. */
	interface VKListener
	{
		void onKey(int pKey);

		void onBack();

		void onAutoHide();
	}

	void closeSoftKeyboard();

	void onCreate();

	void onDestroy();

	void onPause();

	void onResume();

	void onWindowFocusChanged(boolean hasFocus);

	void openSoftKeyboard();
}
