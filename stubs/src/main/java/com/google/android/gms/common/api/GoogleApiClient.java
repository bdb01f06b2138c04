// Stand-in for Google Play services: a client that connects at once, as the local services are
// always reachable. APIs that need a player sign in as the one stand-in player; once the player
// signed out, connecting asks for the account chooser (a plain intent) first.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static class Builder
	{
		private final Context mContext;
		private final List<Api> mApis = new ArrayList<>();
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder addApi(Api api)
		{
			mApis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			mFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}

	private final Context mContext;
	private final List<Api> mApis;
	private final List<ConnectionCallbacks> mCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private boolean mConnected = false;
	private static boolean sSignedIn = true;

	/** The stand-in player signs in (the account chooser answered) or out. */
	public static void setSignedIn(boolean signedIn)
	{
		sSignedIn = signedIn;
	}

	private GoogleApiClient(Builder builder)
	{
		mContext = builder.mContext;
		mApis = builder.mApis;
		mCallbacks = builder.mCallbacks;
		mFailedListeners = builder.mFailedListeners;
	}

	public Context getContext()
	{
		return mContext;
	}

	private boolean needsSignIn()
	{
		for (Api api : mApis)
		{
			if (api.needsSignIn())
			{
				return true;
			}
		}
		return false;
	}

	public void connect()
	{
		if (!sSignedIn && needsSignIn())
		{
			PendingIntent chooser = PendingIntent.getActivity(mContext, 0, new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"), 0);
			for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners))
			{
				listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
			}
			return;
		}
		// The stub connects and calls each callback right here, inside connect(), always with a
		// null hint. The real client returns at once and calls onConnected later, on the main
		// thread.
		mConnected = true;
		for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks))
		{
			callbacks.onConnected(null);
		}
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}
}
