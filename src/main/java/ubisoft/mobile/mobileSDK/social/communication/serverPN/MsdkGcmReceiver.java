/*
 * Receives cloud push messages, turns each into a system notification, and either hands the
 * payload to native code or keeps it in a small preference store for later. onReceive builds the
 * notification from the message extras, advances a shared notification counter, converts the
 * extras to JSON and then, depending on the SDK state, posts the notification, stores the JSON in
 * one of ten slots, or calls PushNotificationCallback. GetPushes is the read side: it drains those
 * slots into one comma-joined string, finds which stored push the game activity was opened from,
 * and cancels the matching notifications. Both methods share the preference file, the slot keys
 * and the id counter.
 */
package ubisoft.mobile.mobileSDK.social.communication.serverPN;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ubisoft.mobile.mobileSDK.Utils;

public class MsdkGcmReceiver extends BroadcastReceiver
{
   private static final String TAG                    = "MSDK Comm";

   /**
    * Extra keys read from the incoming message. Title and ticker fall back to the app label, icon
    * falls back to the app icon, and sound falls back to the default notification tone.
    */
   public static final String  MSDK_PN_TITLE          = "title";

   public static final String  MSDK_PN_BODY           = "body";

   public static final String  MSDK_PN_ICON           = "icon";

   public static final String  MSDK_PN_SOUND          = "sound";

   public static final String  MSDK_PN_TICKER         = "ticker";

   public static final String  MSDK_PN_VIBRATE        = "vibrate";

   public static final String  MSDK_PN_ACTION         = "action";

   public static final String  MSDK_PN_URL            = "url";

   /**
    * Key of the push id. It is copied into the launch intent, and GetPushes matches it against the
    * stored JSON text.
    */
   public static final String  MSDK_PN_ID             = "id";

   /**
    * The presence of this key marks a push as local. When it is absent, onReceive adds IsLocalPn=0
    * to the JSON.
    */
   public static final String  MSDK_IS_LOCAL          = "isLocal";

   public static final String  MSDK_PN_TIME           = "time";

   /**
    * Prefix of the ten storage slots, GCM_PN_0 to GCM_PN_9, each holding one push as JSON text.
    */
   private static final String PROPERTY_PN            = "GCM_PN_";

   private static final String PREFERENCE_NAME        = "msdk_gcm_push_notification";

   /**
    * Counter kept in the same file that holds the id the next notification will get. It is
    * incremented once per received message.
    */
   private static final String PROPERTY_PN_ID         = "GCM_PN_ID";

   /* Native callback receiving the push payload as JSON */
   public static native void PushNotificationCallback(String msg);

