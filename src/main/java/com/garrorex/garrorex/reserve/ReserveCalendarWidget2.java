/*
 * Draws a horizontal strip of day cells starting with today and tracks which day is selected.
 * Every change of day count, type or selection calls draw, which throws away all cells and
 * rebuilds them from the current fields. Each rebuild reads reservations from
 * ReservationsDBOpenHelper to place the dots. Dates are compared and reported as strings, so
 * selectedDate, each cell's tag and the reserved-day list must all use DATE_FORMAT.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.app.ReservationsDBOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A row of days starting today. Tapping a day selects it and reports it as "MM/dd/yyyy". Days on
 * which the member holds a reservation of the set type are marked with a dot.
 */
public class ReserveCalendarWidget2 extends HorizontalScrollView {

    private static final String DATE_FORMAT = "MM/dd/yyyy";

    Context context;
    LinearLayout llDays;
    int daysToShow = 15;
    /**
     * 0 means no type is set, and then no day gets a dot.
     */
    int type = 0;
    String selectedDate;
    ReserveCalendarFragment.OnDateChangedListener mOnDateChangedListener = null;

    public ReserveCalendarWidget2(Context context) {
        super(context);
        init(context);
    }

    public ReserveCalendarWidget2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReserveCalendarWidget2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        llDays = new LinearLayout(context);
        llDays.setOrientation(LinearLayout.HORIZONTAL);
        addView(llDays);
        // Today is selected at first, formatted like the cells so the first cell matches it.
        selectedDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(Calendar.getInstance().getTime());
        draw();
    }

    public void setDaysToShow(int days) {
        daysToShow = days;
        draw();
    }

    public void setOnDateChangedListener(ReserveCalendarFragment.OnDateChangedListener listener) {
        mOnDateChangedListener = listener;
    }

    /**
     * The reservation type (ReservationsDBOpenHelper.typeClass, typePickleball...) whose days are
     * marked.
     */
    public void setType(int type) {
        this.type = type;
        draw();
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    private void draw() {
        llDays.removeAllViews();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEE", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.US);
        ArrayList<String> reservedDays = getReservedDays();

        // Starts from the current moment and moves forward one calendar day per cell, so Calendar
        // handles month and year boundaries; with daysToShow 0 or below no cells are drawn.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < daysToShow; i++) {
            final String date = dateFormat.format(day.getTime());

            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // Padding values are raw pixels.
            cell.setPadding(20, 10, 20, 10);
            cell.setTag(date);

            TextView tvDayName = new TextView(context);
            tvDayName.setText(dayNameFormat.format(day.getTime()));
            tvDayName.setGravity(Gravity.CENTER);
            cell.addView(tvDayName);

            TextView tvDay = new TextView(context);
            tvDay.setText(dayFormat.format(day.getTime()));
            tvDay.setGravity(Gravity.CENTER);
            cell.addView(tvDay);

            TextView tvReserved = new TextView(context);
            tvReserved.setText("\u25CF");
            tvReserved.setGravity(Gravity.CENTER);
            // INVISIBLE keeps the dot's space on unreserved days so every cell has the same
            // height.
            tvReserved.setVisibility(reservedDays.contains(date) ? View.VISIBLE : View.INVISIBLE);
            cell.addView(tvReserved);

            // A selectedDate outside the drawn range leaves every cell unhighlighted.
            if (date.equals(selectedDate)) {
                cell.setBackgroundColor(Color.DKGRAY);
                tvDayName.setTextColor(Color.WHITE);
                tvDay.setTextColor(Color.WHITE);
                tvDay.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // Screen readers get the day name and the full date.
            cell.setContentDescription(dayNameFormat.format(day.getTime()) + " " + date);

            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDate(date);
                }
            });
            llDays.addView(cell);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Selects the day and tells the listener, even when it was already selected.
     */
    public void selectDate(String date) {
        selectedDate = date;
        // Redraws before notifying, so the highlight has already moved when the listener runs.
        draw();
        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChangedListener(date);
        }
    }

    private ArrayList<String> getReservedDays() {
        ArrayList<String> days = new ArrayList<>();
        // When no type is set, or the view is running in the layout editor, the database is not
        // read and an empty list is returned.
        if (type == 0 || isInEditMode())
            return days;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // A failure while reading is caught, and the days collected up to that point are returned.
        try {
            for (ReservationsDBOpenHelper.Reservation r : ReservationsDBOpenHelper.getInstance(context).getReservations()) {
                // Only reservations of the set type count; several on one day add duplicate
                // entries, which contains treats the same as one.
                if (r.reservationType == type)
                    days.add(dateFormat.format(r.reservationDate));
            }
        } catch (Exception ex) {
        }
        return days;
    }
}
