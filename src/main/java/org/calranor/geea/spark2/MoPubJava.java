/*
 * Bridges MoPub rewarded-video and interstitial ads to native code. The native side calls the
 * public Init, Load and Show methods, and each SDK listener callback is passed back through a
 * private native method. Every SDK call is posted with SparkActivity.thiz.runOnUiThread, so calls
 * made from one thread run in call order on the UI thread. Rewarded video uses one SDK-wide
 * listener and a default unit id fixed by the first Init. Interstitials are kept per unit id in a
 * map, and the id of the last one created is the fallback when Load or Show get null. The object
 * registers with SignalManager when constructed, forwards activity lifecycle calls to MoPub, and
 * unregisters in OnDestroyFromNative.
 */
package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdColonyRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.VungleRewardedVideo;
import com.calranor.assassin.pirates.R;
import com.calranor.assassin.pirates.SparkActivity;

import java.util.HashMap;
import java.util.Set;

public class MoPubJava implements ISignal {
    /**
     * Set by the first InitMoPubRewardedVideo call and never reset, so the SDK-wide setup runs at
     * most once per instance.
     */
    private boolean isRewardedVideoInitialized = false;
    /**
     * Default rewarded-video unit, used when Load or Show get null; it stays null until
     * InitMoPubRewardedVideo runs.
     */
    private String rewardedVideoUnitID;
    /**
     * Read only when the init block runs on the UI thread, so SetUserID must come before
     * InitMoPubRewardedVideo for the id to reach the AdColony and Vungle settings.
     */
    private String rewardedVideoUserID;
    /**
     * Id passed to the most recent InitMoPubInterstitial whose UI-thread block ran, and the
     * fallback for Load and Show on null; it is itself null when Init was called with null.
     */
    private String mInterstitialUnitId;
    /**
     * Keyed by the id exactly as passed to Init, so a null argument stores the resource-default
     * interstitial under the null key, which HashMap permits; nulled by OnDestroyFromNative.
     */
    private HashMap<String, MoPubInterstitial> mInterstitials;
    private static String LOG_TAG = "_MoPub";

    // Native functions
    private native void OnMopubDidFail();
    /**
     * Receivers for SDK events, called from the listeners set up in the Init methods; one SDK
     * event can call two of them back to back, e.g. a rewarded start calls WillAppear then
     * DidAppear.
     */
    private native void OnVideoAdDidAppear(String adUnitId);
    private native void OnVideoAdDidDisappear(String adUnitId);
    private native void OnVideoAdDidFail(String adUnitId);
    private native void OnVideoAdDidFailToPlay(String adUnitId);
    private native void OnVideoAdDidLoad(String adUnitId);
    /**
     * Gets only the reward label and amount; the ad unit ids of the completed video are not passed
     * on.
     */
    private native void OnVideoAdShouldReward(String label, int amount);
    private native void OnVideoAdWillAppear(String adUnitId);
    private native void OnVideoAdWillDisappear(String adUnitId);

    private native void OnInterstitialDidAppear(String unitId);
    private native void OnInterstitialDidClick(String unitId);
    private native void OnInterstitialDidDisappear(String unitId);
    private native void OnInterstitialDidFail(String unitId);
    private native void OnInterstitialDidLoad(String unitId);
    private native void OnInterstitialWillAppear(String unitId);
    private native void OnInterstitialWillDisappear(String unitId);

    /**
     * Registration lets SignalManager deliver the ISignal lifecycle calls here; the interstitial
     * map must exist before any Init call.
     */
    public MoPubJava() {
        SignalManager.getInstance().registerCallback(this);
        mInterstitials = new HashMap<String, MoPubInterstitial>();
    }

