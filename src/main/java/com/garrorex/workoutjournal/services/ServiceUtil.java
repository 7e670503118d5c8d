/*
 * Runs each background job as a Runnable on its own thread. Banners, customer profile, uploads and
 * the workout log database are skipped when ConnectionState is -1; DownLoadWorkout leaves that
 * check to DownloadService. Only the workout download keeps its thread, in a static field, so
 * calls made while it is still running do not start a second download.
 */
package com.garrorex.workoutjournal.services;

import android.util.Log;

import com.garrorex.lib.Lib;
import com.garrorex.services.DownloadBannersService;
import com.garrorex.services.DownloadCustomerProfileService;

public class ServiceUtil {

    /**
     * Static, so every ServiceUtil instance shares it; a call made while this thread runs does not
     * apply its own priority.
     */
    public static Thread threadDownloadWorkout;

    public void downloadBanners(boolean priority){
            if (Lib.ConnectionState() == -1) {
                return;
            }
            DownloadBannersService downloadBannersService = new DownloadBannersService(priority);
            Thread downloadBannersThread = new Thread(downloadBannersService);
            // A newly built thread is not yet alive, so it is started on every call that gets past
            // the connection check.
            if (!downloadBannersThread.isAlive()) {
                downloadBannersThread.start();
            }
    }


    public void getCustomerProfile(boolean priority){
        if(Lib.ConnectionState()==-1)
            return;
            DownloadCustomerProfileService downloadCustomerProfileService = new DownloadCustomerProfileService(priority);
            Thread downloadCustomerProfileThread = new Thread(downloadCustomerProfileService);
            if (!downloadCustomerProfileThread.isAlive()){
                downloadCustomerProfileThread.start();
            }
    }
    public void uploadWorkoutAndProfile(boolean priority, boolean onlyWorkout) {
        if(Lib.ConnectionState()==-1)
            return;
        UploadService uploadService = new UploadService(priority, onlyWorkout);
        Thread uploadServiceThread = new Thread(uploadService);
        if (!uploadServiceThread.isAlive()){
            uploadServiceThread.start();
        }
    }

    public void getWorkoutLogDb(boolean priority){
        if(Lib.ConnectionState()==-1)
            return;
        DownloadWorkoutLogDBService downloadWorkoutLogDBService = new DownloadWorkoutLogDBService(priority);
        Thread downloadWorkoutLogDBThread = new Thread(downloadWorkoutLogDBService);
        if (!downloadWorkoutLogDBThread.isAlive()){
            downloadWorkoutLogDBThread.start();
        }

    }

    public void DownLoadWorkout(boolean priority) {
        Log.d("krg", "ServiceUtil: DownloadWorkout");


        // The first call creates the thread and the checks below start it.
        if(threadDownloadWorkout==null) {
            DownloadService dlWorkout = new DownloadService(priority);
            threadDownloadWorkout = new Thread(dlWorkout);
        }

        try {

        // A Java thread cannot be restarted, so a finished one is replaced by a new thread and a
        // new DownloadService.
        if (threadDownloadWorkout.getState()==Thread.State.TERMINATED){
            DownloadService dlWorkout = new DownloadService(priority);
            threadDownloadWorkout = new Thread(dlWorkout);
        }

        // A thread in state NEW is started; one still running is left alone.
        if (!threadDownloadWorkout.isAlive()) {
            threadDownloadWorkout.start();
        }

        }catch(Exception err){
            // A start failure, such as IllegalThreadStateException, is logged instead of being
            // thrown to the caller.
            Log.d("krg", "DownLoadWorkout start error: "+ err.getMessage());
        }

    }

  }
