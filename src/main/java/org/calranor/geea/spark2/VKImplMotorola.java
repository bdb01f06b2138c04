/*
 * Gives the same keyboard show and hide tracking, but through a hidden zero-size EditText that
 * receives the soft keyboard's input and forwards it to the listener. onCreate builds the EditText
 * inside a LinearLayout, adds that layout to the activity content on the UI thread, and then
 * registers the layout listener that updates mIsKeyboardShown. Typed characters reach the listener
 * as code points through mTextWatcher. When mIsBackForward is set, delete requests reach it as
 * onBack through a wrapped InputConnection.
 */
package org.calranor.geea.spark2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calranor.assassin.pirates.SparkActivity;

public class VKImplMotorola implements VKInterface 
{
	/**
	 * When true, each deleteSurroundingText from the keyboard is also reported to the listener as
	 * onBack.
	 */
	private boolean				mIsBackForward = false;
	private boolean				mIsKeyboardShown = false;
	private boolean				mIsKeyboardForceClosed = false;
	private boolean				mIsSoftKeyboardSet = false;
	private View				mRootView = null;
	private	LinearLayout		mKeyboardLayout = null;
	private CustomEditText			mKeyboardView = null;
	private ViewTreeObserver.OnGlobalLayoutListener		mViewListener = null;
	private VKInterface.VKListener		mListener = null;

	public VKImplMotorola(VKInterface.VKListener listener, boolean isBackForward)
	{
		mListener = listener;
		mIsBackForward = isBackForward;
	}

	private void addView()
	{
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Detaching from any earlier parent lets addView run again without addContentView
				// failing on a view that still has a parent.
				ViewGroup	parent = (ViewGroup)mKeyboardLayout.getParent();
				if (parent != null)
				{
					parent.removeView(mKeyboardLayout);
				}
				SparkActivity.thiz.addContentView(mKeyboardLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mKeyboardLayout.bringToFront();
				mKeyboardLayout.invalidate();
				// Called inside the UI-thread runnable, because this addViewListener does not post
				// to the UI thread itself.
				addViewListener();
			}
		});
	}

	private void addViewListener()
	{
		mRootView = SparkActivity.thiz.getWindow().getDecorView();
		mViewListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout() 
			{
				// Each layout pass posts a check delayed by 200 ms on the looper of the thread
				// running onGlobalLayout.
				new Handler().postDelayed(new Runnable() 
				{
					@Override 
					public void run() 
					{
						Rect	r = new Rect();		 
						mRootView.getWindowVisibleDisplayFrame(r);

						// The keyboard is considered shown when the visible frame is more than 100px shorter than the root view
						int	h = mRootView.getRootView().getHeight() - (r.bottom - r.top);
						// The flag only flips when h crosses the threshold, and an h of exactly
						// 100 changes nothing.
						if (mIsKeyboardShown == false && h > 100)
						{
							mIsKeyboardShown = true;	
						}
						else if (mIsKeyboardShown == true && h < 100)
						{
							mIsKeyboardShown = false;	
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

	private void removeViewListener()
	{
		mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mViewListener);
		mViewListener = null;
	}
	
	@Override
	public void closeSoftKeyboard()
	{
		if (mIsKeyboardShown == true)
		{
			SparkActivity.thiz.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					InputMethodManager	keyboard = (InputMethodManager) SparkActivity.thiz.getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(mKeyboardView.getWindowToken(), 0);
					// Set inside the posted runnable, so the flag turns true only once the UI
					// thread has run the hide.
					mIsKeyboardForceClosed = true;
				}
			});
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

	}

	@Override
	public void onCreate() 
	{
		mKeyboardLayout = new LinearLayout(SparkActivity.thiz);
		mKeyboardView = new CustomEditText(SparkActivity.thiz);
		// Turns off suggestions and the full-screen extract editor for this field.
		mKeyboardView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mKeyboardView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mKeyboardView.setClickable(false);
		mKeyboardView.setFocusable(true);
		mKeyboardView.setFocusableInTouchMode(true);
		// Zero width and height keep the field invisible while it can still take focus and receive
		// input.
		mKeyboardView.setWidth(0);
		mKeyboardView.setHeight(0);

		mKeyboardView.addTextChangedListener(mTextWatcher);

		mKeyboardLayout.addView(mKeyboardView);
		addView();
	}

	@Override
	public void onDestroy() 
	{
		closeSoftKeyboard();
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
			mIsSoftKeyboardSet = true;
		}

		if (mIsKeyboardShown == false)
		{
			SparkActivity.thiz.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					// The hidden field must hold focus before showSoftInput, because the keyboard
					// is shown for that view and its input goes into it.
					mKeyboardView.requestFocus();
					InputMethodManager	keyboard = (InputMethodManager) SparkActivity.thiz.getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(mKeyboardView, InputMethodManager.SHOW_FORCED);
				}
			});
		}
	}
	
	public class CustomEditText extends EditText
	{
		public CustomEditText(Context context)
		{
			super(context);
		}

		public CustomEditText(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public CustomEditText(Context context, AttributeSet attrs, int defStyle) 
		{
			super(context, attrs, defStyle);  
		}

		@Override
		public InputConnection onCreateInputConnection(EditorInfo editorInfo)
		{
			InputConnection		defaultConnection = super.onCreateInputConnection(editorInfo);

			// Every connection the keyboard opens is wrapped so deletes can be observed; passing
			// true lets the wrapper's target be replaced later.
			CustomInputConnection	customConnection = new CustomInputConnection(defaultConnection, true);
			return customConnection;
		}

		private class CustomInputConnection extends InputConnectionWrapper
		{
			public CustomInputConnection(InputConnection target, boolean mutable)
			{
				super(target, mutable);
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength)
			{
				// The delete is still passed on after onBack, so the field's text shrinks too and
				// the text watcher records the new length.
				if (mListener != null && mIsBackForward == true)
				{	
					mListener.onBack();
				}
				return super.deleteSurroundingText(beforeLength, afterLength);
			}

			@Override
			public boolean sendKeyEvent(KeyEvent event)
			{
				return super.sendKeyEvent(event);
			}
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		// Text length after the previous change, used to tell growth from deletion.
		private int	mPrevTextLength = 0;

		@Override 
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{

		}

		@Override 
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Forward the last typed character when the text grows
			int	l = s.length();
			int	p = Math.max(0, l - 1);
			// p < l holds only for non-empty text. For example, going from "ab" to "abc" gives l =
			// 3 and p = 2 and forwards the code point of 'c'; a deletion down to "a" forwards
			// nothing.
			if (l > mPrevTextLength && p < l && mListener != null)
			{
				mListener.onKey(s.toString().codePointAt(p));	
			}
			// Updated on every change, deletions included, so the next growth is measured from the
			// current length.
			mPrevTextLength = l;
		}

		@Override 
		public void afterTextChanged(Editable s) 
		{

		}
	};
}
