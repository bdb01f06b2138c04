// Stand-in for the MobileAppTracker (HasOffers) tracking service: keeps and logs what it is sent,
// and answers each measured event with didSucceedWithData of what it sent.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker
{
	private static final String TAG = "MobileAppTracker";
	private static MobileAppTracker sInstance = null;

	/** Every event measured, as sent. */
	public final List<JSONObject> sent = new ArrayList<>();
	/** The identities set on the tracker. */
	public final JSONObject identity = new JSONObject();

	private MATResponse mResponse = null;

	public static synchronized void init(Context context, String advertiserId, String conversionKey)
	{
		sInstance = new MobileAppTracker();
		sInstance.set("advertiser_id", advertiserId);
		sInstance.set("conversion_key", conversionKey);
	}

	public static synchronized MobileAppTracker getInstance()
	{
		return sInstance;
	}

	private synchronized void set(String key, Object value)
	{
		try
		{
			identity.put(key, value);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public void setUserId(String id) { set("user_id", id); }

	public void setFacebookUserId(String id) { set("facebook_user_id", id); }

	public void setTwitterUserId(String id) { set("twitter_user_id", id); }

	public void setGoogleUserId(String id) { set("google_user_id", id); }

	public void setLatitude(double latitude) { set("latitude", latitude); }

	public void setLongitude(double longitude) { set("longitude", longitude); }

	/**
	 * limitAdTracking is ignored here, while the library records it along with the id.
	 */
	public void setGoogleAdvertisingId(String id, boolean limitAdTracking) { set("google_aid", id); }

	public void setAndroidId(String id) { set("android_id", id); }

	public void setDeviceId(String id) { set("device_id", id); }

	public void setMacAddress(String mac) { set("mac_address", mac); }

	public void setMATResponse(MATResponse response)
	{
		mResponse = response;
	}

	public void measureSession()
	{
		send("open", null, 0, "", "");
	}

	public void measureAction(String action, List<MATEventItem> items, double revenue, String currency, String refId)
	{
		send(action, items, revenue, currency, refId);
	}

	private void send(String action, List<MATEventItem> items, double revenue, String currency, String refId)
	{
		JSONObject event = new JSONObject();
		try
		{
			JSONArray itemArray = new JSONArray();
			if (items != null)
			{
				for (MATEventItem item : items)
				{
					itemArray.put(item.toJSON());
				}
			}
			event.put("action", action).put("items", itemArray).put("revenue", revenue).put("currency_code", currency).put("ref_id", refId);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
		synchronized (this)
		{
			sent.add(event);
		}
		Log.i(TAG, event.toString());
		// The listener hears success at once, on the caller's thread, with the event just built
		// rather than a server reply as in the library. didFailWithError and
		// enqueuedActionWithRefId are never called here.
		if (mResponse != null)
		{
			mResponse.didSucceedWithData(event);
		}
	}
}
