package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Bundle;

/**
 * An activity lifecycle listener, registered with SignalManager.
 */
public interface ISignal
{
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onPause();

	void onRestart();

	void onResume();

	void onStart();

	void onStop();

	void onWindowFocusChanged(boolean hasFocus);
}
