/*
 * Checks which activity events MSDKJava forwards to the engine. With the SDK initialized twice,
 * exactly one stop, one restart and one activity result arrive, in that order. Pause and resume
 * send nothing, and a stop after UnInitMobileSDK is not forwarded.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calranor.assassin.pirates.SparkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MSDKJavaTest.Engine.class)
public class MSDKJavaTest
{
	/** The engine's side of the mobile SDK. */
	@Implements(MSDKJava.class)
	public static class Engine
	{
		/**
		 * Each forwarded call appends one line here, so the test can compare the exact sequence.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void msdk_result(int requestCode, int resultCode, Intent data)
		{
			calls.add("result " + requestCode + " " + resultCode);
		}

		@Implementation
		protected void msdk_restart_callback()
		{
			calls.add("restart");
		}

		@Implementation
		protected void msdk_stop_callback()
		{
			calls.add("stop");
		}
	}

	@Test
	public void theSdkHearsResultsStopsAndRestartsOnceWhileInitialized()
	{
		ActivityController<SparkActivity> game = Robolectric.buildActivity(SparkActivity.class).setup();
		MSDKJava.InitMobileSDK();
		MSDKJava.InitMobileSDK();

		game.pause().stop().restart().resume();
		// Request code 3 with result code -1, which is Activity.RESULT_OK, should arrive as the
		// line "result 3 -1".
		shadowOf(game.get()).callOnActivityResult(3, -1, new Intent());
		MSDKJava.UnInitMobileSDK();
		game.pause().stop();

		assertEquals(List.of("stop", "restart", "result 3 -1"), Engine.calls);
	}
}
