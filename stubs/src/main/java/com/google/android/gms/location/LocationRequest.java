// Stand-in for Google Play services' fused location: how often fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long mInterval = 0;
	/**
	 * New requests default to high accuracy here, while the library's create() defaults to
	 * balanced power accuracy.
	 */
	int mPriority = PRIORITY_HIGH_ACCURACY;
	long mFastestInterval = 0;

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis)
	{
		mInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority)
	{
		mPriority = priority;
		return this;
	}

	public LocationRequest setFastestInterval(long millis)
	{
		mFastestInterval = millis;
		return this;
	}
}
