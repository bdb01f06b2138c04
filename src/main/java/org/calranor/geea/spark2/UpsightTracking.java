/*
 * Manages one analytics session through the Kontagent library and sends custom and revenue events.
 * setKey must be called before startSession. A start without a key, or a second start, is only
 * logged. stopSession does nothing unless a session is running.
 */
package org.calranor.geea.spark2;

import android.util.Log;

import com.kontagent.Kontagent;
import com.calranor.assassin.pirates.SparkActivity;

import java.util.HashMap;
import java.util.Map;

public class UpsightTracking 
{
	private boolean mSessionStarted = false;
	private String mApiKey = null;
	
	/**
	 * On a successful start, the install and device-information events are sent once, and the
	 * started flag then blocks repeat starts until stopSession.
	 */
	public void startSession(final boolean isDebug)
	{
		if(mApiKey == null)
		{
			 Log.d(NotificationReceiver.GROUP_ID, "Upsight was not initialized or the API key is not valid");
		}
		else
		{
			if(mSessionStarted)
			{
				Log.d(NotificationReceiver.GROUP_ID, "Upsight session was already started!");
			}
			else
			{
				// Debug sessions go to the "test" environment, and all others go to "production".
				String environment = "production";
				
				if(isDebug)
				{
					environment = "test";
					Kontagent.enableDebug();
				}
				
				Kontagent.startSession(mApiKey, SparkActivity.thiz, environment);
				Kontagent.applicationAdded(null);
				
                Kontagent.sendDeviceInformation(null);
                mSessionStarted = true;
			}
		}
	}
	
	public void stopSession()
	{
		if(mSessionStarted)
		{
			Kontagent.stopSession();
			mSessionStarted = false;
		}
	}
	
	public void setKey(final String apiKey)
	{
		mApiKey = apiKey;
	}
	
	public String getKey()
	{
		return mApiKey;
	}
	
	/**
	 * Parameters go under short keys: "data" for the second argument, "l" for level, "v" for
	 * value, and "st1" to "st3" as given.
	 */
	public void createCustomEvent(String eventName, String transactionId, int lvl, int value, String st1, String st2, String st3)
	{
		final Map<String, String> trackingParams = new HashMap<String, String>();
		trackingParams.put("data", transactionId);
		trackingParams.put("l",String.valueOf(lvl));
		trackingParams.put("v",String.valueOf(value));
		trackingParams.put("st1",st1);
		trackingParams.put("st2",st2);
		trackingParams.put("st3",st3);
		Kontagent.customEvent(eventName, trackingParams);
	}
	
	/**
	 * Every revenue event is tagged with "tu" set to "direct", alongside the transaction id and
	 * three free fields.
	 */
	public void createRevenueEvent(int value, String transactionId, String st1, String st2, String st3)
	{
		final Map<String, String> trackingParams = new HashMap<String, String>();
		trackingParams.put("tu","direct");
		trackingParams.put("data",transactionId);
		trackingParams.put("st1",st1);
		trackingParams.put("st2",st2);
		trackingParams.put("st3",st3);
		Kontagent.revenueTracking(value, trackingParams);
	}
	
	public String getSenderId()
	{
		return Kontagent.getSenderId();
	}
	
	public void setSenderId(String senderId)
	{
		Kontagent.setSenderId(senderId);
	}
	
}
