// Stand-in for the MoPub ad SDK (an ad service): an interstitial "loads" a plain placeholder ad at
// once; shown, it is a dialog whose Open button counts a click and whose Close button dismisses it.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;

public class MoPubInterstitial
{
	public interface InterstitialAdListener
	{
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Activity mActivity;
	private final String mAdUnitId;
	private InterstitialAdListener mListener = null;
	private boolean mReady = false;

	public MoPubInterstitial(Activity activity, String adUnitId)
	{
		mActivity = activity;
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		mListener = listener;
	}

	public void load()
	{
		mReady = true;
		if (mListener != null)
		{
			mListener.onInterstitialLoaded(this);
		}
	}

	public boolean isReady()
	{
		return mReady;
	}

	public boolean show()
	{
		if (!mReady)
		{
			return false;
		}
		mReady = false;
		new AlertDialog.Builder(mActivity)
			.setMessage("Ad " + mAdUnitId)
			.setCancelable(false)
			.setNeutralButton("Open", (dialog, which) -> {
				if (mListener != null)
				{
					mListener.onInterstitialClicked(this);
					mListener.onInterstitialDismissed(this);
				}
			})
			.setPositiveButton("Close", (dialog, which) -> {
				if (mListener != null)
				{
					mListener.onInterstitialDismissed(this);
				}
			})
			.show();
		if (mListener != null)
		{
			mListener.onInterstitialShown(this);
		}
		return true;
	}

	public void destroy()
	{
		mReady = false;
		mListener = null;
	}
}
