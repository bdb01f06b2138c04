package org.calranor.geea.spark2;

import com.mobileapptracker.MATResponse;

import org.json.JSONObject;

/**
 * Tracker callbacks. Only replies mentioning "open" signal that init has finished.
 */
public class HasOffersMATResponse implements MATResponse
{
	@Override
	public void didFailWithError(JSONObject error)
	{
		// A duplicate "open" error also counts as finished.
		if (error != null)
		{
			android.util.Log.i("Spark2", String.format("[HasOffers] AppTrackerError : %s", error.toString()));
			// Manage "open" error: a duplicate "open" request still finishes the init
			if (error.toString().contains("open") && error.toString().contains("Duplicate request detected."))
				HasOfferJava.onInitFinish();
		}
	}
	
	@Override
	public void didSucceedWithData(JSONObject data)
	{
		// init also calls onInitFinish itself, so native code can receive it more than once.
		android.util.Log.i("Spark2", String.format("[HasOffers] AppTrackerSuccess : %s", data.toString()));
		// Manage "open" success: notify that the init is finished
		if (data.toString().contains("open"))
			HasOfferJava.onInitFinish();
	}
	
	@Override
	public void enqueuedActionWithRefId(String refId) {}
}
