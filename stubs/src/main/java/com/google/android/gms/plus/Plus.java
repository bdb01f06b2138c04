// Stand-in for Google+ (Google Play services): the stand-in player's profile and account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public final class Plus
{
	public static final Api API = new Api("Plus.API", true);

	public static final People PeopleApi = new People();

	public static final Account AccountApi = new Account();

	/** The signed-in account. */
	public static class Account
	{
		public String getAccountName(GoogleApiClient client)
		{
			Games.requireConnected(client);
			return Games.DATA.optJSONObject("player").optString("account");
		}
	}
}
