/*
 * Receives MOGA SDK events and writes them into the MogaController singleton. Key events become
 * button presses or releases, and motion events become stick values, plus trigger values for
 * product version 1. Connection state events assign a controller id and notify native code, while
 * the listener tracks whether a controller is connected and which id it was given.
 */
package org.calranor.geea.spark2;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.UUID;

public class MogaControllerListener implements ControllerListener {

    /**
     * Stays -1 until the first connection; a new random id is drawn on each connect.
     */
    private int mControllerId = -1;
    private boolean mConnected = false;



    public MogaControllerListener(){
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        int modKey = event.getKeyCode();
        // Any action other than 0 counts as a release.
        boolean isPressed = false;
        // Action 0 is a key press
        if (event.getAction() == 0) {
            isPressed = true;
        } else {
            isPressed =  false;
        }
        MogaController.instance.SetButton(modKey,isPressed);
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        // Get all of the relevant motion events (axes 0/1: left stick, 11/14: right stick)
        float lx = event.getAxisValue(0);
        float ly = event.getAxisValue(1);
        float rx = event.getAxisValue(11);
        float ry = event.getAxisValue(14);
        // And pass them to jni C++
        MogaController.instance.SetLeftStick(lx,ly);
        MogaController.instance.SetRightStick(rx,ry);


        if (MogaController.instance.GetProductVersion() == 1) {
            // If we have triggers, then set them (axes 17 and 18)
            MogaController.instance.SetLeftTrigger(event.getAxisValue(17));
            MogaController.instance.SetRightTrigger(event.getAxisValue(18));
        }
    }

    @Override
    public void onStateEvent(StateEvent event) {

        int modState = event.getState();

        switch (modState) {
            case 1: // connection state: action 1 is connected, 0 is disconnected
                if (event.getAction() == 1) {
                    // Repeated connect events while connected keep the current id instead of
                    // issuing a new one.
                    if (!mConnected) {
                        mConnected = true;
                        UUID uuid = UUID.randomUUID();
                        // The id comes from a random UUID's hash, so the same controller gets a
                        // different id after reconnecting.
                        mControllerId = Math.abs(uuid.hashCode());
                        MogaController.instance.SetControllerId(mControllerId);
                        MogaController.instance.OnConnected(mControllerId);
                    }
                } else if (event.getAction() == 0) {
                    // Reports the current id even if no connect was seen, in which case it is -1.
                    MogaController.instance.OnDisconnected(mControllerId);
                    mConnected = false;
                }
                break;
            case 2: // low power state
                if (event.getAction() == 1) { // nothing to do

                }
                break;
        }
    }
}
