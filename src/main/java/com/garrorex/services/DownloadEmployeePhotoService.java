/*
 * Fetches one employee's photo, crops it and saves it through AppUtil; when no photo is returned,
 * it saves a cropped placeholder instead. It then records the employee in a cached-photo list
 * stored under a name chosen by employee type, trainers versus everyone else. ACTION_DONE is
 * broadcast only for a real photo. Any exception replaces that stored list with an empty one.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CachedPhoto;
import com.garrorex.app.CachedPhotos;
import com.garrorex.app.Const;
import com.garrorex.lib.Util;

public class DownloadEmployeePhotoService implements Runnable
{
    public static final String ACTION_DONE = "com.garrorex.DownloadPhoto.intent.RECEIVER_DONE";

    boolean highPriority = false;

    /**
     * A value of 0 makes run() return before anything is downloaded or saved.
     */
    int employeeId = 0;
    /**
     * Compared only with Const.EmployeeType_Trainer; any other value selects the instructor cache
     * list.
     */
    int employeeType = 0;

    Context context = App.AppContext();

    /*
    Constructor
     */
    public DownloadEmployeePhotoService()
    {
    }

    /*
     Constructor
  */
    public DownloadEmployeePhotoService(boolean highPriority, int employeeId, int employeeType)
    {
        // The only constructor that sets an employee; the no-argument form leaves employeeId 0, so
        // its run does nothing.
        this.highPriority = highPriority;
        this.employeeId = employeeId;
        this.employeeType = employeeType;
    }

    @Override
    public void run()
    {
        // set thread priority
        if (highPriority)
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        else
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // nothing to download without an employee
        if (employeeId == 0)
            return;

        // Created outside the try so the catch block can use it to reset the list.
        Util util = new Util();

        // check employee type to build file name
        String fileName;
        if (employeeType == Const.EmployeeType_Trainer)
            fileName = "cachedTrainerPictures";
        else
            fileName = "cachedInstructorPictures";

        try
        {
            Lib lib = new Lib();
            AppUtil appUtil = new AppUtil();

            // download file, return a default if not found
            TrainerPhoto trainerPhoto = lib.getEmployeePhoto(context, employeeId);

            boolean placeholder;
            Bitmap photo;
            // A null result still saves a placeholder image and is cached with placeholder true,
            // so no broadcast follows.
            if (trainerPhoto == null)
            {
                photo = com.garrorex.lib.Lib.getCroppedPlaceHolder(context);
                placeholder = true;
                appUtil.SaveEmployeePhoto(App.AppContext(), employeeId, photo);
            }
            else
            {
                // The cropped photo is saved before the list is updated, so it is already on disk
                // when listeners hear ACTION_DONE.
                photo = com.garrorex.lib.Lib.getCroppedBitmap(context, trainerPhoto.Photo);
                placeholder = false;
                appUtil.SaveEmployeePhoto(App.AppContext(), employeeId, photo);
            }

            // load list
            CachedPhotos cachedPhotos = (CachedPhotos)util.LoadObject(App.AppContext(), fileName);

            // just in case we cached onto the device
            if (cachedPhotos == null)
                cachedPhotos = new CachedPhotos();

            // add or update
            int returnedValue = cachedPhotos.add(new CachedPhoto(employeeId, placeholder));
            // A positive result from add deletes the employee photo just saved above, before the
            // list is written back.
            if (returnedValue > 0)
                appUtil.DeleteEmployeePhoto(App.AppContext(), employeeId);

            // save update
            util.SaveObject(App.AppContext(), fileName, cachedPhotos);

            // if not a place holder, notify of a new saved photo
            if (placeholder == false)
            {
                // Only real photos are announced; placeholder saves stay silent.
                Intent i = new Intent();
                i.setAction(ACTION_DONE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }
        catch (Exception e)
        {
            // reset list
            util.SaveObject(App.AppContext(), fileName, new CachedPhotos());
        }
    }
}
