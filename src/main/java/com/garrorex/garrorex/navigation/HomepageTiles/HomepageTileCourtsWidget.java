/*
 * Tile that opens CTReservationActivity with the racquetball icon. Outside the bottom style it
 * adds a second line counting the saved court bookings that start after now. The count comes from
 * the list saved under upcomingCTReservations and is taken whenever draw runs, in init and again
 * in update. A tap follows the same path as the other tiles: close broadcast, active check, then a
 * start that is delayed in the drawer style.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Date;

/**
 * Home tile that opens CTReservationActivity, the court bookings. The second line counts the
 * upcoming court bookings.
 */
public class HomepageTileCourtsWidget extends HomepageTileWidgetBase {

    private Context context;

    public HomepageTileCourtsWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileCourtsWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileCourtsWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileCourtsWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileCourtsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileCourtsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.activityToStart = CTReservationActivity.class;
        draw();
    }

    private void draw() {
        View layout = draw(R.drawable.racquetball_small);
        // Counted on every draw, so update picks up a list saved since the tile was built.
        int upcoming = countUpcoming("upcomingCTReservations");
        // With the bottom style or a count of 0, tvLine2 stays as the base draw set it.
        if (style != Style.bottom && upcoming > 0) {
            // The count fills the home_tile_upcoming format; for example, 3 saved bookings with
            // one already started give 2.
            tvLine2.setText(context.getString(R.string.home_tile_upcoming, upcoming));
            tvLine2.setVisibility(View.VISIBLE);
        }

        LinearLayout btnAction = (LinearLayout) layout.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    /**
     * Counts the saved upcoming bookings under objectName that have not started yet.
     */
    private int countUpcoming(String objectName) {
        int count = 0;
        // LoadObject's result is cast unchecked, and a null result, when nothing was saved, gives
        // 0.
        ArrayList<UpcomingReservation> reservations = (ArrayList<UpcomingReservation>) new Util().LoadObject(context, objectName);
        if (reservations != null) {
            Date now = new Date();
            for (UpcomingReservation reservation : reservations) {
                Date start = com.garrorex.lib.Lib.ConvertStringToDate(reservation.StartDateTime);
                // Bookings whose start does not parse are skipped, and after is strict, so one
                // starting at this very moment is not counted. For example, starts at 09:00, 18:00
                // and tomorrow with now at 12:00 give 2.
                if (start != null && start.after(now)) count++;
            }
        }
        return count;
    }

    /**
     * Redraws the tile after the bookings were downloaded again.
     */
    public void update() {
        // Runs draw again, which recounts the saved list and sets a fresh click listener on
        // btnAction.
        draw();
    }

    private void processOnClick() {
        if (forLayout) return;

        final Intent intentMenuCommand = new Intent();
        intentMenuCommand.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentMenuCommand);

        // Taps on the active tile stop after closing the drawer.
        if(isActiveButton) return;

        AnalyticsLib.TrackHome("home", "courts", "");
        final Intent intent = new Intent(context, activityToStart);

        if(style == Style.drawer) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    context.startActivity(intent);
                }
            }, Const.DrawerCloseDelay);
        }
        else {
            context.startActivity(intent);
        }
    }
}
