/*
 * Reads the id, sound, title and body extras from the broadcast, resolves the sound to a URI, and
 * wraps a launch of the game activity in a pending intent. It then posts the notification through
 * the system notification manager, so a later broadcast with the same id replaces the earlier
 * notification.
 */
package ubisoft.mobile.mobileSDK.localPN;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import ubisoft.mobile.mobileSDK.Utils;

/**
 * Fires for the alarms LocalPnManager sets: posts the local push under its id, opening the game.
 */
public class LocalPnReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context p_context, Intent p_intent) {
		// A missing id extra gives 0, so all such notifications share one slot and each replaces
		// the last.
		int pnId = p_intent.getIntExtra(LocalPnManager.MSDK_PN_ID, 0);
		String sound = p_intent.getStringExtra(LocalPnManager.MSDK_PN_SOUND);

		// A named raw resource plays when it exists, else the default notification sound.
		int soundId = sound != null ? p_context.getResources().getIdentifier(sound, "raw", p_context.getPackageName()) : 0;
		Uri soundUri = soundId != 0
				? Uri.parse("android.resource://" + p_context.getPackageName() + "/" + soundId)
				: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Intent launch = new Intent(p_context, Utils.GetGameActivityClass(p_context));
		// NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses the
		// game activity when it is already on top.
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The id as request code keeps one pending intent per notification.
		PendingIntent content = PendingIntent.getActivity(p_context, pnId, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		// Absent title or body extras are passed as null; auto-cancel clears the notification once
		// tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(p_context)
				.setSmallIcon(p_context.getApplicationInfo().icon)
				.setContentTitle(p_intent.getStringExtra(LocalPnManager.MSDK_PN_TITLE))
				.setContentText(p_intent.getStringExtra(LocalPnManager.MSDK_PN_BODY))
				.setSound(soundUri)
				.setContentIntent(content)
				.setAutoCancel(true);

		NotificationManager manager = (NotificationManager) p_context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(pnId, builder.build());
	}
}
