/*
 * Draws the status column of the pickleball schedule grid and turns taps on its rows into
 * selections. Each row shows the slot's message in the slot's own text and background colour
 * strings. Each row is forced to rowHeight dp so it lines up with a neighbouring column built from
 * the same list.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * The status column of the pickleball grid: each slot's message in the server's colours, one row
 * per slot, rowHeight dp high. A slot the member holds (booking or waitlist) reports
 * modifyBooking true; a free slot or an event reports false; other slots do nothing. A slot that
 * spans more than one time increment shows its length.
 */
public class ReservePBScheduleStatusAdapter extends ArrayAdapter<PickleBallCourtSchedule> {

    private Context mContext;
    /**
     * This is the same list passed to the super constructor; getCount and getItem read it
     * directly.
     */
    private ArrayList<PickleBallCourtSchedule> schedules;
    /**
     * The grid step in minutes. A value of 0 or less turns off the length suffix.
     */
    private int timeIncrement;
    private int rowHeight;

    OnTimeSelected mOnTimeSelected = null;

    public interface OnTimeSelected {
        void onTimeSelected(PickleBallCourtSchedule schedule, boolean modifyBooking);
    }

    public void setOnTimeSelected(OnTimeSelected listener) {
        mOnTimeSelected = listener;
    }

    public ReservePBScheduleStatusAdapter(Context context, ArrayList<PickleBallCourtSchedule> schedules, int timeIncrement, int rowHeight) {
        super(context, R.layout.reserve_adapter_pb_status, schedules);
        mContext = context;
        this.schedules = schedules;
        this.timeIncrement = timeIncrement;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reserve_adapter_pb_status, parent, false);
        }
        final PickleBallCourtSchedule schedule = getItem(position);
        TextView txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);

        String text = schedule.message;
        // Only slots longer than one step get a suffix. With timeIncrement 30, a 90-minute slot
        // reads "message (90 min)" and a 30-minute slot reads just "message".
        if (timeIncrement > 0 && schedule.timeSlotLength > timeIncrement)
            text += " (" + schedule.timeSlotLength + " min)";
        txtStatus.setText(text);
        // Color.parseColor throws on a null or unparseable string. The catch then leaves whatever
        // colour the view already has.
        try {
            txtStatus.setTextColor(Color.parseColor(schedule.messageColor));
        } catch (Exception ex) {
        }
        try {
            txtStatus.setBackgroundColor(Color.parseColor(schedule.backgroundColor));
        } catch (Exception ex) {
        }

        // rowHeight is in dp, and multiplying by the screen density gives pixels: 48 dp at density
        // 2.0 becomes 96 px. The layout params exist because the row was inflated against its
        // parent.
        convertView.getLayoutParams().height = (int) (rowHeight * mContext.getResources().getDisplayMetrics().density);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTimeSelected == null)
                    return;
                // Held slots are checked first, so a member's own event booking reports true
                // rather than false. A slot that is neither held, an event nor reservable ignores
                // the tap.
                if (schedule.reservedByMe || schedule.WaitlistID > 0) {
                    mOnTimeSelected.onTimeSelected(schedule, true);
                } else if (schedule.eventId > 0 || schedule.reservable) {
                    mOnTimeSelected.onTimeSelected(schedule, false);
                }
            }
        });
        return convertView;
    }
}
