/*
 * Bridges the Android soft keyboard to native code: onCreate picks a VKInterface implementation by
 * device model, open, close and lifecycle calls are forwarded to it, and its key, back and
 * auto-hide events are relayed to native static methods. It registers with SignalManager to
 * receive lifecycle calls; mImpl stays null until onCreate, so opening or closing the keyboard
 * must come after it.
 */
package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class VirtualKeyboard implements ISignal, VKInterface.VKListener {

    public native static void onSoftKeyboardKeyPressed(int pASCII);
    public native static void onSoftKeyboardKeyBack();
    public native static void onSoftKeyboardAutoHide();

    private VKInterface mImpl;
    
    public VirtualKeyboard() {
    	SignalManager.getInstance().registerCallback(this);
    }
    
    public void closeSoftKeyboard() {
        mImpl.closeSoftKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAutoHide() {
        onSoftKeyboardAutoHide();
    }

    @Override
    public void onBack() {
    	onSoftKeyboardKeyBack();
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        // Create the applicable implementation of VKInterface
        // depending on the current device.

        // Nexus 6 and Nexus 5 devices use a dedicated implementation
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Exact model match: the two listed models get VKImplMotorola with a true flag, every
        // other device gets VKImplDefault.
        if (model.equals("Nexus 6") || model.equals("Nexus 5")) {
        	mImpl = new VKImplMotorola(this, true);
        } else {
        	mImpl = new VKImplDefault(this);
        }
        mImpl.onCreate();
    }

    @Override
    public void onDestroy() {
        // Destruction only closes the keyboard through the implementation.
        mImpl.closeSoftKeyboard();
    }
    
    @Override
    public void onKey(int pKey) {
    	// The key code from the implementation is passed to native code unchanged.
    	onSoftKeyboardKeyPressed(pKey);
    }
    
    @Override
    public void onPause() {
        mImpl.onPause();
    }
    
    @Override
    public void onRestart() {
        
    }

    @Override
    public void onResume() {
        mImpl.onResume();
    }

    @Override
    public void onStart() {
        
    }

    @Override
    public void onStop() {
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mImpl.onWindowFocusChanged(hasFocus);
    }
    
    public void openSoftKeyboard() {
        mImpl.openSoftKeyboard();
    }
}
