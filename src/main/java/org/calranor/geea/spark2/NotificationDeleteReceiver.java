/*
 * Handles a notification broadcast that carries the notification id in the "tag" extra. For the
 * "clicked" action it opens SparkActivity as the launcher entry and cancels that notification. For
 * every action it then rewrites AllNotificationsFile.txt, dropping lines whose first
 * comma-separated field equals the id. The rewrite copies kept lines into a temp file in the app's
 * files directory, deletes the original and renames the temp file into its place.
 */
package org.calranor.geea.spark2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calranor.assassin.pirates.SparkActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class NotificationDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras must be non-null, and a missing tag yields 0.
        int id = intent.getExtras().getInt("tag");

        if(intent.getAction().equals("clicked")) {
            Intent open = new Intent(context,SparkActivity.class);
            open.setAction("android.intent.action.MAIN");
            open.addCategory("android.intent.category.LAUNCHER");
            PendingIntent opening = null;

            // The launch intent is wrapped in a PendingIntent and sent, which starts the activity
            // from this receiver's context.
            opening = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                opening.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the tapped notification from the status bar.
            notificationManager.cancel(id);

        }

        File tab_file = context.getFileStreamPath("AllNotificationsFile.txt");

        // Without the list file there is nothing to prune and the method ends.
        if(tab_file.exists()) {

            File tmp = new File(context.getFilesDir(), "Temp_AllNotificationsFile.txt");

            try {
                tmp.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            InputStream line = null;

            try {
                line = context.openFileInput("AllNotificationsFile.txt");

                InputStreamReader reader = new InputStreamReader(line);
                BufferedReader tab_reader = new BufferedReader(reader);


                String string = null;
                String [] list = null;

                try {

                    // Copy every entry except the removed notification into the temp file
                    while ((string = tab_reader.readLine()) != null) {

                        list = string.split(",");
                        // Each line must start with an integer id before its first comma, or
                        // parseInt throws NumberFormatException, which is not caught here. E.g.
                        // with id 7, lines "3,a" and "7,b" leave only "3,a" in the temp file.
                        int notificationID = Integer.parseInt(list[0]);

                        if (id != notificationID) {
                            try {
                                // Opens the temp file in append mode for each kept line, so kept
                                // lines stay in their original order.
                                OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput("Temp_AllNotificationsFile.txt", Context.MODE_APPEND));

                                writer.write(string);
                                writer.write("\n");

                                writer.close();
                            } catch (IOException e) {

                            }
                        }
                    }

                    // Replacement runs only after the whole file was read; if every line matched,
                    // the renamed file is empty.
                    tab_file.delete();
                    tmp.renameTo(new File(context.getFilesDir(), "AllNotificationsFile.txt"));

                } catch (IOException e) {

                    e.printStackTrace();
                }

                try {
                    line.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
