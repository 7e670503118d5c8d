/*
 * Presents one court reservation in a bottom sheet and sends its two possible edits to the server.
 * Change Court fetches alternate courts for the same slot, shows them in a ReserveCTChangeCourt
 * picker and runs ChangeCourt on a pick. Cancel asks for confirmation through
 * CancelDialogFragment, whose answer comes back through onActivityResult and starts CancelCourt.
 * Each task wraps its server call in showBusy, and a successful change or cancel updates the local
 * reservation store before changed() notifies the listener and closes the sheet. The reservation
 * is read from the fragment arguments, so the sheet is expected to be made through newInstance.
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
import com.garrorex.api.AmenityAvailability;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.CancelDialogFragment;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A court reservation from My Schedule. The member can move it to another free court at the same
 * time or cancel it. OnChangeListener is told after either.
 */
public class ReserveCTEditDialog extends BottomSheetDialogFragment {

    /**
     * Argument key under which newInstance stores the serialized reservation and onCreateView
     * reads it back.
     */
    private static final String RESERVATION = "com.garrorex.garrorex.reserve.reservation";
    /**
     * Request code that ties the confirmation dialog's answer to this fragment in
     * onActivityResult.
     */
    private static final int CANCEL_COURT = 2000;

    private ReservationsDBOpenHelper.Reservation reservation;
    private ProgressBar pBar;
    private Button btnChangeCourt;
    private Button btnCancelReservation;

    OnChangeListener mOnChangeListener = null;

