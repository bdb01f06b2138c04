// Stand-in for Google+ (Google Play services): people; the stand-in player sees the friends of
// games.json.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class People
{
	public static class LoadPeopleResult implements Result
	{
		private final Status mStatus;
		private final PersonBuffer mPeople;

		LoadPeopleResult(Status status, PersonBuffer people)
		{
			mStatus = status;
			mPeople = people;
		}

		@Override
		public Status getStatus() { return mStatus; }

		public PersonBuffer getPersonBuffer() { return mPeople; }

		/**
		 * Every friend comes in one page here and the page token given to loadVisible is ignored,
		 * so this is always null. The library can return further pages.
		 */
		public String getNextPageToken() { return null; }
	}

	public Person getCurrentPerson(GoogleApiClient client)
	{
		Player player = Games.Players.getCurrentPlayer(client);
		return new Person(player.getPlayerId(), player.getDisplayName());
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken)
	{
		ArrayList<Person> people = new ArrayList<>();
		JSONArray friends = Games.DATA.optJSONArray("friends");
		for (int i = 0; friends != null && i < friends.length(); i++)
		{
			JSONObject friend = friends.optJSONObject(i);
			people.add(new Person(friend.optString("id"), friend.optString("name")));
		}
		return new PendingResult<>(new LoadPeopleResult(Games.statusOf(client), new PersonBuffer(people)));
	}
}
