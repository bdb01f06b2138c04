/*
 * Checks what HasOfferJava and UpsightJava hand to the tracking libraries. For HasOffers that is
 * the tracker's identity and its sent events; for Upsight it is the ordered calls recorded in
 * Kontagent.sent. Each test starts from a fresh activity, with the recorded lists and the init
 * counter cleared.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calranor.assassin.pirates.SparkActivity;
import com.kontagent.Kontagent;
import com.mobileapptracker.MobileAppTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackingTest.Engine.class)
public class TrackingTest
{
	/** The engine's side of HasOffers. */
	@Implements(HasOfferJava.class)
	public static class Engine
	{
		/**
		 * Counts onInitFinish calls; the HasOffers test expects two.
		 */
		static int initFinished = 0;

		@Implementation
		protected static void onInitFinish()
		{
			initFinished++;
		}
	}

	@Before
	public void start()
	{
		Engine.initFinished = 0;
		Kontagent.sent.clear();
		Robolectric.buildActivity(SparkActivity.class).setup();
	}

	@Test
	public void hasOffersSendsEventsWithTheirItems() throws Exception
	{
		// Even with empty ids, the tracker ends up holding the advertiser id and conversion key
		// asserted below.
		HasOfferJava.InitHasOffers("", "");
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		assertEquals("hasoffers-advertiser-id", tracker.identity.getString("advertiser_id"));
		assertEquals("hasoffers-conversion-key", tracker.identity.getString("conversion_key"));
		assertEquals("open", tracker.sent.get(0).getString("action"));
		assertEquals("at init and when the open session is answered", 2, Engine.initFinished);

		HasOfferJava.HasOffersCreateEventItem("sword", 2.5f, 3, 7.5f, "a", null, null, null, null);
		HasOfferJava.HasOffersCreateEventItem("shield", 4f, 1, 4f, null, null, null, null, null);
		HasOfferJava.HasOffersCreateEvent("purchase", "user1", null, null, null, 1f, 2f, "ref9", 11.5f, "EUR");
		// Items created before an event are attached to it: the purchase gets both items, and the
		// later level event gets none.
		HasOfferJava.HasOffersCreateEvent("level", null, null, null, null, 0f, 0f, "ref10", 3f, null);

		JSONObject purchase = tracker.sent.get(1);
		assertEquals(11.5, purchase.getDouble("revenue"), 1e-9);
		assertEquals("EUR", purchase.getString("currency_code"));
		assertEquals("ref9", purchase.getString("ref_id"));
		assertEquals(2, purchase.getJSONArray("items").length());
		// The first item keeps the quantity 3 and unit price 2.5 it was created with.
		assertEquals(3, purchase.getJSONArray("items").getJSONObject(0).getInt("quantity"));
		assertEquals(2.5, purchase.getJSONArray("items").getJSONObject(0).getDouble("unit_price"), 1e-9);
		assertEquals("user1", tracker.identity.getString("user_id"));

		JSONObject level = tracker.sent.get(2);
		// Without a currency the event sends revenue 0 and an empty ref_id, even though 3 and
		// ref10 were passed.
		assertEquals("no currency, no revenue", 0, level.getDouble("revenue"), 0);
		assertEquals("", level.getString("ref_id"));
		assertEquals("items go with one event only", 0, level.getJSONArray("items").length());
	}

	@Test
	public void upsightSessionsAndEvents()
	{
		// true selects the debug key, which logs enableDebug and then a session marked test.
		UpsightJava.StartKontagent(true);
		assertEquals("upsight-dev-key", UpsightJava.GetUpsightKey());
		UpsightJava.CreateKontangentCustomEvent("quest", "tx1", 3, 10, "s1", "s2", "s3");
		UpsightJava.CreateKontangentRevenueEvent(499, "tx2", "gold", null, null);
		UpsightJava.SetSenderId("sender");
		assertEquals("sender", UpsightJava.GetSenderId());
		UpsightJava.StopKontagent();
		// The second stop finds no open session and sends nothing. Likewise, the second start with
		// false sends no second startSession.
		UpsightJava.StopKontagent();
		UpsightJava.StartKontagent(false);
		UpsightJava.StartKontagent(false);

		List<String> sent = Kontagent.sent;
		assertEquals("enableDebug", sent.get(0));
		assertEquals("startSession upsight-dev-key test", sent.get(1));
		// Entries 2, 3, 8 and 9 are not checked one by one; only the total of 10 pins them down.
		assertTrue(sent.get(4).startsWith("customEvent quest"));
		assertTrue(sent.get(4).contains("l=3") && sent.get(4).contains("v=10") && sent.get(4).contains("data=tx1"));
		// Revenue 499 goes out unchanged, tagged tu=direct.
		assertTrue(sent.get(5).startsWith("revenueTracking 499") && sent.get(5).contains("tu=direct"));
		assertEquals("stopSession", sent.get(6));
		assertEquals("one stop for one session", "startSession upsight-production-key production", sent.get(7));
		assertEquals("one session at a time", 10, sent.size());
	}
}
