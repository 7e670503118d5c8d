/*
 * On each network broadcast, logs whether a connection exists. ConnectionState returns -1 for no
 * connection, and any other value is treated as connected.
 */
package com.garrorex.workoutjournal.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrorex.lib.Lib;

public class NetworkChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        int i = Lib.ConnectionState();
        if (i > -1) {
            Log.d("kg", "Network connection = true");
            new Lib();
        } else {
            Log.d("kg", "Network connection = false");
        }

    }
}