   /**
    * Returns null when there is no game activity or slot 0 is empty. Otherwise it returns a
    * two-element array: the first item is the index of the slot matching the clicked push, as
    * text, or "-1"; the second is the stored JSON objects joined by commas. Every slot read is
    * removed, so a second call returns null until new pushes arrive.
    */
   public static String[] GetPushes() {
      Utils.LogT(TAG, 0, "-> GetPushes()");

      if (Utils.GetGameActivity() != null) {
         // open the push notification shared preference
         SharedPreferences pref = Utils.GetAppContext().getSharedPreferences(PREFERENCE_NAME, 0);

         // Id of the most recent notification, since the counter holds the next one. Example: a
         // counter of 5 with three stored slots cancels notifications 4, 3 and 2 below.
         int notificationId = pref.getInt(PROPERTY_PN_ID, 0) - 1;

         // count number of push notification found;
         int i = 0;
         // Slots are filled from 0 upward, so the first gap ends the count; i becomes the number
         // of stored pushes, at most 10.
         for (i = 0; i < 10; ++i) {
            if (!pref.contains(PROPERTY_PN + i)) {
               break;
            }
         }

         if (i == 0) {
            Utils.LogT(TAG, 0, "<- GetPushes: null");
            return null;
         }
         Utils.LogT(TAG, 0, "nb pushes: " + i);

         String idPushClick = null;

         Intent intent = null;
         if (Utils.GetGameActivity() != null) {
            intent = Utils.GetGameActivity().getIntent();
         }
         // The id extra is set by onReceive on the launch intent of a tapped notification. Without
         // it, no slot can be marked as opened and data[0] stays "-1".
         if ((intent != null) && (intent.getExtras() != null) &&
            (intent.getExtras().containsKey(Utils.GetAppContext().getPackageName() + ".msdk_PN_id"))) {
            idPushClick = intent.getStringExtra(Utils.GetAppContext().getPackageName() + ".msdk_PN_id");
         }

         String[] data = new String[2]; // 0: StringIdNotif Open, 1: data BDD

         // Get your shared preference editor
         SharedPreferences.Editor editor = pref.edit();

         data[0] = "-1";
         data[1] = "";

         NotificationManager notificationManager =
            (NotificationManager) Utils.GetAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

         // get back all push notifications settings
         for (i = 0; i < 10; ++i) {
            if (!pref.contains(PROPERTY_PN + i)) {
               break;
            }
            // A separator goes only between items, so two slots give {...},{...}. No surrounding
            // brackets are added.
            if (i > 0) {
               data[1] += ",";
            }
            data[1] += pref.getString(PROPERTY_PN + i, "");
            Utils.LogT(TAG, 0, "push " + i + ": " + data[1]);
            if (idPushClick != null) {
               // This matches the id field of the stored JSON text, and if several slots match,
               // the last one wins.
               if (pref.getString(PROPERTY_PN + i, "").contains("\"" + MSDK_PN_ID + "\":" + JSONObject.quote(idPushClick))) {
                  data[0] = "" + i;
               }
            }
            // empty our shared preference
            editor.remove(PROPERTY_PN + i);
            // Counts down so that each removed slot cancels one notification, walking back from
            // the newest id.
            notificationManager.cancel(notificationId--);
         }
         // Removals are written in one batch after the loop, so pref still reports every slot
         // while the loop runs.
         editor.apply();
         Utils.LogT(TAG, 0, "<- GetPushes");
         return data;
      }
      Utils.LogT(TAG, 0, "<- GetPushes: null");
      return null;
   }

   /**
    * Runs for every message broadcast. Send errors and deleted-message notices are only logged;
    * anything else becomes a notification and a stored or delivered payload.
    */
   @Override
   public void onReceive(Context context, Intent intent) {

      Utils.LogT(TAG, 2, "PUSH RECEIVED");

      if (context != null) {
         GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
         // The getMessageType() intent parameter must be the intent you received
         // in your BroadcastReceiver.
         String messageType = gcm.getMessageType(intent);

         if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            Utils.LogT(TAG, 4, "GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR");
         } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            Utils.LogT(TAG, 0, "GoogleCloudMessaging.MESSAGE_TYPE_DELETED");
         } else {
            Utils.LogT(TAG, 0, "Received: " + intent.getExtras());

            // open the push notification shared preference
            SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);

            // The current counter value becomes this notification's id and the request code of its
            // launch PendingIntent.
            int notificationId = pref.getInt(PROPERTY_PN_ID, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            Bundle extras = intent.getExtras();
            if (extras != null) {
               String tmpStr = null;

               // Title
               tmpStr = extras.getString(MSDK_PN_TITLE);
               if (tmpStr != null) {
                  mBuilder.setContentTitle(tmpStr);
               } else {
                  mBuilder.setContentTitle(context.getString(context.getApplicationInfo().labelRes));
               }

               // Body
               tmpStr = extras.getString(MSDK_PN_BODY);
               if (tmpStr != null) {
                  mBuilder.setContentText(tmpStr);
               } else {
                  mBuilder.setContentText("");
               }

               tmpStr = extras.getString(MSDK_PN_ICON);
               if (tmpStr != null) {
                  // getIdentifier yields 0 when no drawable has that name, so an unknown icon name
                  // falls back to the app icon.
                  int icon = context.getResources().getIdentifier(tmpStr, "drawable", context.getPackageName());
                  if (icon != 0) {
                     mBuilder.setSmallIcon(icon);
                  } else {
                     mBuilder.setSmallIcon(context.getApplicationInfo().icon);
                  }
               } else {
                  mBuilder.setSmallIcon(context.getApplicationInfo().icon);
               }

               tmpStr = extras.getString(MSDK_PN_SOUND);
               if (tmpStr != null) {
                  mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + tmpStr));
               } else {
                  mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
               }

