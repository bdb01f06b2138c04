/*
 * Relays activity events to native code. InitMobileSDK creates one MSDKJava and registers it with
 * SignalManager, which then calls its ISignal methods. onActivityResult, onStop and onRestart
 * forward to native methods, and the other callbacks do nothing.
 */
package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Bundle;

class MSDKJava implements ISignal
{
	public static MSDKJava msdkJava = null;
	
	public native void msdk_result(int requestCode, int resultCode, Intent data);
	public native void msdk_restart_callback();
	public native void msdk_stop_callback();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		msdk_result(requestCode, resultCode, data);
	}
	
	public void onStop()
	{
		msdk_stop_callback();
	}
	
	public void onRestart()
	{
		msdk_restart_callback();
	}

	public static void InitMobileSDK()
	{
		if(msdkJava == null)
		{
			msdkJava = new MSDKJava();
			SignalManager.getInstance().registerCallback(msdkJava);
		}
	}

	/**
	 * Unregisters before clearing the reference, so that InitMobileSDK can later register a fresh
	 * instance.
	 */
	public static void UnInitMobileSDK()
	{
		if(msdkJava != null)
		{
			SignalManager.getInstance().unregisterCallback(msdkJava);
			msdkJava = null;
		}
	}

	//Unused signal methods
	public void onCreate(Bundle savedInstanceState) {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
	public void onStart() {}
	public void onWindowFocusChanged(boolean hasFocus) {}
}
