/*
 * IntentService that pushes pending workout-calendar changes to the server, then pulls the
 * server's changes. onHandleIntent runs on the service's worker thread, one intent at a time. The
 * "action" extra selects at most one upload step (notes, deletions or additions), then
 * DownloadData runs. Each upload step loads the saved CustomerBasic for the member ID, reads that
 * member's pending rows and marks each row the server accepts as synced. DownloadData applies
 * changes since the stored server time and, on success, advances that time and broadcasts
 * ACTION_RESP.
 */
package com.garrorex.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.NewWorkoutCalendarEntry;
import com.garrorex.api.NewWorkoutCalendarEntryResult;
import com.garrorex.api.WorkoutCalendarDeletedEvent;
import com.garrorex.api.WorkoutCalendarNote;
import com.garrorex.app.SyncDataResults;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class DownloadWorkoutCalendarService extends IntentService {
    /**
     * Sent both as a system-wide broadcast and through LocalBroadcastManager.
     */
    public static final String ACTION_RESP = "com.garrorex.garrorex.DownloadWorkoutCalendarService";


    WorkoutCalendarDBOpenHelper db;
    Lib apilib;

    public DownloadWorkoutCalendarService(String name)
    {
        super(name);
    }

    /**
     * The framework creates services through the no-argument constructor; the name labels the
     * worker thread.
     */
    public DownloadWorkoutCalendarService()
    {
        super("DownloadWorkoutCalendarService");
    }


    @Override
    protected void onHandleIntent(Intent workIntent) {
        db = WorkoutCalendarDBOpenHelper.getInstance(App.AppContext());
        apilib = new Lib();

        try{

            // A negative state ends handling, with nothing uploaded or downloaded.
            if(com.garrorex.lib.Lib.ConnectionState() < 0){
                return;
            }


            //action can come from service or broadcast
            String action=workIntent.getExtras().getString("action");
            if(action.contains("update")){
                //Upload the notes to server.
                uploadNotes();
            }

            else if(action.contains("remove")){
                //Uploading deleted items.
                uploadDeletedItems();
            }

            else if(action.contains("add")){
                //Upload the added workouts that are not synced.
                UploadData();
            }
            // Runs only after the upload step completes; an exception in either ends the whole
            // pass silently.
            DownloadData();
        }catch(Exception ex)
        {
            //ignore
            // if it crashes we ignore,
        }

    }


    private void DownloadData() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.AppContext());

        String  lastProcessed = settings.getString("lastProcessed_WorkoutCalendar", "2000-01-01T01:01:00.000000Z");

        ApiCallResults apiCallResults = apilib.GetWorkoutCalendarUpdates(this, lastProcessed);
        SyncDataResults results;


        results = (SyncDataResults) apiCallResults.Data;
        // A null result or missing rows changes nothing. A false DataSync leaves the stored time
        // unchanged, so the next run asks again from the same point.
        if (results != null&&results.syncData!=null) {
            if (db.DataSync(results.syncData)) {
                //now update the last processed
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("lastProcessed_WorkoutCalendar", results.UTCServerTime);
                editor.commit();

                //good
                Intent localIntent = new Intent();
                localIntent.setAction(ACTION_RESP);
                DownloadWorkoutCalendarService.this.sendBroadcast(localIntent); //if the adapter lives outside an activity we need this.
                LocalBroadcastManager.getInstance(DownloadWorkoutCalendarService.this).sendBroadcast(localIntent);
            }

        }
    }

    private void UploadData() {
        Util util = new Util();
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

        // Needs a saved CustomerBasic, whose ID selects this member's unsynced entries.
        ArrayList<NewWorkoutCalendarEntry> myList = db.WorkoutCalendar_AllToUpload(customerBasic.ID);
        if(myList.size()>0){

            for (int i = 0; i < myList.size(); i++) {

                NewWorkoutCalendarEntry entity = myList.get(i);
                NewWorkoutCalendarEntryResult result = apilib.AddWorkoutCalendarEntry(App.AppContext(),entity);
                // A NewId above 0 stores the server ID and flag 1 locally; other entries stay
                // pending and are resent on the next "add" action.
                if(result.NewId>0){
                    db.WorkoutCalendar_Update(entity, 1, result.NewId);
                }
            }
        }
    }

    private void uploadNotes() {
        Util util = new Util();
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

        ArrayList<WorkoutCalendarNote> myList = db.WorkoutCalendar_UploadNotes(customerBasic.ID);
        if(myList.size()>0){

            for (int i = 0; i < myList.size(); i++) {

                WorkoutCalendarNote entity = myList.get(i);
                int result = apilib.UpdateWorkoutCalendarNote(App.AppContext(),entity);
                // Only a positive result clears the row's flag, keyed by SourceId and
                // SourceTableId. Rejected notes are retried on the next run.
                if(result>0){
                    db.WokroutCalendar_UpdateFlag(entity.SourceId, entity.SourceTableId);
                }
            }
        }
    }
    private void uploadDeletedItems() {
        Util util = new Util();
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

        ArrayList<WorkoutCalendarDeletedEvent> myList = db.WorkOutCalendar_SelectAllDeleted(customerBasic.ID);
        if(myList.size()>0){

            for (int i = 0; i < myList.size(); i++) {

                WorkoutCalendarDeletedEvent entity = myList.get(i);
                int result = apilib.HideCalendar(App.AppContext(), entity);
                // Deletions share the same flag update as notes, so a hidden entry is only cleared
                // once the server returns a positive result.
                if(result>0){
                    db.WokroutCalendar_UpdateFlag(entity.SourceId, entity.SourceTableId);
                }
            }
        }
    }

}
