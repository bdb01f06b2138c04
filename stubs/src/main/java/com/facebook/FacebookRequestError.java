// Stand-in for the Facebook SDK 3 (a sign-in service): the error the service answered.
package com.facebook;

public class FacebookRequestError
{
	private final int mErrorCode;
	private final String mErrorMessage;

	public FacebookRequestError(int errorCode, String errorMessage)
	{
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	@Override
	public String toString()
	{
		return "{FacebookRequestError: errorCode: " + mErrorCode + ", errorMessage: " + mErrorMessage + "}";
	}
}
