/*
 * Runs a check for a new app configuration on the calling thread, after setting that thread's
 * priority. The forceUpdate flag is handed unchanged to AppUtil.GetCurrentAppConfig.
 */
package com.garrorex.services;

import android.content.Context;
import android.os.Process;

import com.App;
import com.garrorex.app.AppUtil;

public class AppConfigUpdateService implements Runnable
{
    /**
     * Passed straight through as the second argument to GetCurrentAppConfig.
     */
    boolean forceUpdate = false;
    boolean highPriority = false;
    Context context = App.AppContext();

    /*
    Constructor
     */
    public AppConfigUpdateService()
    {
    }

    /*
    Constructor
     */
    public AppConfigUpdateService(boolean forceUpdate)
    {
        // This constructor leaves highPriority false, so a forced check still runs at background
        // priority.
        this.forceUpdate = forceUpdate;
    }

    /*
    Constructor
     */
    public AppConfigUpdateService(boolean highPriority, boolean forceUpdate)
    {
        this.highPriority = highPriority;
        this.forceUpdate = forceUpdate;
    }

    /**
     * Does not catch exceptions, so anything GetCurrentAppConfig throws reaches the executing
     * thread.
     */
    @Override
    public void run()
    {
        // set thread priority
        if (highPriority)
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        else
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // objects
        AppUtil appUtil = new AppUtil();

        // check for new config
        appUtil.GetCurrentAppConfig(App.AppContext(), forceUpdate);
    }
}
