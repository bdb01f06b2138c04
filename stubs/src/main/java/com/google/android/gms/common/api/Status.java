// Stand-in for Google Play services: a status code as the services answer it.
package com.google.android.gms.common.api;

public class Status implements Result
{
	public static final int INTERRUPTED = 14;
	public static final int CANCELED = 16;

	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	public boolean isSuccess()
	{
		return mStatusCode <= 0;
	}

	public boolean isCanceled()
	{
		return mStatusCode == CANCELED;
	}

	public boolean isInterrupted()
	{
		return mStatusCode == INTERRUPTED;
	}

	@Override
	public Status getStatus()
	{
		return this;
	}

	@Override
	public String toString()
	{
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
