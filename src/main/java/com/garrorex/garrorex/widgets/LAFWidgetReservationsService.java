/*
 * Gives the widget's reminder list a LAFWidgetReservationsListViewsFactory built from the
 * application context and the widget's intent.
 */
package com.garrorex.garrorex.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's reminder list its rows.
 */
public class LAFWidgetReservationsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new LAFWidgetReservationsListViewsFactory(getApplicationContext(), intent);
    }
}
