/*
 * Bridges the game to Android local notifications and popup dialogs. Scheduling writes one
 * comma-separated line per alarm to the schedule file and sets an AlarmManager alarm whose
 * PendingIntent request code is stored as that line's last field. NotificationReceiver later reads
 * and edits the same files, and cancelling finds alarms through those lines. Popups record which
 * button was pressed in a shared list, which the game polls with GetResponse and clears with
 * ResetResponse. onCreate must run before anything else, because it creates both lists and the
 * schedule file.
 */
package org.calranor.geea.spark2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;

import com.calranor.assassin.pirates.SparkActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PopupJava
{
    public static final String NotificationFile = "NotificationFile.txt";
    public static final String NotificationFileCopy = "NotificationFileCopy.txt";
    public static final String AllNotificationsFile = "AllNotificationsFile.txt";
    /**
     * Interval lengths in milliseconds. The week value, 604,800,000, still fits in an int before
     * it is widened to long.
     */
    public final static long   INTERVAL_MINUTE = 1000*60;
    public final static long   INTERVAL_HOUR   = 1000*60*60;
    public final static long   INTERVAL_DAY    = 1000*60*60*24;
    public final static long   INTERVAL_WEEK   = 1000*60*60*24*7;

    /**
     * Dialogs shown by ShowPopup, keyed by popup id, so onResume can show them again. An entry is
     * dropped only by ResetResponse.
     */
    static ArrayList< Pair<Integer, AlertDialog> > pairingVec;
    /**
     * Button answers per popup id: 1 for ok or cancel, 2 for no, 3 for the neutral button. The
     * buttons add on the UI thread while the game thread reads, so the list is synchronized.
     */
    static List< Pair<Integer, Integer> > response;
    /**
     * The request code for the next alarm's PendingIntent. It is saved as the last field of each
     * schedule line so the alarm can be cancelled later. It starts at 0 again in every new
     * process, and codes whose PendingIntent still exists are skipped.
     */
    static int NotifPendingIntentId = 0;
    
    /**
     * Cancels every alarm listed in the schedule file, then truncates both the schedule file and
     * the all-notifications file. Notifications already on screen are not removed here.
     */
    public static void CancelAllLocalNotifications()
    {
        try 
        {
            InputStream inputStream = SparkActivity.thiz.openFileInput(NotificationFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            try 
            {
                while ((line = bufferedReader.readLine()) != null) 
                {
                    // The last field is the request code saved by ScheduleLocalNotification.
                    // Reading it from the end still works when a description contains commas,
                    // because those only shift the middle fields.
                    String[] lineSplit = line.split(",");  

                    Intent intent = new Intent(SparkActivity.thiz, NotificationReceiver.class);
                    AlarmManager alarmManager = (AlarmManager) SparkActivity.thiz.getSystemService(SparkActivity.ALARM_SERVICE);
                    
                    // Extras are not part of PendingIntent matching, so an intent with only the
                    // receiver class matches the scheduled one when the request code matches, and
                    // cancel removes that alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(SparkActivity.thiz, Integer.parseInt(lineSplit[lineSplit.length - 1]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                }
                
            } 
            catch (IOException e) 
            { 
                e.printStackTrace();
            }
            
            try 
            {
                inputStream.close();
            } 
            catch (IOException e) 
            { 
                e.printStackTrace();
            }
        } 
        catch (FileNotFoundException e) 
        {
            //File not found
        }
        
        // Writing an empty string through a new FileWriter truncates the file, leaving it empty
        // but present for later appends.
        File inFile = SparkActivity.thiz.getFileStreamPath(NotificationFile);
        try 
        {
            FileWriter fout = new FileWriter(inFile);
            fout.write("");
            fout.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        
        inFile = SparkActivity.thiz.getFileStreamPath(AllNotificationsFile);
        try 
        {
            FileWriter fout = new FileWriter(inFile);
            fout.write("");
            fout.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Rewrites the schedule file without the lines whose first field equals this id, and cancels
     * the alarm of each removed line. If several lines share the id, all of them are removed and
     * cancelled.
     */
    public static void CancelLocalNotification(int notification_popup_id) 
    {    
        File inFile = SparkActivity.thiz.getFileStreamPath(NotificationFile);
        if(inFile.exists())
        {
            //Write all notifications, except the cancelled one, in 'NotificationFileCopy.txt'
            File outFile = new File(SparkActivity.thiz.getFilesDir(), NotificationFileCopy);
            
            try                 
            {
                outFile.createNewFile();
            }       
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            
            try 
            {
                InputStream inputStream = SparkActivity.thiz.openFileInput(NotificationFile);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    
                String line;
                try 
                {
                    while ((line = bufferedReader.readLine()) != null) 
                    {
                        String[] lineSplit = line.split(",");     
                        
                        // Lines for other ids are appended one at a time to the copy file, which
                        // then replaces the original.
                        if(notification_popup_id != Integer.parseInt(lineSplit[0]))
                        {
                            try 
                            {
                                OutputStreamWriter out = new OutputStreamWriter(SparkActivity.thiz.openFileOutput(NotificationFileCopy, Context.MODE_APPEND));
                                out.write(line + "\n");
                                out.close();
                            }
                            catch (IOException e) 
                            {
                                //Error writing in 'NotificationFileCopy.txt'
                            }
                        }
                        else
                        {
                            Intent intent = new Intent(SparkActivity.thiz, NotificationReceiver.class);
                            AlarmManager alarmManager = (AlarmManager) SparkActivity.thiz.getSystemService(SparkActivity.ALARM_SERVICE);
                            
                            // The alarm is found by the request code stored at the end of the
                            // line, not by the popup id.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(SparkActivity.thiz, Integer.parseInt(lineSplit[lineSplit.length - 1]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmManager.cancel(pendingIntent);
                        }
                    }
                    
                    inFile.delete();
                    outFile.renameTo(new File(SparkActivity.thiz.getFilesDir(), NotificationFile));
                    
                } 
                catch (IOException e) 
                { 
                    e.printStackTrace();
                }
                
                try 
                {
                    inputStream.close();
                } 
                catch (IOException e) 
                { 
                    e.printStackTrace();
                }
            } 
            catch (FileNotFoundException e) 
            {
                //File not found
            }
        }
    }
    
    /**
     * Returns the answer of the first recorded entry for this popup: 1 for ok or cancel, 2 for no,
     * 3 for the neutral button. It returns 0 while the dialog is still unanswered.
     */
    public static int GetResponse(int notification_popup_id) 
    {
        synchronized (response) {
            for (Pair<Integer, Integer> pair : response) {
                if (pair.getId() == notification_popup_id) 
                {
                    return pair.getValue();
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Removes the first recorded answer and the first tracked dialog for this id. Until this runs,
     * onResume keeps showing that dialog again and GetResponse keeps returning the old answer.
     */
    public static void ResetResponse(int notification_popup_id) 
    {
        synchronized (response) {
            for (Iterator<Pair<Integer, Integer>> iterator = response.iterator(); iterator.hasNext(); ) 
            {
                Pair<Integer, Integer> pair = iterator.next();
                if (pair.getId() == notification_popup_id) 
                {
                    iterator.remove();
                    break;
                }
            }
        }
        
        for (Iterator<Pair<Integer, AlertDialog>> iterator = pairingVec.iterator(); iterator.hasNext(); ) 
        {
            Pair<Integer, AlertDialog> pair = iterator.next();
            if (pair.getId() == notification_popup_id) 
            {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Records the alarm in the schedule file, then sets it. trigger is in minutes from now and is
     * ignored when use_date is set. repeat_interval is null for a one-shot alarm, or "minute",
     * "hour", "day" or "week" repeated every repeat_amount of that unit.
     */
    public static void ScheduleLocalNotification(
                            int    trigger,
                            String repeat_interval,
                            int    repeat_amount,
                            String card_description,
                            String card_button,
                            String card_image,
                            String sound_notif_id,
                            int    number_of_notif,
                            String card_title,
                            boolean use_date,
                            int    year,
                            int    month,
                            int    day,
                            int    hour,
                            int    minute,
                            int    seconde,
                            int    card_id)
    {
        // FLAG_NO_CREATE returns null when no PendingIntent exists for this receiver and request
        // code, so the loop stops at the first free code. For example, if codes 0 and 1 are still
        // live, NotifPendingIntentId ends at 2.
        while (PendingIntent.getBroadcast(SparkActivity.thiz, NotifPendingIntentId, new Intent(SparkActivity.thiz, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE) != null)
        {
            NotifPendingIntentId++;
        }
        try 
        {
            OutputStreamWriter out = new OutputStreamWriter(SparkActivity.thiz.openFileOutput(NotificationFile, Context.MODE_APPEND));
            // Eighteen fields with card_id first and the request code last, which are the two
            // positions the cancel methods read. Null strings are written as "null".
            out.write(
                    Integer.toString(card_id)               + "," + 
                    Integer.toString(trigger)               + "," + 
                    repeat_interval                         + "," + 
                    card_description                        + "," + 
                    card_button                             + "," + 
                    card_image                              + "," + 
                    sound_notif_id                          + "," + 
                    Integer.toString(number_of_notif)       + "," + 
                    card_title                              + "," + 
                    (use_date ? Integer.toString(1) : Integer.toString(0)) + "," + 
                    Integer.toString(year)                  + "," +
                    Integer.toString(month)                 + "," + 
                    Integer.toString(day)                   + "," + 
                    Integer.toString(hour)                  + "," + 
                    Integer.toString(minute)                + "," + 
                    Integer.toString(seconde)               + "," + 
                    Integer.toString(repeat_amount)         + "," + 
                    Integer.toString(NotifPendingIntentId)            + "\n");
            
            out.close();
        }
        catch (IOException e) 
        {
            //Error writing in file
        }
        
        AlarmManager alarmManager = (AlarmManager) SparkActivity.thiz.getSystemService(SparkActivity.ALARM_SERVICE);
        Intent intent = new Intent(SparkActivity.thiz, NotificationReceiver.class);
           
        intent.putExtra("alertBody", card_description);
        intent.putExtra("alertAction", card_button);
        intent.putExtra("launchImage", card_image);
        intent.putExtra("soundName", sound_notif_id);
        intent.putExtra("badgeNumber", number_of_notif);
        intent.putExtra("notifTitle", card_title);
        intent.putExtra("tag", card_id);
        // The receiver compares the interval with the text "null", so a null interval is sent as
        // that text rather than as a missing value.
        intent.putExtra("repeatInterval", repeat_interval == null ? "null" : repeat_interval);
        
        // FLAG_UPDATE_CURRENT makes a PendingIntent that already has this request code carry the
        // new extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(SparkActivity.thiz, NotifPendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (use_date) 
        {
            // month follows Calendar's zero-based months, so 0 is January. Milliseconds keep the
            // current value, because this set call does not clear them.
            calendar.set(year, month, day, hour, minute, seconde);
        } 
        else 
        {
            // For example, trigger 90 fires one and a half hours from now.
            calendar.add(Calendar.MINUTE, trigger);
        }
        
        // repeat_amount multiplies the unit. For example, "hour" with 3 gives 3 × 3,600,000 =
        // 10,800,000 ms between firings. Any other interval text sets no alarm, though the line is
        // already written and the counter still advances.
        if(repeat_interval == null) 
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } 
        else if (repeat_interval.equals("minute")) 
        {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat_amount*INTERVAL_MINUTE, pIntent);
        } 
        else if (repeat_interval.equals("hour")) 
        {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat_amount*INTERVAL_HOUR, pIntent);
        } 
        else if (repeat_interval.equals("day")) 
        {
            // Day and week repeats are inexact, so the system may shift them to batch wakeups.
            // Minute and hour repeats are exact.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat_amount*INTERVAL_DAY, pIntent);
        } 
        else if (repeat_interval.equals("week")) 
        {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat_amount*INTERVAL_WEEK, pIntent);
        }
        
        // Advancing here means the next call's search starts past the code just used.
        PopupJava.NotifPendingIntentId++;
    } 
    
    /**
     * Builds and shows a dialog on the UI thread. Each button and a cancel add an answer for this
     * popup id to the response list. A null button label is passed to the builder as null.
     */
    public static void ShowPopup(final int notification_popup_id, final String title, final String message, final String button_ok, final String button_no, final String button_cancel, final boolean title_bold, final boolean message_bold, final boolean button_ok_bold, final boolean button_no_bold, final boolean button_cancel_bold)
    {
        // The lock only covers creating the builder and posting the Runnable. The dialog itself is
        // built later on the UI thread, outside the lock.
        synchronized (SparkActivity.thiz) 
        {
            
            final AlertDialog.Builder builder = new AlertDialog.Builder(SparkActivity.thiz);
            SparkActivity.thiz.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    // A bold option wraps the text in <b> and renders it through Html.fromHtml. A
                    // null text stays null rather than becoming "<b>null</b>".
                    builder
                            .setTitle(title_bold ? (title != null ? Html.fromHtml("<b>" + title + "</b>") : title) : title)
                            .setMessage(message_bold ? (message != null ? Html.fromHtml("<b>" + message + "</b>") : message) : message)
                            .setIcon(null)
                            .setPositiveButton(button_ok_bold ? (button_ok != null ? Html.fromHtml("<b>" + button_ok + "</b>") : button_ok) : button_ok, new DialogInterface.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which)
                                                                {
                                                                    response.add(new Pair<>( notification_popup_id, 1));                        
                                                                }
                                                            })
                            .setNegativeButton(button_no_bold ? (button_no != null ? Html.fromHtml("<b>" + button_no + "</b>") : button_no) : button_no, new DialogInterface.OnClickListener() 
                                                            {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which)
                                                                {
                                                                    response.add(new Pair<>( notification_popup_id, 2));
                                                                }
                                                            })
                            .setNeutralButton(button_cancel_bold ? (button_cancel != null ? Html.fromHtml("<b>" + button_cancel + "</b>") : button_cancel) : button_cancel, new DialogInterface.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which)
                                                                {
                                                                    response.add(new Pair<>( notification_popup_id, 3)); 
                                                                }
                                                            })
                            .setOnKeyListener(new DialogInterface.OnKeyListener()
                                                            { 
                                                                @Override 
                                                                public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) 
                                                                { 
                                                                    // Back and menu both cancel the dialog, which goes
                                                                    // through onCancel below and records answer 1.
                                                                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                                                                    {
                                                                        dialog.cancel();
                                                                        return true;
                                                                    }
                                                                    else
                                                                    {
                                                                        return false;
                                                                    }
                                                                } 
                                                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener()     
                                                            { 
                                                                @Override 
                                                                public void onCancel( DialogInterface dialog ) 
                                                                { 
                                                                    // Cancelling counts as answer 1, the same as the ok
                                                                    // button, so the game cannot tell the two apart.
                                                                    response.add(new Pair<>( notification_popup_id, 1));
                                                                }
                                                            });

                    AlertDialog alert = builder.create();
                    // Touches outside the dialog are ignored, so only the buttons, back or menu
                    // close it.
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                    
                    // The dialog is tracked only after it is shown, so onResume can show it again
                    // after the activity returns.
                    pairingVec.add(new Pair<>(notification_popup_id, alert));
                }
            });
        }
    }
    
    /**
     * Sets up the shared lists and makes sure the schedule file exists before the receiver or
     * cancel methods open it. Calling it again replaces both lists, which drops any recorded
     * answers and tracked dialogs.
     */
    public static void onCreate() 
    {    
        pairingVec = new ArrayList<>();
        // The response list is synchronized because dialog buttons add to it on the UI thread
        // while GetResponse and ResetResponse read it from the caller's thread.
        response = Collections.synchronizedList(new ArrayList<Pair<Integer, Integer>>());
        
        //Create the notification file
        File inFile = SparkActivity.thiz.getFileStreamPath(NotificationFile);
        if(!inFile.exists()) 
        { 
            File file = new File(SparkActivity.thiz.getFilesDir(), NotificationFile);   
            try                 
            {
                file.createNewFile();
            }       
            catch (Exception e) 
            {
                e.printStackTrace();
            }  
        }
    }
    
    /**
     * Shows every dialog still tracked in pairingVec. This includes dialogs already answered whose
     * id has not yet been passed to ResetResponse.
     */
    public static void onResume() 
    {
        for (Pair<Integer, AlertDialog> pair : pairingVec) 
        {
            AlertDialog alert = pair.getValue();   
            alert.show();
        }
    }
}
