// Stand-in for Google Play games services: a quest the player accepted.
package com.google.android.gms.games.quest;

public class Quest
{
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_COMPLETED = 4;

	private final String mQuestId;
	private final Milestone mMilestone;
	int mState = STATE_ACCEPTED;
	boolean mClaimed = false;

	public Quest(String questId, Milestone milestone)
	{
		mQuestId = questId;
		mMilestone = milestone;
	}

	public String getQuestId() { return mQuestId; }

	public Milestone getCurrentMilestone() { return mMilestone; }

	public int getState() { return mState; }
}
