/*
 * Shows a modal list of fourteen consecutive days, starting from a club time passed in the
 * arguments, and hands the tapped day back to its caller. newInstance packs the mode and the
 * Calendar into the arguments, and onCreateDialog reads them and builds the Day list through
 * CreateDayList. The mode picks the return path: 0 publishes a fragment result under DATE_KEY, and
 * 1 calls the target fragment's onActivityResult. The caller must therefore register the matching
 * listener or target before showing the dialog.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment {
    /**
     * Argument key for the mode; DatePickerFragment declares the same string.
     */
    public static final String TYPE = "com.garrorex.garrorex.android.message";
    public static final String DATE_KEY = "date_key";
    private int type;
    private Calendar clubTime;
    /**
     * Built in onCreateDialog and read by the click listener, whose which index maps one-to-one to
     * this list's order.
     */
    private ArrayList<Day> dayList;
    public static DatePickerDialogFragment newInstance(int type, Calendar clubtime){
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putSerializable("clubtime", clubtime);
        DatePickerDialogFragment pickerDialogFragment = new DatePickerDialogFragment();
        pickerDialogFragment.setArguments(args);
        return pickerDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        type = getArguments().getInt(TYPE);
        clubTime = (Calendar) getArguments().getSerializable("clubtime");
        dayList = CreateDayList(type);
        ArrayList<CharSequence> dayDisplayList = new ArrayList<CharSequence>();
        for (Day day:dayList){
            dayDisplayList.add(day.displayDate);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select a Date");
        builder.setItems(dayDisplayList.toArray(new CharSequence[dayDisplayList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any mode other than 0 or 1 leaves the tap without effect, and the dialog stays
                // open.
                if (type==0) {
                    Day selectedDay = dayList.get(which);
                    Bundle result = new Bundle();
                    result.putSerializable(DATE_KEY, selectedDay);
                    getParentFragmentManager().setFragmentResult(DATE_KEY, result);
                    dismiss();
                }
                else if (type==1){
                    Day selectedDay = dayList.get(which);
                    Intent intent = new Intent();
                    intent.putExtra("com.garrorex.garrorex.reservation.date", selectedDay);
                    // The target fragment must check for request code 1050 and result code 1100,
                    // and a target must have been set before showing.
                    getTargetFragment().onActivityResult(1050, 1100, intent);
                    dismiss();
                }

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });


        return builder.create();

    }

    private ArrayList<Day> CreateDayList(int type){
        // With mode 0 and a club time of 23:30 on a Monday, the one-hour shift lands on 00:30
        // Tuesday, so the list begins on Tuesday.
        Date clubDate = clubTime.getTime();
        if (type==0){
            // start one hour after the club time
            clubDate = new Date(clubTime.getTimeInMillis()+3600000L);
        }
        Calendar c = Calendar.getInstance();
        ArrayList<Day> dayList = new ArrayList<Day>();
        for (int i = 0; i < 14; i++){
            // Each pass resets to the base date and then adds i days, which keeps the time of day
            // fixed: row 0 is the base and row 13 is 13 days later.
            c.setTime(clubDate);
            c.add(Calendar.DATE, i);

            Date nextDate = c.getTime();
            Day value = new Day();
            String day_name = c.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.SHORT, Locale.US);
            value.DayName = day_name;
            // The shown text follows the device's default locale, while DayName is always the
            // short US English name.
            value.displayDate = new SimpleDateFormat("E MMM d yyyy").format(nextDate);
            value.date = nextDate;
            dayList.add(value);
        }
        return dayList;
    }
}
