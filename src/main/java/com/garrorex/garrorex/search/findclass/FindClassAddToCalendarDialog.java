/*
 * Offers the reminder offsets in REMINDER_MINUTES as a single-choice list and, on Add, writes a
 * calendar appointment for the class through CalendarLib. The preselected choice matches the
 * member's saved calendarReminderTime, the selected field follows taps, and the positive button
 * reads it. AddToCalendar checks calendar permission, converts the start time, looks up the club
 * address for the location and reports the outcome in a toast.
 */
package com.garrorex.garrorex.search.findclass;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.lib.CalendarLib;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adds a class to the device calendar with a reminder the member picks. The member's saved
 * reminder time is offered first.
 */
public class FindClassAddToCalendarDialog extends DialogFragment {

    /**
     * Reminder offsets in minutes. The labels and the positive button index into this array by
     * position.
     */
    static final int[] REMINDER_MINUTES = {15, 30, 60, 120};

    AerobicClass classInfo;
    /**
     * Index into REMINDER_MINUTES; it stays 0 (15 minutes) unless a saved preference matches.
     */
    int selected = 0;

    public static FindClassAddToCalendarDialog newInstance(AerobicClass ac) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", ac);
        FindClassAddToCalendarDialog dialog = new FindClassAddToCalendarDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        classInfo = (AerobicClass) getArguments().getSerializable("class");

        UserPreferences up = new AppUtil().GetUserPreferences(App.AppContext());
        String[] labels = new String[REMINDER_MINUTES.length];
        for (int i = 0; i < REMINDER_MINUTES.length; i++) {
            labels[i] = REMINDER_MINUTES[i] + " minutes before";
            // A saved reminder of 60 selects index 2. A value not in the array, or no preferences
            // at all, leaves index 0.
            if (up != null && REMINDER_MINUTES[i] == up.calendarReminderTime)
                selected = i;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle("Add " + classInfo.getClassName() + " to Calendar")
                .setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The choice is kept in the field so the Add button uses the last tapped
                        // option.
                        selected = i;
                    }
                })
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AddToCalendar(REMINDER_MINUTES[selected]);
                    }
                })
                .setNegativeButton("Cancel", null);
        return adb.create();
    }

    /**
     * Without calendar permission it is requested and nothing is added this time.
     */
    private void AddToCalendar(int minutesBefore) {
        if (ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Both write and read access are requested with request code 1. The dialog closes
            // after Add, so the member must open it again once access is granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
            Toast.makeText(App.AppContext(), "Please allow calendar access and try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        UserPreferences up = new AppUtil().GetUserPreferences(App.AppContext());
        // Class start times are the club's wall-clock time stored as UTC.
        Date dt = new Date(com.garrorex.lib.Lib.convertUTCtoLocalTime(classInfo.getStartTm()));
        String location = "";
        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        // The location stays empty when the database does not open or has no club for the class's
        // club id.
        if (clubDb.open()) {
            Club club = clubDb.getClubByClubID(classInfo.getClubID());
            if (club != null)
                location = club.getAddress() + " " + club.getCityState();
        }
        long id = new CalendarLib().AddAppointment(up.calendarId, classInfo.getClassName(), classInfo.getClassDescription(),
                location, dt, classInfo.getDuration(), false, minutesBefore, 1);
        // A returned id above zero counts as success.
        if (id > 0) {
            // The confirmation uses the default locale and a 12-hour clock with AM/PM, as in "...
            // at 06:30 PM".
            String when = new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mm a").format(dt);
            Toast.makeText(App.AppContext(), "Reminder Set for " + when, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(App.AppContext(), "Unable to add the class to your calendar.", Toast.LENGTH_SHORT).show();
        }
    }
}
