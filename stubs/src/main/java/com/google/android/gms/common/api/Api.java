// Stand-in for Google Play services: names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api
{
	private final String mName;
	private final boolean mNeedsSignIn;

	public Api(String name, boolean needsSignIn)
	{
		mName = name;
		mNeedsSignIn = needsSignIn;
	}

	public boolean needsSignIn()
	{
		return mNeedsSignIn;
	}
}
