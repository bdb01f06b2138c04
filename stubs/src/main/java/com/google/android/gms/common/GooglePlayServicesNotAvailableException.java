// Stand-in for Google Play services: thrown where a service is not on this host.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
	public GooglePlayServicesNotAvailableException(int errorCode)
	{
		super("Google Play services not available: " + errorCode);
	}
}
