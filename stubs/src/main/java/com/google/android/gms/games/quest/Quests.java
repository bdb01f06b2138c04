// Stand-in for Google Play games services: the quests the player accepted, held in memory. An
// accepted quest has one milestone, counted by the event of the quest's id: the first increment
// of that event completes it.
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Quests
{
	public static final int SELECT_ACCEPTED = Quest.STATE_ACCEPTED;
	public static final int SELECT_COMPLETED = Quest.STATE_COMPLETED;
	public static final int SELECT_COMPLETED_UNCLAIMED = 101;
	/**
	 * This stub lists three selectors. The real array also holds the selectors for upcoming, open,
	 * expired and failed quests.
	 */
	public static final int[] SELECT_ALL_QUESTS = { SELECT_ACCEPTED, SELECT_COMPLETED, SELECT_COMPLETED_UNCLAIMED };

	public static class LoadQuestsResult implements Result
	{
		private final Status mStatus;
		private final QuestBuffer mQuests;

		LoadQuestsResult(Status status, QuestBuffer quests)
		{
			mStatus = status;
			mQuests = quests;
		}

		@Override
		public Status getStatus() { return mStatus; }

		public QuestBuffer getQuests() { return mQuests; }
	}

	private final Map<String, Quest> mQuests = new LinkedHashMap<>();
	private QuestUpdateListener mListener = null;

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener)
	{
		Games.requireConnected(client);
		mListener = listener;
	}

	/**
	 * sortOrder and forceReload are ignored, and quests come in the order they were accepted.
	 */
	public synchronized PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload)
	{
		Status status = Games.statusOf(client);
		List<Quest> selected = new ArrayList<>();
		for (Quest quest : mQuests.values())
		{
			for (int selector : questSelectors)
			{
				if (status.isSuccess() && (selector == quest.mState || (selector == SELECT_COMPLETED_UNCLAIMED && quest.mState == Quest.STATE_COMPLETED && !quest.mClaimed)))
				{
					selected.add(quest);
					break;
				}
			}
		}
		return new PendingResult<>(new LoadQuestsResult(status, new QuestBuffer(selected)));
	}

	public synchronized void accept(GoogleApiClient client, String questId)
	{
		Games.requireConnected(client);
		if (!mQuests.containsKey(questId))
		{
			// Any id makes a quest here, accepted at once. The real service accepts only open
			// quests defined for the game.
			mQuests.put(questId, new Quest(questId, new Milestone(questId + "/milestone", questId, new byte[0])));
		}
	}

	public synchronized void claim(GoogleApiClient client, String questId, String milestoneId)
	{
		Games.requireConnected(client);
		Quest quest = mQuests.get(questId);
		if (quest != null && quest.mState == Quest.STATE_COMPLETED && quest.getCurrentMilestone().getMilestoneId().equals(milestoneId))
		{
			quest.mClaimed = true;
		}
	}

	/** An event moved: the accepted quest it counts for completes. */
	public void onEvent(String eventId)
	{
		final Quest quest;
		synchronized (this)
		{
			quest = mQuests.get(eventId);
			if (quest == null || quest.mState != Quest.STATE_ACCEPTED)
			{
				return;
			}
			quest.mState = Quest.STATE_COMPLETED;
		}
		final QuestUpdateListener listener = mListener;
		if (listener != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onQuestCompleted(quest);
				}
			});
		}
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors)
	{
		Games.requireConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtra("com.google.android.gms.games.QUEST_SELECTORS", questSelectors);
	}
}
