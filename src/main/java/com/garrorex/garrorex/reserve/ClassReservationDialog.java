/*
 * Works in one of three modes chosen by its arguments: reserve, cancel, or conflict swap, which is
 * a reserve that carries a message. The mode sets the title, button text and note. The positive
 * button, rewired in onShow, disables itself and starts ReserveClass or CancelClass. Each task
 * calls the API on a background thread and updates the local reservations database on success. In
 * onPostExecute it either broadcasts the outcome, calls OnDone and dismisses, or shows a toast and
 * re-enables the button. FillClassDetails and SaveClassReservation are also used by
 * AddWaitlistDialog.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.ReservationClassRequest;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Confirms a class reservation (with the spot picked, if any) and sends it. With a message it
 * shows a reservation conflict instead and offers to swap the conflicting class for this one.
 * The result goes out in the "com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE"
 * broadcast with extras status, message, class, addtocalendar and errcode.
 */
public class ClassReservationDialog extends DialogFragment {
    final static public String ACTION_DONE = "com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE";

    /**
     * Every field except the two views is filled from the arguments in onCreateDialog each time
     * the dialog is built.
     */
    AerobicClass classInfo;
    boolean reserve;
    String spotName;
    int spotId;
    String conflictMessage;
    CheckBox ckAddToCalendar;
    Button PositiveBtn;