               tmpStr = extras.getString(MSDK_PN_TICKER);
               if (tmpStr != null) {
                  mBuilder.setTicker(tmpStr);
               } else {
                  mBuilder.setTicker(context.getString(context.getApplicationInfo().labelRes));
               }

               // vibrate
               tmpStr = extras.getString(MSDK_PN_VIBRATE);
               // Vibration is set only when the message carries the key and the app holds the
               // VIBRATE permission; otherwise the builder gets no vibration pattern.
               if (tmpStr != null) {
                  // check permission
                  if (PackageManager.PERMISSION_GRANTED == context
                     .getPackageManager().checkPermission("android.permission.VIBRATE", context.getPackageName())) {
                     long value;
                     try {
                        value = Long.parseLong(tmpStr);
                     } catch (NumberFormatException nfe) {
                        Utils.LogT(TAG, 4,
                           "The received push contain a key [" + MSDK_PN_VIBRATE + "]" + "with value: " + tmpStr);
                        Utils.LogT(TAG, 4, "It can't be parsed as a long !!!!");
                        value = 500;
                     }
                     // The pattern {0, value} means no delay, then vibrate for value milliseconds.
                     // An unparsable value such as abc becomes 500.
                     mBuilder.setVibrate(new long[]
                     { 0, value });
                  } else {
                     Utils.LogT(TAG,
                        3,
                        "Can't add vibration to the push, you miss the permission " +
                           "android.permission.VIBRATE if you want to enable that optional functionality.");
                  }
               }

