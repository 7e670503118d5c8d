package com.garrorex.garrorex.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * The launcher's side of the app widgets: places a widget and hands it the update broadcasts the
 * app addresses to its provider. The system gives an explicit APPWIDGET_UPDATE to the named
 * provider only; Robolectric gives it to every provider whose filter has that action, redrawing
 * one provider's widgets with another's layout. So the providers are taken off Robolectric's
 * broadcast routing here and redraw() routes the app's update as the system does.
 */
public final class HomeScreen {

    public static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Places a widget of this provider (the system calls its onUpdate); returns its id. */
    public static int place(Class<? extends AppWidgetProvider> provider, int initialLayout) {
        Context context = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof AppWidgetProvider) context.unregisterReceiver(w.broadcastReceiver);
        forget();
        // each update is drawn afresh inside the host, as a launcher draws it (a list's remote adapter is set only there)
        widgets().setAlwaysRecreateViewsDuringUpdate(true);
        return widgets().createWidget(provider, initialLayout);
    }

    /** Forgets the broadcasts sent so far, so that redraw() uses only what the app sends next. */
    public static void forget() {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /** Hands the latest update broadcast addressed to provider to that provider; returns the widget's view. */
    public static View redraw(Class<? extends AppWidgetProvider> provider, int widgetId) throws Exception {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            Intent intent = sent.get(i);
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(provider.getName())) {
                provider.getDeclaredConstructor().newInstance().onReceive(RuntimeEnvironment.getApplication(), intent);
                break;
            }
        }
        return widgets().getViewFor(widgetId);
    }
}
