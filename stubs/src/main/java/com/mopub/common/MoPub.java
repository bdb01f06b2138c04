// Stand-in for the MoPub ad SDK (an ad service): a rewarded video "loads" a plain placeholder ad at
// once; showing it opens a dialog whose Close button completes it with a successful reward.
package com.mopub.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPub
{
	private static Activity sActivity = null;
	private static MoPubRewardedVideoListener sListener = null;
	private static final Set<String> sLoaded = new HashSet<>();

	public static void initializeRewardedVideo(Activity activity, MediationSettings... settings)
	{
		sActivity = activity;
	}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener)
	{
		sListener = listener;
	}

	public static void loadRewardedVideo(String adUnitId)
	{
		// Loading succeeds at once here, on the caller's thread, while the library fetches an ad
		// and may call onRewardedVideoLoadFailure.
		sLoaded.add(adUnitId);
		if (sListener != null)
		{
			sListener.onRewardedVideoLoadSuccess(adUnitId);
		}
	}

	public static boolean hasRewardedVideo(String adUnitId)
	{
		return sLoaded.contains(adUnitId);
	}

	public static void showRewardedVideo(final String adUnitId)
	{
		if (!sLoaded.remove(adUnitId) || sActivity == null)
		{
			return;
		}
		if (sListener != null)
		{
			sListener.onRewardedVideoStarted(adUnitId);
		}
		new AlertDialog.Builder(sActivity)
			.setMessage("Video ad " + adUnitId)
			.setCancelable(false)
			.setPositiveButton("Close", (dialog, which) -> {
				if (sListener != null)
				{
					// The reward is fixed here rather than being the ad unit's configured one.
					sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true, "reward", 1));
					sListener.onRewardedVideoClosed(adUnitId);
				}
			})
			.show();
	}

	public static void onCreate(Activity activity) { sActivity = activity; }

	public static void onStart(Activity activity) { }

	public static void onRestart(Activity activity) { }

	public static void onResume(Activity activity) { sActivity = activity; }

	public static void onPause(Activity activity) { }

	public static void onStop(Activity activity) { }

	public static void onDestroy(Activity activity)
	{
		if (sActivity == activity)
		{
			sActivity = null;
		}
	}
}
