/*
 * Exercises PopupJava's dialogs and local notifications against Robolectric's alarm and
 * notification shadows. Popups record one answer per id, which GetResponse reads and ResetResponse
 * clears. Scheduling a notification sets an alarm and writes a line to NotificationFile. Firing an
 * alarm posts one notification per id, whose text lines stack newest first, and
 * AllNotificationsFile keeps the shown lines until that notification is opened or dismissed.
 * Repeating alarms keep their schedule line, one-shot alarms drop it, and cancelling removes both
 * the alarm and the line.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.calranor.assassin.pirates.R;
import com.calranor.assassin.pirates.SparkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupJavaTest
{
	private SparkActivity activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(SparkActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String file(String name) throws Exception
	{
		File f = new File(activity.getFilesDir(), name);
		// A missing file reads as empty, so a file never written and an emptied one compare the
		// same.
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	private static void schedule(int delay, String repeat, int amount, String title, int id)
	{
		// Only the delay, repeat, amount, title and id vary. The body is built from the id, so id
		// 5 gives "body 5".
		PopupJava.ScheduleLocalNotification(delay, repeat, amount, "body " + id, "Open", null, null, 1, title, false, 0, 0, 0, 0, 0, 0, id);
	}

	@Test
	public void popupsAnswerThroughTheirButtonsAndTheBackKey()
	{
		PopupJava.ShowPopup(1, "Save?", "Your progress", "Yes", "No", "Later", true, false, true, false, false);
		idle();
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A popup with no answer yet reads 0.
		assertEquals(0, PopupJava.GetResponse(1));
		assertEquals("Yes", first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		PopupJava.ShowPopup(2, "Quit?", "Sure", "Ok", null, null, false, false, false, false, false);
		idle();
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();

		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The back key, sent to the popup that has only an Ok button.
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// No on the first popup reads 2, and back on the second reads 1.
		assertEquals(2, PopupJava.GetResponse(1));
		assertEquals(1, PopupJava.GetResponse(2));

		first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("the first answer stays", 2, PopupJava.GetResponse(1));

		PopupJava.ResetResponse(1);
		// The repeated reset of the same id leaves the answer at 0.
		PopupJava.ResetResponse(1);
		assertEquals(0, PopupJava.GetResponse(1));

		// Only the dialog still tracked comes back on resume.
		PopupJava.onResume();
		idle();
		assertTrue(second.isShowing());
		assertFalse(first.isShowing());
	}

	@Test
	public void scheduledNotificationsStackByTagAndOpenTheGame() throws Exception
	{
		long before = ShadowSystem.currentTimeMillis();
		schedule(2, null, 0, "Chest", 5);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The delay is in minutes: 2 gives a trigger 120000 ms after the start, within one second.
		assertEquals(before + 2 * 60000, alarm.getTriggerAtMs(), 1000);
		// The saved line leads with id 5 and delay 2, with the null repeat written as the text
		// null.
		assertTrue(file(PopupJava.NotificationFile).startsWith("5,2,null,body 5,Open,null,null,1,Chest,0,"));

		// Chest fires first as the only line of notification 5. Ship, with the same id 5, joins
		// it. Other, with id 6, gets its own notification.
		alarms.fireAlarm(alarm);
		schedule(0, null, 0, "Ship", 5);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		schedule(0, null, 0, "Other", 6);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();

		Notification stacked = shadowOf(notifications).getNotification(5);
		// Each line is the title, a space and the body, newest first, and number counts the lines.
		assertArrayEquals(new CharSequence[] { "Ship body 5", "Chest body 5" }, stacked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		assertEquals(2, stacked.number);
		assertEquals(R.drawable.notification, stacked.getSmallIcon().getResId());
		assertEquals("one-shot alarms leave the schedule once fired", "", file(PopupJava.NotificationFile));

		stacked.contentIntent.send();
		idle();
		// Opening a notification cancels it and starts SparkActivity. It also drops that id's
		// lines from AllNotificationsFile, leaving only id 6's line.
		assertNull(shadowOf(notifications).getNotification(5));
		assertEquals(SparkActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("6,Other,body 6\n", file(PopupJava.AllNotificationsFile));

		// What the system sends when the notification is swiped away.
		shadowOf(notifications).getNotification(6).deleteIntent.send();
		idle();
		assertNotNull("dismissing only drops the lines", shadowOf(notifications).getNotification(6));
		assertEquals("", file(PopupJava.AllNotificationsFile));
	}

	@Test
	public void aFiringWithoutTextOrAKnownImageIsStillPosted()
	{
		// An empty body and an image name that matches no resource.
		PopupJava.ScheduleLocalNotification(0, null, 0, "", "Open", "no_such_image", null, 1, "Bonus", false, 0, 0, 0, 0, 0, 0, 9);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Notification posted = shadowOf(notifications).getNotification(9);
		assertEquals(R.drawable.notification, posted.getSmallIcon().getResId());
		// The line is the title followed by a space and the empty body.
		assertArrayEquals(new CharSequence[] { "Bonus " }, posted.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
	}

	@Test
	public void aDatedNotificationFiresAtItsMinuteAndOutlivesARestart()
	{
		// Sets PopupJava's static request-code counter to a known start.
		PopupJava.NotifPendingIntentId = 0;
		PopupJava.ScheduleLocalNotification(3, null, 0, "b", "Open", null, null, 1, "t", true, 2031, 4, 6, 18, 45, 10, 8);
		Calendar fire = Calendar.getInstance();
		// The trigger time carries the given year, month, hour, minute and second. Calendar.MONTH
		// is zero-based, so the month argument is taken as Calendar's month unchanged. The delay
		// of 3 is not added, because the minute and second match exactly.
		fire.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(2031, fire.get(Calendar.YEAR));
		assertEquals(4, fire.get(Calendar.MONTH));
		assertEquals(18, fire.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, fire.get(Calendar.MINUTE));
		assertEquals(10, fire.get(Calendar.SECOND));

		// A new process counts request codes from 0 again.
		PopupJava.NotifPendingIntentId = 0;
		schedule(5, null, 0, "later", 9);
		// Although the counter restarted at 0, the new alarm does not replace the dated one.
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	@Test
	public void repeatsUseTheirIntervalsAndCancelByRequestCode() throws Exception
	{
		// The interval is the repeat unit times the amount: 3 minutes, 2 hours, 1 day, and 1 week
		// of 7 days.
		schedule(1, "minute", 3, "a", 1);
		schedule(1, "hour", 2, "b", 2);
		schedule(1, "day", 1, "c", 3);
		schedule(1, "week", 1, "d", 4);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(4, scheduled.size());
		long[] intervals = new long[4];
		for (ShadowAlarmManager.ScheduledAlarm a : scheduled)
		{
			// The tag extra carries the notification id, 1 to 4, which puts each interval in call
			// order whatever order the list has.
			int tag = shadowOf(a.operation).getSavedIntent().getIntExtra("tag", 0);
			intervals[tag - 1] = a.getIntervalMs();
		}
		assertArrayEquals(new long[] { 3 * 60000L, 2 * 3600000L, 86400000L, 7 * 86400000L }, intervals);

		// Repeating alarms keep their line after firing, so they can still be cancelled.
		alarms.fireAlarm(scheduled.get(0));
		assertEquals(4, file(PopupJava.NotificationFile).split("\n").length);

		PopupJava.CancelLocalNotification(2);
		// Cancelling id 2 removes its alarm and its saved line.
		assertEquals(3, alarms.getScheduledAlarms().size());
		for (String line : file(PopupJava.NotificationFile).split("\n"))
		{
			assertFalse(line.startsWith("2,"));
		}

		PopupJava.CancelAllLocalNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// CancelAllLocalNotifications removes every alarm and empties both files.
		assertEquals("", file(PopupJava.NotificationFile));
		assertEquals("", file(PopupJava.AllNotificationsFile));
	}
}
