/*
 * Builds a class reservation popup as an AlertDialog and runs its cancellation through
 * CancelReservation. The buttons get null listeners at build time and real ones in onShow, because
 * getButton returns them only once the dialog is shown. A positive handler set this way replaces
 * the default one, so the dialog stays open while the request runs. The background step calls the
 * server and deletes the local row on success; onPostExecute then notifies, broadcasts and closes,
 * or shows the server's message.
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
import com.garrorex.api.Lib;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows a booked class and lets the member cancel it. A cancellation is stored locally, reported
 * through OnChangeListener and broadcast as "com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE"
 * with an empty message so open schedules refresh.
 */
public class ReserveClassEditDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog, where newInstance put it.
     */
    ReservationsDBOpenHelper.Reservation reservation;
    /**
     * Kept so onPostExecute can enable the button again after the request.
     */
    Button PositiveBtn;

    public static ReserveClassEditDialog newInstance(ReservationsDBOpenHelper.Reservation reservation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("reservation", reservation);
        ReserveClassEditDialog dialog = new ReserveClassEditDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface OnChangeListener {
        void onChange();
    }
    OnChangeListener mOnChangeListener = null;

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Logged every time the dialog is created, including when it is re-created.
        AnalyticsLib.TrackScreenEvent("Reserve_Class_Edit_Popup");
        reservation = (ReservationsDBOpenHelper.Reservation) getArguments().getSerializable("reservation");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog places the view itself.
        View v = inflater.inflate(R.layout.class_reservation_dialog, null);
        ((TextView) v.findViewById(R.id.tvClass)).setText(reservation.className);
        ((TextView) v.findViewById(R.id.tvDate)).setText(new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US).format(reservation.reservationDate));
        ((TextView) v.findViewById(R.id.tvTime)).setText(new SimpleDateFormat("hh:mma", Locale.US).format(reservation.reservationDate));
        ((TextView) v.findViewById(R.id.tvClub)).setText(reservation.clubName);
        ((TextView) v.findViewById(R.id.tvInstructor)).setText(reservation.instructorName);
        TextView tvSpot = v.findViewById(R.id.tvSpot);
        // The spot line is hidden rather than left blank when the reservation has no spot number.
        if (reservation.SpotDisplayNumber != null && reservation.SpotDisplayNumber.length() > 0)
            tvSpot.setText("Spot: " + reservation.SpotDisplayNumber);
        else
            tvSpot.setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.tvNote)).setText("You are booked in this class.");
        // The add-to-calendar checkbox in this layout is hidden, and nothing here reads it.
        v.findViewById(R.id.ckAddToCalendar).setVisibility(View.GONE);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setView(v).setTitle("Class Reservation");
        adb.setPositiveButton("Cancel Reservation", null);
        adb.setNegativeButton("Close", null);
        final AlertDialog dialog = adb.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                PositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled before the task starts, so repeated taps send no second
                        // cancellation; it stays disabled until onPostExecute.
                        PositiveBtn.setEnabled(false);
                        new CancelReservation().execute(reservation);
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    private class CancelReservation extends G2AsyncTask<ReservationsDBOpenHelper.Reservation, ApiCallResults> {

        @Override
        protected ApiCallResults doInBackground(ReservationsDBOpenHelper.Reservation... reservations) {
            ReservationsDBOpenHelper.Reservation r = reservations[0];
            ApiCallResults results = new Lib().CancelClassReservation(App.AppContext(), r.reservationId);
            // The local row is deleted on the background thread, and only when the server reports
            // success, before the UI hears the result.
            if (results.Success) {
                ReservationsDBOpenHelper.getInstance(App.AppContext()).deleteReservation(r);
            }
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            // A null result becomes a failure with an empty message, which falls through to the
            // generic text below.
            if (results == null)
                results = new ApiCallResults(false, "");
            PositiveBtn.setEnabled(true);
            if (results.Success) {
                // The listener call is wrapped so that an exception in it still lets the
                // broadcast, toast and dismiss run.
                try {
                    if (mOnChangeListener != null) {
                        mOnChangeListener.onChange();
                    }
                } catch (Exception e) {
                }
                Intent i = new Intent();
                // Receivers get status true and an empty message, which marks a successful cancel.
                i.setAction(ClassReservationDialog.ACTION_DONE);
                i.putExtra("status", true);
                i.putExtra("message", "");
                LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(i);
                Toast.makeText(App.AppContext(), "Your reservation for " + reservation.className + " was canceled.", Toast.LENGTH_SHORT).show();
                dismiss();
            } else {
                String message = results.Message;
                // Falls back to a generic text when the server sends no message.
                if (message == null || message.length() == 0)
                    message = "Unable to cancel. Please try again later.";
                Toast.makeText(App.AppContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
