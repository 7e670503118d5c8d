/*
 * Fills a full-screen list with fourteen days and returns the tapped one to the hosting activity
 * as its result. newInstance stores the mode, club time and closure info in the arguments, and
 * onCreate reads them back. Each onResume rebuilds the Day list and a fresh DatePickerAdapter, and
 * IsCloseFullDay on that adapter decides whether a tapped day is blocked. Only a day it reports as
 * not fully closed sets result code 1050 with the Day under the reservation date extra and
 * finishes the activity.
 */
package com.garrorex.garrorex.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrorex.api.ClubClosure;
import com.garrorex.esporta.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends Fragment{
    public static final String TYPE = "com.garrorex.garrorex.android.message";
    ListView listview_dates;
    ArrayList<Day> Daylist;
    DatePickerAdapter adapter;
    private int type;
    ClubClosure cl;

    private Calendar clubTime;

    public DatePickerFragment() {
    }
    // This happens FIRST. Create your List here.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubTime = (Calendar) getArguments().getSerializable("clubtime");
        // The mode defaults to 1 when the argument is absent, which leaves the club time
        // unshifted.
        type = getArguments().getInt(TYPE, 1);
        cl = (ClubClosure) getArguments().getSerializable("clubclosure");
        Daylist = new ArrayList<Day>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.datepicker_list, container, false);

        listview_dates = (ListView) rootView.findViewById(R.id.listview_dates);
        listview_dates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Day selectedDay = adapter.getItem(position);
                    // A closed day is ignored without feedback, and any exception thrown here,
                    // including from IsCloseFullDay, is caught so the list stays open.
                    Boolean isClosed = adapter.IsCloseFullDay(selectedDay.date, cl);
                    if (!isClosed) {
                        Intent intent = new Intent();
                        intent.putExtra("com.garrorex.garrorex.reservation.date", selectedDay);
                        getActivity().setResult(1050, intent);
                        getActivity().finish();
                    }
                } catch (Exception e) {

                }

            }
        });
        return rootView;
    }
    public static DatePickerFragment newInstance(int type, Calendar clubtime, ClubClosure cl){
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putSerializable("clubtime", clubtime);
        args.putSerializable("clubclosure", cl);
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setArguments(args);
        return datePickerFragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume means the first row reflects the club time stored in the
        // arguments, while later rows are recomputed from the current date.
        LoadDaylist();


    }

    private void LoadDaylist() {

        Daylist = CreateDayList(type);

        adapter = new DatePickerAdapter(getActivity(), Daylist, cl);
        listview_dates.setAdapter(adapter);

    }


    private ArrayList<Day> CreateDayList(int type) {
        Date clubDate = clubTime.getTime();
        if (type == 0) {
            // start one day after the club time
            clubDate = new Date(clubTime.getTimeInMillis() + 86400000L);
        }
        Calendar c = Calendar.getInstance();
        ArrayList<Day> dayList = new ArrayList<Day>();



        // Copies today's year, month and day onto a calendar reset to the epoch and clears the
        // hour, minute and second fields, giving a today-based start for every row after the
        // first.
        Calendar midnightCalendar = Calendar.getInstance();
        midnightCalendar.setTimeInMillis(0);
        midnightCalendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
        midnightCalendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
        midnightCalendar.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
        midnightCalendar.set(Calendar.HOUR, 0);
        midnightCalendar.set(Calendar.MINUTE, 0);
        midnightCalendar.set(Calendar.SECOND, 0);
        Date midnightDate = midnightCalendar.getTime();



        // Row 0 uses the club-based date with no days added, while rows 1 to 13 add i days to the
        // today-based start; if today is Wednesday, row 1 is Thursday whatever the club date is.
        for (int i = 0; i < 14; i++) {
            if (i==0){
                c.setTime(clubDate);
            }else{
                c.setTime(midnightDate);
            }

            c.add(Calendar.DATE, i);

            Date nextDate = c.getTime();
            Day value = new Day();
            String day_name = c.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.SHORT, Locale.US);
            value.DayName = day_name;
            value.displayDate = new SimpleDateFormat("E MMM d yyyy").format(nextDate);
            value.date = nextDate;
            dayList.add(value);
        }
        return dayList;
    }

}
