/*
 * Runs on the IntentService worker thread: it first pushes one kind of pending local change, then
 * pulls remote changes into the local workout calendar database. onHandleIntent picks the upload
 * step from the "action" extra and then calls DownloadData, which fetches updates newer than a
 * checkpoint saved in the default shared preferences. The database helper and API object are
 * stored in fields on each intent so the private methods can share them. Each upload method
 * changes a local row only when the server call returns a positive value.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.NewWorkoutCalendarEntry;
import com.garrorex.api.NewWorkoutCalendarEntryResult;
import com.garrorex.api.WorkoutCalendarDeletedEvent;
import com.garrorex.api.WorkoutCalendarNote;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * Uploads pending workout calendar changes named by the "action" extra, then
 * downloads the calendar updates from the server.
 */
public class DownloadWorkoutCalendarService extends IntentService {
    public DownloadWorkoutCalendarService(String name) {
        super(name);
    }
    public DownloadWorkoutCalendarService() {
        super("DownloadWorkoutCalendarService");
    }

    /**
     * Both fields are reassigned at the start of every onHandleIntent, and the private methods
     * depend on that, so they must not run before it.
     */
    WorkoutCalendarDBOpenHelper db;
    Lib apilib;

    /**
     * Action of the broadcast sent after a successful download, both system-wide and through
     * LocalBroadcastManager.
     */
    public final static String ACTION_RESP = "com.garrorex.garrorex.DownloadWorkoutCalendarService";
    @Override
    protected void onHandleIntent(Intent intent) {
        db = WorkoutCalendarDBOpenHelper.getInstance(App.AppContext());
        apilib = new Lib();

        try {

            // A negative connection state means neither the upload nor the download happens.
            if (com.garrorex.lib.Lib.ConnectionState() < 0)
                return;

            // Matching uses contains and checks update, then remove, then add, so only the first
            // matching word selects a step. An action with none of them still downloads. A missing
            // extra throws, and the empty catch below swallows it, which skips the download as
            // well.
            String action = intent.getExtras().getString("action");
            if (action.contains("update"))
                uploadNotes();
            else if (action.contains("remove"))
                uploadDeletedItems();
            else if (action.contains("add"))
                UploadData();

            // Runs after the upload so the download can reflect changes just sent. Any exception
            // thrown during an upload jumps to the empty catch and skips this step.
            DownloadData();

        }catch (Exception ex){
        }
    }


    /**
     * Gets the workout calendar updates since the last sync, stores them and broadcasts when done
     */
    private void DownloadData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        // The fallback timestamp is used until a sync succeeds, so the first call asks for
        // everything after it.
        String lastProcessed = prefs.getString("lastProcessed_WorkoutCalendar", "2000-01-01T01:01:00.000000Z");

        SyncDataResults downloadData = (SyncDataResults) apilib.GetWorkoutCalendarUpdates(this, lastProcessed).Data;

        if (downloadData == null || downloadData.syncData == null)
            return;

        //Load Data
        if (db.DataSync(downloadData.syncData)) {
            // The checkpoint moves to the server's clock, not the device's, and only when DataSync
            // reports success. If it fails, the same range is requested on the next run.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lastProcessed_WorkoutCalendar", downloadData.UTCServerTime);
            editor.commit();

            //send broadcast
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_RESP);
            sendBroadcast(broadcastIntent);

            LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
            localBroadcaster.sendBroadcast(broadcastIntent);

        }
    }


    private void UploadData(){
        CustomerBasic user = (CustomerBasic)(new Util().LoadObject(App.AppContext(), "CustomerBasic"));
        ArrayList<NewWorkoutCalendarEntry> uploadItems;
        uploadItems = db.WorkoutCalendar_AllToUpload(user.ID);

        if (uploadItems.size() > 0){
            for (int i=0; i<uploadItems.size(); i++) {
                NewWorkoutCalendarEntry item = uploadItems.get(i);

                NewWorkoutCalendarEntryResult res = apilib.AddWorkoutCalendarEntry(App.AppContext(), item);
                // Only a positive server id leads to the local update, which passes flag 1 and
                // that id. Any other result leaves the row unchanged.
                if (res.NewId > 0) {
                    db.WorkoutCalendar_Update(item, 1, res.NewId);
                }
            }
        }
    }

    private void uploadNotes(){

        CustomerBasic user = ((CustomerBasic)new Util().LoadObject(App.AppContext(), "CustomerBasic"));
        ArrayList<WorkoutCalendarNote> uploadItems = db.WorkoutCalendar_UploadNotes(user.ID);

        if (uploadItems.size()>0){
            for (int i=0; i<uploadItems.size(); i++){
                WorkoutCalendarNote item = uploadItems.get(i);
                // Only a positive return leads to the local flag update for that source row.
                int success = apilib.UpdateWorkoutCalendarNote(App.AppContext(), item);

                if (success > 0)
                    db.WokroutCalendar_UpdateFlag(item.SourceId, item.SourceTableId);
            }
        }
    }

    private void uploadDeletedItems(){

        CustomerBasic user =((CustomerBasic)new Util().LoadObject(App.AppContext(), "CustomerBasic"));
        ArrayList<WorkoutCalendarDeletedEvent> uploadItems = db.WorkOutCalendar_SelectAllDeleted(user.ID);

        if (uploadItems.size()>0) {
            for (int i=0; i<uploadItems.size(); i++) {
                WorkoutCalendarDeletedEvent item = uploadItems.get(i);
                int success = apilib.HideCalendar(App.AppContext(), item);

                if (success>0) //mark the record as uploaded
                    db.WokroutCalendar_UpdateFlag(item.SourceId, item.SourceTableId);
            }
        }
    }
}
