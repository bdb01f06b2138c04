// Stand-in for Google Play services' authentication: tokens are made locally from the account and
// the scope.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleAuthUtil
{
	public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException
	{
		if (accountName == null || scope == null)
		{
			throw new GoogleAuthException("BadUsername");
		}
		return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
