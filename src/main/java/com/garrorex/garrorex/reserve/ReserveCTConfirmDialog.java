/*
 * Shows a bottom sheet that confirms a court booking before it is made.
 * newInstance(RQDateSchedule) stores the schedule in the arguments, and onCreateView reads it and
 * loads the club by its id. It takes the reminder default from user preferences and fills in club
 * name, address, formatted date, time and duration. Confirm passes the switch state to the
 * listener and dismisses; the cancel text only dismisses. onCreateView needs those arguments, so
 * the no-argument newInstance is only usable if arguments are set another way.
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
import com.garrorex.garrorex.reservation.RQDateSchedule;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReserveCTConfirmDialog extends BottomSheetDialogFragment {

    public static final String TAG = "EmailOrdersDialogFrag";
    private RQDateSchedule dateSchedule;
    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
    public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";
    CheckBox cbAddToCalendar;
    Switch swAddToCalendar;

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

    public ReserveCTConfirmDialog() {
        super();
    }

    public static ReserveCTConfirmDialog newInstance() {
        ReserveCTConfirmDialog frag = new ReserveCTConfirmDialog();

        return frag;
    }

    /**
     * The schedule travels in the arguments, so a recreated sheet can read it again in
     * onCreateView.
     */
    public static ReserveCTConfirmDialog newInstance(RQDateSchedule data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATESCHEDULE, data);

        ReserveCTConfirmDialog frag = new ReserveCTConfirmDialog();
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_ConfirmPopup");
        dateSchedule = (RQDateSchedule) getArguments().getSerializable(DATESCHEDULE);

        // The helper is opened and closed around a single club lookup by the schedule's club id.
        ClubDBOpenHelper mDbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        mDbHelper.open();
        Club club = mDbHelper.getClubByClubID(String.valueOf(dateSchedule.clubID));
        mDbHelper.close();
        AppUtil appUtil = new AppUtil();
        UserPreferences userPrefs = appUtil.GetUserPreferences(getActivity());

        View view = inflater.inflate(R.layout.reserve_courts_confirmation_dialog, null);

        TextView tvClubName     = (TextView) view.findViewById(R.id.tvConfirmClubName);
        TextView tvClubAddress  = (TextView) view.findViewById(R.id.tvConfirmClubAddress);
        TextView tvDate         = (TextView) view.findViewById(R.id.tvConfirmDate);
        TextView tvTime         = (TextView) view.findViewById(R.id.tvConfirmTime);
        TextView tvDuration     = (TextView) view.findViewById(R.id.tvConfirmDuration);
        TextView tvCancel       = (TextView) view.findViewById(R.id.btnCancel);
        Button btnConfirm       = (Button) view.findViewById(R.id.btnConfirm);
        cbAddToCalendar         = (CheckBox) view.findViewById(R.id.cbAddToCalendar);
        swAddToCalendar         = (Switch) view.findViewById(R.id.swAddToCalendar);
        // Looks up the same view id as cbAddToCalendar, so both fields refer to one checkbox.
        final CheckBox cbAddSwitchVisi    = (CheckBox) view.findViewById(R.id.cbAddToCalendar);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, confirm only dismisses the sheet.
                if(mOnConfirmListener != null){
                    // The calendar choice is read from the switch the user sees.
                    mOnConfirmListener.onConfirm(swAddToCalendar.isChecked());
                }
                dismiss();


            }

        });

        // Default before the preference is read. If date parsing throws first, the checkbox stays
        // checked, the switch keeps its layout state, and club, time and duration are left unset.
        cbAddSwitchVisi.setChecked(true);

        try {
            // Input is month-day-year with dashes. The output uses full weekday and month names in
            // the device's default locale, followed by day and four-digit year.
            SimpleDateFormat sdf1       = new SimpleDateFormat("MM-dd-yyyy");
            Date date                   = sdf1.parse(dateSchedule.date);
            SimpleDateFormat sdf        = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            tvDate.setText(sdf.format(date));
            cbAddSwitchVisi.setChecked(userPrefs.addReminderForCourt);
            swAddToCalendar.setChecked(userPrefs.addReminderForCourt);
            tvClubName.setText(club.getDescription());
            tvClubAddress.setText(club.getAddress());
            tvTime.setText(dateSchedule.time);
            // A duration of 90 displays as "90 minutes".
            tvDuration.setText(String.valueOf(dateSchedule.duration) + " minutes");
        }catch(Exception ex){
            // On any failure in the block above, the raw date string is shown instead of the
            // formatted one.
            tvDate.setText(dateSchedule.date);
        }

        return view;
    }

}
