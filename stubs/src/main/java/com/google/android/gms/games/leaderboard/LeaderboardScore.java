// Stand-in for Google Play games services: a ranked score.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
	private final long mRank;
	private final long mRawScore;
	private final Player mScoreHolder;

	public LeaderboardScore(long rank, long rawScore, Player scoreHolder)
	{
		mRank = rank;
		mRawScore = rawScore;
		mScoreHolder = scoreHolder;
	}

	public long getRank() { return mRank; }

	public long getRawScore() { return mRawScore; }

	public Player getScoreHolder() { return mScoreHolder; }
}