    /**
     * reserve false builds the cancel form; an empty spotName hides the spot line, and spotId is
     * sent as BookedSpotID, 0 when no spot was chosen.
     */
    public static ClassReservationDialog newInstance(AerobicClass ac, boolean reserve, AerobicClass conflictClass, String spotName, int spotId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", ac);
        bundle.putBoolean("reserve", reserve);
        bundle.putSerializable("conflictClass", conflictClass);
        bundle.putString("spotName", spotName);
        bundle.putInt("spotId", spotId);
        ClassReservationDialog dialog = new ClassReservationDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Conflict form: the message is what the server said about the reservation at the same time.
     */
    public static ClassReservationDialog newInstance(AerobicClass ac, String message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", ac);
        // The conflict form always reserves; the presence of "message" switches the wording to a
        // swap and makes ReserveClass send IsSwapping true.
        bundle.putBoolean("reserve", true);
        bundle.putString("message", message);
        ClassReservationDialog dialog = new ClassReservationDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface OnDone {
        void onDone();
    }
    /**
     * Optional; done() calls it, ignores any exception it throws, then dismisses.
     */
    OnDone mOnDone = null;

    public void setOnDone(OnDone onDone) {
        mOnDone = onDone;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        classInfo = (AerobicClass) getArguments().getSerializable("class");
        // Defaults are reserve true, an empty spot name and spot id 0; conflictMessage stays null
        // unless the conflict form was used.
        reserve = getArguments().getBoolean("reserve", true);
        spotName = getArguments().getString("spotName", "");
        spotId = getArguments().getInt("spotId", 0);
        conflictMessage = getArguments().getString("message");
        AnalyticsLib.TrackScreenEvent("Reserve_Class_Popup");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.class_reservation_dialog, null);
        FillClassDetails(v, classInfo);

        TextView tvSpot = v.findViewById(R.id.tvSpot);
        if (spotName != null && spotName.length() > 0) {
            tvSpot.setText("Spot: " + spotName);
        } else {
            tvSpot.setVisibility(View.GONE);
        }
        TextView tvNote = v.findViewById(R.id.tvNote);
        ckAddToCalendar = v.findViewById(R.id.ckAddToCalendar);

        String title;
        String positive;
        // The conflict test comes first because the conflict form also has reserve true, so
        // testing reserve first would show the plain reserve wording.
        if (conflictMessage != null) {
            title = "Reservation Conflict";
            positive = "Swap";
            tvNote.setText(conflictMessage + "\nSwap your other reservation for this class?");
        } else if (reserve) {
            title = "Reserve Class";
            positive = "Reserve";
            tvNote.setVisibility(View.GONE);
        } else {
            title = "Cancel Reservation";
            positive = "Yes";
            tvNote.setText("Cancel your reservation for this class?");
            // Cancelling never offers the calendar box; CancelClass always broadcasts
            // addtocalendar false.
            ckAddToCalendar.setVisibility(View.GONE);
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setView(v).setTitle(title);
        // The buttons are rewired in onShow, so a tap does not dismiss before the request ends.
        adb.setPositiveButton(positive, null);
        adb.setNegativeButton("Cancel", null);
        final AlertDialog dialog = adb.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                PositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled before the task starts so repeated taps cannot send duplicate
                        // reservations or cancels; onPostExecute re-enables it.
                        PositiveBtn.setEnabled(false);
                        if (reserve) {
                            // conflictMessage != null marks the request as a swap.
                            new ReserveClass(conflictMessage != null).execute(classInfo);
                        } else {
                            new CancelClass().execute(classInfo);
                        }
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

    private void done() {
        try {
            if (mOnDone != null) {
                mOnDone.onDone();
            }
        } catch (Exception e) {
        }
        dismiss();
    }

    /**
     * A null message is sent as an empty string, so the message extra is always a non-null string.
     */
    private void broadcast(boolean status, String message, int errCode, boolean addToCalendar) {
        Intent i = new Intent();
        i.setAction(ACTION_DONE);
        i.putExtra("status", status);
        i.putExtra("message", message == null ? "" : message);
        i.putExtra("class", classInfo);
        i.putExtra("addtocalendar", addToCalendar);
        i.putExtra("errcode", errCode);
        LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(i);
    }

    private class ReserveClass extends G2AsyncTask<AerobicClass, ApiCallResults> {
        boolean isSwapping;
        boolean addToCalendar;

        ReserveClass(boolean isSwapping) {
            this.isSwapping = isSwapping;
            // The checkbox is read in the constructor, on the UI thread, so the background work
            // never touches the view.
            addToCalendar = ckAddToCalendar.isChecked();
        }

        @Override
        protected ApiCallResults doInBackground(AerobicClass... aerobicClasses) {
            AerobicClass ac = aerobicClasses[0];
            ReservationClassRequest request = new ReservationClassRequest();
            request.ClassSchedulesID = ac.classScheduleId();
            request.ReserveType = ReservationsDBOpenHelper.typeClass;
            request.ClassTime = com.garrorex.lib.Lib.formateDateUTCForAPI(ac.getStartTm());
            request.BookedSpotID = spotId;
            request.IsSwapping = isSwapping;
            // The barcode comes from the saved CustomerBasic object; when none is saved the
            // request's Barcode is left unset.
            CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
            if (customerBasic != null) {
                request.Barcode = customerBasic.BarcodeID;
            }
            ApiCallResults results = new Lib().ReserveClass(App.AppContext(), request);
            // Only an error-free reservation (ErrorID 0) is stored locally; a successful response
            // carrying another ErrorID is reported but not saved.
            if (results.Success && results.Data != null) {
                ClassReservation cr = (ClassReservation) results.Data;
                if (cr.ErrorID == 0) {
                    SaveClassReservation(ac, cr, false);
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            if (results == null)
                results = new ApiCallResults(false, "");
            if (PositiveBtn != null)
                PositiveBtn.setEnabled(true);
            // Request failures keep the dialog open with the button re-enabled so the member can
            // retry; a null or empty message is replaced by the default text.
            if (!results.Success || results.Data == null) {
                String message = results.Message;
                if (message == null || message.length() == 0)
                    message = "Unable to reserve at this time. Please try again later.";
                Toast.makeText(App.AppContext(), message, Toast.LENGTH_SHORT).show();
                return;
            }
            ClassReservation cr = (ClassReservation) results.Data;
            // -2 means the member already holds this class, so it counts as booked.
            if (cr.ErrorID == 0 || cr.ErrorID == -2) {
                broadcast(true, results.Message, 0, addToCalendar);
            } else {
                // Any other ErrorID is a refusal: it is broadcast with status false, that code as
                // errcode and the calendar off, and the dialog still closes through done().
                broadcast(false, results.Message, cr.ErrorID, false);
            }
            done();
        }
    }

    private class CancelClass extends G2AsyncTask<AerobicClass, ApiCallResults> {
        @Override
        protected ApiCallResults doInBackground(AerobicClass... aerobicClasses) {
            ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(App.AppContext());
            ReservationsDBOpenHelper.Reservation found = null;
            // Scans every stored reservation and keeps the last non-waitlisted class entry with
            // this schedule id, so a waitlist entry for the same class is never the one cancelled
            // here.
            for (ReservationsDBOpenHelper.Reservation r : db.getReservations()) {
                if (r.reservationType == ReservationsDBOpenHelper.typeClass && r.isWaitlisted == 0
                        && r.classScheduleId == aerobicClasses[0].classScheduleId())
                    found = r;
            }
            // Without a local record there is no reservation id to send, so the server is not
            // called and a failure result is returned.
            if (found == null)
                return new ApiCallResults(false, "Reservation not found.");
            ApiCallResults results = new Lib().CancelClassReservation(App.AppContext(), found.reservationId);
            // The local row is deleted only after the server confirms, so a failed cancel leaves
            // local state unchanged.
            if (results.Success)
                db.deleteReservation(found);
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            if (results == null)
                results = new ApiCallResults(false, "");
            if (PositiveBtn != null)
                PositiveBtn.setEnabled(true);
            if (results.Success) {
                broadcast(true, "", 0, false);
                done();
            } else {
                Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills tvClass, tvDate, tvTime, tvClub and tvInstructor of a class dialog layout. Class
     * start times are the club's wall-clock time stored as UTC, so they are formatted in UTC.
     */
    static void FillClassDetails(View v, AerobicClass ac) {
        TextView tvClass = v.findViewById(R.id.tvClass);
        TextView tvDate = v.findViewById(R.id.tvDate);
        TextView tvTime = v.findViewById(R.id.tvTime);
        TextView tvClub = v.findViewById(R.id.tvClub);
        TextView tvInstructor = v.findViewById(R.id.tvInstructor);

        tvClass.setText(ac.getClassName());
        // Forcing UTC keeps the weekday and date the club uses; formatting in a zone behind UTC
        // would show an early-morning class on the previous day.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        tvDate.setText(sdf.format(ac.getStartTm()));
        tvTime.setText(ac.getStartTime());
        tvClub.setText(ac.getclubname());
        if (ac.getSubstituteName() != null && ac.getSubstitute().length() > 0) {
            tvInstructor.setText(ac.getSubstitute());
        } else {
            tvInstructor.setText(ac.getIntructorName());
        }
    }

    /**
     * Stores a class reservation or waitlist entry locally, so the schedule screens show it before
     * the next download.
     */
    static void SaveClassReservation(AerobicClass ac, ClassReservation cr, boolean waitlisted) {
        ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(App.AppContext());
        ReservationsDBOpenHelper.Reservation r = db.newReservationObject();
        r.reservationType = ReservationsDBOpenHelper.typeClass;
        // Waitlist entries store WaitlistID and reservations store ClassReservationID in the same
        // reservationId column; isWaitlisted tells them apart, which the lookup in CancelClass
        // relies on.
        r.reservationId = waitlisted ? cr.WaitlistID : cr.ClassReservationID;
        r.isWaitlisted = waitlisted ? 1 : 0;
        r.classId = ac.getClassID();
        r.classScheduleId = ac.classScheduleId();
        r.className = ac.getClassName();
        r.instructorId = ac.getInstructorId();
        r.instructorName = ac.getIntructorName();
        r.ClassCategoryID = ac.getClassCategoryId();
        r.BookedSpotID = cr.BookedSpotID;
        r.SpotDisplayNumber = cr.SpotDisplayNumber == null ? "" : cr.SpotDisplayNumber;
        // The start is converted to local time for reservationDate, while startDate below is
        // formatted in UTC so it keeps the club's calendar date.
        r.reservationDate = com.garrorex.lib.Lib.convertUTCtoLocalTime(ac.getStartTm());
        // A zero or negative duration defaults to 60 minutes; the end adds duration times 60000 ms
        // as a long, so 45 minutes gives 2,700,000 ms.
        int duration = ac.getDuration() > 0 ? ac.getDuration() : 60;
        r.duration = duration;
        r.reservationEndDate = r.reservationDate + duration * 60000L;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        r.startDate = sdf.format(ac.getStartTm());
        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDb.open();
        Club club = clubDb.getClubByClubID(ac.getClubID());
        // If the club is not in the local database, the club fields keep their defaults and the
        // reservation is still saved.
        if (club != null) {
            r.clubId = Integer.parseInt(club.getClubId());
            r.clubBrand = club.BrandID;
            r.clubName = club.getDescription();
            r.clubAddress = club.getAddress();
            r.clubCity = club.getCity();
            r.clubState = club.getState();
            r.clubZip = club.getZipCode();
            r.clubPhone = club.getPhone();
            r.clubCountry = club.getCountryCode();
            r.clubLatitude = club.getLatitude();
            r.clubLongitude = club.getLongitude();
        }
        db.saveReservation(r);
    }
}
