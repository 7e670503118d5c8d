/*
 * Sets up the check-in home screen widget so that a tap on its logged-in area opens
 * LAFCheckinWidgetPopupActivity. It also lets other code ask for a refresh through a static method
 * that broadcasts an update request for LAFWidget instances.
 */
package com.garrorex.garrorex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.esporta.R;

/**
 * Implementation of App Widget functionality.
 */
public class LAFWidgetCheckIn extends AppWidgetProvider {


    private static String TAG = "LAF Widget - Check in Widget";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        // One RemoteViews is built once and reused for every widget id, so each widget gets the
        // same layout and the same click action.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.laf_checkin_widget);
        for (int i = 0; i < N; ++i) {
            int widgetId = appWidgetIds[i];

            appWidgetManager.getAppWidgetOptions(widgetId).getInt("semAppWidgetRowSpan");



            Intent opentapActivity = new Intent(context, LAFCheckinWidgetPopupActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context, and with
            // CLEAR_TASK the popup becomes the root of a fresh task. With NO_HISTORY and
            // EXCLUDE_FROM_RECENTS it leaves no back-stack or recents entry.
            opentapActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_FROM_BACKGROUND);
            opentapActivity.putExtra("fromWidget", true);
            // Request code 0 and an identical intent for every widget give one shared
            // PendingIntent; FLAG_IMMUTABLE keeps the host from altering its extras.
            PendingIntent pendingIntentOpentap = PendingIntent.getActivity(context, 0, opentapActivity, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.laf_checkin_widget_LoggedIn,pendingIntentOpentap );



            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }



    /**
     * Static, so any code can request a refresh without a provider instance; it relies on the
     * application context from App rather than a caller's context.
     */
    public static void update(){
        Context context = App.AppContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.AppContext());
        // Collects the ids of all placed LAFWidget instances so the update covers each of them.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(App.AppContext(), LAFWidget.class));

        Intent widgetUpdateIntent;
        widgetUpdateIntent = new Intent(context, LAFWidget.class);
        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        widgetUpdateIntent.putExtra("com.garrorex.garrorex.widget.EXTRA_ITEM", "Internal Update");
        context.sendBroadcast(widgetUpdateIntent);


        // The same intent also goes through LocalBroadcastManager, which reaches only receivers
        // registered with that in-process manager, not the manifest provider.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(widgetUpdateIntent);

    }



}
