// Stand-in for Google Play services: a client that connects at once, as the local services are
// always reachable.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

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
	protected final List<OnConnectionFailedListener> mFailedListeners;
	private boolean mConnected = false;

	protected GoogleApiClient(Builder builder)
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

	public boolean hasApi(Api api)
	{
		return mApis.contains(api);
	}

	public void connect()
	{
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
