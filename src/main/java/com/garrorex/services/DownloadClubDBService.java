/*
 * Starts a check for the club database on the calling thread, at a fixed raised priority. A forced
 * request calls AppUtil.ForceGetCurrentDB; any other request calls GetCurrentDB.
 */
package com.garrorex.services;

import android.content.Context;
import android.os.Process;

import com.App;
import com.garrorex.app.AppUtil;

public class DownloadClubDBService implements Runnable
{
    public static final String ACTION_RESP_DATABASE = "com.garrorex.DownloadClubDBService.intent.DOWNLOAD_COMPLETE";
    public static final String ACTION_RESP_IMAGES = "com.garrorex.garrorex.intent.Image_Updated";

    /**
     * Stays false for the no-argument constructor, so that path uses the non-forced GetCurrentDB
     * check.
     */
    boolean forceDownload = false;
    Context context = App.AppContext();

    /*
    Constructor
     */
    public DownloadClubDBService()
    {
    }

    /*
    Constructor
    Params:
    * forceDownload - force download of the club DB
     */
    public DownloadClubDBService(boolean forceDownload)
    {
        this.forceDownload = forceDownload;
    }

    /*
    Constructor
    Params:
    * forceDownload - force download of the club DB
     */
    public DownloadClubDBService(boolean forceDownload, boolean ui, boolean trainer)
    {
        // ui and trainer are not stored, so this constructor behaves like the one-argument form.
        this.forceDownload = forceDownload;
    }

    @Override
    public void run()
    {
        // There is no highPriority flag here; every run uses this one setting.
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);

        AppUtil appUtil = new AppUtil();

        // check for updates
        if (forceDownload)
            appUtil.ForceGetCurrentDB(App.AppContext());
        else
            appUtil.GetCurrentDB(App.AppContext());
    }
}
