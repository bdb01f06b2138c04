/*
 * Sends push intents straight to MsdkGcmReceiver.onReceive and checks where each one ends up. A
 * push is stored before the game starts, handed to the engine while it runs, and both shown and
 * stored while the game is paused. GetPushes returns two things: the slot of the tapped push, or
 * -1, and the stored pushes as comma-joined JSON objects. It then empties the store. msdkState and
 * the recorded pushes are static, so both are reset before each test.
 */
package ubisoft.mobile.mobileSDK.social.communication.serverPN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calranor.assassin.pirates.R;
import com.calranor.assassin.pirates.SparkActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MsdkGcmReceiverTest.Engine.class)
public class MsdkGcmReceiverTest
{
	/** The engine's side of the pushes. */
	@Implements(MsdkGcmReceiver.class)
	public static class Engine
	{
		static final List<String> pushes = new ArrayList<>();

		@Implementation
		protected static void PushNotificationCallback(String msg)
		{
			pushes.add(msg);
		}
	}

	private Application app;

	@Before
	public void freshProcess()
	{
		Engine.pushes.clear();
		// Static state shared across tests. Resetting it makes every test begin as if the game had
		// never started.
		Utils.msdkState = Utils.MsdkState.MSDK_NOT_STARTED;
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * more holds name and value pairs, so its length must be even.
	 */
	private void push(String id, String title, String... more)
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		if (id != null)
		{
			intent.putExtra("id", id);
		}
		intent.putExtra("title", title);
		intent.putExtra("body", "Come back");
		for (int i = 0; i < more.length; i += 2)
		{
			intent.putExtra(more[i], more[i + 1]);
		}
		// Called directly rather than through a broadcast, so it runs synchronously.
		new MsdkGcmReceiver().onReceive(app, intent);
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushesGoToTheRunningGameAreShownWhilePausedAndKeptUntilAsked() throws Exception
	{
		push("a1", "Before start");
		assertTrue("nothing shown before the game starts", shadowOf(notifications()).getAllNotifications().isEmpty());

		ActivityController<SparkActivity> game = Robolectric.buildActivity(SparkActivity.class).setup();
		push("a2", "While running", "action", "LAUNCH");
		assertEquals(1, Engine.pushes.size());
		assertEquals("While running", new JSONObject(Engine.pushes.get(0)).getString("title"));
		// A push delivered to the engine carries IsLocalPn "0" in its JSON.
		assertEquals("0", new JSONObject(Engine.pushes.get(0)).getString("IsLocalPn"));

		game.pause();
		// An unknown icon name falls back to R.drawable.notification, and an unparsable vibrate
		// value still gives the pattern 0, 500.
		push("raid-301", "While paused", "action", "LAUNCH", "icon", "no_such_icon", "vibrate", "abc");
		push("raid-303", "Later");
		Notification shown = shadowOf(notifications()).getNotification(2);
		assertEquals("While paused", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.notification, shown.getSmallIcon().getResId());
		assertArrayEquals(new long[] { 0, 500 }, shown.vibrate);

		// The first push's notification is tapped and the running game gets its intent.
		shown.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SparkActivity.class.getName(), open.getComponent().getClassName());
		game.newIntent(open);
		game.resume();
		// After the tap and resume, three pushes are stored: the one sent before start, the paused
		// one and the later one. The push sent while the game ran is absent because the engine
		// already received it.
		String[] stored = MsdkGcmReceiver.GetPushes();
		assertEquals("the tapped push is the second slot", "1", stored[0]);
		// Adding brackets turns the comma-joined objects into a JSON array that can be parsed.
		JSONArray kept = new JSONArray("[" + stored[1] + "]");
		assertEquals(3, kept.length());
		assertEquals("Before start", kept.getJSONObject(0).getString("title"));
		assertEquals("Later", kept.getJSONObject(2).getString("title"));
		// Resuming also removes the shown notification.
		assertNull(shadowOf(notifications()).getNotification(2));
		assertNull("drained", MsdkGcmReceiver.GetPushes());
	}

	@Test
	public void atMostTenPushesAreKeptInArrivalOrder() throws Exception
	{
		// Eleven pushes without an id, all sent before the game starts.
		for (int i = 0; i < 11; i++)
		{
			push(null, "push " + i);
		}
		Robolectric.buildActivity(SparkActivity.class).setup();
		String[] stored = MsdkGcmReceiver.GetPushes();
		// "-1" means no push was tapped.
		assertEquals("-1", stored[0]);
		JSONArray kept = new org.json.JSONArray("[" + stored[1] + "]");
		// Only ten are kept: pushes 0 to 9 stay in arrival order, and push 10 is dropped.
		assertEquals(10, kept.length());
		for (int i = 0; i < 10; i++)
		{
			assertEquals("push " + i, kept.getJSONObject(i).getString("title"));
		}
	}
}
