/*
 * Extends ReserveCTAdapter over one day's RQDateSchedule list and installs a time-selected
 * callback. The callback shows ReserveCTConfirmDialog for the chosen slot. On confirm, it calls
 * the step-two fragment's onActivityResult directly with the slot and the add-to-calendar choice.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.content.Intent;

import com.garrorex.garrorex.reserve.ReserveCTAdapter;
import com.garrorex.garrorex.reserve.ReserveCTConfirmDialog;

import java.util.ArrayList;

/**
 * The court start times of one day. Picking a length opens the court confirmation; confirming
 * hands the slot to the step-two fragment as a CONFIRM_RESERVE / CONFIRM_RESULT result.
 */
public class RQReserveDateAdapter extends ReserveCTAdapter {

    public RQReserveDateAdapter(Context context, ArrayList<RQDateSchedule> schedule, final RQReserveStepTwoFragment fragment) {
        super(context, schedule);

        setOnTimeSelected(new OnTimeSelected() {
            @Override
            public void onTimeSelected(final RQDateSchedule dateSchedule) {
                ReserveCTConfirmDialog dialog = ReserveCTConfirmDialog.newInstance(dateSchedule);
                dialog.setOnConfirmListener(new ReserveCTConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(boolean addToCalendar) {
                        Intent intent = new Intent();
                        intent.putExtra(RQReserveStepTwoFragment.CONFIRM_OBJECT, dateSchedule);
                        intent.putExtra(RQReserveStepTwoFragment.ADD_TO_CALENDAR, addToCalendar);
                        // Calls onActivityResult directly instead of going through an activity
                        // result, so the fragment handles the confirmation at the moment of the
                        // tap; the slot returned is the same object the dialog was given.
                        fragment.onActivityResult(RQReserveStepTwoFragment.CONFIRM_RESERVE, RQReserveStepTwoFragment.CONFIRM_RESULT, intent);
                    }
                });
                dialog.show(fragment.getParentFragmentManager(), ReserveCTConfirmDialog.TAG);
            }
        });
    }
}
