/*
 * Downloads a class schedule, for one club or for several clubs, while a one-shot 30-second timer
 * runs in parallel. The download and the timer compete, and each sends ACTION_DONE with a
 * "timedout" extra. The timerCanceled flag, set by stopTimer() from either side, keeps the timer
 * from reporting after the download has reported. The stop flag keeps a finished download from
 * reporting after stop() has been called with a different date. Both flags are shared between the
 * download thread and the timer thread.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.ClassScheduleRequest;
import com.garrorex.api.Lib;
import com.garrorex.api.MultiClubsClassScheduleRequest;
import com.garrorex.app.ClubDBOpenHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadClassScheduleService implements Runnable
{
    public static final String ACTION_DONE = "com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE";

    ClubDBOpenHelper db;
    /**
     * Set only in stop(), and checked before the download's result broadcast.
     */
    private boolean stop = false;

    // Timeout
    boolean timerCanceled = false;
    /**
     * Replaced by a new Timer on every stopTimer() call; the timeout task itself is scheduled on a
     * separate Timer created in run().
     */
    Timer timeOutTimer = new Timer();
    /**
     * Timeout in milliseconds: 30000 means TimerMethod fires 30 seconds after run() starts.
     */
    int taskTimeOut = 30000;

    /**
     * Decides which request's StartDate TimerMethod puts into the timeout broadcast.
     */
    boolean multiClub = false;

    Context context = App.AppContext();
    ClassScheduleRequest ClassScheduleReq;
    MultiClubsClassScheduleRequest MultiClubsClassScheduleReq;

    public DownloadClassScheduleService(ClassScheduleRequest classSchedule)
    {
        ClassScheduleReq = classSchedule;
        multiClub = false;
    }

    public DownloadClassScheduleService(MultiClubsClassScheduleRequest multiClubClassSchedule)
    {
        MultiClubsClassScheduleReq = multiClubClassSchedule;
        // Cleared so that run() takes the multi-club path and stop() fails its date check.
        ClassScheduleReq = null;
        multiClub = true;
    }

    @Override
    public void run()
    {
        // Fixed priority; unlike the other services, this one has no highPriority option.
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);

        // This task runs on its own new Timer, so stopTimer() never cancels it. Only the
        // timerCanceled check in TimerMethod silences it once the download has reported.
        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                TimerMethod();

            }
        }, taskTimeOut);

        // A non-null single-club request takes precedence; the multi-club constructor nulls it so
        // the other path is used.
        if (ClassScheduleReq != null)
            DownLoadData();
        else
            DownLoadMultiClubData();
    }

    /*
    Method to loop through and download the class schedules
     */
    private void DownLoadMultiClubData()
    {
        // call util class to download class schedule
        Lib lib = new Lib();

        // get our class schedules
        ArrayList<ClassSchedule> arrClassSched = lib.GetClassesByMultiClubsByCustomer(context, MultiClubsClassScheduleReq);

        // stop stays false on the timeout path, because TimerMethod passes the request's own date.
        // So a download that finishes after a timeout broadcast is still broadcast.
        if (!stop)
        {
            // Sets timerCanceled before broadcasting, so a timer that fires later sends nothing.
            stopTimer();

            Intent i = new Intent();
            i.putExtra("timedout", false);
            // An ArrayList passed to putExtra goes through the Serializable overload.
            i.putExtra("Reservation_classschedule", arrClassSched);
            i.putExtra("classreq", MultiClubsClassScheduleReq);
            i.putExtra("dateselected", MultiClubsClassScheduleReq.StartDate);
            i.setAction(ACTION_DONE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    /*
 Method to loop through and download the class schedules
  */
    private void DownLoadData()
    {
        // call util class to download class schedule
        Lib lib = new Lib();
        // Blocks this thread until the single-club call returns; the timer runs meanwhile on its
        // own thread.
        ArrayList<ClassSchedule> arrClub = lib.GetClassesByClubByCustomer(context, ClassScheduleReq);

        if (!stop)
        {
            stopTimer();
            Intent i = new Intent();
            i.putExtra("Reservation_classschedule", arrClub);
            i.putExtra("classreq", ClassScheduleReq);
            i.putExtra("dateselected", ClassScheduleReq.StartDate);
            i.putExtra("timedout", false);
            i.setAction(ACTION_DONE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    /**
     * Returns true only when a single-club request exists, the given date differs from its
     * StartDate, and no exception occurs. The timer is cancelled in every case.
     */
    public boolean stop(String startDate)
    {
        boolean isStopped = false;

        try
        {
            stopTimer();

            // Checks the thread calling stop(), which is alive while it runs this line.
            if (Thread.currentThread().isAlive())
            {
                // In multi-club mode ClassScheduleReq is null, so this throws; the catch then
                // leaves isStopped false.
                if (!startDate.equals(ClassScheduleReq.StartDate))
                {
                    stop = true;
                    // Interrupts the thread that called stop(), which need not be the thread doing
                    // the download.
                    Thread.currentThread().interrupt();
                    isStopped = true;
                }
            }
        }
        catch (Exception ex) { }

        return isStopped;
    }

    private void stopTimer()
    {
        try
        {
            timeOutTimer.cancel();
        }
        catch (Exception ex) { }
        // Set even if cancel() threw, so TimerMethod and any later check still see the timer as
        // finished.
        timerCanceled = true;
        timeOutTimer = new Timer();
    }

    private void TimerMethod()
    {
        // False until the first stopTimer() call, so the timeout broadcast goes out at most once.
        if (!timerCanceled)
        {
            stopTimer();
            Intent i = new Intent();
            // With multiClub true, this reads the multi-club request; otherwise it reads the
            // single-club one.
            String dt = (multiClub) ? MultiClubsClassScheduleReq.StartDate : ClassScheduleReq.StartDate;
            i.putExtra("dateselected", dt);
            i.putExtra("timedout", true);
            i.setAction(ACTION_DONE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            // Passes the request's own date, so the single-club equality test leaves stop false,
            // and the multi-club call throws inside stop() and is swallowed.
            stop(dt);
        }
    }
}
