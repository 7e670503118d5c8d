/*
 * Asks the member whether to take a class spot that opened from the waitlist and sends the answer
 * to the server. onCreateDialog reuses the class reservation layout, filled by
 * ClassReservationDialog.FillClassDetails, and wires the buttons in an OnShowListener. Yes and No
 * both go through confirm, which locks those two buttons and runs ConfirmWaitlist. That task
 * updates the server, then the local reservations table, and on success broadcasts ACTION_DONE and
 * closes the dialog. Later only closes the dialog, so the server and local data stay as they were.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.ClassWaitlistConfirmRequest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

/**
 * A spot opened for a class the member is waitlisted for: Yes takes the spot, No leaves the
 * waitlist. The answer goes out in the "com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE"
 * broadcast with the extra "interested".
 */
public class WaitlistConfirmDialog extends DialogFragment {
    /**
     * Receivers registered with LocalBroadcastManager for this action get the result. The
     * "interested" extra is true for Yes and false for No.
     */
    final static public String ACTION_DONE = "com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE";

    ClassSchedule classSchedule;
    AerobicClass classInfo;
    String DateSelected;
    /**
     * Both buttons are assigned in onShow, so confirm and onPostExecute can only run after the
     * dialog has been shown.
     */
    Button PositiveBtn;
    Button NegativeBtn;

    /**
     * The keys "class" and "dateselected" must match the ones read in onCreateDialog.
     */
    public static WaitlistConfirmDialog newInstance(ClassSchedule classSchedule, String dateSelected) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", classSchedule);
        bundle.putString("dateselected", dateSelected);
        WaitlistConfirmDialog dialog = new WaitlistConfirmDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AnalyticsLib.TrackScreenEvent("Reserve_Class_WaitlistConfirm_Popup");
        classSchedule = (ClassSchedule) getArguments().getSerializable("class");
        classInfo = classSchedule.aerobicClass;
        DateSelected = getArguments().getString("dateselected");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated with a null parent because the AlertDialog provides the container
        // through setView.
        View v = inflater.inflate(R.layout.class_reservation_dialog, null);
        ClassReservationDialog.FillClassDetails(v, classInfo);
        v.findViewById(R.id.tvSpot).setVisibility(View.GONE);
        v.findViewById(R.id.ckAddToCalendar).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.tvNote)).setText("A spot has opened up in this class. Would you like to take it?");

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setView(v).setTitle("Confirm Waitlist Spot");
        // The builder gets null listeners because a builder listener would close the dialog on any
        // click, even when the call fails. The real handlers are attached in onShow.
        adb.setPositiveButton("Yes", null);
        adb.setNegativeButton("No", null);
        adb.setNeutralButton("Later", null);
        final AlertDialog dialog = adb.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                NegativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                PositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirm(true);
                    }
                });
                NegativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirm(false);
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    private void confirm(boolean interested) {
        // Disabling both buttons blocks a second request while one is running. Later stays
        // enabled.
        PositiveBtn.setEnabled(false);
        NegativeBtn.setEnabled(false);
        new ConfirmWaitlist(interested).execute(classSchedule);
    }

    private class ConfirmWaitlist extends G2AsyncTask<ClassSchedule, ApiCallResults> {
        boolean interested;

        ConfirmWaitlist(boolean interested) {
            this.interested = interested;
        }

        @Override
        protected ApiCallResults doInBackground(ClassSchedule... schedules) {
            ClassSchedule cs = schedules[0];
            ClassWaitlistConfirmRequest request = new ClassWaitlistConfirmRequest();
            request.ClassSchedulesID = cs.CLASS_SCHEDULES_ID;
            request.ReserveType = ReservationsDBOpenHelper.typeClass;
            // The class start time is sent in the API's UTC date format.
            request.ClassTime = com.garrorex.lib.Lib.formateDateUTCForAPI(cs.aerobicClass.getStartTm());
            request.WaitlistID = cs.ClassWaitListID;
            request.Interested = interested;
            request.BookedSpotID = cs.BookedSpotID;
            // The barcode is added only when a saved CustomerBasic is found; otherwise the request
            // goes without it.
            CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
            if (customerBasic != null) {
                request.Barcode = customerBasic.BarcodeID;
            }
            ApiCallResults results = new Lib().UpdateCustomerClassWaitlistForConfirmation(App.AppContext(), request);
            // A reply with an error ID (another class at that time, a full class) took no place; -2
            // means the member already holds this class, so it counts as booked.
            if (results.Success && results.Data != null && ((ClassReservation) results.Data).ErrorID != 0
                    && ((ClassReservation) results.Data).ErrorID != -2)
                results.Success = false;
            // On success, including ErrorID -2, the local waitlist row keyed by ClassWaitListID is
            // removed for both Yes and No.
            if (results.Success) {
                ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(App.AppContext());
                ReservationsDBOpenHelper.Reservation waitlisted = db.newReservationObject();
                waitlisted.reservationId = cs.ClassWaitListID;
                waitlisted.reservationType = ReservationsDBOpenHelper.typeClass;
                db.deleteReservation(waitlisted);
                ClassReservation cr = (ClassReservation) results.Data;
                // Only a Yes whose reply carries a positive ClassReservationID saves a booked
                // class locally.
                if (interested && cr != null && cr.ClassReservationID > 0) {
                    ClassReservationDialog.SaveClassReservation(cs.aerobicClass, cr, false);
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            // A null result is treated as a failure with no message, so the generic toast below is
            // shown.
            if (results == null)
                results = new ApiCallResults(false, "");
            // The buttons come back on in both outcomes, so after a failure the member can answer
            // again.
            PositiveBtn.setEnabled(true);
            NegativeBtn.setEnabled(true);
            if (results.Success) {
                Intent i = new Intent();
                i.setAction(ACTION_DONE);
                i.putExtra("interested", interested);
                LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(i);
                // The member may have left the screen meanwhile, and a dialog kept with the screen
                // would come back with it.
                dismissAllowingStateLoss();
            } else {
                // On failure the dialog stays open and only a toast is shown.
                String message = results.Message;
                if (message == null || message.length() == 0)
                    message = "There is an issue updating your waitlist, please try later.";
                Toast.makeText(App.AppContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
