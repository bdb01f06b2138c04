/*
 * Posts a grouped notification when an alarm set by PopupJava.ScheduleLocalNotification fires.
 * Each firing is appended as an "id,title,description" line to the all-notifications file, and
 * every line with the same id is read back to build an inbox-style list, newest first. For a
 * one-shot alarm, the line for its id is also removed from the schedule file, since that alarm
 * will not fire again. The notification's delete and click actions go to
 * NotificationDeleteReceiver carrying the same tag. GROUP_ID is reused as the log tag by
 * UpsightTracking.
 */
package org.calranor.geea.spark2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.calranor.assassin.pirates.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class NotificationReceiver extends BroadcastReceiver 
{
    static final String GROUP_ID = "Spark2";
    
    /**
     * Looks a resource up by name and type in the given package. It returns -1 only when the
     * lookup throws, and Android's getIdentifier returns 0 for a name that does not exist, so
     * callers test for a value above 0.
     */
    public int getResourseId(final String iName, final String iDefType, final String iDefPackage, Context iContext)
    {       
        int resId = -1;
        
        try
        {
            resId = iContext.getResources().getIdentifier(iName, iDefType, iDefPackage);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return resId;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // These extras are the ones ScheduleLocalNotification put on the alarm intent.
        // Bundle.getInt yields 0 for a missing key, so a missing tag reads as id 0.
        Bundle extras = intent.getExtras();

        String            card_description          = extras.getString("alertBody");
        String            card_image                = extras.getString("launchImage");
        String            sound_notif_id            = extras.getString("soundName");
        int               number_of_notif           = extras.getInt("badgeNumber");
        String            card_title                = extras.getString("notifTitle");
        int               card_id                   = extras.getInt("tag");
        String            repeat_interval           = extras.getString("repeatInterval");
        
        ArrayList<String> mTitles = new ArrayList<>();
        ArrayList<String> mSubtexts = new ArrayList<>();
        
        try 
        {
            // Appending before reading means the list below already holds this firing, so even the
            // first firing gives an inbox of one line. Null title or description values are
            // written as the text "null".
            OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(PopupJava.AllNotificationsFile, Context.MODE_APPEND));
            out.write(Integer.toString(card_id) + "," + card_title + "," + card_description + "\n");
            out.close();
        }
        catch (IOException e) 
        {
            //Error writing in file
        }
            
        try 
        {
            InputStream inputStream = context.openFileInput(PopupJava.AllNotificationsFile);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            try 
            {
                while ((line = bufferedReader.readLine()) != null) 
                {
                    // At most three fields, so empty trailing fields are kept and a comma in
                    // the description stays in it.
                    String[] lineSplit = line.split(",", 3);

                    // Only lines for this card id are gathered, so each notification id keeps its
                    // own history until CancelAllLocalNotifications empties the file.
                    if(card_id == Integer.parseInt(lineSplit[0]))
                    {
                        mTitles.add(lineSplit[1]);
                        mSubtexts.add(lineSplit[2]);
                    }
                }
                bufferedReader.close();
            } 
            catch (IOException e) 
            {
                //Error reading in file
            }
        } 
        catch (FileNotFoundException e) 
        {
            //File not found
        }
        
        // ScheduleLocalNotification stores a missing interval as the text "null", so this branch
        // covers one-shot alarms only. Repeating alarms keep their schedule line, so
        // CancelLocalNotification can still find their alarm code.
        if(repeat_interval.equals("null"))
        {
            File inFile = context.getFileStreamPath(PopupJava.NotificationFile);
            if(inFile.exists())
            {            
                //Write all notifications, except the one that has been opened, in 'NotificationFileCopy.txt'
                File outFile = new File(context.getFilesDir(), PopupJava.NotificationFileCopy);
                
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
                    InputStream inputStream = context.openFileInput(PopupJava.NotificationFile);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    
                    String line;
                    try 
                    {
                        while ((line = bufferedReader.readLine()) != null) 
                        {
                            // Only the first field is compared, so commas inside the description
                            // do not matter here.
                            String[] lineSplit = line.split(",");     
                            
                            if(card_id != Integer.parseInt(lineSplit[0]))
                            {
                                try 
                                {
                                    OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(PopupJava.NotificationFileCopy, Context.MODE_APPEND));
                                    out.write(line + "\n");
                                    out.close();
                                }
                                catch (IOException e) 
                                {
                                    //Error writing in 'NotificationFileCopy.txt'
                                }
                            }
                        }
                        
                        // The copy replaces the original only after the whole file has been read.
                        // A failed read leaves the original in place.
                        inFile.delete();
                        outFile.renameTo(new File(context.getFilesDir(), PopupJava.NotificationFile));                    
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
     
        // Create InboxStyle notification
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                .setBigContentTitle(card_title);
        
        // Walking from the end puts the most recent firing at the top of the expanded list.
        for (int j = mTitles.size() - 1; j >= 0; --j) 
        {
            String lineAdded = "";
            
            // A field stored as the text "null" is left out, so a line with only a description
            // shows just that description.
            if(!mTitles.get(j).equals("null"))
            {
                lineAdded += mTitles.get(j) + ' ';
            }
            if(!mSubtexts.get(j).equals("null")) 
            {
                lineAdded += mSubtexts.get(j);
            }

            inboxStyle.addLine(lineAdded);
        }

        // The same tag goes to the delete receiver, so it can tell which notification was
        // dismissed or clicked.
        Intent new_intent = new Intent(context, NotificationDeleteReceiver.class);
        new_intent.putExtra("tag", card_id); 
        
        // This default icon is kept when no image name is given, the name is the text "null" or
        // it names no drawable.
        int smallInconNo = R.drawable.notification;
        // The default icon is also kept when the name names no drawable, because getIdentifier
        // then returns 0 and fails the check below.
        if(card_image != null && card_image.compareTo("null") != 0)
        {
            int imageId = getResourseId(card_image, "drawable", context.getPackageName(), context);
            if(imageId > 0)
            {
                smallInconNo = imageId;
            }
        }
        
        // Both PendingIntents use card_id as their request code. They stay distinct because their
        // actions differ. The copy made for "clicked" is needed because setAction changes the
        // intent it is called on.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(smallInconNo)
            .setContentTitle(card_title)
            .setContentText(card_description)
            .setStyle(inboxStyle)
            .setNumber(mTitles.size())
            .setDeleteIntent(PendingIntent.getBroadcast(context, card_id,new_intent.setAction("canceled"), PendingIntent.FLAG_CANCEL_CURRENT ))
            .setContentIntent(PendingIntent.getBroadcast(context,card_id,new Intent(new_intent).setAction("clicked"),PendingIntent.FLAG_CANCEL_CURRENT ));

        // With no sound name, the system default sound plays. Otherwise the sound is an
        // android.resource URI built from the raw resource id.
        if(sound_notif_id == null)
        {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
        else
        {
            Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + getResourseId(sound_notif_id, "raw", context.getPackageName(), context));
            mBuilder.setSound(path);
        }
        
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using card_id as the notification id replaces the earlier notification for the same card
        // instead of stacking a new one.
        mNotificationManager.notify(card_id, mBuilder.build());
    }
}
