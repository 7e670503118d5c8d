/*
 * Sheet for one pickleball booking or waitlist entry. The arguments carry the club, reservation
 * id, start time, waitlist id and, from My Schedule, a court name and title. A waitlist id above 0
 * selects the leave path, which goes through a confirm dialog and then LeaveWaitlist. Otherwise
 * ValidateCancel asks the server first, and only a CanCancel of 1 leads to a confirm dialog and
 * then CancelBooking. Both confirm dialogs answer through onActivityResult, with request codes
 * telling them apart. Each task disables the button in onPreExecute, makes its server call in
 * doInBackground and shows the outcome in onPostExecute. A success ends in changed, which toasts,
 * broadcasts ACTION_DONE, calls the listener and closes the sheet.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CancelPickleballValidationResponse;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.CancelDialogFragment;
import com.garrorex.garrorex.reservation.CustomDialogFragment;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.services.ServiceLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A pickleball booking or event waitlist entry. With a waitlist id the member can leave the
 * waitlist; otherwise the booking can be cancelled after the server's cancel validation. After a
 * change the stored court reservations are refreshed, the pickleball grid is told through the
 * RECEIVER_DONE broadcast and OnChangeListener is called.
 */
public class ReservePBEditDialog extends BottomSheetDialogFragment {

    /**
     * Sent through LocalBroadcastManager by changed after any successful cancel or waitlist
     * removal.
     */
    public static final String ACTION_DONE = "com.garrorex.reserve.PBReservation.intent.RECEIVER_DONE";
    private static final String CLUB_ID = "com.garrorex.garrorex.reserve.clubId";
    private static final String RESERVATION_ID = "com.garrorex.garrorex.reserve.reservationId";
    private static final String START_DATE = "com.garrorex.garrorex.reserve.startDate";
    private static final String WAITLIST_ID = "com.garrorex.garrorex.reserve.waitlistId";
    private static final String COURT_NAME = "com.garrorex.garrorex.reserve.courtName";
    private static final String TITLE = "com.garrorex.garrorex.reserve.title";
    /**
     * Request codes for the target-fragment results, read back in onActivityResult.
     */
    private static final int CANCEL_BOOKING = 3000;
    private static final int LEAVE_WAITLIST = 3100;

    /**
     * The next four fields are filled from the arguments in onCreateView and read by the click
     * handler and the tasks.
     */
    private int clubId;
    private int reservationId;
    private Date startDate;
    private int waitlistId;
    private ProgressBar pBar;
    private Button btnCancelReservation;

    OnChangeListener mOnChangeListener = null;

    public interface OnChangeListener {
        void onChange();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    /**
     * startDate must not be null; it travels as epoch millis because Bundle has no Date type.
     */
    public static ReservePBEditDialog newInstance(int clubId, int reservationId, Date startDate, int waitlistId) {
        Bundle args = new Bundle();
        args.putInt(CLUB_ID, clubId);
        args.putInt(RESERVATION_ID, reservationId);
        args.putLong(START_DATE, startDate.getTime());
        args.putInt(WAITLIST_ID, waitlistId);
        ReservePBEditDialog frag = new ReservePBEditDialog();
        frag.setArguments(args);
        return frag;
    }

    /**
     * From My Schedule. A waitlisted entry carries its waitlist id as the reservation id.
     */
    public static ReservePBEditDialog newInstance(ReservationsDBOpenHelper.Reservation reservation) {
        // Splits one id into two. A waitlisted record with reservationId 812 becomes reservation 0
        // and waitlist 812, which shows "Leave Waitlist"; any other record keeps 812 as the
        // reservation with waitlist 0.
        ReservePBEditDialog frag = newInstance(reservation.clubId, reservation.isWaitlisted == 1 ? 0 : reservation.reservationId,
                new Date(reservation.reservationDate), reservation.isWaitlisted == 1 ? reservation.reservationId : 0);
        // Adds to the same Bundle that newInstance set as arguments, so these keys survive
        // re-creation with the others.
        frag.getArguments().putString(COURT_NAME, reservation.courtName);
        frag.getArguments().putString(TITLE, reservation.className);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clubId = getArguments().getInt(CLUB_ID);
        reservationId = getArguments().getInt(RESERVATION_ID);
        startDate = new Date(getArguments().getLong(START_DATE));
        waitlistId = getArguments().getInt(WAITLIST_ID);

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

        // The four-argument newInstance sets no TITLE or COURT_NAME, so these read "" and the
        // defaults below apply.
        String title = getArguments().getString(TITLE, "");
        txtTitle.setText(title.length() > 0 ? title : "Pickleball Court");
        String courtName = getArguments().getString(COURT_NAME, "");
        // For example, "Court 2" becomes "Court 2 - on the waitlist", and an empty name becomes
        // "On the waitlist".
        if (waitlistId > 0)
            courtName = courtName.length() > 0 ? courtName + " - on the waitlist" : "On the waitlist";
        txtDetail.setText(courtName);
        txtDate.setText(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(startDate));
        txtTime.setText(new SimpleDateFormat("h:mm a", Locale.US).format(startDate));

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        Club club = db.getClubByClubID(clubId);
        db.close();
        if (club != null) {
            txtClub.setText(club.getDescription());
            txtAddress.setText(club.getAddress() + " " + club.getCityState());
        }

        btnCancelReservation.setText(waitlistId > 0 ? "Leave Waitlist" : "Cancel Reservation");
        btnCancelReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitlistId > 0) {
                    CancelDialogFragment fragment = CancelDialogFragment.newInstance("Are you sure you want to leave the waitlist?", "Leave Waitlist");
                    // The confirm dialog's answer returns to onActivityResult with LEAVE_WAITLIST.
                    // The connection is checked there, not here.
                    fragment.setTargetFragment(ReservePBEditDialog.this, LEAVE_WAITLIST);
                    fragment.show(getParentFragmentManager(), null);
                } else if (Lib.WarnIfNoConnection()) {
                    // A booking is checked with the server before any confirm dialog is shown.
                    new ValidateCancel().execute();
                }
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
        // Any answer other than OK does nothing. The connection is checked again because time may
        // have passed while the dialog was open.
        if (resultCode != Activity.RESULT_OK || !Lib.WarnIfNoConnection())
            return;
        if (requestCode == CANCEL_BOOKING) {
            new CancelBooking().execute();
        } else if (requestCode == LEAVE_WAITLIST) {
            new LeaveWaitlist().execute();
        }
    }