    public interface OnChangeListener {
        void onChange();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    public static ReserveCTEditDialog newInstance(ReservationsDBOpenHelper.Reservation reservation) {
        Bundle args = new Bundle();
        args.putSerializable(RESERVATION, reservation);
        ReserveCTEditDialog frag = new ReserveCTEditDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments on every view creation, so a re-created sheet still has its
        // reservation; getArguments returns null if no arguments were set.
        reservation = (ReservationsDBOpenHelper.Reservation) getArguments().getSerializable(RESERVATION);

        View view = inflater.inflate(R.layout.reserve_edit_dialog, container, false);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtDetail = (TextView) view.findViewById(R.id.txtDetail);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
        TextView txtClub = (TextView) view.findViewById(R.id.txtClub);
        TextView txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        pBar = (ProgressBar) view.findViewById(R.id.progressBar);
        btnChangeCourt = (Button) view.findViewById(R.id.btnChangeCourt);
        btnCancelReservation = (Button) view.findViewById(R.id.btnCancelReservation);
        Button btnClose = (Button) view.findViewById(R.id.btnClose);

        txtTitle.setText("Court Reservation");
        txtDetail.setText(reservation.courtName);
        txtDate.setText(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(reservation.reservationDate));
        // Shows the start time followed by the length in minutes, so a 60-minute booking reads as
        // the time plus "(60 minutes)"; no end time is worked out here.
        txtTime.setText(new SimpleDateFormat("h:mm a", Locale.US).format(reservation.reservationDate) + " (" + reservation.duration + " minutes)");
        txtClub.setText(reservation.clubName);
        txtAddress.setText(reservation.clubAddress + " " + reservation.clubCity + ", " + reservation.clubState);

        btnChangeCourt.setVisibility(View.VISIBLE);
        btnChangeCourt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup starts only when Lib.WarnIfNoConnection returns true; otherwise the
                // tap does nothing more.
                if (Lib.WarnIfNoConnection())
                    new GetAlternateCourts().execute();
            }
        });
        btnCancelReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelDialogFragment fragment = CancelDialogFragment.newInstance("Are you sure you want to cancel this reservation?", "Cancel Court Reservation");
                // Setting this sheet as target with CANCEL_COURT is what routes the dialog's
                // answer back to onActivityResult below.
                fragment.setTargetFragment(ReserveCTEditDialog.this, CANCEL_COURT);
                fragment.show(getParentFragmentManager(), null);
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
        // The result must come from the cancel confirmation, must be RESULT_OK, and the connection
        // check must pass before the cancellation request is sent.
        if (requestCode == CANCEL_COURT && resultCode == Activity.RESULT_OK && Lib.WarnIfNoConnection()) {
            new CancelCourt().execute();
        }
    }

    /**
     * Shows the spinner and disables both action buttons while a request runs, so these buttons
     * cannot start a second request in the meantime.
     */
    private void showBusy(boolean busy) {
        pBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnChangeCourt.setEnabled(!busy);
        btnCancelReservation.setEnabled(!busy);
    }

    /**
     * Shared success path: the listener is told first so it can refresh, then the sheet closes.
     */
    private void changed() {
        if (mOnChangeListener != null)
            mOnChangeListener.onChange();
        dismiss();
    }

    private class GetAlternateCourts extends G2AsyncTask<Void, ArrayList<AmenityAvailability>> {
        @Override
        protected void onPreExecute() {
            showBusy(true);
        }

        @Override
        protected ArrayList<AmenityAvailability> doInBackground(Void... params) {
            // Runs off the main thread and asks the server, by reservation id, for the other
            // courts the picker can offer.
            return new com.garrorex.api.Lib().GetAlternateCourtsForAppointment(App.AppContext(), reservation.reservationId);
        }

        @Override
        protected void onPostExecute(ArrayList<AmenityAvailability> courts) {
            // Any exception while updating the UI or opening the picker is caught and dropped
            // without a message.
            try {
                showBusy(false);
                // A null result and an empty list are handled alike: the member is told no court
                // is free and no picker opens.
                if (courts == null || courts.isEmpty()) {
                    Toast.makeText(App.AppContext(), "No other available court for that time slot.", Toast.LENGTH_LONG).show();
                    return;
                }
                ReserveCTChangeCourt changeCourt = ReserveCTChangeCourt.newInstance("Change Court", courts);
                changeCourt.setOnChangeListener(new ReserveCTChangeCourt.OnChangeListener() {
                    @Override
                    public void onChange(AmenityAvailability amenity, int id, String amenityName) {
                        if (Lib.WarnIfNoConnection())
                            new ChangeCourt(amenity).execute();
                    }
                });
                changeCourt.show(getParentFragmentManager(), null);
            } catch (Exception ex) {
            }
        }
    }

    private class ChangeCourt extends G2AsyncTask<Void, Boolean> {
        private AmenityAvailability court;

        ChangeCourt(AmenityAvailability court) {
            this.court = court;
        }

        @Override
        protected void onPreExecute() {
            showBusy(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return new com.garrorex.api.Lib().ChangeAppointmentCourt(App.AppContext(), reservation.reservationId, court.AmenitiesID);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                showBusy(false);
                if (success) {
                    // The local court id and name are overwritten and saved only after the server
                    // accepts the move, so a failed request leaves the stored copy untouched.
                    reservation.courtId = court.AmenitiesID;
                    reservation.courtName = court.Description;
                    ReservationsDBOpenHelper.getInstance(App.AppContext()).saveReservation(reservation);
                    Toast.makeText(App.AppContext(), "Your court was changed to " + court.Description + ".", Toast.LENGTH_LONG).show();
                    changed();
                } else {
                    Toast.makeText(App.AppContext(), "Unable to change court number. Please try again later.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }

    private class CancelCourt extends G2AsyncTask<Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showBusy(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return new com.garrorex.api.Lib().DeleteAmenityAppointment(App.AppContext(), reservation.reservationId);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                showBusy(false);
                if (success) {
                    // DeleteLAFEvent gets the same title this sheet shows and the reservation's
                    // start time; the local row is deleted after it.
                    new CalendarLib().DeleteLAFEvent("Court Reservation", new Date(reservation.reservationDate));
                    ReservationsDBOpenHelper.getInstance(App.AppContext()).deleteReservation(reservation);
                    Toast.makeText(App.AppContext(), "Court reservation cancelled.", Toast.LENGTH_LONG).show();
                    changed();
                } else {
                    Toast.makeText(App.AppContext(), "Unable to cancel court reservation. Please try again later.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }
}
