// Stand-in for Google Play games services: an event and its count.
package com.google.android.gms.games.event;

public class Event
{
	private final String mEventId;
	private final long mValue;

	public Event(String eventId, long value)
	{
		mEventId = eventId;
		mValue = value;
	}

	public String getEventId() { return mEventId; }

	public long getValue() { return mValue; }
}
