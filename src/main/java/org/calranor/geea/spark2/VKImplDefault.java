/*
 * Tracks whether the soft keyboard is visible by measuring the decor view after each global
 * layout, and shows or hides the keyboard through InputMethodManager on request. A layout listener
 * registered on the UI thread updates mIsKeyboardShown, and openSoftKeyboard and closeSoftKeyboard
 * read that flag to skip calls that would change nothing. closeSoftKeyboard sets
 * mIsKeyboardForceClosed so the next detected hide is not reported to the listener as onAutoHide.
 * onCreate and onResume register the layout listener; onDestroy closes the keyboard and
 * unregisters it.
 */
package org.calranor.geea.spark2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.calranor.assassin.pirates.SparkActivity;

public class VKImplDefault implements VKInterface
{
	private boolean				mIsKeyboardShown = false;
	/**
	 * Set when this class hides the keyboard itself, then read and cleared by the next layout
	 * check that sees the keyboard go away.
	 */
	private boolean				mIsKeyboardForceClosed = false;
	/**
	 * Makes the soft input mode change in openSoftKeyboard happen once.
	 */
	private boolean				mIsSoftKeyboardSet = false;
	private View				mRootView = null;
	private ViewTreeObserver.OnGlobalLayoutListener		mViewListener = null;
	private VKInterface.VKListener		mListener = null;

	public VKImplDefault(VKInterface.VKListener listener)
	{
		mListener = listener;
	}

	private void addViewListener()
	{
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				mRootView = SparkActivity.thiz.getWindow().getDecorView();
				mViewListener = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout() 
					{
						// The measurement waits 200 ms after each layout pass so it reads the
						// frame once the window has settled; each pass posts its own check.
						new Handler().postDelayed(new Runnable()
						{
							@Override 
							public void run() 
							{
								Rect	r = new Rect();		 
								mRootView.getWindowVisibleDisplayFrame(r);

								// The keyboard is considered shown when the visible frame is more than 100px shorter than the root view
								int	h = mRootView.getRootView().getHeight() - (r.bottom - r.top);
								// The flag only flips when h crosses the threshold, and an h of
								// exactly 100 leaves it unchanged. For example, a 1920px root with
								// a 1100px visible frame gives h = 820 and marks the keyboard
								// shown.
								if (mIsKeyboardShown == false && h > 100)
								{
									mIsKeyboardShown = true;	
								}
								else if (mIsKeyboardShown == true && h < 100)
								{
									mIsKeyboardShown = false;	
									// onAutoHide fires only for hides this class did not request;
									// a hide caused by closeSoftKeyboard is swallowed here.
									if (mIsKeyboardForceClosed == false && mListener != null)
									{
										mListener.onAutoHide();
									}
									mIsKeyboardForceClosed = false;
								}
							}
						}, 200);
					}
				};
				mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mViewListener);
			}
		});
	}

	private void removeViewListener()
	{
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			@SuppressWarnings("deprecation") // Avoid depreciation warning from lint
			@Override
			public void run() 
			{
				mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mViewListener);
				mViewListener = null;
			}
		});
	}
	
	@Override
	public void closeSoftKeyboard()
	{
		// Acts only when the layout check has seen the keyboard shown, so the force-closed flag is
		// set only when a hide can follow and clear it.
		if (mIsKeyboardShown == true)
		{
			InputMethodManager	keyboard = (InputMethodManager) SparkActivity.thiz.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(SparkActivity.thiz.getWindow().getDecorView().getWindowToken(), 0);
			mIsKeyboardForceClosed = true;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

	}

	@Override
	public void onCreate() 
	{
		addViewListener();
	}

	@Override
	public void onDestroy() 
	{
		closeSoftKeyboard();
		removeViewListener();
	}

	@Override
	public void onPause() 
	{
		closeSoftKeyboard();
	}

	public void onRestart() 
	{

	}

	@Override
	public void onResume() 
	{
		addViewListener();
	}

	public void onStart() 
	{

	}

	public void onStop() 
	{

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		if (hasFocus == false && mIsKeyboardShown == true)
		{
			closeSoftKeyboard();
		}
	}

	@Override
	public void openSoftKeyboard()
	{
		if (mIsSoftKeyboardSet == false)
		{
			SparkActivity.thiz.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					SparkActivity.thiz.getWindow().setSoftInputMode(3);
				}
			});
			// The flag is set at once, before the posted mode change has run, so later calls skip
			// the post.
			mIsSoftKeyboardSet = true;
		}

		// Skipped while the keyboard is already detected as shown.
		if (mIsKeyboardShown == false)
		{
			InputMethodManager	keyboard = (InputMethodManager) SparkActivity.thiz.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.showSoftInput(SparkActivity.thiz.getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
		}
	}
}
