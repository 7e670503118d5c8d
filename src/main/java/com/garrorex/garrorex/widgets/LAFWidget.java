/*
 * onUpdate builds one RemoteViews per widget id with three parts. The reminder list is fed by
 * LAFWidgetReservationsService, the unread-message count opens NotificationsActivity, and the
 * check-in button opens LAFCheckinWidgetPopupActivity. Each part shows only when its setting is on
 * and the user is logged in. The static update method broadcasts ACTION_APPWIDGET_UPDATE for every
 * placed instance, which brings the call back into onUpdate. The settings are kept through Util
 * under "widgetSettings", with defaults when none are saved.
 */
package com.garrorex.garrorex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.lib.Util;

/**
 * The app's home-screen widget: upcoming reservations, unread messages and the check-in button,
 * each shown as LAFWidgetSettings says.
 */
public class LAFWidget extends AppWidgetProvider {

    private static final String SETTINGS = "widgetSettings";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings and login state are read once and apply to every instance in this update.
        LAFWidgetSettings settings = getSettings();
        boolean loggedIn = new Lib().IsUserLoggedIn(context);
        for (int i = 0; i < appWidgetIds.length; ++i) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.laf_widget);

            Intent intent = new Intent(context, LAFWidgetReservationsService.class);
            // The widget id rides on the service intent, which LAFWidgetReservationsService hands
            // to its list factory.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            views.setRemoteAdapter(R.id.laf_widget_Reminders, intent);
            views.setViewVisibility(R.id.laf_widget_Reminders, settings.showAppointments && loggedIn ? View.VISIBLE : View.GONE);

            // The notification database is queried only when logged in; otherwise the count is 0,
            // and the text is hidden anyway.
            int unread = loggedIn ? NotificationsOpenHelper.getInstance(context).getUnreadNotificationCount() : 0;
            views.setTextViewText(R.id.laf_widget_Messages, context.getString(R.string.laf_widget_messages, unread));
            views.setViewVisibility(R.id.laf_widget_Messages, settings.showMessages && loggedIn ? View.VISIBLE : View.GONE);
            Intent messages = new Intent(context, NotificationsActivity.class);
            messages.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(R.id.laf_widget_Messages, PendingIntent.getActivity(context, 1, messages, PendingIntent.FLAG_IMMUTABLE));

            views.setViewVisibility(R.id.laf_widget_CheckIn, settings.showContactlessCheckin && loggedIn ? View.VISIBLE : View.GONE);
            Intent checkin = new Intent(context, LAFCheckinWidgetPopupActivity.class);
            checkin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            checkin.putExtra("fromWidget", true);
            views.setOnClickPendingIntent(R.id.laf_widget_CheckIn, PendingIntent.getActivity(context, 2, checkin, PendingIntent.FLAG_IMMUTABLE));

            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            // Makes the reminder list's factory reload its rows; updateAppWidget alone keeps the
            // old list items.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.laf_widget_Reminders);
        }
    }

    /**
     * Requests a refresh of every LAFWidget instance, system-wide and in process.
     */
    public static void update() {
        Context context = App.AppContext();
        // All placed instances are included; with none, the array is empty and the broadcasts are
        // still sent.
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, LAFWidget.class));
        Intent widgetUpdateIntent = new Intent(context, LAFWidget.class);
        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(widgetUpdateIntent);
        // The same intent also goes to in-process receivers registered with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(widgetUpdateIntent);
    }

    public static LAFWidgetSettings getSettings() {
        LAFWidgetSettings settings = (LAFWidgetSettings) new Util().LoadObject(App.AppContext(), SETTINGS);
        // With nothing saved, the defaults have all three sections turned on.
        return settings == null ? new LAFWidgetSettings() : settings;
    }

    public static void saveSettings(LAFWidgetSettings settings) {
        new Util().SaveObject(App.AppContext(), SETTINGS, settings);
    }
}
