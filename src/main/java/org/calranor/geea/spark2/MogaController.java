/*
 * Holds the latest state of one MOGA game controller for native code on devices below API level
 * 21. MogaControllerListener receives the SDK's events and calls the Set methods. These store
 * values in public fields and, for buttons and sticks, notify native code through OnModified,
 * after which native code reads the values back through the Get methods. Init creates the static
 * instance, whose constructor gets the SDK Controller, installs the listener and starts listening;
 * OnPause, OnResume and OnDestroy pass activity lifecycle changes to that Controller. Buttons are
 * kept both as raw Android key codes and as the bit flags defined below.
 */
package org.calranor.geea.spark2;

import android.os.Build;
import android.view.KeyEvent;

import com.bda.controller.Controller;
import com.calranor.assassin.pirates.SparkActivity;

public class MogaController {

    /**
     * Null when Controller.getInstance returns null; then no listener is installed and the
     * lifecycle methods do nothing.
     */
    private Controller mController = null;
    private MogaControllerListener mListener = null;

    // Members tracked by getters and setters
    public int mControllerId = 0;
    /**
     * Bitmask of the flags below, built by SetButton through ConvertButton or replaced whole by
     * SetButtonStates.
     */
    public int mButtonStates = 0;
    /**
     * Holds the OR of the raw Android key codes passed to SetButton, not of the flags below.
     */
    public int mRawButtonValue = 0;
    public float mLeftStickX = 0.0f;
    public float mLeftStickY = 0.0f;
    public float mRightStickX = 0.0f;
    public float mRightStickY = 0.0f;
    public float mLeftTrigger = 0.0f;
    public float mRightTrigger = 0.0f;

    // Buttons for controller
    public static final int X = 1;
    /**
     * Each flag is its own power of two so several can be held in one int; ConvertButton never
     * produces L3 or R3.
     */
    public static final int Y = 8;
    public static final int A = 2;
    public static final int B = 4;
    public static final int L1 = 16;
    public static final int L2 = 64;
    public static final int R1 = 32;
    public static final int R2 = 128;
    public static final int L3 = 256;
    public static final int R3 = 512;
    public static final int START = 1024;
    public static final int SELECT = 2048;
    public static final int BACK = 4096;
    public static final int DPAD_UP = 8192;
    public static final int DPAD_DOWN = 16384;
    public static final int DPAD_LEFT = 32768;
    public static final int DPAD_RIGHT = 65536;


    // Constructor
    private MogaController() {

        mController = Controller.getInstance(SparkActivity.thiz);

        if (mController != null) {
            // init runs before the listener is set and before OnResume starts the data flow.
            mController.init();

            mListener = new MogaControllerListener();
            // The listener's callbacks go through the static instance, which Init assigns only
            // after this constructor returns.
            mController.setListener(mListener, null);

            // Start listening for Moga controller data
            OnResume();
        }
    }

    /**
     * On API 21 and higher nothing is created and instance stays null, so callers must check it.
     */
    public static void Init() {
        if (Build.VERSION.SDK_INT < 21) {
            instance = new MogaController();
        }
    }

    /**
     * OnConnected and OnDisconnected are called from MogaControllerListener's state events, and
     * OnModified from the setters.
     */
    public native void OnDisconnected(int controllerId);
    private native void OnModified(int controllerId);

    ////////////////////////////////////////////////////////
    // These methods come from Java so that we
    // can receive asynchronous controller state changes
    ///////////////////////////////////////////////////////
    public void OnPause() {
        if (mController != null) {
            mController.onPause();
        }
    }
    public void OnResume() {
        if (mController != null) {
            mController.onResume();
        }
    }
    public void OnDestroy() {
        if (mController != null) {
            // Calls exit on the SDK controller; the field is not cleared.
            mController.exit();
        }
    }
    public native void OnConnected( int controllerId );

    ////////////////////////////////////////////////////////
    // These methods are called by
    // MogaContollerListener upon controller state changes
    ////////////////////////////////////////////////////////
    public void SetControllerId(int newControllerId) {
        // Only stored; the next OnModified call reports it, and MogaControllerListener also sends
        // it through OnConnected.
        mControllerId = newControllerId;
    }
    public void SetButtonStates(int newButtonStates) {
        mButtonStates = newButtonStates;
        OnModified(mControllerId);
    }
    public void SetRawButtonValue(int newButtonValue) {
        mRawButtonValue = newButtonValue;
        OnModified(mControllerId);
    }
    public void SetLeftStick(float newLeftX,float newLeftY) {
        mLeftStickX = newLeftX;
        mLeftStickY = newLeftY;
        OnModified(mControllerId);
    }
    public void SetRightStick(float newRightX,float newRightY) {
        mRightStickX = newRightX;
        mRightStickY = newRightY;
        OnModified(mControllerId);
    }
    /**
     * Unlike the stick and button setters, the trigger setters do not call OnModified; native code
     * sees the new values when it next reads them.
     */
    public void SetLeftTrigger(float newLeftTrigger) {
        mLeftTrigger = newLeftTrigger;
    }
    public void SetRightTrigger(float newRightTrigger) {
        mRightTrigger = newRightTrigger;
    }

