/*
 * Downloads a club's photo, named "<clubId>.jpg", from App.URL_ClubPicture into a ClubPhotos
 * folder under the app's files directory. When the download reports no error text, it sends
 * ACTION_DONE as a local broadcast. A null, empty or "0" id returns before any work is done.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.lib.Util;

import java.io.File;

public class DownloadClubPhotoService implements Runnable
{
    public static final String ACTION_DONE = "com.garrorex.DownloadClubPhoto.intent.RECEIVER_DONE";

    boolean highPriority = false;

    /**
     * Starts empty, so an object built with a null or empty id does nothing in run().
     */
    String clubId = "";

    Context context = App.AppContext();

    /*
    Constructor
     */
    public DownloadClubPhotoService(int ID)
    {
        // Turns an int id into its string form; an id of 0 becomes "0", which run() skips.
        clubId = Integer.toString(ID);
    }

    /*
    Constructor
     */
    public DownloadClubPhotoService(String ID)
    {
        clubId = ID;
    }

    /*
    Constructor
     */
    public DownloadClubPhotoService(boolean highPriority, int ID)
    {
        this.highPriority = highPriority;
        clubId = Integer.toString(ID);
    }

    /*
    Constructor
     */
    public DownloadClubPhotoService(boolean highPriority, String ID)
    {
        this.highPriority = highPriority;
        clubId = ID;
    }

    @Override
    public void run()
    {
        // set thread priority
        if (highPriority)
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        else
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Shadows the field of the same name; both come from App.AppContext().
        Context context = App.AppContext();
        if (clubId == null)
            return;
        if (clubId.length() == 0)
            return;
        // "0" is treated as no club, the same as an empty id.
        if (clubId.equals("0"))
            return;

        // build name
        String filename = clubId + ".jpg";

        // build url
        String url = App.URL_ClubPicture + filename;

        Util util = new Util();

        // create folders
        try
        {
            // make sure directory exists
            String folder = context.getFilesDir().getPath() + "/ClubPhotos";
            // mkdir creates one level only and its result is not checked; a failure shows up later
            // as a download error or an exception.
            File directory = new File(folder);

            // folder doesnt exist
            if (!directory.exists())
                directory.mkdir();

            // download
            String downloadError = util.DownloadFile(url, context, "ClubPhotos/" + filename);

            // if result is blank
            if (downloadError.equals(""))
            {
                // when download is finished, notify any listeners
                Intent i = new Intent();
                // Broadcast only when DownloadFile returns empty text; any other text, or an
                // exception, sends nothing.
                i.setAction(ACTION_DONE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }
        catch (Exception e){ }
    }
}
