/*
 * Runs as a Runnable that sets the calling thread's priority from highPriority, then reads the
 * pending reminder notifications from the notifications database. It posts each one to the
 * notification bar with a "Reminder:" title prefix and the record's _id, and marks that record
 * active once it is posted. The home-screen widget is refreshed at the end. When any reminders
 * were posted, that refresh runs twice: once inside the branch and once after it.
 */
package com.garrorex.services;

import android.content.Context;
import android.os.Process;

import com.App;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.widgets.LAFWidget;

import java.util.ArrayList;

public class AlarmServiceNotifications implements Runnable
{
    /**
     * Stays false for the no-argument constructor, so that run uses background priority.
     */
    boolean highPriority = false;
    /**
     * Captured once, when the object is built; process() calls App.AppContext() again instead of
     * using this field.
     */
    Context context = App.AppContext();

    /*
    Constructor
     */
    public AlarmServiceNotifications()
    {
    }

    /*
    Constructor
    Params:
    * highPriority - Set boolean value
     */
    public AlarmServiceNotifications(boolean highPriority)
    {
        // Read only in run(), to choose between foreground and background priority.
        this.highPriority = highPriority;
    }

    /**
     * Process.setThreadPriority changes the priority of the thread that calls it, so the setting
     * only matters when this Runnable runs on its own worker thread.
     */
    @Override
    public void run()
    {
        // set thread priority
        if (highPriority)
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        else
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // execute process
        process();
    }

    /*
    Execute service
     */
    private void process()
    {
        // DB
        NotificationsOpenHelper dbNotification = NotificationsOpenHelper.getInstance(App.AppContext());

        // get notifications
        ArrayList<Notification> arr = dbNotification.getReminderNotifications();

        // if we have alarms
        if(arr.size() > 0)
        {
            // init Notifications
            NotificationsLib notificationsLib = new NotificationsLib();

            // display alarms in notification bar
            for(Notification notificationObj : arr)
            {
                // send to user
                notificationsLib.PostNotification(NotificationsLib.Action.Message, "Reminder:" + notificationObj.Title, notificationObj.Summary, notificationObj._id, false);
                // mark as active
                dbNotification.markAsActive(notificationObj._id);
            }

            // Refreshes the widget right after the reminders are marked active; the unconditional
            // update below runs as well.
            LAFWidget.update();
        }

        // update widget
        LAFWidget.update();
    }
}
