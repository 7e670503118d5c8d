/*
 * Syncs the device's notification messages from the server into the local notifications database.
 * It first deletes expired rows. When a connection is available, it fetches all messages for the
 * device and applies each one by its Action code: "I" inserts or updates, "U" updates or inserts
 * and marks the message unread again, and "D" deletes the row and removes the posted notification.
 * New or updated messages raise a system notification when the user preferences accept push
 * notifications. While online it also refreshes the widget and sets the app badge to the unread
 * count. Every run ends with an ACTION_RESP local broadcast and a widget update.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.Notification;
import com.garrorex.app.AppUtil;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;

public class DownloadNotificationsService implements Runnable {
    /**
     * Broadcast at the end of every process() call, with the int extra "changeCt".
     */
    public final static String ACTION_RESP = "com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS";
    boolean highPriority = false;
    Context context = App.AppContext();

    public DownloadNotificationsService() {

    }

    public DownloadNotificationsService(boolean highPriority) {
        this.highPriority = highPriority;
    }

    @Override
    public void run() {
        if (highPriority) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        } else {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        process();
    }

    private void process() {
        NotificationsOpenHelper notificationsOpenHelper = NotificationsOpenHelper.getInstance(App.AppContext());
        // Runs before the connection check, so expired rows are removed even offline, and the
        // badge count below is read after they are gone.
        notificationsOpenHelper.deleteExpired();

        // Stays 0 when offline or when the server sends nothing. Otherwise it counts messages
        // received, not rows changed: for example, 3 messages where one throws still report 3.
        int changeCt = 0;

        // -1 means no connection
        if (Lib.ConnectionState() != -1) {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            ArrayList<Notification> notifications = lib.GetAllMessagesByDeviceID(context);
            if (notifications.size() > 0) {
                AppUtil appUtil = new AppUtil();
                UserPreferences userPreferences = appUtil.GetUserPreferences(App.AppContext());

                changeCt = notifications.size();
                NotificationsLib notificationsLib = new NotificationsLib();
                // Creation time for inserts starts at the time of this run. Each "I" message
                // overwrites it with its own CreatedDate, and the value carries over to later
                // messages. So a "U" that inserts after an "I" gets that "I" message's date.
                long createDT = new Date().getTime();
                try {
                    for (Notification notification : notifications) {
                        // A message that throws, for example one with a null Action, is skipped
                        // without notice and the loop moves on to the next one.
                        try {
                            // Uppercasing makes the code match regardless of case; codes other
                            // than I, U and D are ignored.
                            String action = notification.Action.toUpperCase();
                            if (action.equals("I")) {
                                createDT = notification.CreatedDate.getTime();
                                com.garrorex.app.Notification note = notificationsOpenHelper.getNotification(notification.MessageId);
                                // A _id of 0 means no row matched the MessageId. An existing row
                                // keeps its own Viewed flag and original CreateDt.
                                if (note._id != 0) {
                                    notificationsOpenHelper.updateNotification(note._id, notification.Category, notification.Title, notification.ActionTitle, notification.RemindTitle, notification.DismissTitle, notification.Summary, notification.Detail, notification.ExtraInfo, notification.URL, note.Viewed, notification.ReminderPeriod, notification.EndDate.getTime(), note.CreateDt, notification.Icon);
                                } else {
                                    notificationsOpenHelper.insertNotification(notification.MessageId, notification.NoticeID, notification.Category, notification.Title, notification.ActionTitle, notification.RemindTitle, notification.DismissTitle, notification.Summary, notification.Detail, notification.ExtraInfo, notification.URL, notification.ReminderPeriod, notification.EndDate.getTime(), createDT, notification.Icon);

                                    // Only a newly inserted "I" message raises a system
                                    // notification; an "I" that updates an existing row stays
                                    // silent.
                                    if (userPreferences.acceptPushNotifications) {
                                        notificationsLib.PostNotification(NotificationsLib.Action.Message, notification.Title, notification.Summary, notification.MessageId, false);
                                    }
                                }
                            } else if (action.equals("U")) {
                                com.garrorex.app.Notification note = notificationsOpenHelper.getNotification(notification.MessageId);
                                if (note._id != 0) {
                                    // Resetting Viewed makes an updated message show as unread
                                    // again. The notification is posted only when
                                    // updateNotification reports success.
                                    note.Viewed = 0;
                                    if (notificationsOpenHelper.updateNotification(notification.MessageId, notification.Category, notification.Title, notification.ActionTitle, notification.RemindTitle, notification.DismissTitle, notification.Summary, notification.Detail, notification.ExtraInfo, notification.URL, note.Viewed, notification.ReminderPeriod, notification.EndDate.getTime(), note.CreateDt, notification.Icon)) {
                                        if (userPreferences.acceptPushNotifications) {
                                            notificationsLib.PostNotification(NotificationsLib.Action.Message, notification.Title, notification.Summary, notification.MessageId, false);
                                        }
                                    }
                                } else {
                                    // A "U" for a message not yet stored falls back to an insert
                                    // that uses the current createDT.
                                    notificationsOpenHelper.insertNotification(notification.MessageId, notification.NoticeID, notification.Category, notification.Title, notification.ActionTitle, notification.RemindTitle, notification.DismissTitle, notification.Summary, notification.Detail, notification.ExtraInfo, notification.URL, notification.ReminderPeriod, notification.EndDate.getTime(), createDT, notification.Icon);
                                    if (userPreferences.acceptPushNotifications) {
                                        notificationsLib.PostNotification(NotificationsLib.Action.Message, notification.Title, notification.Summary, notification.MessageId, false);
                                    }
                                }

                            } else if (action.equals("D")) {
                                // The posted notification is removed only when a row was actually
                                // deleted; a failure while removing it is ignored.
                                if (notificationsOpenHelper.deleteNotification(notification.MessageId)) {
                                    try {
                                        notificationsLib.RemoveNotification(notification.MessageId);
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                } catch (Exception ex) {

                }
                // Refreshed here only when messages arrived; the unconditional update at the end
                // refreshes it again.
                LAFWidget.update();
            }

            // The badge is updated only while online, from the unread count after all changes.
            int badgeCt = notificationsOpenHelper.getUnreadNotificationCount();
            Util util = new Util();
            util.setBadge(App.AppContext(), badgeCt);
        }

        //broadcast
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_RESP);
        broadcastIntent.putExtra("changeCt", changeCt);
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(context);
        broadcast.sendBroadcast(broadcastIntent);
        LAFWidget.update();
    }
}
