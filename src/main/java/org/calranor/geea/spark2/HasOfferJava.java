/*
 * Static entry points from native code into the tracking SDK. onCreate must run first to create
 * the single HasOffersTracking, and InitHasOffers then initializes it. Event items queued with
 * HasOffersCreateEventItem are sent by the next HasOffersCreateEvent.
 */
package org.calranor.geea.spark2;

import com.calranor.assassin.pirates.R;
import com.calranor.assassin.pirates.SparkActivity;

public class HasOfferJava
{
    private static HasOffersTracking mHasOffersTracking = null;

	public static void HasOffersCreateEvent(
		String eventName,
		String userId,
		String facebookUID,
		String twitterUID,
		String googleUID,
		float latitude,
		float longitude,
		String refId,
		float revenue,
		String currencyCode
	)
	{
    	mHasOffersTracking.createEvent(eventName, userId, facebookUID, twitterUID, googleUID, latitude, longitude, refId, revenue, currencyCode);
    }
    
    public static void HasOffersCreateEventItem(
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
    	mHasOffersTracking.createEventItem(name, price, quantity, revenue, attribute1, attribute2, attribute3, attribute4, attribute5);
    }
    
    public static void InitHasOffers(String advertiserId, String conversionKey)
    {
		// If either argument is null or empty, both keys come from string resources. For example,
		// ("abc", "") uses the resource pair, not "abc".
		if(advertiserId != null && conversionKey != null && !advertiserId.equals("") && !conversionKey.equals(""))
		{
			mHasOffersTracking.init(advertiserId, conversionKey);
		}
		else
		{
			String localAdvertiserId = SparkActivity.thiz.getString(R.string.hasOffersAdvertiserKey);
			String localConversionKey = SparkActivity.thiz.getString(R.string.hasOffersConversionKey);
			mHasOffersTracking.init(localAdvertiserId, localConversionKey);
		}
	}
    
    /**
     * Implemented natively; it is called when initialization finishes, from HasOffersTracking.init
     * and from HasOffersMATResponse.
     */
    public static native void onInitFinish();
    
    public static void onCreate()
    {
    	// Repeated calls keep the existing tracker and its queued items.
    	if(mHasOffersTracking == null)
    	{
    		mHasOffersTracking = new HasOffersTracking();
    	}
    }
}
