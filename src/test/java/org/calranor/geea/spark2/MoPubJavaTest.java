/*
 * Checks the order of callbacks MoPubJava sends to the engine for rewarded videos and
 * interstitials, with those callbacks replaced by a recorder. Ads appear as alert dialogs. press
 * idles the main looper, clicks a button on the latest dialog, then idles again so the callbacks
 * the click queued can run. An interstitial shows only after it is loaded, and a null unit means
 * the last one initialized. A load queued from another thread still arrives after
 * OnDestroyFromNative.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.calranor.assassin.pirates.SparkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoPubJavaTest.Engine.class)
public class MoPubJavaTest
{
	/** The engine's side of MoPub. */
	@Implements(MoPubJava.class)
	public static class Engine
	{
		/**
		 * Shared by all tests, so start clears it before each one.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation protected void OnVideoAdDidLoad(String id) { calls.add("video loaded " + id); }
		@Implementation protected void OnVideoAdWillAppear(String id) { calls.add("video will appear " + id); }
		@Implementation protected void OnVideoAdDidAppear(String id) { calls.add("video appeared " + id); }
		@Implementation protected void OnVideoAdShouldReward(String label, int amount) { calls.add("reward " + label + " " + amount); }
		@Implementation protected void OnVideoAdWillDisappear(String id) { calls.add("video will disappear " + id); }
		@Implementation protected void OnVideoAdDidDisappear(String id) { calls.add("video disappeared " + id); }
		@Implementation protected void OnInterstitialDidLoad(String id) { calls.add("loaded " + id); }
		@Implementation protected void OnInterstitialWillAppear(String id) { calls.add("will appear " + id); }
		@Implementation protected void OnInterstitialDidAppear(String id) { calls.add("appeared " + id); }
		@Implementation protected void OnInterstitialDidClick(String id) { calls.add("clicked " + id); }
		@Implementation protected void OnInterstitialWillDisappear(String id) { calls.add("will disappear " + id); }
		@Implementation protected void OnInterstitialDidDisappear(String id) { calls.add("disappeared " + id); }
	}

	@Before
	public void start()
	{
		Engine.calls.clear();
		Robolectric.buildActivity(SparkActivity.class).setup();
	}

	private static void press(int button)
	{
		// Lets the posted show run, so the dialog exists before its button is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the callbacks that the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRewardedVideoLoadsShowsRewardsAndCloses()
	{
		MoPubJava mopub = new MoPubJava();
		mopub.SetUserID("player1");
		// A null unit falls back to the rewarded unit named below.
		mopub.InitMoPubRewardedVideo(null);
		mopub.LoadMoPubRewardedVideo(null);
		mopub.ShowMoPubRewardedVideo(null);
		// The positive button completes the video, which produces the reward and both disappear
		// callbacks.
		press(DialogInterface.BUTTON_POSITIVE);

		String unit = "mopub-rewarded-video-unit";
		// The reward arrives as label reward with amount 1, between the appear pair and the
		// disappear pair.
		assertEquals(List.of("video loaded " + unit, "video will appear " + unit, "video appeared " + unit, "reward reward 1",
				"video will disappear " + unit, "video disappeared " + unit), Engine.calls);
	}

	@Test
	public void interstitialsShowOnlyOnceLoaded() throws Exception
	{
		MoPubJava mopub = new MoPubJava();
		mopub.InitMoPubInterstitial("first");
		mopub.InitMoPubInterstitial("second");
		mopub.LoadMoPubInterstitial("first");
		// second was initialized but never loaded, so showing it sends nothing to the engine.
		mopub.ShowMoPubInterstitial("second");
		assertEquals("the unloaded one only warns", List.of("loaded first"), Engine.calls);

		mopub.ShowMoPubInterstitial("first");
		// The neutral button counts as a click on the ad before it closes.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(List.of("loaded first", "will appear first", "appeared first", "clicked first", "will disappear first", "disappeared first"), Engine.calls);

		mopub.LoadMoPubInterstitial(null);
		// Entries 0 to 5 come from the interstitial shown above, so index 6 is this load's
		// callback.
		assertEquals("null is the last unit initialized", "loaded second", Engine.calls.get(6));

		// The engine's thread destroys MoPub while a load is still queued for the UI thread.
		Thread engine = new Thread(() -> { mopub.LoadMoPubInterstitial("first"); mopub.OnDestroyFromNative(); });
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The load queued before destroy still reaches the engine once the looper runs.
		assertEquals(List.of("loaded second", "loaded first"), Engine.calls.subList(6, 8));
	}
}