    //
    // This method Initializes MoPub Rewarded Video to be ready to be used
    //
    public void InitMoPubRewardedVideo(String unitId) {

        // Only the first call has effect: the flag is set at once, so later calls keep the
        // existing unit id and listener even before the UI-thread block below has run.
        if (!isRewardedVideoInitialized) {
            isRewardedVideoInitialized = true;

            // A null unit id falls back to the mopubRewardedVideoUnitID string resource.
            if (unitId == null) {
                rewardedVideoUnitID = SparkActivity.thiz.getString(R.string.mopubRewardedVideoUnitID);
            } else {
                rewardedVideoUnitID = unitId;
            }

            SparkActivity.thiz.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Create a global mediation settings object
                    // The Settings should be constructed per network
                    final AdColonyRewardedVideo.AdColonyGlobalMediationSettings globalMediationSettings = new AdColonyRewardedVideo.AdColonyGlobalMediationSettings(rewardedVideoUserID, null);
                    // Both mediation settings carry rewardedVideoUserID as it stands when this
                    // block runs, not when Init was called.
                    final VungleRewardedVideo.VungleMediationSettings vungleSettings = new VungleRewardedVideo.VungleMediationSettings.Builder().withUserId(rewardedVideoUserID).build();

                    // Initialize Rewarded Videos with the mediation settings objects
                    MoPub.initializeRewardedVideo(SparkActivity.thiz, globalMediationSettings, vungleSettings);

                    // MoPub.onCreate is called here instead of in onCreate, which is empty, so it
                    // happens only when rewarded video is initialized.
                    MoPub.onCreate(SparkActivity.thiz);
                    // One listener serves every rewarded unit: each callback passes the ad unit id
                    // to the matching native method and drops the error code.
                    MoPub.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                        @Override
                        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {OnVideoAdDidLoad(adUnitId);}

                        @Override
                        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {OnVideoAdDidFail(adUnitId);}

                        @Override
                        public void onRewardedVideoStarted(@NonNull String adUnitId) {OnVideoAdWillAppear(adUnitId); OnVideoAdDidAppear(adUnitId);}

                        @Override
                        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {OnVideoAdDidFailToPlay(adUnitId);}

                        @Override
                        public void onRewardedVideoClosed(@NonNull String adUnitId) {OnVideoAdWillDisappear(adUnitId); OnVideoAdDidDisappear(adUnitId);}

                        @Override
                        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                            // Unsuccessful rewards are dropped; e.g. a successful reward with
                            // label coins and amount 10 calls OnVideoAdShouldReward("coins", 10).
                            if(reward.isSuccessful()){OnVideoAdShouldReward(reward.getLabel(), reward.getAmount());}
                        }
                    });
                }
            });
        }
    }

    //
    // This method asks MoPub for a new Rewarded Video Ad
    // However, it doesn't show it immediately. For that you must call ShowMoPubRewardedVideo()
    //
    public void LoadMoPubRewardedVideo(String unitId) {
        final String adUnitId;
        // A non-null argument overrides the default unit; with null before any Init, adUnitId is
        // null.
        if (unitId != null) {adUnitId = unitId;}
        else {adUnitId = rewardedVideoUnitID;}

        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only requests the ad; the outcome comes back as OnVideoAdDidLoad or
                // OnVideoAdDidFail through the listener set in InitMoPubRewardedVideo.
                MoPub.loadRewardedVideo(adUnitId);
            }
        });
    }

    //
    // Shows a MoPub rewarded video Ad unit (the one used initially or passed as a parameter)
    // If it is not available, only a warning is logged
    //
    public void ShowMoPubRewardedVideo(String unitId) {
        final String adUnitId;
        if (unitId != null) {adUnitId = unitId;}
        else {adUnitId = rewardedVideoUnitID;}

        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MoPub.hasRewardedVideo(adUnitId)) {
                    MoPub.showRewardedVideo(adUnitId);
                } else {
                    android.util.Log.w(LOG_TAG, "No rewarded video available");
                }
            }
        });
    }

    //
    // This method Initializes MoPub Interstitial to be ready to be used
    public void InitMoPubInterstitial(final String unitId) {
        // The lookup runs on the caller's thread, but the entry is added later inside the
        // UI-thread block, so an id counts as initialized only once that block has run.
        MoPubInterstitial interstitial = mInterstitials.get(unitId);

        if (interstitial == null) {
            SparkActivity.thiz.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubInterstitial interstitial;

                    // Null selects the mopubInterstitialUnitID string resource, but the map key
                    // and mInterstitialUnitId below stay null.
                    if (unitId == null) {
                        interstitial = new MoPubInterstitial(SparkActivity.thiz, SparkActivity.thiz.getString(R.string.mopubInterstitialUnitID));
                    } else {
                        interstitial = new MoPubInterstitial(SparkActivity.thiz, unitId);
                    }

                    if (interstitial == null) {
                        OnMopubDidFail();
                    } else {
                        mInterstitials.put(unitId, interstitial);
                        // Records this id as the fallback, e.g. after Init("a") a later Load(null)
                        // or Show(null) resolves to "a".
                        mInterstitialUnitId = unitId;

                        // Every callback reports unitId as passed to Init, which is null for the
                        // resource-default unit.
                        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

                            public void onInterstitialLoaded(MoPubInterstitial mpInter) {
                                OnInterstitialDidLoad(unitId);
                            }

                            public void onInterstitialShown(MoPubInterstitial interstitial) {
                                OnInterstitialWillAppear(unitId);
                                OnInterstitialDidAppear(unitId);
                            }

                            public void onInterstitialDismissed(MoPubInterstitial mpInter) {
                                OnInterstitialWillDisappear(unitId);
                                OnInterstitialDidDisappear(unitId);
                            }

                            public void onInterstitialFailed(MoPubInterstitial mpInter, MoPubErrorCode error) {
                                OnInterstitialDidFail(unitId);
                            }

                            public void onInterstitialClicked(MoPubInterstitial mpInter) {
                                OnInterstitialDidClick(unitId);
                            }
                        });
                    }
                }
            });
        }
    }

    //
    // This method asks MoPub for a new Interstitial Ad
    // However, it doesn't show it immediately. For that you must call ShowMoPubInterstitial()
    //
    public void LoadMoPubInterstitial(String unitId) {
        final String finalUnitId = unitId;
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id and map are read inside the UI-thread block, so a Load issued right after
                // InitMoPubInterstitial from the same thread sees the entry that Init's queued
                // block added.
                String unitId = finalUnitId == null ? mInterstitialUnitId : finalUnitId;
                MoPubInterstitial interstitial = mInterstitials.get(unitId);
                if (interstitial != null) {
                    // The result arrives through the listener set in Init as OnInterstitialDidLoad
                    // or OnInterstitialDidFail.
                    interstitial.load();
                } else {
                    android.util.Log.e(LOG_TAG, "MoPub is not initialized.");
                }
            }
        });
    }

    //
    // Shows a MoPub Interstitial Ad unit (the one used initially or passed as a parameter)
    // If it is not ready, only a warning is logged
    //
    public void ShowMoPubInterstitial(String unitId) {
        final String finalUnitId = unitId;

        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resolved the same way as in LoadMoPubInterstitial; null uses the most recently
                // initialized unit.
                String unitId = finalUnitId == null ? mInterstitialUnitId : finalUnitId;
                MoPubInterstitial interstitial = mInterstitials.get(unitId);
                if (interstitial != null) {
                    // isReady guards show, so this should follow a LoadMoPubInterstitial whose
                    // OnInterstitialDidLoad has fired.
                    if (interstitial.isReady()) {
                        interstitial.show();
                    } else {
                        android.util.Log.w(LOG_TAG, "Ad is not loaded");
                    }
                } else {
                    android.util.Log.w(LOG_TAG, "MoPub is not initialized.");
                }
            }
        });
    }

    //
    // On Destroy
    public void OnDestroyFromNative() {
        // This destroys every interstitial and drops the map on the UI thread, after the Init,
        // Load and Show blocks already queued there. Those methods must not be called afterwards.
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Destroys each interstitial the map holds; nothing here touches rewarded video.
                for(MoPubInterstitial item : mInterstitials.values()) {
                    item.destroy();
                }
                mInterstitials = null;
                // Undoes the registration made in the constructor.
                SignalManager.getInstance().unregisterCallback(MoPubJava.this);
            }
        });
    }

    //
    // SetUserID
    public void SetUserID(String ID) {
        // Only stored; a value set after the InitMoPubRewardedVideo block has run is not passed to
        // the SDK.
        rewardedVideoUserID = ID;
    }

    /**
     * Empty because MoPub.onCreate is invoked from InitMoPubRewardedVideo instead.
     */
    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onPause() {
        // Each lifecycle forward posts the matching MoPub call with the shared activity to the UI
        // thread, so it runs after ad calls already queued from the same thread.
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.onPause(SparkActivity.thiz);
            }
        });
    }

    @Override
    public void onResume() {
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.onResume(SparkActivity.thiz);
            }
        });
    }

    @Override
    public void onDestroy() {
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.onDestroy(SparkActivity.thiz);
            }
        });
    }

    @Override
    public void onStart() {
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.onStart(SparkActivity.thiz);
            }
        });
    }

    @Override
    public void onStop() {
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.onStop(SparkActivity.thiz);
            }
        });
    }

    @Override
    public void onRestart() {
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.onRestart(SparkActivity.thiz);
            }
        });
    }

    /**
     * Neither this callback nor onWindowFocusChanged is used; both return at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        return;
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        return;
    }
}
