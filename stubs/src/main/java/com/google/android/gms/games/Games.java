// Stand-in for Google Play games services: an in-memory games service for the one stand-in
// player, with the friends, gifts, achievements and leaderboards of games.json (beside this class).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Games
{
	public static final Api API = new Api("Games.API", true);

	/** The service's data: the player, friends, received gifts, achievements and leaderboards. */
	public static final JSONObject DATA = load();

	public static final Players Players = new Players(DATA.optJSONObject("player"));
	public static final Achievements Achievements = new Achievements(DATA.optJSONArray("achievements"));
	public static final Leaderboards Leaderboards = new Leaderboards(DATA.optJSONArray("leaderboards"));
	public static final Quests Quests = new Quests();
	public static final Events Events = new Events(Quests);
	public static final Requests Requests = new Requests(DATA.optJSONArray("gifts"));

	private static JSONObject load()
	{
		try (InputStream in = Games.class.getResourceAsStream("games.json"))
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new IllegalStateException("games.json: " + e, e);
		}
	}

	public static void signOut(GoogleApiClient client)
	{
		requireConnected(client);
		GoogleApiClient.setSignedIn(false);
	}

	/** Calls on a client that is not connected fail, as the service's do. */
	public static void requireConnected(GoogleApiClient client)
	{
		if (client == null || !client.isConnected())
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	/** What a load answers: OK when connected, else sign-in required. */
	public static Status statusOf(GoogleApiClient client)
	{
		return new Status(client != null && client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SIGN_IN_REQUIRED);
	}
}
