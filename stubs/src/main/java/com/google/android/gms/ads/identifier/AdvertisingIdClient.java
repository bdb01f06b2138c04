// Stand-in for Google Play services' advertising id: there is no ad id on this host, so callers
// fall back to the Android id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient
{
	public static class Info
	{
		public String getId()
		{
			return null;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return true;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
	}
}
