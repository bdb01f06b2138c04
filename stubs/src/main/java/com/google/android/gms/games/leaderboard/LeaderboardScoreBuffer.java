// Stand-in for Google Play games services: loaded scores.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends DataBuffer<LeaderboardScore>
{
	public LeaderboardScoreBuffer(List<LeaderboardScore> items)
	{
		super(items);
	}
}
