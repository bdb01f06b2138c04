// Stand-in for Google Play games services: event counts, held in memory; they move quests on.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quests;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Events
{
	public static class LoadEventsResult implements Result
	{
		private final Status mStatus;
		private final EventBuffer mEvents;

		LoadEventsResult(Status status, EventBuffer events)
		{
			mStatus = status;
			mEvents = events;
		}

		@Override
		public Status getStatus() { return mStatus; }

		public EventBuffer getEvents() { return mEvents; }
	}

	private final Map<String, Long> mValues = new LinkedHashMap<>();
	private final Quests mQuests;

	public Events(Quests quests)
	{
		mQuests = quests;
	}

	public synchronized PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload)
	{
		Status status = Games.statusOf(client);
		List<Event> events = new ArrayList<>();
		for (Map.Entry<String, Long> e : mValues.entrySet())
		{
			events.add(new Event(e.getKey(), e.getValue()));
		}
		return new PendingResult<>(new LoadEventsResult(status, new EventBuffer(status.isSuccess() ? events : new ArrayList<>())));
	}

	public void increment(GoogleApiClient client, String eventId, int incrementAmount)
	{
		Games.requireConnected(client);
		synchronized (this)
		{
			mValues.put(eventId, mValues.getOrDefault(eventId, 0L) + incrementAmount);
		}
		// Any increment, of any amount, completes the accepted quest with the same id at once. The
		// real service counts the event toward the milestone's target first.
		mQuests.onEvent(eventId);
	}
}
