// Stand-in for the Kontagent (Upsight) tracking service: keeps and logs what it is sent.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Kontagent
{
	private static final String TAG = "Kontagent";

	/** Each call received, as "name key=value ...". */
	public static final List<String> sent = new ArrayList<>();

	private static String sSenderId = null;

	/**
	 * Calls are only kept in sent and logged here, not sent to the tracking service as in the
	 * library.
	 */
	private static void keep(String call, Object data)
	{
		String line = data != null ? call + " " + data : call;
		sent.add(line);
		Log.i(TAG, line);
	}

	public static void enableDebug()
	{
		keep("enableDebug", null);
	}

	public static void startSession(String apiKey, Context context, String environment)
	{
		keep("startSession", apiKey + " " + environment);
	}

	public static void stopSession()
	{
		keep("stopSession", null);
	}

	public static void applicationAdded(Map<String, String> params)
	{
		keep("applicationAdded", params);
	}

	public static void sendDeviceInformation(Map<String, String> params)
	{
		keep("sendDeviceInformation", params);
	}

	public static void customEvent(String eventName, Map<String, String> params)
	{
		keep("customEvent " + eventName, params);
	}

	public static void revenueTracking(int value, Map<String, String> params)
	{
		keep("revenueTracking " + value, params);
	}

	public static String getSenderId()
	{
		return sSenderId;
	}

	public static void setSenderId(String senderId)
	{
		sSenderId = senderId;
	}
}
