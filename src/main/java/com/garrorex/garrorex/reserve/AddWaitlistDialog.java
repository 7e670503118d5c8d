/*
 * Shows a full class's details in a Yes/No dialog; on Yes, AddToWaitList runs in the background.
 * It calls CreateClassWaitlist with the schedule id and UTC-formatted start time, then saves the
 * returned waitlist id as a local waitlisted reservation. The buttons are rewired after the dialog
 * shows so a tap does not close it, and Yes stays disabled while the request runs. On success,
 * onPostExecute reports through OnDone, shows a snackbar and dismisses; on failure it toasts the
 * server's message or a default and stays open.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.ClassWaitlistResponse;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.esporta.R;
import com.lib.AnalyticsLib;

/**
 * Offers the waitlist of a full class and adds the member to it. The outcome is reported through
 * OnDone with the new waitlist id.
 */
public class AddWaitlistDialog extends DialogFragment {
    String DateSelected;
    int ClubID;
    AerobicClass classInfo;
    /**
     * Captured in onShow so the background task can re-enable it after the request returns; it is
     * null until the dialog has been shown.
     */
    Button PositiveBtn;

    /**
     * Packs the class, club id and date into the arguments so they are restored if the fragment is
     * recreated.
     */
    public static AddWaitlistDialog newInstance(String dateSelected, int clubID, AerobicClass classInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", classInfo);
        bundle.putInt("clubid", clubID);
        bundle.putString("dateselected", dateSelected);
        AddWaitlistDialog dialog = new AddWaitlistDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * onDone(true, id) runs after the member was added, onDone(false, 0) when No is tapped. A
     * failed request leaves the dialog open.
     */
    public interface OnDone {
        void onDone(boolean bolWaitlist, int ClassReservationId);
    }
    /**
     * Optional; both call sites check it for null and swallow any exception it throws, so a
     * failing listener never blocks the dismiss or the snackbar.
     */
    OnDone mOnDone = null;

    public void setOnDone(OnDone onDone) {
        mOnDone = onDone;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AnalyticsLib.TrackScreenEvent("Reserve_Class_AddToWaitlist_Popup");
        DateSelected = getArguments().getString("dateselected");
        ClubID = getArguments().getInt("clubid");
        classInfo = (AerobicClass) getArguments().getSerializable("class");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.class_reservation_dialog, null);
        ClassReservationDialog.FillClassDetails(v, classInfo);
        // Reuses the reservation layout, so the spot line and the add-to-calendar box are hidden
        // and the note is replaced with the waitlist question.
        v.findViewById(R.id.tvSpot).setVisibility(View.GONE);
        v.findViewById(R.id.ckAddToCalendar).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.tvNote)).setText("This class is full. Would you like to be added to the waitlist?");

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setView(v).setTitle("Add To Waitlist");
        // Null listeners here because builder button listeners dismiss the dialog on any tap; the
        // real handlers are attached in onShow.
        adb.setPositiveButton("Yes", null);
        adb.setNegativeButton("No", null);
        final AlertDialog dialog = adb.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                PositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled first so a second tap cannot start another waitlist request
                        // while one is in flight.
                        PositiveBtn.setEnabled(false);
                        new AddToWaitList().execute(classInfo);
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mOnDone != null) {
                                mOnDone.onDone(false, 0);
                            }
                        } catch (Exception e) {
                        }
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    private class AddToWaitList extends G2AsyncTask<AerobicClass, ApiCallResults> {

        @Override
        protected ApiCallResults doInBackground(AerobicClass... aerobicClasses) {
            AerobicClass ac = aerobicClasses[0];
            // The start time goes to the API in UTC form; the local copy is saved on the
            // background thread, and only when the call succeeds with data.
            ApiCallResults results = new Lib().CreateClassWaitlist(App.AppContext(), ac.classScheduleId(),
                    com.garrorex.lib.Lib.formateDateUTCForAPI(ac.getStartTm()));
            if (results.Success && results.Data != null) {
                ClassReservation cr = new ClassReservation();
                cr.WaitlistID = ((ClassWaitlistResponse) results.Data).WaitlistID;
                // Saved with waitlisted true, so SaveClassReservation stores WaitlistID as the
                // reservation id and sets isWaitlisted to 1.
                ClassReservationDialog.SaveClassReservation(ac, cr, true);
            }
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            // A null result is treated as a failure with an empty message, which leads to the
            // default toast text below.
            if (results == null)
                results = new ApiCallResults(false, "");
            if (PositiveBtn != null)
                PositiveBtn.setEnabled(true);
            if (results.Success && results.Data != null) {
                int waitlistId = ((ClassWaitlistResponse) results.Data).WaitlistID;
                try {
                    if (mOnDone != null) {
                        mOnDone.onDone(true, waitlistId);
                    }
                } catch (Exception e) {
                }
                View view = getActivity().getWindow().getDecorView().getRootView();
                // 750 is the snackbar duration in milliseconds; it attaches to the activity's root
                // view because the dialog is dismissed right after.
                Snackbar.make(view, "You have been added to the " + classInfo.getClassName() + " waitlist.", 750).show();
                dismiss();
            } else {
                String message = results.Message;
                if (message == null || message.length() == 0)
                    message = "There is an issue adding you to the waitlist, please try later.";
                Toast.makeText(App.AppContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
