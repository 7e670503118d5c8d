/*
 * Turns a list of WorkoutData into list rows. getView reads one entry, draws a hollow circle
 * behind vIcon whose stroke colour depends on WorkoutType, and fills the name, time and detail
 * texts from that entry's fields. getCount and get read the list passed to the constructor
 * directly, so the row count follows that list.
 */
package com.garrorex.workoutjournal.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.data.WorkoutData;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rows for the workouts and PT appointments of the selected day, each with a ring in the colour the
 * calendar uses for its kind: red for PT (type 3), black for workouts.
 */
public class CalendarAdapter extends ArrayAdapter<WorkoutData> {

    Context context;
    ArrayList<WorkoutData> items;

    public CalendarAdapter(Context context, ArrayList<WorkoutData> items) {
        super(context, R.layout.calendar_list_item, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the element of the stored list, so a position outside 0 to size-1 throws as
     * ArrayList.get does.
     */
    public WorkoutData get(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so no text or visibility from an earlier row can
        // carry over.
        View row = inflater.inflate(R.layout.calendar_list_item, parent, false);

        WorkoutData workout = items.get(position);
        View vIcon = row.findViewById(R.id.vIcon);
        TextView tvName = (TextView) row.findViewById(R.id.tvName);
        TextView tvTime = (TextView) row.findViewById(R.id.tvTime);
        TextView tvDetail = (TextView) row.findViewById(R.id.tvDetail);

        // This flag decides three things below: ring colour, whether an end time is added and
        // whether the instructor is shown.
        boolean isPT = workout.WorkoutType == 3;
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.TRANSPARENT);
        // Stroke width is 2 dp in pixels, truncated by the cast: density 3.0 gives 6 px, density
        // 1.5 gives 3 px.
        ring.setStroke((int) (2 * context.getResources().getDisplayMetrics().density), isPT ? Color.RED : Color.BLACK);
        vIcon.setBackground(ring);

        tvName.setText(workout.Name);

        Date start = Lib.getDateFromAPIDate(workout.StartDate);
        Date end = Lib.getDateFromAPIDate(workout.EndDate);
        // A missing start gives an empty time; only PT rows append the end, giving "start - end",
        // while other kinds show the start alone.
        String time = start == null ? "" : Lib.FormatTime(start);
        if (isPT && end != null) time += " - " + Lib.FormatTime(end);
        tvTime.setText(time);

        String detail = "";
        // Detail joins instructor (PT only) and location with " - ": instructor X and location Y
        // give "X - Y", and either one alone is shown without the separator.
        if (isPT && workout.InstructorName != null && workout.InstructorName.length() > 0) detail = workout.InstructorName;
        if (workout.LocationName != null && workout.LocationName.length() > 0)
            detail = detail.length() > 0 ? detail + " - " + workout.LocationName : workout.LocationName;
        tvDetail.setText(detail);
        // An empty detail hides the view with GONE, so the row takes no space for it.
        tvDetail.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);

        return row;
    }
}