    /**
     * Disabling the button while a task runs stops a second request from starting.
     */
    private void showBusy(boolean busy) {
        pBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnCancelReservation.setEnabled(!busy);
    }

    /**
     * A null message skips the toast. The app context lets the toast outlive this sheet, which
     * dismiss closes last.
     */
    private void changed(String message) {
        if (message != null)
            Toast.makeText(App.AppContext(), message, Toast.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(new Intent(ACTION_DONE));
        if (mOnChangeListener != null)
            mOnChangeListener.onChange();
        dismiss();
    }

    private class ValidateCancel extends G2AsyncTask<Void, ApiCallResults> {
        @Override
        protected void onPreExecute() {
            showBusy(true);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            return new com.garrorex.api.Lib().CancelPickleballValidation(App.AppContext(), reservationId);
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            // Any exception while showing the result is swallowed, so a failure here leaves no
            // message.
            try {
                showBusy(false);
                // A result with Success but with Data of another type is treated as a failure,
                // showing the server message or the default text.
                if (result.Success && result.Data instanceof CancelPickleballValidationResponse) {
                    CancelPickleballValidationResponse res = (CancelPickleballValidationResponse) result.Data;
                    // Only CanCancel 1 allows cancelling; otherwise Message1 is shown as plain
                    // information with no way to go on.
                    if (res.CanCancel == 1) {
                        CancelDialogFragment fragment = CancelDialogFragment.newInstance(res.Message1, "Cancel Pickleball Reservation");
                        fragment.setTargetFragment(ReservePBEditDialog.this, CANCEL_BOOKING);
                        fragment.show(getParentFragmentManager(), null);
                    } else {
                        CustomDialogFragment.newInstance(res.Message1, "Cancel Pickleball Reservation").show(getParentFragmentManager(), null);
                    }
                } else {
                    String message = result.Message != null && result.Message.length() > 0 ? result.Message : "Unable to validate, please try again later.";
                    Toast.makeText(App.AppContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }

    private class CancelBooking extends G2AsyncTask<Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showBusy(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Local cleanup runs only after the server delete succeeds. The stored record may be
            // missing, and then only the refresh runs.
            boolean success = new com.garrorex.api.Lib().DeleteAmenityAppointment(App.AppContext(), reservationId);
            if (success) {
                ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(App.AppContext());
                ReservationsDBOpenHelper.Reservation reservation = db.getReservationByReservationID(reservationId);
                if (reservation != null)
                    db.deleteReservation(reservation);
                // Refetches the member's court reservations so that stored lists drop the
                // cancelled booking.
                new ServiceLib().getCourtReservations(App.AppContext());
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                showBusy(false);
                if (success) {
                    // Removes the calendar entry matched by the title "Pickleball Court" and this
                    // start time.
                    new CalendarLib().DeleteLAFEvent("Pickleball Court", startDate);
                    // the pickleball screen's listener tells the member itself
                    changed(null);
                } else {
                    Toast.makeText(App.AppContext(), "Unable to cancel Pickleball reservation. Please try again later.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }

    private class LeaveWaitlist extends G2AsyncTask<Void, ApiCallResults> {
        @Override
        protected void onPreExecute() {
            showBusy(true);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            // No local record is deleted here; the waitlist entry disappears only through the
            // court reservation refresh.
            ApiCallResults results = new com.garrorex.api.Lib().Pickleball_Waitlist_Cancel(waitlistId);
            if (results.Success)
                new ServiceLib().getCourtReservations(App.AppContext());
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                showBusy(false);
                if (results.Success) {
                    // The only success path that shows its own toast.
                    changed("You have been removed from waitlist.");
                } else {
                    String message = results.Message != null && results.Message.length() > 0 ? results.Message : "Unable to leave the waitlist. Please try again later.";
                    Toast.makeText(App.AppContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }
}
