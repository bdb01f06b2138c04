// Stand-in for the MobileAppTracker (HasOffers) tracking service: the tracker's answers.
package com.mobileapptracker;

import org.json.JSONObject;

public interface MATResponse
{
	void didSucceedWithData(JSONObject data);

	void didFailWithError(JSONObject error);

	void enqueuedActionWithRefId(String refId);
}
