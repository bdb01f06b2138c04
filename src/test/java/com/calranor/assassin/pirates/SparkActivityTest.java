/*
 * Runs SparkActivity under Robolectric and checks that it starts the game and hands each lifecycle
 * call, in order, to the listeners registered with the SignalManager singleton. Both recorders are
 * registered before the activity is built. The first one unregisters itself inside its own
 * onDestroy, which checks that a listener leaving during dispatch makes the other one neither miss
 * nor repeat a call. SignalManager is shared by the whole process, so the remaining recorder is
 * unregistered at the end.
 */
package com.calranor.assassin.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.calranor.geea.spark2.ISignal;
import org.calranor.geea.spark2.SignalManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SparkActivityTest
{
	/** Records each lifecycle call SignalManager hands on. */
	static class Recorder implements ISignal
	{
		/**
		 * Calls in the order received, each written with its arguments, e.g. "focus true" or
		 * "result 7 1".
		 */
		final List<String> calls = new ArrayList<>();

		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode + " " + resultCode); }
		@Override public void onCreate(Bundle savedInstanceState) { calls.add("create"); }
		@Override public void onDestroy() { calls.add("destroy"); }
		@Override public void onPause() { calls.add("pause"); }
		@Override public void onRestart() { calls.add("restart"); }
		@Override public void onResume() { calls.add("resume"); }
		@Override public void onStart() { calls.add("start"); }
		@Override public void onStop() { calls.add("stop"); }
		@Override public void onWindowFocusChanged(boolean hasFocus) { calls.add("focus " + hasFocus); }
	}

	@Test
	public void startsTheGameAndForwardsItsLifecycle()
	{
		Recorder recorder = new Recorder();
		Recorder leaving = new Recorder()
		{
			@Override public void onDestroy() { super.onDestroy(); SignalManager.getInstance().unregisterCallback(this); }
		};
		SignalManager.getInstance().registerCallback(leaving);
		SignalManager.getInstance().registerCallback(recorder);

		// setup() runs create, start and resume, so the recorder holds those three calls when the
		// log line prints.
		ActivityController<SparkActivity> controller = Robolectric.buildActivity(SparkActivity.class).setup();
		SparkActivity activity = controller.get();

		// The static thiz field must point at the live activity.
		assertSame(activity, SparkActivity.thiz);
		assertNotNull(activity.mVirtualKeyboard);
		assertTrue(new File(activity.getFilesDir(), "NotificationFile.txt").exists());
		int[] size = activity.GetDeviceScreenSize();
		System.out.println("SparkActivity started: thiz set, virtual keyboard " + activity.mVirtualKeyboard
				+ ", screen " + size[0] + "x" + size[1] + ", data packaging " + activity.getAndroidVersion()
				+ ", lifecycle so far " + recorder.calls);

		// restart is followed by start and resume, as the expected list shows.
		controller.windowFocusChanged(true).pause().stop().restart().resume();
		// Request code 7 and result code 1 come back to the listeners as "result 7 1".
		shadowOf(activity).callOnActivityResult(7, 1, new Intent());
		controller.pause().stop().destroy();
		// Runs any work posted to the main looper before the lists are compared.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("create", "start", "resume", "focus true", "pause", "stop", "restart", "start", "resume",
				"result 7 1", "pause", "stop", "destroy"), recorder.calls);
		// The leaving recorder got every call up to and including destroy, and nothing is
		// dispatched after it unregisters, so both lists match.
		assertEquals("a listener may leave while it is called", recorder.calls, leaving.calls);
		SignalManager.getInstance().unregisterCallback(recorder);
	}
}
