/*
 * Sets up gamepad input on Android versions below API level 21, keeping one shared controller,
 * listener and pad helper in static fields. InitModule builds the controller and then this module,
 * whose constructor attaches the listener and creates the AliTV pad. It then registers the module
 * with SignalManager so activity lifecycle calls reach it. Pause, resume and destroy pass on to
 * the controller and pad only while a controller exists.
 */
package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bda.controller.Controller;
import com.calranor.assassin.pirates.SparkActivity;

import tv.ouya.console.api.OuyaController;

public class PadInputJava implements ISignal 
{
	/**
	 * Each button owns one bit of a combined state word, so several pressed buttons are OR-ed
	 * together; for example, A plus START gives 2 | 512 = 514.
	 */
	public static final int SELECT_MASK = 1<<16;
	public static final int DPAD_RIGHT_MASK = 1<<15;
	public static final int DPAD_LEFT_MASK = 1<<14;
	public static final int DPAD_DOWN_MASK = 1<<13;
	public static final int DPAD_UP_MASK = 1<<12;
	public static final int RIGHT_STICK_MASK = 1<<11;
	public static final int LEFT_STICK_MASK = 1<<10;
	public static final int START_MASK = 1<<9;
	public static final int BACK_MASK = 1<<8;
	public static final int L2_MASK = 1<<6;
	public static final int R2_MASK = 1<<7;
	public static final int L1_MASK = 1<<4;
	public static final int R1_MASK = 1<<5;
	public static final int Y_MASK = 1<<3;
	public static final int A_MASK = 1<<1;
	public static final int B_MASK = 1<<2;
	public static final int X_MASK = 1<<0;

	static Controller mController = null; 

	// Pad datas
	public static int		m_iControllerId = 0;
	/**
	 * Intended to hold the OR of the masks above for the buttons currently held.
	 */
	public static int		m_iButtonStates = 0;
	public static int		m_iRawButtonValue = 0;
	public static float		m_fLeftStickX = 0;
	public static float		m_fLeftStickY = 0;
	public static float		m_fRightStickX = 0;
	public static float		m_fRightStickY = 0;
	public static float		m_fLeftTrigger = 0;
	public static float		m_fRightTrigger = 0;
	public static boolean 	m_bConnected = false;													// If true: Controller is connected
	public static boolean 	m_bModified = false;													// if true: Something happend
	

	/**
	 * The single instance registered with SignalManager; it is created only inside InitModule.
	 */
	public static PadInputJava module = null;

	public static MogaControllerListener mListener = null;

	/**
	 * Created in the constructor, so InitModule must build the module before it calls
	 * alipad.onCreate().
	 */
	public static AliTVPad alipad = null;


	public static void InitModule()
	{
		if (android.os.Build.VERSION.SDK_INT < 21)
		{
			// The null check makes repeated calls do nothing until onDestroy clears mController.
			if (mController == null)
			{
				mController = Controller.getInstance(SparkActivity.thiz);
				mController.init();

				// The constructor calls mController.setListener, so mController has to be set on
				// the lines above first.
				module=new PadInputJava();
				SignalManager.getInstance().registerCallback(module);
				
				OuyaController.init(SparkActivity.thiz.getApplicationContext());

				alipad.onCreate();
			}
		}
	}

	private PadInputJava() 
	{	
		if (android.os.Build.VERSION.SDK_INT < 21)
		{
			// The listener is attached only once, while mListener is unset; onDestroy clears it
			// again.
			if (mListener == null)
			{
				mListener = new MogaControllerListener();
				mController.setListener(mListener, null);

				// AliTV
				alipad = new AliTVPad();
			}
		}
	}


	//----------------------------------
	// ISignal
	//----------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy() {
		
		if (android.os.Build.VERSION.SDK_INT < 21)
		{
			// A null controller means InitModule never ran on this version or teardown already
			// happened, so nothing is released twice.
			if (mController != null)
			{
				mController.exit();
				// A recreated activity then sets up a new controller, listener and module.
				mController = null;
				mListener = null;
				SignalManager.getInstance().unregisterCallback(this);
			}
		}
	}

	@Override
	public void onPause() {

		if (android.os.Build.VERSION.SDK_INT < 21)
		{
			// alipad.onPause() sits inside this guard, so it runs only after InitModule has
			// created the pad.
			if (mController != null)
			{
				mController.onPause();

				// AliTV
				alipad.onPause();
			}
		}
	}

	@Override
	public void onResume() {
		
		if (android.os.Build.VERSION.SDK_INT < 21)
		{
			// Resume is likewise skipped before setup, matching the guard in onPause.
			if (mController != null)
			{
				mController.onResume();

				// AliTV
				alipad.onResume();
			}
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onRestart() {

	}


	

	@Override
	public void onStart() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}


}
