// Stand-in for Google Play services' fused location: hands on to android.location.LocationManager
// (GPS provider) of the client's context.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices
{
	public static final Api API = new Api("LocationServices.API", false);

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	@SuppressLint("MissingPermission")
	public static class FusedLocationProviderApi
	{
		private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

		private static LocationManager manager(GoogleApiClient client)
		{
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener)
		{
			removeLocationUpdates(client, listener);
			android.location.LocationListener forward = listener::onLocationChanged;
			mListeners.put(listener, forward);
			// Only the interval is used here: priority and fastest interval are ignored, and fixes
			// come from the GPS provider alone. The fused provider honours all three and mixes
			// sources.
			manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.mInterval, 0, forward, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
		{
			android.location.LocationListener forward = mListeners.remove(listener);
			if (forward != null)
			{
				manager(client).removeUpdates(forward);
			}
		}

		public Location getLastLocation(GoogleApiClient client)
		{
			return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
	}
}
