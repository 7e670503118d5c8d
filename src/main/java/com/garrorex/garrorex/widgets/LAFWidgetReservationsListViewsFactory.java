/*
 * Supplies the rows of a widget's list view from three sources. These are reservation passes
 * matched to class and club records in the club database, and two saved lists of upcoming
 * appointments. The list is built once in onCreate into reminderList, and getCount and getViewAt
 * then read it by position. onDestroy empties it. Each row is a HomepageReminderItem carrying a
 * time, a label, a type code (3 for passes, 1 for personal training, 2 for the other appointment
 * list) and an id.
 */
package com.garrorex.garrorex.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.App;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LAFWidgetReservationsListViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static String TAG = "LAF Widget";
    private Context context = null;
    private ArrayList<HomepageReminderItem> widgetItems = new ArrayList<HomepageReminderItem>();
    ArrayList<HomepageReminderItem> reminderList = new ArrayList<HomepageReminderItem>();

    public LAFWidgetReservationsListViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        updateList();
    }

    /**
     * Rebuilds reminderList from scratch: clear first, then append passes, then the saved lists,
     * in that order. Rows are not sorted, so their order on screen is this append order.
     */
    private void updateList(){
        reminderList.clear();
        ReservationPasses reservationPasses = new ReservationPasses();

        Util util = new Util();
        // Captured once, so every saved appointment is compared against the same instant.
        Calendar currentTime = Calendar.getInstance(Locale.getDefault());




        reservationPasses = new ReservationPasses();
        if (reservationPasses.size() > 0) {
            ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
            // The database is opened only when there is at least one pass to look up.
            clubDB.open();
            ReservationPass reservationPass;

            for (int i = 0; i < reservationPasses.size(); i++) {

                reservationPass = reservationPasses.get(i);

                // The pass time is read as epoch milliseconds; passes are not filtered by time,
                // unlike the saved appointments below.
                Date reminderTime = new Date(reservationPass.time);
                ClassInfo classInfo = clubDB.getClassByClassID(reservationPass.classID);
                Club club = clubDB.getClubByClubID(reservationPass.clubId);
                // Label is class name and club description, for example "Yoga at Downtown".
                reminderList.add(new HomepageReminderItem(reminderTime, classInfo._name + " at " + club.getDescription(), 3, reservationPass.id));

            }
        }

        UpcomingReservation upcomingReservation;
        // LoadObject may give null when nothing was saved under this key; the null check below
        // then skips the list.
        ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context,"upcomingReservations");

        if (upcomingReservations != null)
            for (int i = 0; i < upcomingReservations.size(); i++) {
                upcomingReservation = upcomingReservations.get(i);
                Date reminderTime = Lib.ConvertStringToDate(upcomingReservation.StartDateTime);
                // Only appointments starting strictly after currentTime are kept, so one starting
                // at that exact millisecond is dropped.
                if (currentTime.getTimeInMillis() < reminderTime.getTime())
                    reminderList.add(new HomepageReminderItem(reminderTime, "PT with " + upcomingReservation.TrainerName, 1, upcomingReservation.AppointmentID));
            }

        // Reuses the same variable for the second saved list, which is handled the same way but
        // labelled "RB at" plus the club description.
        upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context,"upcomingCTReservations");
        if (upcomingReservations != null)
            for (int i = 0; i < upcomingReservations.size(); i++) {
                upcomingReservation = upcomingReservations.get(i);
                Date reminderTime = Lib.ConvertStringToDate(upcomingReservation.StartDateTime);
                if (currentTime.getTimeInMillis() < reminderTime.getTime())
                    reminderList.add(new HomepageReminderItem(reminderTime, "RB at " + upcomingReservation.ClubDescription , 2, upcomingReservation.AppointmentID));
            }

    }


    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {
        reminderList.clear();
    }

    @Override
    public int getCount() {
        return reminderList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Log.d(TAG, "LAF Widget getViewAt: " + position);

        final RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.laf_widget_reminder_row);


        // The position indexes reminderList directly, so it must stay below getCount().
        HomepageReminderItem reservationItem = reminderList.get(position);
        SimpleDateFormat simpleDateFormat;
        // Formatters use the default locale; a start at 15:07 shows as "3:07 PM" in the time
        // field.
        simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        rv.setTextViewText(R.id.laf_widget_ReservationDate, simpleDateFormat.format(reservationItem.date));
        simpleDateFormat = new SimpleDateFormat("h:mm a");
        rv.setTextViewText(R.id.laf_widget_ReservationTime, simpleDateFormat.format(reservationItem.date));
        rv.setTextViewText(R.id.laf_widget_ReservationName, reservationItem.className);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null uses the default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single reminder row layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
