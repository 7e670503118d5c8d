/*
 * Asks ServiceLib to fetch the class reservations on the calling thread, after setting its
 * priority. When the fetch returns true, it refreshes the home-screen widget and sends ACTION_DONE
 * as a local broadcast; on false or on any exception nothing else happens.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.garrorex.widgets.LAFWidget;

public class DownloadClassReservations implements Runnable
{
    /**
     * Broadcast only after a successful reservations fetch.
     */
    public static final String ACTION_DONE = "com.garrorex.DownloadClassReservations.intent.RECEIVER_DONE";

    boolean forceUpdate = false;
    boolean highPriority = false;
    Context context = App.AppContext();

    /*
    Constructor
     */
    public DownloadClassReservations()
    {
    }

    /*
    Constructor
     */
    public DownloadClassReservations(boolean highPriority)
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

        // Exceptions are swallowed, so a failure looks the same to listeners as a false result.
        try
        {
            ServiceLib lib = new ServiceLib();

            // The boolean result alone decides whether the widget and listeners are told; false
            // leaves both untouched.
            if (lib.getClassReservtions(context))
            {
                LAFWidget.update();

                // when download is finished, notify any listeners
                Intent i = new Intent();
                i.setAction(ACTION_DONE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }
        catch (Exception e){ }
    }
}
