/*
 * Static entry points that forward analytics calls to one UpsightTracking instance. onCreate must
 * run first, because every other method uses the instance that onCreate creates. StartKontagent
 * must set the API key before the session starts.
 */
package org.calranor.geea.spark2;

import com.calranor.assassin.pirates.R;
import com.calranor.assassin.pirates.SparkActivity;

public class UpsightJava
{
	private static UpsightTracking mUpsightTracking = null;

    public static void InitUpsight(String upsightKey)
    {
    }
    
	public static String GetUpsightKey()
	{
		return mUpsightTracking.getKey();
	}
	
	public static void CreateKontangentCustomEvent(String eventName, String data, int lvl, int value, String st1, String st2, String st3)
	{
		mUpsightTracking.createCustomEvent(eventName, data, lvl, value, st1, st2, st3);
	}
	
	public static void CreateKontangentRevenueEvent(int value, String transactionId, String st1, String st2, String st3)
	{
		mUpsightTracking.createRevenueEvent(value, transactionId, st1, st2, st3);
	}
	
	public static String GetSenderId()
	{
		return mUpsightTracking.getSenderId();
	}
	
	public static void SetSenderId(String senderId)
	{
		mUpsightTracking.setSenderId(senderId);
	}
	
	/**
	 * Chooses the dev or production API key from string resources, stores it, then starts the
	 * session. A dev start also enables the library's debug mode.
	 */
	public static void StartKontagent(final boolean isDev)
	{
		String upsightAPIKey;
		if(isDev)
    	{
			upsightAPIKey = SparkActivity.thiz.getString(R.string.upsightAPIKey_Dev);
    	}
    	else
    	{
    		upsightAPIKey = SparkActivity.thiz.getString(R.string.upsightAPIKey);
    	}
		
		mUpsightTracking.setKey(upsightAPIKey);
		mUpsightTracking.startSession(isDev);
	}
	
	public static void StopKontagent()
	{
		mUpsightTracking.stopSession();
	}
	
	/**
	 * Creates the tracker only once, so later calls keep the existing session state.
	 */
	public static void onCreate()
	{
		if(mUpsightTracking == null)
			mUpsightTracking = new UpsightTracking();
	}
}
