package com.garrorex.services;

import android.os.Process;

import com.App;
import com.garrorex.lib.GeofenceLib;

/**
 * Downloads the member's club list for club alerts and registers its geofences again, on the
 * calling thread.
 */
public class UpdateGeofenceData implements Runnable
{
    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        GeofenceLib geofenceLib = new GeofenceLib(App.AppContext());
        geofenceLib.refresh();
    }
}
