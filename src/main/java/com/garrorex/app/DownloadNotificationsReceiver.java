/*
 * Broadcast receiver: when an intent's action equals the Process string, it calls
 * ServiceUtil.DownloadNotificationsService with false; it ignores any other action.
 */
package com.garrorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrorex.services.ServiceUtil;

public class DownloadNotificationsReceiver extends BroadcastReceiver {
    public static final String Process = "com.garrorex.app.DownloadNotificationsReceiver.Process";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Process)) {
            ServiceUtil.DownloadNotificationsService(false);

        }
    }
}
