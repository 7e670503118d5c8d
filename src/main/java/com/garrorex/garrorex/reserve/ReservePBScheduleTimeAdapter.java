/*
 * Shows the start time of every slot, one per row, and reports taps on plain reservable court
 * time. Rows are sized to rowHeight dp times the screen density, which keeps them level with the
 * status column's rows when both get the same list and height. Event slots and unreservable slots
 * still show their time but ignore taps.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.esporta.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The time column of the pickleball grid: one row per slot, rowHeight dp high, the same height as
 * the status column's rows. Tapping the time of a free court slot selects it.
 */
public class ReservePBScheduleTimeAdapter extends ArrayAdapter<PickleBallCourtSchedule> {

    private Context mContext;
    private ArrayList<PickleBallCourtSchedule> schedules;
    private int rowHeight;

    OnTimeSelected mOnTimeSelected = null;

    public interface OnTimeSelected {
        void onTimeSelected(PickleBallCourtSchedule schedule);
    }

    public void setOnTimeSelected(OnTimeSelected listener) {
        mOnTimeSelected = listener;
    }

    public ReservePBScheduleTimeAdapter(Context context, ArrayList<PickleBallCourtSchedule> schedules, int rowHeight) {
        super(context, R.layout.reserve_adapter_pb_time, schedules);
        mContext = context;
        this.schedules = schedules;
        this.rowHeight = rowHeight;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public PickleBallCourtSchedule getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reserve_adapter_pb_time, parent, false);
        }
        final PickleBallCourtSchedule schedule = getItem(position);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
        // The time is formatted in Locale.US using the device's default time zone, for example
        // "7:30 PM".
        txtTime.setText(new SimpleDateFormat("h:mm a", Locale.US).format(schedule.startTime));

        // This uses the same dp-to-pixel conversion as the status column. Giving the two columns
        // different rowHeight values would make their rows drift apart.
        convertView.getLayoutParams().height = (int) (rowHeight * mContext.getResources().getDisplayMetrics().density);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eventId == 0 check leaves events out here; in the status adapter, events do
                // report a tap.
                if (mOnTimeSelected != null && schedule.reservable && schedule.eventId == 0) {
                    mOnTimeSelected.onTimeSelected(schedule);
                }
            }
        });
        return convertView;
    }
}
