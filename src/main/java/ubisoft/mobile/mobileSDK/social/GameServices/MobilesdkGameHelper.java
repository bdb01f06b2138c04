/*
 * Connects a games-services client for one activity and reports each sign-in outcome to a
 * listener. setup must run before anything else: it stores the listener and builds the client, and
 * onStart throws while the client is missing. The client calls back into this object. onConnected
 * keeps the game requests from the connection hint and reports success. onConnectionFailed may
 * open the service's resolution screen under RC_RESOLVE, and the activity must then pass its
 * result to onActivityResult, which connects again or reports a cancel or a failure.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;

import ubisoft.mobile.mobileSDK.Utils;

/**
 * Signs the player in to the games services: builds the client, connects it on start and on a
 * user sign-in, resolves a failed connection through the service's screen, and reports the outcome
 * to its listener.
 */
public class MobilesdkGameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/** What the sign-in came to. */
	public interface MobilesdkGameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();

		void onSignInCancelled();
	}

	/** Request code of the screen that resolves a failed connection. */
	static final int RC_RESOLVE = 9001;

	private static final String TAG = "[MSDK GameHelper]";

	private final Activity mActivity;
	/**
	 * Bitmask of GameServicesUtils client flags; only the CLIENT_PLUS bit is read, in setup.
	 */
	private final int mRequestedClients;
	private boolean mDebugLog = false;
	private MobilesdkGameHelperListener mListener = null;
	private GoogleApiClient mApiClient = null;
	/**
	 * True from the start of a resolution screen until onActivityResult sees RC_RESOLVE; while it
	 * is set, any further connection failure goes straight to onSignInFailed instead of opening a
	 * second screen.
	 */
	private boolean mResolving = false;
	/**
	 * Replaced on each onConnected from the connection hint; null until the first connection.
	 */
	private ArrayList<GameRequest> mRequests = null;

	public MobilesdkGameHelper(Activity activity, int requestedClients)
	{
		mActivity = activity;
		mRequestedClients = requestedClients;
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	private void debugLog(String message)
	{
		if (mDebugLog)
		{
			Utils.LogT(TAG, 1, message);
		}
	}

	public void setup(MobilesdkGameHelperListener listener)
	{
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity)
			.addApi(Games.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this);
		// Games.API is always added; Plus.API only when the mask has the CLIENT_PLUS bit.
		if ((mRequestedClients & GameServicesUtils.CLIENT_PLUS) != 0)
		{
			builder.addApi(Plus.API);
		}
		mApiClient = builder.build();
	}

	public GoogleApiClient getApiClient()
	{
		return mApiClient;
	}

	public void onStart(Activity activity)
	{
		if (mApiClient == null)
		{
			throw new IllegalStateException("MobilesdkGameHelper.setup must run before onStart.");
		}
		// A second onStart on a connected client issues no new connect.
		if (!mApiClient.isConnected())
		{
			debugLog("onStart: connecting");
			mApiClient.connect();
		}
	}

	public void onStop()
	{
		if (mApiClient != null && mApiClient.isConnected())
		{
			debugLog("onStop: disconnecting");
			mApiClient.disconnect();
		}
	}

	public boolean isSignedIn()
	{
		return mApiClient != null && mApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		if (isSignedIn())
		{
			// Already connected: success is reported at once, with no connect and no callback from
			// the client.
			mListener.onSignInSucceeded();
			return;
		}
		debugLog("beginUserInitiatedSignIn: connecting");
		// The outcome arrives later, through onConnected or onConnectionFailed.
		mApiClient.connect();
	}

	public void signOut()
	{
		if (!isSignedIn())
		{
			return;
		}
		// Games sign-out runs while the client is still connected, then the client is
		// disconnected.
		Games.signOut(mApiClient);
		mApiClient.disconnect();
	}

	/** Finishes the resolution of a failed connection: OK connects again, CANCELED gives up. */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_RESOLVE)
		{
			return;
		}
		// Cleared before the branches so that a failure after this answer can open a new
		// resolution screen.
		mResolving = false;
		debugLog("onActivityResult: resolution answered " + resultCode);
		if (resultCode == Activity.RESULT_OK)
		{
			// The user resolved the problem; the new attempt ends again in onConnected or
			// onConnectionFailed.
			mApiClient.connect();
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			mListener.onSignInCancelled();
		}
		else
		{
			// Any other result code counts as a failure.
			mListener.onSignInFailed();
		}
	}

	/** The gift requests the game was launched with, or null. */
	public ArrayList<GameRequest> getRequests()
	{
		return mRequests;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mRequests = Games.Requests.getGameRequestsFromBundle(connectionHint);
		debugLog("onConnected");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		debugLog("onConnectionSuspended: " + cause);
		// A suspended connection is reconnected at once; the listener is not told.
		mApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("onConnectionFailed: " + result.getErrorCode());
		// Without a resolution, or with one already open, the failure is reported.
		if (result.hasResolution() && !mResolving)
		{
			try
			{
				mResolving = true;
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			}
			catch (IntentSender.SendIntentException e)
			{
				// The resolution could not be sent, so the flag is cleared and a plain connect is
				// tried again.
				mResolving = false;
				mApiClient.connect();
				return;
			}
		}
		mListener.onSignInFailed();
	}
}
