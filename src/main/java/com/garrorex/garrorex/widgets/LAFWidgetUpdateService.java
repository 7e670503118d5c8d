/*
 * Handles each start request by broadcasting an update to LAFWidget, both system-wide and through
 * the in-process LocalBroadcastManager. The target ids come from the start intent when given, or
 * else are all placed LAFWidget ids. It does no work of its own after that and asks not to be
 * restarted.
 */
package com.garrorex.garrorex.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;

public class LAFWidgetUpdateService extends Service {

    public LAFWidgetUpdateService() {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("krg", "Widget update service");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        Context context = App.AppContext();
        Intent widgetUpdateIntent;
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        int[] widgetIDs ;
        // Without ids in the start intent, every placed LAFWidget is refreshed.
        if (appWidgetIds == null)
            widgetIDs = AppWidgetManager.getInstance(App.AppContext()).getAppWidgetIds(new ComponentName(App.AppContext(), LAFWidget.class));
        else widgetIDs = appWidgetIds;

        widgetUpdateIntent = new Intent(context, LAFWidget.class);
        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIDs);
        context.sendBroadcast(widgetUpdateIntent);


        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(widgetUpdateIntent);

        // If the process is killed, the system does not restart this service until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start requests.
        return null;
    }
}