    /**
     * Example: pressing KEYCODE_BUTTON_A on a version 0 or 1 controller sets flag A (2) in
     * mButtonStates and ORs the key code itself into mRawButtonValue, and releasing clears both. A
     * key that ConvertButton maps to 0 leaves mButtonStates unchanged, yet OnModified still fires.
     */
    public void SetButton(int mogaButtonIndex,boolean isPressed) {

        if (isPressed) {
            mRawButtonValue |= mogaButtonIndex;
            mButtonStates |= ConvertButton(mogaButtonIndex);
        } else {
            mRawButtonValue &= ~ mogaButtonIndex;
            mButtonStates &= ~ ConvertButton(mogaButtonIndex);
        }
        OnModified(mControllerId);
    }

    public int GetButtonStates() {
        return mButtonStates;
    }
    public int GetRawButtonValue() {
        return mRawButtonValue;
    }
    public float GetLeftStickX() {
        return mLeftStickX;
    }
    public float GetLeftStickY() {
        return mLeftStickY;
    }
    public float GetRightStickX() {
        return mRightStickX;
    }
    public float GetRightStickY() {
        return mRightStickY;
    }
    public float GetLeftTrigger() {
        return mLeftTrigger;
    }
    public float GetRightTrigger() {
        return mRightTrigger;
    }
    /**
     * Queried from the SDK on every call rather than cached, so mController must be non-null here.
     */
    public int GetProductVersion() {
        // State 4 holds the controller's product version
        int version = mController.getState(4);
        return version;
    }

    /**
     * Translates an Android key code to one of the flags above; the result is 0 for unmapped keys
     * and for any product version other than 0 or 1.
     */
    private int ConvertButton(int mogaButton) {


        int ssButton = 0;
        // Version 1 controllers also report the d-pad as buttons
        if (GetProductVersion() == 1) {

            switch (mogaButton) {
                case KeyEvent.KEYCODE_BUTTON_X:
                    ssButton = X;
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    ssButton = Y;
                    break;
                case KeyEvent.KEYCODE_BUTTON_A:
                    ssButton = A;
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                    ssButton = B;
                    break;
                case KeyEvent.KEYCODE_BUTTON_START:
                    ssButton = START;
                    break;
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    ssButton = SELECT;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    ssButton = BACK;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    ssButton = DPAD_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    ssButton = DPAD_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    ssButton = DPAD_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    ssButton = DPAD_UP;
                    break;
                case KeyEvent.KEYCODE_BUTTON_L1:
                    ssButton = L1;
                    break;
                case KeyEvent.KEYCODE_BUTTON_R1:
                    ssButton = R1;
                    break;
                case KeyEvent.KEYCODE_BUTTON_L2:
                    ssButton = L2;
                    break;
                case KeyEvent.KEYCODE_BUTTON_R2:
                    ssButton = R2;
                    break;
                default:
                    ssButton = 0;
                    break;
            }
        }
        else if (GetProductVersion() == 0) {
            switch (mogaButton) {
                case KeyEvent.KEYCODE_BUTTON_X:
                    ssButton = X;
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    ssButton = Y;
                    break;
                case KeyEvent.KEYCODE_BUTTON_A:
                    ssButton = A;
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                    ssButton = B;
                    break;
                case KeyEvent.KEYCODE_BUTTON_START:
                    ssButton = START;
                    break;
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    ssButton = SELECT;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    ssButton = BACK;
                    break;
                case KeyEvent.KEYCODE_BUTTON_L1:
                    ssButton = L1;
                    break;
                case KeyEvent.KEYCODE_BUTTON_R1:
                    ssButton = R1;
                    break;
                case KeyEvent.KEYCODE_BUTTON_L2:
                    ssButton = L2;
                    break;
                case KeyEvent.KEYCODE_BUTTON_R2:
                    ssButton = R2;
                    break;
                default:
                    ssButton = 0;
                    break;
            }
        }
        return ssButton;
    }

    /**
     * Set only by Init and stays null on API 21 and higher.
     */
    public static MogaController instance = null;
}
