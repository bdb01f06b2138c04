// Stand-in for Google Play games services: leaderboards holding the submitted scores, in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards
{
	public static class LoadScoresResult implements Result
	{
		private final Status mStatus;
		private final LeaderboardScoreBuffer mScores;

		LoadScoresResult(Status status, LeaderboardScoreBuffer scores)
		{
			mStatus = status;
			mScores = scores;
		}

		@Override
		public Status getStatus() { return mStatus; }

		public LeaderboardScoreBuffer getScores() { return mScores; }
	}

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Per leaderboard, each submitted score with its time: {time, score}. */
	private final Map<String, List<long[]>> mScores = new HashMap<>();

	public Leaderboards(JSONArray definitions)
	{
		for (int i = 0; definitions != null && i < definitions.length(); i++)
		{
			mScores.put(definitions.optJSONObject(i).optString("id"), new ArrayList<>());
		}
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		Games.requireConnected(client);
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		Games.requireConnected(client);
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		Games.requireConnected(client);
		List<long[]> scores = mScores.get(leaderboardId);
		if (scores != null)
		{
			scores.add(new long[] { System.currentTimeMillis(), score });
		}
	}

	/** The player's best score in the time span, ranked among the players it holds: one. */
	private synchronized PendingResult<LoadScoresResult> load(GoogleApiClient client, String leaderboardId, int timeSpan, int maxResults)
	{
		Status status = Games.statusOf(client);
		List<long[]> scores = mScores.get(leaderboardId);
		List<LeaderboardScore> ranked = new ArrayList<>();
		if (status.isSuccess() && scores == null)
		{
			status = new Status(GamesStatusCodes.STATUS_INTERNAL_ERROR);
		}
		else if (status.isSuccess())
		{
			// The spans here are rolling windows of the last 24 hours or 7 days. They are not the
			// fixed daily and weekly resets of the real service.
			long since = timeSpan == LeaderboardVariant.TIME_SPAN_DAILY ? System.currentTimeMillis() - DAY
					: timeSpan == LeaderboardVariant.TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * DAY : Long.MIN_VALUE;
			Long best = null;
			for (long[] s : scores)
			{
				if (s[0] >= since && (best == null || s[1] > best))
				{
					best = s[1];
				}
			}
			if (best != null && maxResults > 0)
			{
				// The only score ever returned is the player's own, at rank 1. The real service
				// ranks it among other players' scores.
				ranked.add(new LeaderboardScore(1, best, Games.Players.getCurrentPlayer(client)));
			}
		}
		return new PendingResult<>(new LoadScoresResult(status, new LeaderboardScoreBuffer(ranked)));
	}

	/**
	 * collection is ignored, and top and player-centered loads give the same result.
	 */
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults)
	{
		return load(client, leaderboardId, timeSpan, maxResults);
	}

	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults)
	{
		return load(client, leaderboardId, timeSpan, maxResults);
	}
}
