package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.app.AppUtil;

/*
Get customer profile,
and download the club DB if requested
 */

public class DownloadCustomerProfileService implements Runnable
{
    /**
     * Each run sends ACTION_RESP twice: first with "status" and "message", then with no extras.
     * Receivers must handle both.
     */
    public static final String ACTION_RESP = "com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE";

    boolean highPriority = false;
    boolean downloadClubDB = false;
    Context context = App.AppContext();

    /*
    Constructor
     */
    public DownloadCustomerProfileService()
    {
        highPriority = false;
    }

    /*
    Constructor
    @Param
    highPriority -to set priority of the thread
     */
    public DownloadCustomerProfileService(boolean highPriority)
    {
        // Constructors can only raise the flags from their false defaults.
        if (highPriority)
            this.highPriority = true;
    }

    /*
    Constructor
    @Param
    highPriority -to set priority of the thread
    downloadClubDB - to trigger download of club DB
     */
    public DownloadCustomerProfileService(boolean highPriority, boolean downloadClubDB)
    {
        if (highPriority)
            this.highPriority = true;
        if (downloadClubDB)
            this.downloadClubDB = true;
    }

    @Override
    public void run()
    {
        // Setting the priority is inside the try, so an exception there skips the download without
        // notice.
        try
        {
            // set thread priority
            if (highPriority)
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            else
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // objects
            ServiceLib lib = new ServiceLib();
            ApiCallResults results = lib.getCustomerProfile(context);

            // send broadcast
            Intent i = new Intent();
            i.setAction(ACTION_RESP);
            // "status" carries the Success flag of ApiCallResults, and "message" carries its
            // Message.
            i.putExtra("status", results.Success);
            i.putExtra("message", results.Message);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);

            // update UI
            Intent intent = new Intent();
            intent.setAction(ACTION_RESP);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // trigger download of DB - only if profile download was successful
            if (results.Success && downloadClubDB)
            {
                // The club DB download starts only when it was requested and the profile fetch
                // reported success.
                AppUtil appUtil = new AppUtil();
                appUtil.DownloadClubDB(true);
            }
        }
        catch (Exception e){ }
    }
}
