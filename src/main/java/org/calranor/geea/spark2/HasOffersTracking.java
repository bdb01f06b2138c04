/*
 * Wraps the MobileAppTracker SDK. init configures it with the keys and device identifiers and
 * measures a session; createEventItem queues items, and createEvent sends them with a named
 * action. init must run before the other two methods because it creates both mMobileAppTracker and
 * eventItemList, and calling init again replaces the list, dropping queued items. SDK request
 * results go to HasOffersMATResponse.
 */
package org.calranor.geea.spark2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.calranor.assassin.pirates.SparkActivity;

import java.io.IOException;
import java.util.ArrayList;

public class HasOffersTracking
{
    private String mAdvertiserId = null;
    private String mConversionKey = null;
    private MobileAppTracker mMobileAppTracker = null;
    private HasOffersMATResponse mResponse = null;
    private ArrayList<MATEventItem> eventItemList = null;

    /**
     * Create an event with HasOffers
     */
    public void createEvent(String eventName, String userId, String facebookUID, String twitterUID, String googleUID, float latitude, float longitude, String refId, float revenue, String currencyCode)
    {
		// Identity setters run only for non-null arguments, so a null keeps whatever value an
		// earlier event set.
		if(userId != null)
		{
			mMobileAppTracker.setUserId(userId);
		}
		if(facebookUID != null)
		{
			mMobileAppTracker.setFacebookUserId(facebookUID);
		}
		if(twitterUID != null)
		{
			mMobileAppTracker.setTwitterUserId(twitterUID);
		}
		if(googleUID != null)
		{
			mMobileAppTracker.setGoogleUserId(googleUID);
		}
		
		mMobileAppTracker.setLatitude(latitude);
		mMobileAppTracker.setLongitude(longitude);
		
		// Revenue is sent only when both refId and currencyCode are non-null. For example, revenue
		// 4.99 with a null currency is measured as 0 with empty strings.
		if(refId != null && currencyCode != null)
		{
			mMobileAppTracker.measureAction(eventName, eventItemList, revenue, currencyCode, refId);
		}
		else
		{
			mMobileAppTracker.measureAction(eventName, eventItemList, 0, "", "");
		}
		// Emptying the list after each measureAction ties queued items to this one event.
		eventItemList.clear();
	}
	
	public void createEventItem(
		String name,
    	float price,
    	int quantity,
    	float revenue,
    	String attribute1,
    	String attribute2,
    	String attribute3,
    	String attribute4,
    	String attribute5
	)
	{
		// The constructor takes quantity before price, the reverse of this method's parameter
		// order.
		eventItemList.add(new MATEventItem(name, quantity, price, revenue, attribute1, attribute2, attribute3, attribute4, attribute5));
	}
	
    /**
     * Init the HasOffers sdk
     */
	@SuppressLint("InlinedApi")
	public void init(String advertiserId, String conversionKey)
	{
		android.util.Log.i("Spark2", "[HasOffers][Java] Init called");
		
		mAdvertiserId = advertiserId;
		mConversionKey = conversionKey;
		MobileAppTracker.init(SparkActivity.thiz.getApplicationContext(), mAdvertiserId, mConversionKey);
		mMobileAppTracker = MobileAppTracker.getInstance();
		
		if (mResponse == null)
		{
			mResponse = new HasOffersMATResponse();
		}
		
		// The advertising ID lookup blocks and must not run on the main thread, so it runs on its
		// own thread and falls back to the Android ID on failure. Because it finishes later, it
		// can set the ID after the session below is measured.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SparkActivity.thiz.getApplicationContext());
					mMobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
				}
				catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e)
				{
					mMobileAppTracker.setAndroidId(Settings.Secure.getString(SparkActivity.thiz.getContentResolver(), Settings.Secure.ANDROID_ID));
				}
			}
		});
		thread.start();
		
		// Set Android ID
		mMobileAppTracker.setAndroidId(Settings.Secure.getString(SparkActivity.thiz.getContentResolver(), Settings.Secure.ANDROID_ID));
		
		// The device ID is read only when READ_PHONE_STATE is granted; otherwise init continues
		// without it.
		if (ContextCompat.checkSelfPermission(SparkActivity.thiz, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			TelephonyManager telephonyManager = (TelephonyManager) SparkActivity.thiz.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = telephonyManager.getDeviceId();
			mMobileAppTracker.setDeviceId(device_id);
		}
		else
		{
			android.util.Log.w("Spark2", "[HasOffers][Java] Initialized without device ID.");
		}
		// Get Mac Address
		try
		{
			// A null WifiManager or connection info raises NullPointerException, which is ignored
			// so init goes on without a MAC address.
			WifiManager wifiMan = (WifiManager) SparkActivity.thiz.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddress = wifiInf.getMacAddress();
			mMobileAppTracker.setMacAddress(macAddress);
		}
		catch (NullPointerException e1) {}

		// Set delegate
		mMobileAppTracker.setMATResponse(mResponse);
		
		// Measure current user session
		mMobileAppTracker.measureSession();
		
		eventItemList =  new ArrayList<MATEventItem>();
		
		// Signaled immediately here; HasOffersMATResponse may signal again when a response
		// mentioning "open" arrives.
		HasOfferJava.onInitFinish();
	}
}
