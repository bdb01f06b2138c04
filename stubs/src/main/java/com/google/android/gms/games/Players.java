// Stand-in for Google Play games services: the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

public class Players
{
	private final Player mPlayer;

	Players(JSONObject player)
	{
		mPlayer = new Player(player.optString("id"), player.optString("name"));
	}

	public Player getCurrentPlayer(GoogleApiClient client)
	{
		Games.requireConnected(client);
		return mPlayer;
	}
}
