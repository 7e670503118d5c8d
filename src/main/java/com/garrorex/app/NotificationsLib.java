/*
 * Posts, lists and removes this app's local system notifications. PostNotification picks the
 * screen a tap should open from the Action, wraps it in a PendingIntent, builds the notification
 * with HTML-rendered title and text on a high-importance channel, posts it under the message id
 * and can show a toast; RemoveNotification cancels by the same id.
 * ClearNotificationsForOtherMembers compares stored notices with the saved customer, and
 * ShowToastInIntentService moves toast display onto the main thread so background work can call
 * it.
 */
package com.garrorex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.notifications.NotificationsGeneralActivity;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class NotificationsLib {

    /**
     * Set by the field initializer whichever constructor runs, so posting and cancelling always
     * use the application context.
     */
    private Context _context = App.AppContext();
    private Context _toastContext;

    public NotificationsLib()
    {
        _toastContext = App.AppContext();
    }

    /**
     * Removes every notification this app currently shows, for any member.
     */
    public void ClearAllNotifications()
    {
        NotificationManager mNM = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancelAll();
    }

    public boolean AreNotificationsEnabled() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(App.AppContext());
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        return areNotificationsEnabled;
    }

    /**
     * Cancels the system notification of every stored notice whose MemberId differs from the saved
     * customer's ID, using the notice's _id as the id. Without a saved customer nothing is
     * cancelled, and any exception ends the loop silently.
     */
    public void ClearNotificationsForOtherMembers()
    {
        try {
            Util util = new Util();
            CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

            if (customer == null) { return; }// Didn't find customer, so don't remove any notifications

            NotificationManager mNM = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationsOpenHelper dbHelper = NotificationsOpenHelper.getInstance(App.AppContext());
            ArrayList<Notification> notifications = dbHelper.getAllNotificationsAllMembers();
            for (Notification notification : notifications) {
                if (customer.ID != notification.MemberId) {
                    mNM.cancel((int) notification._id);
                }
            }
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * None builds no content intent, so tapping that notification opens nothing.
     */
    public enum Action
    {
        None,
        QR,
        Message
    }

    public NotificationsLib(Context context)
    {
        _toastContext = App.AppContext();
        _toastContext = context;
    }
    public void PostNotification(Action action, String Title, String mText, long msgId)
    {
        PostNotification(action,Title,mText,msgId,false);
    }
    public void PostNotification(Action action, String Title, String mText, long msgId,boolean showToast)
    {
        NotificationManager mNM = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent resultPendingIntent = null;
        Intent intent;
        Builder mBuilder;
        String notiificationChannelId = "Local Notification";
        //ACtion and arguments to call activity
        switch (action) {
            case Message:
                intent = new Intent(_context, NotificationsGeneralActivity.class);
                intent.putExtra("msgId", msgId);
                // A distinct action per message keeps each Intent separate for PendingIntent
                // matching although all share request code 0; without it FLAG_CANCEL_CURRENT would
                // cancel the pending intent of an earlier notification, so tapping that one would
                // do nothing.
                intent.setAction(App.AppContext().getPackageName() + "_" + Long.toString(msgId));
                resultPendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case QR:
                intent = new Intent(_context, CheckinActivity.class);
                intent.putExtra("msgId", msgId);
                intent.putExtra("geofence", true);
                intent.setAction(App.AppContext().getPackageName() + "_" + Long.toString(msgId));
                resultPendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
        }
        //Builder
        mBuilder = new Builder(_context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(mText)))
                .setContentText(Html.fromHtml(mText));
        if(resultPendingIntent != null)
        {
            mBuilder.setContentIntent(resultPendingIntent);
        }
        String brandName = App.BrandName;

        // Re-creating a channel whose id already exists keeps the single existing channel, which
        // is why this can run on every post.
        mNM.createNotificationChannel(new NotificationChannel(notiificationChannelId,"Local notification", NotificationManager.IMPORTANCE_HIGH));
        mBuilder.setChannelId(notiificationChannelId);
        mBuilder.setContentTitle(Html.fromHtml(Title));
        // The long id is narrowed to int, keeping its low 32 bits, e.g. 4294967297 becomes 1;
        // posting again with the same id replaces the shown notification, and RemoveNotification
        // narrows the same way.
        mNM.notify((int) msgId,mBuilder.build());
        String messageToToast = "";
        // An empty title gives "New message from" plus the brand; otherwise the brand precedes the
        // title with its HTML stripped to plain text.
        if(Title.length() == 0) {
            messageToToast = "New message from " + brandName;
        } else {
            messageToToast = brandName + ": " +  Html.fromHtml(Title).toString();
        }
        if(showToast) {
            ShowToastInIntentService(messageToToast);
        }
    }

    /**
     * Same as the five-argument version, except a QR notification also carries ClubId as the
     * clubid extra for the check-in screen.
     */
    public void PostNotification(Action action, String Title, String mText, long msgId, boolean showToast,int ClubId) {
        NotificationManager mNM = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent resultPendingIntent = null;
        //ACtion and arguments to call activity
        Intent intent;
        Builder mBuilder;
        String notiificationChannelId = "Local Notification";
        switch (action) {
            case Message:
                intent = new Intent(_context, NotificationsGeneralActivity.class);
                intent.putExtra("msgId", msgId);
                intent.setAction(App.AppContext().getPackageName() + "_" + Long.toString(msgId));
                resultPendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case QR:
                intent = new Intent(_context, CheckinActivity.class);
                intent.putExtra("msgId", msgId);
                intent.putExtra("geofence", true);
                intent.putExtra("clubid", ClubId);
                intent.setAction(App.AppContext().getPackageName() + "_" + Long.toString(msgId));
                resultPendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
        }

        //Builder
        mBuilder = new Builder(_context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(mText)))
                .setContentText(Html.fromHtml(mText));
        if(resultPendingIntent != null)
        {
            mBuilder.setContentIntent(resultPendingIntent);
        }
        String brandName = App.BrandName;

        mNM.createNotificationChannel(new NotificationChannel(notiificationChannelId,"Local notification", NotificationManager.IMPORTANCE_HIGH));
        mBuilder.setChannelId(notiificationChannelId);
        mBuilder.setContentTitle(Html.fromHtml(Title));
        mNM.notify((int) msgId,mBuilder.build());
        String messageToToast = "";
        if(Title.length() == 0) {
            messageToToast = "New message from " + brandName;
        } else {
            messageToToast = brandName + ": " +  Html.fromHtml(Title).toString();
        }
        if(showToast) {
            ShowToastInIntentService(messageToToast);
        }
    }

    /**
     * Toasts need a thread with a Looper, so the toast is posted to a Handler on the main looper
     * and shown there with the application context; this lets background services call it, and
     * failures while posting are ignored.
     */
    public void ShowToastInIntentService(final String sText) {
        try {
            final Context MyContext = App.AppContext();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {


                    Toast toast = Toast.makeText(MyContext, sText, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        catch(Exception ex) {

        }
    }


    /**
     * Cancels the notification PostNotification posted for this message id, narrowed to int the
     * same way.
     */
    public void RemoveNotification(long msgId)
    {
        NotificationManager mNM = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel((int)msgId);
    }



}
