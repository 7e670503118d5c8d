/*
 * Runs one background sync of personal-training video data and its media files. onStartCommand
 * starts a background-priority thread that runs DownLoadData and then stops the service.
 * DownLoadData does nothing when there is no connection, no logged-in user, or when the club's
 * refresh interval has not passed since the stored server time. Otherwise it fetches changes since
 * that time, applies them to the local video database and fetches ratings. It then downloads
 * category images, icons and video thumbnails for added rows, sending local broadcasts as each
 * kind becomes available. Finally it stores the new server time and deletes stale files in the
 * PTVIDEOS folder.
 */
package com.garrorex.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.lib.Json;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class DownloadPTVideosService extends Service {


    private static final String TAG = "DownloadPTVideoService";
    /**
     * Static, so every start of the service sees it. It is true only while DownLoadData runs on
     * the worker thread, and onStartCommand starts no thread while it is true.
     */
    public static boolean isRunning = false;
    /**
     * These four action strings go out with no extras through LocalBroadcastManager in Broadcast,
     * so receivers must register with the local manager to get them.
     */
    public static final String ACTION_DATAREADY = "com.garrorex.DownloadPTVideosService.intent.DATAREADY";
    public static final String ACTION_THUMBNAILREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_THUMBNAILREADY";
    public static final String ACTION_IMAGEREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_IMAGEREADY";
    public static final String ACTION_ICONREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_ICONREADY";


    /**
     * Set by DownLoadData, which falls back to a new helper when the shared instance is null;
     * CleanVideoFiles reuses it afterwards.
     */
    PTVideoDBOpenHelper db;



    //binding
    private final IBinder mBinder = new LocalBinder();

    /**
     * Lets a client bound in the same process call this service instance directly.
     */
    public class LocalBinder extends Binder {
        public DownloadPTVideosService getService() {
            return DownloadPTVideosService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public IBinder onUnBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * START_NOT_STICKY means the system will not recreate the service after its process is killed;
     * a new start is needed. A start that arrives while a sync runs does no work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!isRunning) {

            Runnable theRunnable = new Runnable() {

                @Override
                public void run() {

                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // Checked again on the worker thread, because isRunning is only set here and
                    // not when the thread is created.
                    if (!isRunning) {
                        isRunning = true;
                        DownLoadData();
                        isRunning = false;
                    }

                    stopSelf(); //forces destroy.
                }
            };

            new Thread(theRunnable).start();

        }

        return START_NOT_STICKY;
    }

    /**
     * Each early return still reaches stopSelf in run(), so the service stops whichever path is
     * taken.
     */
    private void DownLoadData() {
        Lib apiLib = new Lib();
        db = PTVideoDBOpenHelper.getInstance(App.AppContext());

        // A ConnectionState of -1 and a logged-out user both fall through empty branches, so
        // nothing is fetched or stored.
        if (com.garrorex.lib.Lib.ConnectionState() == -1) {

        } else {

            if (!apiLib.IsUserLoggedIn(App.AppContext()))
            {

            } else {

                // The club value is multiplied by 60000, so it is read as minutes: 15 gives 900000
                // ms.
                int msRefreshTime = ClubDBOpenHelper.getInstance(App.AppContext()).GetPTVideoRefreshtime()*60000;
                String lastProcessed = "2000-01-01T01:01:00.000000Z";

                final String sKey = "lastProcessed_ptvideos";
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
                // The far-past default is used when no sync has ever been stored, so the first
                // request asks for changes since then.
                lastProcessed = settings.getString(sKey, "2000-01-01T01:01:00.000000Z");

                long msLastRefresh = com.garrorex.lib.Lib.ConvertStringToUTCDate(lastProcessed).getTime();
                long msNow = Calendar.getInstance().getTimeInMillis();

                //exit if not time to process
                try {

                    if (db == null) {
                        db = new PTVideoDBOpenHelper(App.AppContext());
                    }
                    // An empty local table, or any error while checking, resets both values. With
                    // msLastRefresh at 0 the interval check below always passes, and a full resync
                    // is requested.
                    if (!db.HaveData()) {
                        msLastRefresh = 0;
                        lastProcessed = "2000-01-01T01:01:00.000000Z";
                    }

                } catch (Exception ex) {
                    msLastRefresh = 0;
                    lastProcessed = "2000-01-01T01:01:00.000000Z";
                }

                // Math.abs also skips when the stored time is up to one interval ahead of the
                // device clock. Example: interval 900000, last sync 600000 ms ago gives 600000 <
                // 900000, so the method returns.
                if (Math.abs(msLastRefresh - msNow) < msRefreshTime) {
                    return;
                }

                ApiCallResults results;
                SyncDataResults syncResults;
                results = apiLib.GetPTVideoUpdates2(this,lastProcessed);
                if(!(results.Success))
                {
                    stopSelf();
                    return;
                }

                try {
                    syncResults = (SyncDataResults) results.Data;
                if((syncResults!=null)&&(syncResults.syncData!=null)){
                    // Rows are applied before ratings are fetched. A null syncResults skips the
                    // sync but still fetches ratings before the return below.
                    db.DataSync(syncResults.syncData);
                }

                apiLib.GetPTVideoRatings(this);


                if (syncResults == null) {
                    stopSelf();
                    return;
                }

                if (syncResults.syncData == null) {
                    stopSelf();
                    return;
                }
                } catch (Exception ex)
                {
                    stopSelf();
                    return;
                }
                //send message that data is ready we don't have to wait
                Broadcast(ACTION_DATAREADY);

                boolean bIcon = false; //if any of these exist set to true, when we finish entire row broadcast a message
                boolean bImage = false;
                boolean bThum = false;
                int iLoop = 0; // after more than 20 downloaded images, broadcast so the screens can show them
                // Only rows of the category or video tables with action "a" lead to downloads; all
                // other rows pass through untouched.
                for (int i = 0; i < syncResults.syncData.size(); i++) {

                    SyncData row = syncResults.syncData.get(i);
                    Json json = new Json();

                    try {

                        if ((row.table.equalsIgnoreCase("category")) || (row.table.equalsIgnoreCase("video"))) {
                            JSONObject obj = new JSONObject(row.data);

                            //we are only going to download images and thumbnails
                            if (row.table.equalsIgnoreCase("category")) {
                                if (row.action.equalsIgnoreCase("a")) {
                                    // getString throws when a key is missing. The catch below then
                                    // skips the rest of this row, so a missing Image also means
                                    // its Icon is never tried.
                                    String Image = obj.getString("Image");
                                    String Icon = obj.getString("Icon");

                                    if (Image.length() > 0) {
                                        String strFilePath = apiLib.GetTrainingCategoryImage(App.AppContext(), Image);
                                        // An empty path means no file was saved, so the database
                                        // keeps its old value and the row is not counted.
                                        if (strFilePath.length() > 0) {
                                            db.UpdateCategoryImage(obj.getInt("CategoryID"), strFilePath);
                                            bImage = true;
                                            iLoop++;
                                        }
                                    }

                                    if (Icon.length() > 0) {
                                        String strFilePath = apiLib.GetTrainingCategoryIcon(App.AppContext(), Icon);
                                        if (strFilePath.length() > 0) {
                                            db.UpdateCategoryIcon(obj.getInt("CategoryID"), strFilePath);
                                            bIcon = true;
                                            iLoop++;
                                        }
                                    }


                                }
                            } else if (row.table.equalsIgnoreCase("video")) {
                                if (row.action.equalsIgnoreCase("a")) {
                                    String VideoThumbnail = obj.getString("VideoThumbnail");

                                    if (VideoThumbnail.length() > 0) {
                                        String strFilePath = apiLib.GetTrainingVideoThumbnail(App.AppContext(), VideoThumbnail);
                                        if (strFilePath.length() > 0) {
                                            db.UpdateVideoThumbnail(obj.getInt("VideoID"), strFilePath);
                                            bThum = true;
                                            iLoop++;
                                        }
                                    }

                                }
                            }

                        }

                        // Flushes at the 21st counted file. Example: 11 category rows, each with
                        // an image and an icon, reach 22 after the eleventh row, so ICONREADY and
                        // IMAGEREADY are each sent once and the counters reset.
                        if (iLoop > 20) {
                            if (bIcon) {
                                //update icon
                                Broadcast(ACTION_ICONREADY);
                                bIcon = false;
                            }
                            if (bImage) {
                                //update image
                                Broadcast(ACTION_IMAGEREADY);
                                bImage = false;
                            }
                            if (bThum) {
                                //update thumbnail
                                Broadcast(ACTION_THUMBNAILREADY);
                                bThum = false;
                            }

                            iLoop = 0;
                        }

                    } catch (Exception ex) {

                    }

                }

                // Sends the broadcasts for files counted since the last flush; the flags only hold
                // true for files from that remainder.
                if (iLoop > 0) {
                    if (bIcon) {
                        //update icon
                        Broadcast(ACTION_ICONREADY);
                    }
                    if (bImage) {
                        //update image
                        Broadcast(ACTION_IMAGEREADY);
                    }
                    if (bThum) {
                        //update thumbnail
                        Broadcast(ACTION_THUMBNAILREADY);
                    }
                }

                SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
                SharedPreferences.Editor editor = settings2.edit();
                // Stores the server's time rather than the device clock, and only after the whole
                // loop. If the process dies mid-loop, the next run starts again from the old time.
                editor.putString(sKey, syncResults.UTCServerTime);
                editor.commit();

                CleanVideoFiles();
            }

        }
    }





    private void Broadcast(String Action) {
        Intent i2 = new Intent();
        i2.setAction(Action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
    }


    /**
     * Runs after the sync, so the database already lists every current video ID.
     */
    private void CleanVideoFiles()
    {
        //removes files of videos that are no longer listed, temp files are kept

        if (db == null) {
            db = PTVideoDBOpenHelper.getInstance(App.AppContext());
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        // The stored audience IDs filter the video list; when none are stored, the empty string is
        // passed on.
        String lastAudienceIds = settings.getString("PTVideo video audience ids", "");

        ArrayList<String> allVideos = db.getPTVideoIDs(lastAudienceIds);

        // A null list deletes nothing.
        if(allVideos!=null)
        {
            String sFilePath = App.AppContext().getFilesDir().getPath() +"/" + "PTVIDEOS";
            File fDir = new File(sFilePath);

            if(fDir.exists()) {
                File[] files = fDir.listFiles();

                for (int i = 0; i < files.length; i++) {

                    File f = files[i];
                    String strFileName = f.getName();

                    //test if the file is a jpg, we need to pull the ext off
                    int loc = strFileName.lastIndexOf(".");
                    if (loc > 0) {
                        //there is an extension
                        strFileName = strFileName.substring(0, loc);
                    }

                    if (!allVideos.contains(strFileName)) {
                        if (!strFileName.contains("tmp_")) //should never delete a tmp, incase we are currently downloading
                        {
                            f.delete();
                        }
                    }
                }

            }
        }
    }


}
