package com.garrorex.services;

import android.os.Process;

import com.App;
import com.garrorex.api.Lib;

/**
 * Sends the heart-rate partner's member guid from the e-mail link to the backend
 * (Private.svc/SaveMyZoneInfo), on the calling thread.
 */
public class SaveMyzoneInfoService implements Runnable
{
    private final String guid;

    public SaveMyzoneInfoService(String guid)
    {
        this.guid = guid;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // nothing to send without a guid or a logged-in member
        if (guid == null || guid.length() == 0)
            return;
        Lib lib = new Lib();
        if (!lib.IsUserLoggedIn(App.AppContext()))
            return;
        lib.saveMyZoneGuid(App.AppContext(), guid);
    }
}
