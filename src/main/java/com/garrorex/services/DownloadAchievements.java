/*
 * Downloads the customer's achievements through ServiceLib, passing the current instant as a UTC
 * timestamp string. On success it stores that same instant in the default SharedPreferences,
 * refreshes the home-screen widget and sends ACTION_DONE as an in-process local broadcast. On a
 * failed download or any exception it does nothing further.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DownloadAchievements implements Runnable
{
    /**
     * Sent through LocalBroadcastManager only after GetCustomerAchievement returns true, so
     * listeners never hear about failed runs.
     */
    public static final String ACTION_DONE = "com.garrorex.DownloadAchievements.intent.RECEIVER_DONE";

    boolean forceUpdate = false;
    boolean highPriority = false;
    Context context = App.AppContext();

    /*
    Constructor
     */
    public DownloadAchievements()
    {
    }

    /*
    Constructor
     */
    DownloadAchievements(boolean highPriority)
    {
        // Package-private, so only classes in com.garrorex.services can request high priority.
        this.highPriority = highPriority;
    }

    @Override
    public void run()
    {
        // set thread priority
        if (highPriority)
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        else
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Any exception ends run silently: nothing is saved and nothing is broadcast.
        try
        {
            // current date/time
            Date currentDate = new Date();

            // convert date to db format and UTC
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            // Formatting in UTC gives the same string for an instant on every device time zone,
            // with millisecond precision in the pattern shown.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Built from currentDate, which is also the value stored below, so the string sent and
            // the saved long describe the same instant.
            String lastModifiedDate = sdf.format(currentDate);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            ServiceLib lib = new ServiceLib();
            Util util = new Util();

            // get customer ID
            CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
            // Without a saved CustomerBasic, a new default one is used so that reading .ID below
            // does not throw.
            if (customerBasic == null)
                customerBasic = new CustomerBasic();

            // download achievements
            if (lib.GetCustomerAchievement(context, customerBasic.ID, "", lastModifiedDate))
            {
                // update achievement last downloaded date
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored as epoch milliseconds rather than as the formatted string, so readers
                // must use getLong.
                editor.putLong("achievement_lastDownloadedDate", currentDate.getTime());
                // apply() commits to memory at once and writes to disk in the background.
                editor.apply();

                // update home screen
                LAFWidget.update();

                // refresh
                Intent i = new Intent();
                i.setAction(ACTION_DONE);
                // A local broadcast reaches only receivers registered in this app process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }
        catch (Exception e){}
    }
}
