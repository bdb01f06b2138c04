// Stand-in for the MobileAppTracker (HasOffers) tracking service: one item of an event.
package com.mobileapptracker;

import org.json.JSONException;
import org.json.JSONObject;

public class MATEventItem
{
	private final JSONObject mJson = new JSONObject();

	public MATEventItem(String name, int quantity, double unitPrice, double revenue, String attribute1, String attribute2, String attribute3, String attribute4, String attribute5)
	{
		try
		{
			mJson.put("item", name).put("quantity", quantity).put("unit_price", unitPrice).put("revenue", revenue)
				.put("attribute_sub1", attribute1).put("attribute_sub2", attribute2).put("attribute_sub3", attribute3)
				.put("attribute_sub4", attribute4).put("attribute_sub5", attribute5);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public JSONObject toJSON()
	{
		return mJson;
	}
}
