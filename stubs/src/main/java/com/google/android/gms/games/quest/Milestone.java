// Stand-in for Google Play games services: a step of a quest, counted by an event.
package com.google.android.gms.games.quest;

public class Milestone
{
	private final String mMilestoneId;
	private final String mEventId;
	private final byte[] mRewardData;

	public Milestone(String milestoneId, String eventId, byte[] rewardData)
	{
		mMilestoneId = milestoneId;
		mEventId = eventId;
		mRewardData = rewardData;
	}

	public String getMilestoneId() { return mMilestoneId; }

	public String getEventId() { return mEventId; }

	public byte[] getCompletionRewardData() { return mRewardData; }
}
