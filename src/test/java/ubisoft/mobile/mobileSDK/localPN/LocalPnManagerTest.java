/*
 * Schedules local notifications through LocalPnManager, then checks the alarm it sets and the
 * notification posted when that alarm fires. Scheduling the same id twice keeps only the later
 * content, and cancelling an id removes its alarm, so one alarm remains, for id 11. Firing that
 * alarm and running the main looper posts the notification under the same id.
 */
package ubisoft.mobile.mobileSDK.localPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.calranor.assassin.pirates.SparkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPnManagerTest
{
	@Test
	public void aScheduledLocalPushIsPostedWhenItsAlarmFires() throws Exception
	{
		SparkActivity activity = Robolectric.buildActivity(SparkActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
		LocalPnManager manager = LocalPnManager.GetInstance(activity.getApplicationContext());

		manager.SchedulePn(11, LocalPnManager.MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME, 60000, "Your ship is late", "Wait", null);
		// This reuses id 11. The assertions below find only one alarm and the second title, so the
		// later call replaces the earlier one.
		manager.SchedulePn(11, LocalPnManager.MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME, 60000, "Your ship is back", "Come and see", null);
		manager.SchedulePn(12, LocalPnManager.MSDK_PN_TYPE.MSDK_RTC, System.currentTimeMillis() + 5000, "Other", "Other", null);
		// Cancelling 12 leaves only the elapsed-realtime alarm of id 11.
		manager.CancelPn(12);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		// The Robolectric clock only moves when the test advances it, so now plus 60000 matches
		// the trigger time exactly.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());

		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
		assertNotNull(posted);
		assertEquals("Your ship is back", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come and see", posted.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens the game activity.
		assertEquals(SparkActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		// The sound is the system's default notification sound.
		assertTrue(posted.sound.toString().startsWith("content://settings/system/notification_sound"));
	}
}
