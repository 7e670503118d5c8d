/*
 * Downloads one PT video file into a PTVIDEOS folder under the app's files directory. run() looks
 * up the video record by ID, picks the HD or SD link and streams the data into a tmp_<VideoID>
 * file, broadcasting whole-percent progress as it goes. On reaching 100% it removes the video from
 * the saved downloading map, renames the tmp file to the VideoID and broadcasts once more. Two
 * pieces of static state are shared by all instances: runCount counts active runs through
 * running(), and canceledUrl holds VideoIDs to stop, which are checked before, during and after
 * the transfer.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.lib.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadPTVideoFileService implements Runnable {
    boolean highPriority = false;
    public final static String ACTION_DONE = "com.garrorex.DownloadPTVideoFileService.intent.RECEIVER_DONE";
    Context context = App.AppContext();

    public static boolean stopDownloading = false;

    int videoId = 0;
    int position = 0;
    String videoQuality = null;
    PTVideo video;
    Util util;
    /**
     * Created lazily by cancelDownload. An entry is removed when it stops a download, so each
     * added entry cancels one check.
     */
    private static ArrayList<String> canceledUrl;
    /**
     * Number of runs currently between running(true) and running(false).
     */
    static int runCount = 0;

    /**
     * Synchronized on the class so concurrent runs count correctly. The clamp keeps an extra
     * decrement at zero: 0 followed by false stays 0, not -1.
     */
    public static synchronized void running(boolean isRunning) {
        if (isRunning) {
            runCount++;
        } else {
            runCount--;
        }

        if (runCount < 0) {
            runCount = 0;
        }
    }

    /**
     * Locks the same class monitor as running() so it reads the latest count.
     */
    public static boolean isRunning() {
        synchronized (DownloadPTVideoFileService.class) {
            if (runCount <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A download stops only when its video.VideoID equals this string. The check happens before
     * connecting, after every 1024-byte read and after the last read.
     */
    public static void cancelDownload(String url) {
        if (canceledUrl == null) {
            canceledUrl = new ArrayList<String>();
        }
        canceledUrl.add(url);
    }

    public DownloadPTVideoFileService() {
    }

    /**
     * videoId is the database key for the lookup, position is echoed in every broadcast, and
     * videoQuality "HD" picks the HD link while any other value picks SD.
     */
    public DownloadPTVideoFileService(boolean highPriority, int videoId, int position, String videoQuality) {
        this.highPriority = highPriority;
        this.videoId = videoId;
        this.position = position;
        this.videoQuality = videoQuality;
    }


    @Override
    public void run() {
        if (highPriority) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        } else {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        // The counter goes up before the lookup and down after DownloadFile returns, so
        // isRunning() stays true for the whole transfer.
        running(true);
        PTVideoDBOpenHelper ptvideoDBOpenHelper = new PTVideoDBOpenHelper(App.AppContext());
        // A null record makes DownloadFile return false with no download and no broadcast.
        video = ptvideoDBOpenHelper.getPTVideoInfo(videoId);
        DownloadFile();
        running(false);
    }

    private boolean DownloadFile() {
        String videoLinkUrl = "";
        try {
            if (video == null)
                return false;

            if (canceledUrl != null && canceledUrl.contains(video.VideoID)) {
                canceledUrl.remove(video.VideoID);
                return false;
            }

            String fullPath = context.getFilesDir().getPath() + "/" + "PTVIDEOS";

            try {
                File file_path = new File(fullPath);
                if (!file_path.exists()) {
                    file_path.mkdir();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            if (videoQuality != null && !videoQuality.equals("")) {
                if (videoQuality.equals("HD")) {
                    videoLinkUrl = video.HDVideoLink;
                } else {
                    videoLinkUrl = video.SDVideoLink;
                }
            } else {
                videoLinkUrl = video.SDVideoLink;
            }

            URL url = new URL(videoLinkUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getContentLength returns -1 when the size is unknown, and any length of zero or less
            // ends the download before a file is created.
            long lengthOfFile = connection.getContentLength();

            if (lengthOfFile <= 0) {
                return false;
            }

            // The data comes over a second connection opened by openStream; the first one only
            // supplied the length.
            InputStream input = new BufferedInputStream(url.openStream());
            // Writing to a tmp_ name means the final name appears only after a full download. A
            // leftover tmp file from an earlier attempt is deleted first.
            String filename_tmp = "tmp_" + video.VideoID;
            File filePath = new File(fullPath, filename_tmp);
            if (filePath.exists()) {
                filePath.delete();
            }
            OutputStream output = new FileOutputStream(filePath);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            String progress = "";
            String previousProgress = "";
            try {
                while ((count = input.read(data)) != -1) {
                    if (canceledUrl != null && canceledUrl.contains(video.VideoID)) {
                        canceledUrl.remove(video.VideoID);
                        return false;
                    }
                    total += count;
                    // Progress is recomputed only while total is within the announced length. With
                    // a length of 2048, 1023 bytes give 49.95, which truncates to "49%", and 1024
                    // bytes give "50%".
                    if (total <= lengthOfFile) {
                        progress = (int) ((float) total / lengthOfFile * 100.0F) + "%";
                    }

                    output.write(data, 0, count);
                    // Sends only when the percentage changes and never sends "100%" here, so the
                    // loop sends at most 100 broadcasts ("0%" to "99%").
                    if (!progress.equals("100%") && !previousProgress.equals(progress)) {
                        Broastcast(progress);
                        previousProgress = progress;
                    }
                }
                // When more bytes arrive than announced, progress is forced to "100%" and sent
                // here. An exact match reaches "100%" inside the loop without being sent.
                if (total > lengthOfFile) {
                    progress = "100%";
                    Broastcast(progress);
                }

                if (canceledUrl != null && canceledUrl.contains(video.VideoID)) {
                    canceledUrl.remove(video.VideoID);
                    return false;
                }
            } finally {
                // Closes both streams on every exit, including cancel returns. A cancelled tmp
                // file stays on disk until the next download of the same video deletes it.
                output.close();
                input.close();
            }

            output.flush();
            output.close();
            input.close();

            // Only a complete download is finished off. A shorter stream skips this block and
            // leaves only the tmp file, yet the method still returns true.
            if (progress.equals("100%")) {
                //remove from downloading list
                util = new Util();
                // The saved map goes from video.ID to list position. Its stored position replaces
                // the constructor's, so the final broadcast carries the saved one.
                HashMap<Integer, Integer> listDownloaditems = (HashMap<Integer, Integer>) util.LoadObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID");
                if (listDownloaditems != null) {
                    if (listDownloaditems.containsKey(video.ID)) {
                        position = listDownloaditems.get(video.ID);
                        listDownloaditems.remove(video.ID);
                        util.SaveObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID", listDownloaditems);
                    }
                }

                // The rename result is not checked; the final "100%" broadcast follows either way.
                RenameFile(fullPath);
                Broastcast(progress);

            }
            Log.d("krg", "DownloadPTVideoFileService: ID = " + videoId + " complete");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Every broadcast carries the progress text, the position and video.ID under ACTION_DONE, so
     * receivers tell videos apart by the "VideoID" extra.
     */
    private void Broastcast(String progress) {
        Log.d("krg", "DownloadPTVideoFileService: Broadcast progress = " + progress);
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("PTVIDEO_DOWNLOADPROGRESS", progress);
        broadcastIntent.setAction(ACTION_DONE);
        broadcastIntent.putExtra("PTVIDEO_POSITION", position);
        broadcastIntent.putExtra("VideoID", video.ID);
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(context);
        broadcast.sendBroadcast(broadcastIntent);
    }

    /**
     * Deletes any existing final file first so renameTo can take its name. Returns false when the
     * tmp file is missing or the rename fails.
     */
    private boolean RenameFile(String fullPath ) {
        boolean success = false;
        try {
            String filename_tmp = "tmp_" + video.VideoID;
            String filename = video.VideoID;

            File filePathTmp = new File(fullPath, filename_tmp);
            File filePath = new File(fullPath, filename);
            if (filePath.exists()) { filePath.delete(); }
            if (filePathTmp.exists()) {
                success = filePathTmp.renameTo(filePath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

}
