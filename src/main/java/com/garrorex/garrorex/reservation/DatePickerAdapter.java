package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.ClubClosure;
import com.garrorex.esporta.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the full-screen date list. Days on which the club is closed all day are greyed and
 * marked closed.
 */
public class DatePickerAdapter extends ArrayAdapter<Day> {
    private Context mContext;
    private ArrayList<Day> days;
    private ClubClosure closure;

    public DatePickerAdapter(Context context, ArrayList<Day> days, ClubClosure closure) {
        super(context, android.R.layout.simple_list_item_1, days);
        this.mContext = context;
        this.days = days;
        this.closure = closure;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Day getItem(int position) {
        return days.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        Day day = getItem(position);
        if (IsCloseFullDay(day.date, closure)) {
            text.setText(day.displayDate + " - Club Closed");
            text.setTextColor(mContext.getResources().getColor(R.color.laf_greyout));
        } else {
            text.setText(day.displayDate);
            text.setTextColor(mContext.getResources().getColor(R.color.noticeTextColor));
        }
        return convertView;
    }

    /**
     * True when the closure covers the whole of the given day: it starts by that day's midnight
     * and ends at or after the next midnight, or has no end (TBD). Closure dates are
     * "M/dd/yyyy h:mm a"; a null closure or an unreadable date gives false.
     */
    public Boolean IsCloseFullDay(Date date, ClubClosure cl) {
        if (cl == null || date == null)
            return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
            Calendar dayStart = Calendar.getInstance();
            dayStart.setTime(date);
            dayStart.set(Calendar.HOUR_OF_DAY, 0);
            dayStart.set(Calendar.MINUTE, 0);
            dayStart.set(Calendar.SECOND, 0);
            dayStart.set(Calendar.MILLISECOND, 0);
            Calendar dayEnd = (Calendar) dayStart.clone();
            dayEnd.add(Calendar.DATE, 1);

            Date start = sdf.parse(cl.StartDate);
            if (start.getTime() > dayStart.getTimeInMillis())
                return false;
            if (cl.TBDFlag)
                return true;
            Date end = sdf.parse(cl.EndDate);
            return end.getTime() >= dayEnd.getTimeInMillis();
        } catch (Exception ex) {
            return false;
        }
    }
}
