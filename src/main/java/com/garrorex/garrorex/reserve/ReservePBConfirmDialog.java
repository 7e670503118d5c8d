/*
 * Shows the club, date, time, length and any fee of a pickleball slot, and reports the member's
 * choice. newInstance puts the slot and club id into the arguments, and onCreateView reads them
 * back, looks the club up in the club database and fills the sheet. Confirm passes the
 * add-to-calendar switch state to OnConfirmListener and then dismisses; this class makes no
 * booking itself. The listener is held only in a field and not in the arguments, so the caller
 * must set it on each instance; without it Confirm just closes the sheet.
 */
package com.garrorex.garrorex.reserve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
 * Bottom sheet that confirms a pickleball court booking for the slot in its arguments.
 */
public class ReservePBConfirmDialog extends BottomSheetDialogFragment {

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.pbschedule";
    public static final String CLUB_ID = "com.garrorex.garrorex.reserve.clubId";

    OnConfirmListener mOnConfirmListener = null;

    public interface OnConfirmListener {
        void onConfirm(boolean addToCalendar);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    /**
     * The schedule is stored with putSerializable, so PickleBallCourtSchedule must be
     * Serializable.
     */
    public static ReservePBConfirmDialog newInstance(PickleBallCourtSchedule schedule, int clubId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SCHEDULE, schedule);
        bundle.putInt(CLUB_ID, clubId);
        ReservePBConfirmDialog frag = new ReservePBConfirmDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLib.TrackScreenEvent("Reserve_Pickleball_ConfirmPopup");
        PickleBallCourtSchedule schedule = (PickleBallCourtSchedule) getArguments().getSerializable(SCHEDULE);

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        // With no matching club, the name and address fields keep their layout text.
        Club club = db.getClubByClubID(getArguments().getInt(CLUB_ID));
        db.close();

        View view = inflater.inflate(R.layout.reserve_courts_confirmation_dialog, container, false);
        TextView tvClubName = (TextView) view.findViewById(R.id.tvConfirmClubName);
        TextView tvClubAddress = (TextView) view.findViewById(R.id.tvConfirmClubAddress);
        TextView tvDate = (TextView) view.findViewById(R.id.tvConfirmDate);
        TextView tvTime = (TextView) view.findViewById(R.id.tvConfirmTime);
        TextView tvDuration = (TextView) view.findViewById(R.id.tvConfirmDuration);
        TextView tvCancel = (TextView) view.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        CheckBox cbAddToCalendar = (CheckBox) view.findViewById(R.id.cbAddToCalendar);
        final Switch swAddToCalendar = (Switch) view.findViewById(R.id.swAddToCalendar);

        // The checkbox is hidden; only the switch is read on confirm.
        cbAddToCalendar.setVisibility(View.GONE);
        try {
            // The switch defaults to the member's court reminder preference. If reading
            // preferences throws, the switch keeps its layout state.
            UserPreferences userPrefs = new AppUtil().GetUserPreferences(getActivity());
            swAddToCalendar.setChecked(userPrefs.addReminderForCourt);
        } catch (Exception ex) {
        }

        if (club != null) {
            tvClubName.setText(club.getDescription());
            tvClubAddress.setText(club.getAddress() + " " + club.getCityState());
        }
        tvDate.setText(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(schedule.startTime));
        tvTime.setText(new SimpleDateFormat("h:mm a", Locale.US).format(schedule.startTime));
        // For timeToBeReserved 60, courtFee 15.0 and noCharge false, this gives "60 minutes -
        // court fee $15.00". When noCharge is set or the fee is 0, it is just "60 minutes".
        String duration = schedule.timeToBeReserved + " minutes";
        if (!schedule.noCharge && schedule.courtFee > 0)
            duration += String.format(Locale.US, " - court fee $%.2f", schedule.courtFee);
        tvDuration.setText(duration);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConfirmListener != null) {
                    // Passes the switch state read at the moment of the tap, then closes the sheet
                    // whether or not a listener is set.
                    mOnConfirmListener.onConfirm(swAddToCalendar.isChecked());
                }
                dismiss();
            }
        });
        return view;
    }
}
