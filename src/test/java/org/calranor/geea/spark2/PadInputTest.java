/*
 * Checks the two gamepad paths the game reads: the MOGA controller listener and generic Android
 * input devices. Each test forces the Android version below 21. MOGA events are pushed straight
 * into the listener that MogaController registers with the controller singleton. Connection
 * changes go to the recording engine shadow, buttons become bits in GetButtonStates, and axes fill
 * the stick and trigger getters. Generic pad events are dispatched through the activity's decor
 * view as if they came from device 7. They fill PadInputJava's static fields, except while the
 * activity is paused.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.calranor.assassin.pirates.SparkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PadInputTest.Engine.class)
public class PadInputTest
{
	/** The engine's side of the MOGA controller. */
	@Implements(MogaController.class)
	public static class Engine
	{
		/**
		 * Shared by all tests and cleared in olderAndroid before each activity is built.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void OnConnected(int controllerId)
		{
			calls.add("connected");
		}

		@Implementation
		protected void OnDisconnected(int controllerId)
		{
			calls.add("disconnected");
		}

		@Implementation
		protected void OnModified(int controllerId)
		{
			calls.add("modified");
		}
	}

	private ActivityController<SparkActivity> game;
	/**
	 * The real SDK level, restored after each test so the forced value does not carry over.
	 */
	private int sdk;

	@Before
	public void olderAndroid()
	{
		// Both pad modules work below Android 5.0 (API 21) only.
		sdk = Build.VERSION.SDK_INT;
		// Forced before the activity is built, so the activity already sees the older level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		Engine.calls.clear();
		game = Robolectric.buildActivity(SparkActivity.class).setup();
	}

	@After
	public void restore()
	{
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	private static ControllerListener moga()
	{
		// The listener MogaController registered on the controller for the running activity.
		// Calling it directly stands in for events from a real pad.
		return Controller.getInstance(SparkActivity.thiz).getListener();
	}

	@Test
	public void mogaEventsGiveTheButtonsSticksAndConnection()
	{
		MogaController.Init();
		// Sets controller state 4 to 1. buttonsConvertByProductVersion shows that this value
		// selects the button mapping.
		Controller.getInstance(SparkActivity.thiz).setState(4, 1);

		moga().onStateEvent(new StateEvent(1, 1));
		// A second connected state in a row adds no second connected call.
		moga().onStateEvent(new StateEvent(1, 1));
		assertEquals(List.of("connected"), Engine.calls);

		// Action 0 presses the button and action 1 releases it, setting and then clearing the A
		// bit.
		moga().onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.KEYCODE_BUTTON_A, 0));
		assertEquals(MogaController.A, MogaController.instance.GetButtonStates());
		moga().onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.KEYCODE_BUTTON_A, 1));
		assertEquals(0, MogaController.instance.GetButtonStates());

		// Axis keys 0, 1, 11, 14, 17 and 18 land in left X, left Y, right X, right Y, left trigger
		// and right trigger, as the asserts below read them.
		moga().onMotionEvent(new com.bda.controller.MotionEvent(Map.of(0, 0.5f, 1, -0.5f, 11, 0.25f, 14, 1f, 17, 0.75f, 18, 0.1f)));
		assertEquals(0.5f, MogaController.instance.GetLeftStickX(), 0f);
		assertEquals(-0.5f, MogaController.instance.GetLeftStickY(), 0f);
		assertEquals(0.25f, MogaController.instance.GetRightStickX(), 0f);
		assertEquals(1f, MogaController.instance.GetRightStickY(), 0f);
		assertEquals(0.75f, MogaController.instance.GetLeftTrigger(), 0f);
		assertEquals(0.1f, MogaController.instance.GetRightTrigger(), 0f);

		moga().onStateEvent(new StateEvent(1, 0));
		assertEquals("disconnected", Engine.calls.get(Engine.calls.size() - 1));

		// Runs the activity through the rest of its lifecycle with MOGA initialized; any exception
		// here fails the test.
		game.pause().resume().pause().stop().destroy();
	}

	@Test
	public void buttonsConvertByProductVersion()
	{
		MogaController.Init();
		Controller.getInstance(SparkActivity.thiz).setState(4, 1);
		moga().onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.KEYCODE_DPAD_UP, 0));
		assertEquals("version 1 pads have a d-pad", MogaController.DPAD_UP, MogaController.instance.GetButtonStates());
		moga().onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.KEYCODE_DPAD_UP, 1));

		// With value 0, pressing d-pad up sets nothing while R2 sets its bit, so the state is
		// exactly R2.
		Controller.getInstance(SparkActivity.thiz).setState(4, 0);
		moga().onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.KEYCODE_DPAD_UP, 0));
		moga().onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.KEYCODE_BUTTON_R2, 0));
		assertEquals(MogaController.R2, MogaController.instance.GetButtonStates());
		moga().onMotionEvent(new com.bda.controller.MotionEvent(Map.of(17, 0.9f)));
		assertEquals("version 0 pads have no triggers", 0f, MogaController.instance.GetLeftTrigger(), 0f);

		// With value 2 the X press maps to no bit, and the state stays at R2.
		Controller.getInstance(SparkActivity.thiz).setState(4, 2);
		moga().onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.KEYCODE_BUTTON_X, 0));
		assertEquals("other versions map nothing", MogaController.R2, MogaController.instance.GetButtonStates());
	}

	private static void key(View screen, int action, int keyCode)
	{
		long now = SystemClock.uptimeMillis();
		// Device id 7 matches the pad added in genericPadsFillThePadData, and the source marks the
		// event as coming from a gamepad.
		screen.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	@Test
	public void genericPadsFillThePadData()
	{
		PadInputJava.InitModule();
		InputDevice pad = new InputDevice.Builder().setId(7).setName("Gamepad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
		org.robolectric.Shadows.shadowOf((InputManager) SparkActivity.thiz.getSystemService(Context.INPUT_SERVICE)).addInputDevice(pad);
		PadInputJava.alipad.onInputDeviceAdded(7);
		assertTrue(PadInputJava.m_bConnected);
		assertEquals(7, PadInputJava.m_iControllerId);

		View screen = SparkActivity.thiz.getWindow().getDecorView();
		// Cleared first, so the assert below shows that the key presses set it.
		PadInputJava.m_bModified = false;
		key(screen, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X);
		key(screen, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START);
		// Each held button keeps its mask bit, so X then START gives X_MASK | START_MASK. The raw
		// value keeps only the last key.
		assertEquals(PadInputJava.X_MASK | PadInputJava.START_MASK, PadInputJava.m_iButtonStates);
		assertEquals(KeyEvent.KEYCODE_BUTTON_START, PadInputJava.m_iRawButtonValue);
		assertTrue(PadInputJava.m_bModified);
		key(screen, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X);
		// Releasing X clears only its own bit.
		assertEquals(PadInputJava.START_MASK, PadInputJava.m_iButtonStates);

		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, -1f);
		coords[0].setAxisValue(MotionEvent.AXIS_RTRIGGER, 0.8f);
		long now = SystemClock.uptimeMillis();
		// A joystick move from device 7 with axis X at 0.5, Y at -1 and the right trigger at 0.8.
		// These land in the left stick and right trigger fields.
		screen.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
		assertEquals(0.5f, PadInputJava.m_fLeftStickX, 0f);
		assertEquals(-1f, PadInputJava.m_fLeftStickY, 0f);
		assertEquals(0.8f, PadInputJava.m_fRightTrigger, 0f);

		// While the game is paused the pad is not read.
		game.pause();
		key(screen, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y);
		// Pressing Y while paused leaves its bit unset; the same press after resume sets it.
		assertFalse((PadInputJava.m_iButtonStates & PadInputJava.Y_MASK) != 0);
		game.resume();
		key(screen, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y);
		assertTrue((PadInputJava.m_iButtonStates & PadInputJava.Y_MASK) != 0);

		// Removing device 7 clears the connected flag.
		PadInputJava.alipad.onInputDeviceRemoved(7);
		assertFalse(PadInputJava.m_bConnected);
	}
}