               tmpStr = extras.getString(MSDK_PN_ACTION);
               if (tmpStr != null) {
                  // Each push's PendingIntent has the push's notification id as request code, so
                  // every notification keeps its own extras.
                  // CLEAR_TOP with SINGLE_TOP hands the intent to an existing game activity
                  // instead of stacking a new one. For an action other than LAUNCH or URL, no
                  // content intent is set.
                  if (tmpStr.equals("LAUNCH")) {
                     if (Utils.GetGameActivityClass(context) != null) {

                        Intent notifIntent =
                           new Intent(context, Utils.GetGameActivityClass(context));

                        notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        notifIntent.putExtra(context.getPackageName() + ".msdk_PN", extras);
                        String idParam = extras.getString(MSDK_PN_ID);
                        if (idParam != null) {
                           notifIntent.putExtra(context.getPackageName() + ".msdk_PN_id", idParam);
                        }

                        PendingIntent pending =
                           PendingIntent.getActivity(context,
                              notificationId,
                              notifIntent,
                              PendingIntent.FLAG_UPDATE_CURRENT);

                        mBuilder.setContentIntent(pending);
                     }
                  } else if (tmpStr.equals("URL")) {
                     // A URL action opens the url in a viewing activity. Without a url, it falls
                     // back to the plain game activity with no push extras.
                     tmpStr = extras.getString(MSDK_PN_URL);
                     if (tmpStr != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpStr));
                        PendingIntent pending = PendingIntent.getActivity(context, 0, i, 0);

                        mBuilder.setContentIntent(pending);

                     } else {
                        // No url given: display the application instead, when it is known.
                        if (Utils.GetGameActivityClass(context) != null) {
                           PendingIntent pending = PendingIntent.getActivity(
                              context,
                              0,
                              new Intent(
                                 context,
                                 Utils.GetGameActivityClass(context)),
                              0);

                           mBuilder.setContentIntent(pending);
                        }
                     }
                  }
               } else {
                  // default, display application on click
                  if (Utils.GetGameActivityClass(context) != null) {
                     // Same launch intent as the LAUNCH action, so a tap on a push with no action
                     // also reports its id to GetPushes.
                     Intent notifIntent =
                        new Intent(context, Utils.GetGameActivityClass(context));

                     notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     notifIntent.putExtra(context.getPackageName() + ".msdk_PN", extras);
                     String idParam = extras.getString(MSDK_PN_ID);
                     if (idParam != null) {
                        notifIntent.putExtra(context.getPackageName() + ".msdk_PN_id", idParam);
                     }

                     PendingIntent pending =
                        PendingIntent.getActivity(context, notificationId, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                     mBuilder.setContentIntent(pending);
                  }
               }

            } else {
               // A message without extras still yields a notification, with the app label as
               // title, empty text and the default sound.
               mBuilder.setContentTitle(context.getString(context.getApplicationInfo().labelRes));
               mBuilder.setContentText("");
               mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            // Tapping the notification removes it.
            mBuilder.setAutoCancel(true);

            NotificationManager notificationManager =
               (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Get your shared preference editor
            SharedPreferences.Editor editor = pref.edit();

            // increase id
            editor.putInt(PROPERTY_PN_ID, notificationId + 1);
            // The counter is advanced for every received message, whether or not the notification
            // is later shown.
            editor.apply();

            JSONObject jsonPN = new JSONObject();
            if (extras != null) {
               Set<String> set = extras.keySet();
               for (String entry : set) {
                  try {
                     // Each extra is copied as-is. A value that JSONObject rejects is logged and
                     // skipped, and the remaining keys are kept.
                     jsonPN.put(entry, extras.get(entry));
                  } catch (JSONException e) {
                     Utils.LogT(TAG, 4, "Can't insert key-value: " + entry);
                  }
               }
            }

            // if not local pn, add IsLocalPn=0
            if (extras == null || null == extras.get(MSDK_IS_LOCAL)) {
               try {
                  jsonPN.put("IsLocalPn", "0");
               } catch (JSONException e) {
                  Utils.LogT(TAG, 4, "Can't insert key-value: IsLocalPn");
               }
            }

            // The notification is posted only while the SDK is paused. When the SDK is running,
            // the payload goes to native code instead; in any other state, it is stored without
            // being shown.
            if (Utils.msdkState == Utils.MsdkState.MSDK_PAUSED) {
               // send push
               notificationManager.notify(notificationId, mBuilder.build());
            }

            // Any state other than running keeps the payload for GetPushes in the first free slot.
            if (Utils.msdkState != Utils.MsdkState.MSDK_RUNNING) {
               // find an empty pref for our push

               int i = 0;
               for (i = 0; i < 10; ++i) {
                  if (pref.contains(PROPERTY_PN + i)) {
                     continue;
                  } else {
                     break;
                  }
               }

               // With all ten slots in use, this push is not stored, though a paused SDK has
               // already shown its notification.
               if (i == 10) { // no space to add pref
                  return;
               }

               SharedPreferences.Editor editor2 = pref.edit();
               editor2.putString(PROPERTY_PN + i, jsonPN.toString());
               editor2.apply();

            } else {
               try {
                  // Delivered straight to native code while running. If the native method is not
                  // linked, the error is logged and the push is neither stored nor shown.
                  PushNotificationCallback(jsonPN.toString());
               } catch (UnsatisfiedLinkError e) {
                  Utils.LogT(TAG, 4, "onReceive UnsatisfiedLinkError " + e.getMessage());
               }
            }
         }
      } else {
         Utils.LogT(TAG, 4, "GCM, received context is null");
      }
   }
}
