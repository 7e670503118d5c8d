/*
 * Replaces the local workout log database with a newer server copy. run asks the API for the
 * current version of the file named by the URL_WorkoutLogDB_Name resource and compares its
 * RetrievedDate in milliseconds with the long saved under "workoutlog.db_version". If the server
 * copy is newer, DownloadClubsDB downloads and unzips it into a temp folder, validates it and
 * swaps it in for the live file. The new stamp is saved only when DownloadClubsDB returns true, so
 * a failed attempt is retried on the next run.
 */
package com.garrorex.workoutjournal.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.g2.lib.G2Http;
import com.g2.lib.G2HttpCallResults;
import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.VersionInfo;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.ApiCalls;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;

import java.io.File;
import java.util.Date;

public class DownloadWorkoutLogDBService implements Runnable {
    /**
     * Progress key passed to the download call; public so other code can match the same string.
     */
    public static String DownloadClubDb_BroadcastProgress = "laf_DownloadWorkoutLogDB_BroadcastProgress";
    boolean highPriority = false;

    Context context = App.AppContext();

    public DownloadWorkoutLogDBService() {
        highPriority = false;
    }
    public DownloadWorkoutLogDBService(boolean priority) {
        if (priority) highPriority = true;
    }

    @Override
    public void run() {

        // The priority applies to whichever thread runs this Runnable and is set before any
        // network work starts.
        if (highPriority)
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        else
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try{
            ApiCalls ac = new ApiCalls();
            ApiCallResults r = ac.getCurrentDBVersion(App.AppContext().getResources().getString(R.string.URL_WorkoutLogDB_Name));
            VersionInfo vi = new VersionInfo();
            // An unsuccessful version call returns without touching the saved stamp.
            if(!r.Success)
                return;
            try {
                Gson gson = new Gson();
                // Data is turned into a string and read as VersionInfo; a parse failure ends the
                // run quietly.
                vi = gson.fromJson(r.Data.toString(), VersionInfo.class);
            }catch (Exception e){
                return;
            }

            Date retrievedDate = Lib.parseISODate(vi.RetrievedDate);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            // A default of 0 means any retrieved date after the epoch counts as newer, so the
            // first run always downloads.
            long lastDownloadedDbVersion = prefs.getLong("workoutlog.db_version", 0);
            // The test is strict: with a stored stamp of 1000 and a retrieved 1000, nothing is
            // downloaded.
            if(retrievedDate.getTime()>lastDownloadedDbVersion){
                if(DownloadClubsDB(context)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("workoutlog.db_version", retrievedDate.getTime());
                    editor.apply();
                }
            }
        }catch(Exception err){
            // Exceptions from the parse, the download or the swap are only logged, and the saved
            // stamp keeps its old value.
            Log.d("krg", "DownloadWorkoutLogDBService: "+ err.getLocalizedMessage());
        }

    }

    public boolean DownloadClubsDB(Context context) {

        G2Http http = new G2Http(context);
        //URL of the workout log db
        String url = App.AppContext().getResources().getString(R.string.URL_WorkoutLogDB) + App.AppContext().getResources().getString(R.string.URL_WorkoutLogDB_Name);

        // The resource names the zip file; the database inside is expected under the same name
        // ending ".db", so "a.zip" gives "a.db". A name without ".zip" is left unchanged.
        String DatabasePathFile = App.AppContext().getResources().getString(R.string.URL_WorkoutLogDB_Name);
        String DestinationDatabasePathFile = DatabasePathFile.replace(".zip", ".db");

        String SourcePath = context.getFilesDir().getPath() + "/temp";
        // "x" is used only to reach its parent, which is the app's databases directory.
        String DestPath = context.getDatabasePath("x").getParent();

        File f;
        boolean ret = false;

        try {

            //Download the file
            G2HttpCallResults r = http.DownloadFile(url, DatabasePathFile, DownloadClubDb_BroadcastProgress, "", "");
            if (r.HttpSuccess) {
                //Unzip it
                Util u = new Util();
                // The temp folder is created first so that unzip has a place to write.
                new File(SourcePath).mkdirs();
                String ret2 = u.unzip(context, DatabasePathFile, SourcePath);
                // An empty string from unzip means success; any other text skips the remaining
                // steps and the method returns false.
                if (ret2.length() == 0) {
                    //Validate the database

                    WorkoutLogDBOpenHelper db2 = new WorkoutLogDBOpenHelper(context, SourcePath, DestinationDatabasePathFile);
                    // The candidate is opened from the temp folder and checked before the live
                    // database is touched, then closed so it can be copied.
                    if (db2.validate() == true) {
                        db2.closeDb();

                        //Close the existing database
                        WorkoutLogDBOpenHelper db = WorkoutLogDBOpenHelper.getInstance(context);
                        // The shared instance is closed so its file can be renamed and replaced.
                        db.closeDb();

                        //Copy the file
                        u.copyFile(SourcePath + "/" + DestinationDatabasePathFile, DestPath + "/" + DestinationDatabasePathFile);

                        //Swap out databases
                        File dbFile = new File(db.DATABASE_PATH);
                        // The current file is kept under a "_save" suffix so it can be restored if
                        // the rename below fails.
                        File saveFile = new File(db.DATABASE_PATH + "_save");

                        //Save current database
                        dbFile.renameTo(saveFile);

                        //Rename copied file
                        File copiedFile = new File(DestPath + "/" + DestinationDatabasePathFile);
                        // Set in the new name if it was a success, else undo setting the new name

                        boolean b = copiedFile.renameTo(dbFile);

                        // When the rename succeeds, the backup and both temp files (the zip and
                        // the extracted .db) are removed.
                        if (b) {
                            //Delete old database
                            saveFile.delete();

                            //Delete temporary files
                            f = new File(SourcePath + "/" + DatabasePathFile);
                            f.delete();
                            f = new File(SourcePath + "/" + DestinationDatabasePathFile);
                            f.delete();

                        } else {
                            // When it fails, the backup is renamed back to the original path so a
                            // database is still present.
                            boolean b2 = saveFile.renameTo(dbFile);
                        }
                        //Now we need to reopen the database. If we return true here, the calling module
                        //needs to reopen the database if we are successful
                        ret = true;

                    }
                }
            }
        } catch (Exception e) {

            Log.d("krg", "DownloadWorkoutLogDBService: "+ e.getLocalizedMessage());
        // Any exception during the download or the swap makes the method return false.
        ret = false;
        }

        return ret;

    }
}
