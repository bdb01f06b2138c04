// Stand-in for the Facebook SDK 3 (a sign-in service): the service answered with an error.
package com.facebook;

public class FacebookServiceException extends FacebookException
{
	private final FacebookRequestError mError;

	public FacebookServiceException(FacebookRequestError error, String message)
	{
		super(message);
		mError = error;
	}

	public FacebookRequestError getRequestError()
	{
		return mError;
	}
}
