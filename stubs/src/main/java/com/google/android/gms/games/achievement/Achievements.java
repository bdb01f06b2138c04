// Stand-in for Google Play games services: the player's achievements, held in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Achievements
{
	public static class LoadAchievementsResult implements Result
	{
		private final Status mStatus;
		private final AchievementBuffer mAchievements;

		LoadAchievementsResult(Status status, AchievementBuffer achievements)
		{
			mStatus = status;
			mAchievements = achievements;
		}

		@Override
		public Status getStatus() { return mStatus; }

		public AchievementBuffer getAchievements() { return mAchievements; }
	}

	private final Map<String, Achievement> mAchievements = new LinkedHashMap<>();

	public Achievements(JSONArray definitions)
	{
		for (int i = 0; definitions != null && i < definitions.length(); i++)
		{
			JSONObject a = definitions.optJSONObject(i);
			mAchievements.put(a.optString("id"), new Achievement(a.optString("id"), a.optString("name"), a.optString("description"),
					a.optInt("type"), a.optInt("totalSteps"), 0, Achievement.STATE_REVEALED));
		}
	}

	/**
	 * forceReload is ignored, and the held state is what always loads. The real service can answer
	 * from its cache unless a reload is forced.
	 */
	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		Status status = Games.statusOf(client);
		return new PendingResult<>(new LoadAchievementsResult(status, new AchievementBuffer(status.isSuccess() ? new ArrayList<>(mAchievements.values()) : new ArrayList<>())));
	}

	public synchronized void unlock(GoogleApiClient client, String id)
	{
		Games.requireConnected(client);
		Achievement a = mAchievements.get(id);
		if (a != null)
		{
			mAchievements.put(id, new Achievement(id, a.getName(), a.getDescription(), a.getType(), a.getTotalSteps(), a.getTotalSteps(), Achievement.STATE_UNLOCKED));
		}
	}

	/** Steps only go up, to the total at most, which unlocks the achievement. */
	public synchronized void setSteps(GoogleApiClient client, String id, int steps)
	{
		Games.requireConnected(client);
		Achievement a = mAchievements.get(id);
		if (a != null && a.getType() == Achievement.TYPE_INCREMENTAL && steps > a.getCurrentSteps())
		{
			int current = Math.min(steps, a.getTotalSteps());
			mAchievements.put(id, new Achievement(id, a.getName(), a.getDescription(), a.getType(), a.getTotalSteps(), current,
					current == a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState()));
		}
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		Games.requireConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
