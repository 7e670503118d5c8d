/*
 * Shows one personal training reservation and cancels it through two server calls. Tapping Cancel
 * runs ValidateCancel first. Its response fills a CancelDialogFragment whose target is this
 * fragment with CANCEL_TRAINING. When that dialog returns RESULT_OK, onActivityResult starts
 * CancelTraining. If the cancel succeeds, the calendar entry and the local reservation row are
 * deleted, the listener is told and the sheet closes. Both tasks use showBusy to show the progress
 * bar and lock the cancel button while a call is running.
 */
package com.garrorex.garrorex.reserve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CancelAppointmentValidationResponse;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.CancelDialogFragment;
import com.garrorex.garrorex.reservation.CustomDialogFragment;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A personal training reservation from My Schedule. The member can cancel it: the server
 * validates the cancel first and the member confirms with the server's wording. OnChangeListener
 * is told once the session is cancelled.
 */
public class ReservePTEditDialog extends BottomSheetDialogFragment {

    /**
     * RESERVATION is the argument key. CANCEL_TRAINING is the request code that routes the confirm
     * dialog's result back to onActivityResult.
     */
    private static final String RESERVATION = "com.garrorex.garrorex.reserve.reservation";
    private static final int CANCEL_TRAINING = 1000;

    private ReservationsDBOpenHelper.Reservation reservation;
    private ProgressBar pBar;
    private Button btnCancelReservation;

    OnChangeListener mOnChangeListener = null;

    public interface OnChangeListener {
        void onChange();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    public static ReservePTEditDialog newInstance(ReservationsDBOpenHelper.Reservation reservation) {
        Bundle args = new Bundle();
        args.putSerializable(RESERVATION, reservation);
        ReservePTEditDialog frag = new ReservePTEditDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reservation is kept in a field because appointmentId and both tasks read it long
        // after the view is built.
        reservation = (ReservationsDBOpenHelper.Reservation) getArguments().getSerializable(RESERVATION);

        View view = inflater.inflate(R.layout.reserve_edit_dialog, container, false);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtDetail = (TextView) view.findViewById(R.id.txtDetail);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
        TextView txtClub = (TextView) view.findViewById(R.id.txtClub);
        TextView txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        pBar = (ProgressBar) view.findViewById(R.id.progressBar);
        btnCancelReservation = (Button) view.findViewById(R.id.btnCancelReservation);
        Button btnClose = (Button) view.findViewById(R.id.btnClose);

        txtTitle.setText("Personal Training");
        txtDetail.setText("with " + reservation.instructorName);
        txtDate.setText(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(reservation.reservationDate));
        // The date and the time both come from reservationDate, with the duration appended in
        // minutes, for example "9:00 AM (60 minutes)".
        txtTime.setText(new SimpleDateFormat("h:mm a", Locale.US).format(reservation.reservationDate) + " (" + reservation.duration + " minutes)");
        txtClub.setText(reservation.clubName);
        txtAddress.setText(reservation.clubAddress + " " + reservation.clubCity + ", " + reservation.clubState);

        btnCancelReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs only when Lib.WarnIfNoConnection returns true; otherwise nothing
                // is sent.
                if (Lib.WarnIfNoConnection())
                    new ValidateCancel().execute();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result, such as the member backing out of the confirm dialog,
        // leaves the reservation alone.
        if (requestCode == CANCEL_TRAINING && resultCode == Activity.RESULT_OK) {
            new CancelTraining().execute();
        }
    }

    /**
     * The training appointment id: TrainingAppointmentID when stored, else the reservation id.
     */
    private int appointmentId() {
        // An id of 0 or less counts as absent. For example, TrainingAppointmentID 0 with
        // reservationId 512 gives 512.
        return reservation.TrainingAppointmentID > 0 ? reservation.TrainingAppointmentID : reservation.reservationId;
    }

    /**
     * Disabling the button while busy stops a second tap from starting another validation while a
     * call is still running.
     */
    private void showBusy(boolean busy) {
        pBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnCancelReservation.setEnabled(!busy);
    }

    private class ValidateCancel extends G2AsyncTask<Void, ApiCallResults> {
        @Override
        protected void onPreExecute() {
            showBusy(true);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            return new com.garrorex.api.Lib().CancelAppointmentValidation(App.AppContext(), appointmentId());
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            // Anything thrown in this block is swallowed, including getParentFragmentManager
            // throwing when the fragment is no longer attached.
            try {
                showBusy(false);
                // Only a successful result that carries a CancelAppointmentValidationResponse
                // opens the confirm dialog. Any other outcome shows the server's message, or a
                // fallback, as a toast and leaves the sheet open.
                if (result.Success && result.Data instanceof CancelAppointmentValidationResponse) {
                    CancelDialogFragment fragment = CancelDialogFragment.newInstance((CancelAppointmentValidationResponse) result.Data, "Cancel Personal Training");
                    // The target fragment and CANCEL_TRAINING are what carry the confirm dialog's
                    // answer back to onActivityResult.
                    fragment.setTargetFragment(ReservePTEditDialog.this, CANCEL_TRAINING);
                    fragment.show(getParentFragmentManager(), null);
                } else {
                    String message = result.Message != null && result.Message.length() > 0 ? result.Message : "Unable to validate, please try again later.";
                    Toast.makeText(App.AppContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }

    private class CancelTraining extends G2AsyncTask<Void, ApiCallResults> {
        @Override
        protected void onPreExecute() {
            showBusy(true);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            // The start time is sent as local wall time in the form yyyy-MM-dd'T'HH:mm:ss.SSS,
            // with no zone attached.
            String start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(reservation.reservationDate);
            // The call passes the appointment id, then 0, the start string and the duration. Next
            // comes whether the duration is over 30 minutes (60 gives true, 30 gives false), then
            // the club id and name.
            return new com.garrorex.api.Lib().CancelTrainingAppointment(App.AppContext(), appointmentId(), 0, start,
                    reservation.duration, reservation.duration > 30, reservation.clubId, reservation.clubName);
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                showBusy(false);
                if (results.Success) {
                    // The calendar entry titled "Personal Training" at the session start is
                    // removed first, then the local row. This happens before the listener runs, so
                    // anything it reads from the local table no longer contains this reservation.
                    new CalendarLib().DeleteLAFEvent("Personal Training", new Date(reservation.reservationDate));
                    ReservationsDBOpenHelper.getInstance(App.AppContext()).deleteReservation(reservation);
                    Toast.makeText(App.AppContext(), results.Message != null && results.Message.length() > 0 ? results.Message : "Personal training reservation cancelled.", Toast.LENGTH_LONG).show();
                    if (mOnChangeListener != null)
                        mOnChangeListener.onChange();
                    dismiss();
                } else if (results.Message != null && results.Message.length() > 0) {
                    CustomDialogFragment.newInstance(results.Message, "Cancel Personal Training").show(getParentFragmentManager(), null);
                } else {
                    Toast.makeText(App.AppContext(), "Unable to cancel personal training reservation. Please try again later.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }
}
