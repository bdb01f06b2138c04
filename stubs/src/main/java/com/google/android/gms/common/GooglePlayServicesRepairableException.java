// Stand-in for Google Play services: a failure the user could repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
	public GooglePlayServicesRepairableException(String message)
	{
		super(message);
	}
}
