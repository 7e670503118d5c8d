/*
 * Shows one pickleball event slot in a bottom sheet and hands the member's answer back to the
 * caller. newInstance packs the slot and the club id into the fragment arguments. onCreateView
 * reads them back and looks the club up in the local club table to get its name. It then fills in
 * the event details and picks the spots text and button label from the slot's waitlist fields. The
 * confirm listener only learns whether to add the event to the calendar, so the caller must work
 * out from the same slot which action the button stood for. The listeners live in plain fields,
 * not in the arguments, so a recreated fragment starts with both null.
 */
package com.garrorex.garrorex.reserve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.App;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Bottom sheet for a pickleball event slot. The confirm button books a place, joins the waitlist
 * of a full event (Waitlist 1) or leaves the waitlist the member is on (WaitlistID set); the
 * caller decides which from the same slot.
 */
public class ReservePBEventConfirmDialog extends BottomSheetDialogFragment {

    /**
     * These are the argument keys. The schedule is stored as a Serializable, so
     * PickleBallCourtSchedule has to stay serializable for newInstance to work.
     */
    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.pbschedule";
    public static final String CLUB_ID = "com.garrorex.garrorex.reserve.clubId";

    /**
     * Both listeners are null by default. With no listeners, Cancel just dismisses the sheet and
     * confirm dismisses it without reporting anything.
     */
    OnConfirmListener mOnConfirmListener = null;
    OnCancelListener mOnCancelListener = null;

    public interface OnConfirmListener {
        void onConfirm(boolean addToCalendar);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    /**
     * Build the dialog through this method so the slot and club id sit in the arguments, which is
     * where onCreateView reads them.
     */
    public static ReservePBEventConfirmDialog newInstance(PickleBallCourtSchedule schedule, int clubId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SCHEDULE, schedule);
        bundle.putInt(CLUB_ID, clubId);
        ReservePBEventConfirmDialog frag = new ReservePBEventConfirmDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLib.TrackScreenEvent("Reserve_Pickleball_EventPopup");
        PickleBallCourtSchedule schedule = (PickleBallCourtSchedule) getArguments().getSerializable(SCHEDULE);

        // The database is opened and closed around this single lookup. A null club, meaning the id
        // is not in the local table, only leaves the club name empty.
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        Club club = db.getClubByClubID(getArguments().getInt(CLUB_ID));
        db.close();

        View view = inflater.inflate(R.layout.reserve_pickleball_event_dialog, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvEventTitle);
        TextView tvDescription = (TextView) view.findViewById(R.id.tvEventDescription);
        TextView tvClubName = (TextView) view.findViewById(R.id.tvConfirmClubName);
        TextView tvLocation = (TextView) view.findViewById(R.id.tvEventLocation);
        TextView tvDate = (TextView) view.findViewById(R.id.tvConfirmDate);
        TextView tvTime = (TextView) view.findViewById(R.id.tvEventTime);
        TextView tvSpots = (TextView) view.findViewById(R.id.tvEventSpots);
        final Switch swAddToCalendar = (Switch) view.findViewById(R.id.swAddToCalendar);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.btnCancel);

        // A null or empty eventTitle falls back to eventName.
        String title = schedule.eventTitle != null && schedule.eventTitle.length() > 0 ? schedule.eventTitle : schedule.eventName;
        tvTitle.setText(title);
        tvDescription.setText(schedule.eventDescription);
        if (club != null)
            tvClubName.setText(club.getDescription());
        tvLocation.setText(schedule.eventlocation);
        tvDate.setText(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(schedule.startTime));
        // A non-empty eventTime string is shown as is. Otherwise the time is built from startTime
        // and the slot length, so a 6:00 PM start with timeToBeReserved 90 shows "6:00 PM (90
        // minutes)".
        if (schedule.eventTime != null && schedule.eventTime.length() > 0)
            tvTime.setText(schedule.eventTime);
        else
            tvTime.setText(new SimpleDateFormat("h:mm a", Locale.US).format(schedule.startTime) + " (" + schedule.timeToBeReserved + " minutes)");

        // WaitlistID is checked before Waitlist, so a member already on the waitlist of a full
        // event sees Leave Waitlist, not Join Waitlist. Hiding the switch in both waitlist
        // branches makes the confirm callback report false for the calendar.
        if (schedule.WaitlistID > 0) {
            tvSpots.setText("You are on the waitlist for this event.");
            btnConfirm.setText("Leave Waitlist");
            swAddToCalendar.setVisibility(View.GONE);
        } else if (schedule.Waitlist == 1) {
            tvSpots.setText("This event is full.");
            btnConfirm.setText("Join Waitlist");
            swAddToCalendar.setVisibility(View.GONE);
        } else {
            // capacity is shown as the spots remaining: 1 reads "1 spot left", while 0 or 3 read
            // "0 spots left" and "3 spots left".
            tvSpots.setText(schedule.capacity + (schedule.capacity == 1 ? " spot left" : " spots left"));
            btnConfirm.setText("Reserve");
            // The switch starts from the member's saved court reminder preference. If reading that
            // preference throws, the switch keeps its layout default.
            try {
                UserPreferences userPrefs = new AppUtil().GetUserPreferences(getActivity());
                swAddToCalendar.setChecked(userPrefs.addReminderForCourt);
            } catch (Exception ex) {
            }
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a cancel listener is set, closing the sheet is left to that listener.
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConfirmListener != null) {
                    // The calendar flag is true only when the switch was visible and checked,
                    // which happens only in the Reserve branch.
                    mOnConfirmListener.onConfirm(swAddToCalendar.getVisibility() == View.VISIBLE && swAddToCalendar.isChecked());
                }
                // The sheet closes after the callback has run, whether or not a listener was set.
                dismiss();
            }
        });
        return view;
    }
}
