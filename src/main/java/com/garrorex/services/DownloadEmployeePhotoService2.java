/*
 * Fetches a photo for each employee ID in a list through the API library, crops it into a bitmap
 * and stores it in the employee photo database. When a fetch returns nothing or fails, a dummy
 * photo is stored for that ID instead. After a batch of more than one ID it calls deleteUnused on
 * the database helper. It then sends a local broadcast with ACTION_DONE, but an empty list makes
 * run() return before any of this.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.app.AppUtil;
import com.garrorex.app.EmployeePhotoDBOpenHelper;

import java.util.ArrayList;

public class DownloadEmployeePhotoService2 implements Runnable {
    /**
     * Action of the local broadcast sent when a run ends, including runs where some photos fell
     * back to dummies.
     */
    public final static String ACTION_DONE = "com.garrorex.DownloadEmployeePhotoService2.intent.RECEIVER_DONE";
    boolean highPriority = false;
    /**
     * IDs are processed in list order; the no-argument constructor leaves this empty, so run()
     * returns at once and sends no broadcast.
     */
    ArrayList<Integer> employees = new ArrayList<>();
    /**
     * App-wide context read when the object is built, then used for the API call, the database
     * helper and the broadcast manager.
     */
    Context context = App.AppContext();

    public DownloadEmployeePhotoService2() {

    }

    /**
     * Wraps the single ID in a one-element list so run() treats it like a batch.
     */
    public DownloadEmployeePhotoService2(boolean highPriority, int employeeID) {
        this.highPriority = highPriority;
        ArrayList<Integer> list = new ArrayList<>();
        list.add(employeeID);
        this.employees = list;
    }

    public DownloadEmployeePhotoService2(boolean highPriority, ArrayList<Integer> employeeIDArray) {
        this.highPriority = highPriority;
        this.employees = employeeIDArray;
    }

    @Override
    public void run() {
        // The one-argument setThreadPriority changes the thread executing run(), not the thread
        // that built this object.
        if (highPriority) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        } else {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        if (employees.size() == 0) {
            return;
        }

        try {
            Lib lib = new Lib();
            AppUtil appUtil = new AppUtil();
            TrainerPhoto trainerPhoto;
            EmployeePhotoDBOpenHelper employeePhotoDBOpenHelper = EmployeePhotoDBOpenHelper.getInstance(context);

            for (int i = 0; i < employees.size(); i++) {
                int employeeID = employees.get(i);
                // The try sits around each ID so a failure only affects that ID; the ID still gets
                // a row, via the dummy photo, and the loop goes on.
                try {
                    trainerPhoto = lib.getEmployeePhoto(context, employeeID);
                    if (trainerPhoto == null) {
                        employeePhotoDBOpenHelper.InsertDummyPhoto(employeeID);
                    } else {
                        Bitmap bitmap = com.garrorex.lib.Lib.getCroppedBitmap(context, trainerPhoto.Photo);
                        employeePhotoDBOpenHelper.Insert(employeeID, bitmap, false);
                    }
                } catch (Exception ex) {
                    employeePhotoDBOpenHelper.InsertDummyPhoto(employeeID);
                }
            }

            // A single-ID refresh, such as a list holding only 42, skips deleteUnused.
            if (employees.size() > 1) {
                employeePhotoDBOpenHelper.deleteUnused();
            }

        } catch (Exception ex) {
            // The broadcast below still runs after this outer catch, so listeners are told the run
            // ended even when it failed.
            Log.d("krg", "DownloadEmployeePhotoServbice2: Error: " + ex.getMessage());
        }
        //broadcast
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_DONE);
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(context);
        broadcast.sendBroadcast(broadcastIntent);
    }

}
