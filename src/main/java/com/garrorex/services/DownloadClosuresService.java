/*
 * Fetches the list of club closures and, when the list is not null, records the fetch time in the
 * default SharedPreferences. It then saves the list to local storage under "fileClubClosures" and
 * sends ACTION_DONE as a local broadcast. A null list returns early without changing anything, and
 * any exception ends the run silently.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ClubClosure;
import com.garrorex.api.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;

public class DownloadClosuresService implements Runnable
{
    /**
     * Sent only after the closures list has been saved.
     */
    public static final String ACTION_DONE = "com.garrorex.DownloadClosures.intent.RECEIVER_DONE";

    boolean highPriority = false;
    Context context = App.AppContext();

    /*
    Constructor
     */
    public DownloadClosuresService()
    {
    }

    /*
    Constructor
     */
    public DownloadClosuresService(boolean highPriority)
    {
        // Only read in run(), to choose between foreground and background priority.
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

        // Exceptions are swallowed; if one occurs after the preference write, the timestamp is
        // already updated but no broadcast is sent.
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Lib lib = new Lib();
            Util util = new Util();

            // get last downloaded value
            long lastDownloadedDate = prefs.getLong("closures_lastDownloadedString", 0);

            // current date/time
            Date currentDate = new Date();

            // get closures
            ArrayList<ClubClosure> arr = lib.GetClubClosures();

            // check for closures
            if (arr == null)
                return;

            // update last downloaded date
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // The key ends in "String" but holds a long, so it must be read with getLong;
            // getString on this key throws ClassCastException.
            editor.putLong("closures_lastDownloadedString", currentDate.getTime());
            editor.apply();

            // save
            util.SaveObject(App.AppContext(), "fileClubClosures", arr);

            // refresh
            Intent i = new Intent();
            i.setAction(ACTION_DONE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
        catch (Exception e){}
    }
}
