package com.garrorex.garrorex.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.garrorex.esporta.R;

/**
 * Hosts the reservations list widget, whose rows come from LAFWidgetReservationsService.
 */
public class LAFWidgetReservationsProvider extends AppWidgetProvider {
    public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";
    public static final String EXTRA_ITEM = "com.example.android.stackwidget.EXTRA_ITEM";
    public static final String UPDATE_ACTION = "com.garrorex.garrorex.widgets.UPDATE_ACTION";
    private static String TAG = "LAF Widget";


    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        Log.d(TAG, "LAF Widget Provider.Receive: ");

        // Every broadcast, whatever its action, first marks the list data of all instances as
        // changed. Only then does the base class dispatch it to onUpdate and the other callbacks.
        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(context, LAFWidgetReservationsProvider.class)), R.id.laf_widget_Reminders);

        super.onReceive(context, intent);

    }



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "LAF Widget Provider.onUpdate: " + appWidgetIds.length);
        // Update each of the widgets with the remote adapter
        for (int i = 0; i < appWidgetIds.length; ++i) {

            // Set up the intent that starts the service which provides
            // the views for this collection.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.laf_widget);

            // The widget id travels as an extra, but the factory constructor does not read it.
            Intent intent = new Intent(context, LAFWidgetReservationsService.class);
            // Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Binds the list view to the service, which creates the factory that fills the rows.
            remoteViews.setRemoteAdapter(R.id.laf_widget_Reminders, intent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
        // The base implementation is still called after all instances are updated.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
