// Stand-in for Google Play games services: the player's inbound gift and wish requests, loaded
// from games.json and held in memory, and the plain intents of the send and inbox screens.
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Requests
{
	public static final int REQUEST_TYPE_GIFT = 1;
	public static final int REQUEST_TYPE_WISH = 2;
	public static final int REQUEST_DIRECTION_INBOUND = 0;
	public static final int SORT_ORDER_EXPIRING_SOON_FIRST = 0;
	public static final int LIFETIME_DAYS_USE_DEFAULT = -1;
	public static final String EXTRA_REQUESTS = "requests";

	private static final int MAX_LIFETIME_DAYS = 14;
	private static final int MAX_PAYLOAD_SIZE = 2048;

	public static class LoadRequestsResult implements Result
	{
		private final Status mStatus;
		private final Map<Integer, GameRequestBuffer> mRequests;

		LoadRequestsResult(Status status, Map<Integer, GameRequestBuffer> requests)
		{
			mStatus = status;
			mRequests = requests;
		}

		@Override
		public Status getStatus() { return mStatus; }

		public GameRequestBuffer getRequests(int requestType) { return mRequests.get(requestType); }
	}

	public static class UpdateRequestsResult implements Result
	{
		private final Status mStatus;
		private final Set<String> mRequestIds;

		UpdateRequestsResult(Status status, Set<String> requestIds)
		{
			mStatus = status;
			mRequestIds = requestIds;
		}

		@Override
		public Status getStatus() { return mStatus; }

		public Set<String> getRequestIds() { return mRequestIds; }
	}

	private final Map<String, GameRequest> mInbound = new LinkedHashMap<>();

	/** The received requests: {"id", "sender", "type", "payload"} each. */
	public Requests(JSONArray received)
	{
		for (int i = 0; received != null && i < received.length(); i++)
		{
			JSONObject request = received.optJSONObject(i);
			mInbound.put(request.optString("id"), new GameRequest(request.optString("id"), request.optInt("type"),
					request.optString("payload").getBytes(StandardCharsets.UTF_8)));
		}
	}

	public int getMaxLifetimeDays(GoogleApiClient client)
	{
		Games.requireConnected(client);
		return MAX_LIFETIME_DAYS;
	}

	public int getMaxPayloadSize(GoogleApiClient client)
	{
		Games.requireConnected(client);
		return MAX_PAYLOAD_SIZE;
	}

	public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description)
	{
		Games.requireConnected(client);
		// The icon is not put in the intent, although the real send screen shows it.
		return new Intent("com.google.android.gms.games.SEND_REQUEST").putExtra("type", type).putExtra("payload", data)
				.putExtra("lifetime", requestLifetimeDays).putExtra("description", description);
	}

	public Intent getInboxIntent(GoogleApiClient client)
	{
		Games.requireConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_REQUEST_INBOX");
	}

	/** The held requests whose ids the inbox screen's answer names. */
	public synchronized ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response)
	{
		ArrayList<GameRequest> requests = new ArrayList<>();
		ArrayList<String> ids = response != null ? response.getStringArrayListExtra(EXTRA_REQUESTS) : null;
		for (int i = 0; ids != null && i < ids.size(); i++)
		{
			if (mInbound.containsKey(ids.get(i)))
			{
				requests.add(mInbound.get(ids.get(i)));
			}
		}
		return requests;
	}

	/** The requests a launch hands the game with its connection; none without one. */
	public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle connectionHint)
	{
		return connectionHint != null ? getGameRequestsFromInboxResponse(new Intent().putExtras(connectionHint)) : null;
	}

	/**
	 * requestDirection and sortOrder are ignored, so only held inbound requests, in their held
	 * order, are given. The real service can also load outbound ones.
	 */
	public synchronized PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int requestTypes, int sortOrder)
	{
		Status status = Games.statusOf(client);
		Map<Integer, GameRequestBuffer> byType = new LinkedHashMap<>();
		for (int type : new int[] { REQUEST_TYPE_GIFT, REQUEST_TYPE_WISH })
		{
			if (status.isSuccess() && (requestTypes & type) != 0)
			{
				List<GameRequest> ofType = new ArrayList<>();
				for (GameRequest request : mInbound.values())
				{
					if (request.getType() == type)
					{
						ofType.add(request);
					}
				}
				byType.put(type, new GameRequestBuffer(ofType));
			}
		}
		return new PendingResult<>(new LoadRequestsResult(status, byType));
	}

	public synchronized PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds)
	{
		Status status = Games.statusOf(client);
		Set<String> accepted = new HashSet<>();
		for (String id : requestIds)
		{
			if (status.isSuccess() && mInbound.remove(id) != null)
			{
				accepted.add(id);
			}
		}
		return new PendingResult<>(new UpdateRequestsResult(status, accepted));
	}
}
