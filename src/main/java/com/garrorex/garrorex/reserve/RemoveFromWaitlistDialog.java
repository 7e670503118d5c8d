/*
 * Shows the details of one scheduled class and, when the member confirms, asks the server to take
 * them off that class's waitlist. `newInstance` packs the schedule, club id and date into the
 * arguments Bundle, and `onCreateDialog` reads them back to fill the layout. On Yes, a
 * `RemoveFromWaitList` task sends a waitlist confirmation request with `Interested` set to false
 * and, if the server reports success, deletes the matching local reservation row. The result goes
 * to the caller through the `OnDone` callback (true on success, false when No is tapped), which
 * must be set with `setOnDone`.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.ClassWaitlistConfirmRequest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class RemoveFromWaitlistDialog extends DialogFragment {
    final static public String ACTION_DONE = "com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE";
    String DateSelected;
    int  ClubID;
    Button PositiveBtn;
    CheckBox ckContentSMS;
    TextView txtErrorMessage;
    StringBuilder ErrorMessage;
    String consentMessage = "";
    Lib lib;
    Util util;
    private CustomerBasic customerBasic;
    MyZone mz;
    private ClassSchedule classSchedule;
    private AerobicClass classInfo;
    String NOTE;

    /**
     * The Bundle keys "class", "clubid" and "dateselected" must match the keys read in
     * `onCreateDialog`. Arguments are kept when the system recreates the fragment, but constructor
     * parameters would not be.
     */
    public static RemoveFromWaitlistDialog newInstance(String dateSelected, int clubID, ClassSchedule classSchedule) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", classSchedule);
        bundle.putInt("clubid", clubID);
        bundle.putString("dateselected", dateSelected);
        RemoveFromWaitlistDialog dialog = new RemoveFromWaitlistDialog();
        dialog.setArguments(bundle);
        return( dialog );
    }

    /**
     * The callback is held only in `mOnDone`, not in the arguments Bundle, and stays null until
     * this is called; every call site checks for null first.
     */
    public void setOnDone(OnDone onDone)
    {
        mOnDone = onDone;
    }
    public interface OnDone
    {
        void onDone(boolean success);
    }
    OnDone mOnDone = null;

    /**
     * `getArguments()` must carry a `ClassSchedule` whose `aerobicClass` is set, because
     * `classInfo` is dereferenced right away when the views are filled.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        lib = new Lib();
        util = new Util();
        customerBasic = ((CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic"));
        mz = (MyZone)util.LoadObject(App.AppContext(), "myzone");
        AnalyticsLib.TrackScreenEvent("Reserve_Class_AddToWaitlist_Popup");
        DateSelected = getArguments().getString("dateselected");
        ClubID = getArguments().getInt("clubid");

        classSchedule = (ClassSchedule) getArguments().getSerializable("class");
        classInfo = classSchedule.aerobicClass;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.class_waitlist_remove_confirm_dialog, null);

        TableLayout grpDetails = (TableLayout) v.findViewById(R.id.grpDetails);
        TextView txtTitle =  v.findViewById(R.id.tvTitle);
        TextView txtDate =  v.findViewById(R.id.tvDate);
        TextView txtTime =  v.findViewById(R.id.tvTime);
        TextView txtClub =  v.findViewById(R.id.tvClub);
        TextView txtClassName =  v.findViewById(R.id.tvClass);
        TextView txtInstructor =  v.findViewById(R.id.tvInstructor);
        TextView txtNote =  v.findViewById(R.id.tvNote);

        txtClub.setText(classInfo.getclubname());
        txtDate.setText(com.garrorex.lib.Lib.FormatDateLong(classInfo.getStartTm()));
        com.garrorex.lib.Lib.FormatUTCTime(classInfo.getStartTm());
        txtTime.setText(classInfo.getStartTimeYYMMDD());
        txtClassName.setText(classInfo.getClassName());
        // A non-empty substitute name replaces the regular instructor, so "" falls back to the
        // instructor; `getSubstitute()` must not return null here.
        if (classInfo.getSubstitute().length() > 0) {
            txtInstructor.setText(classInfo.getSubstitute());
        } else {
            txtInstructor.setText(classInfo.getIntructorName());
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setView(v).setTitle("Remove Class From Waitlist");
        // Both buttons get null listeners here and real ones in `onShow`, which replaces
        // AlertDialog's automatic dismiss-on-click. The dialog therefore stays open while the
        // request runs and after a failure.
        adb.setPositiveButton("Yes", null);
        adb.setNegativeButton("No", null);

        final AlertDialog dialog = adb.create();
        // `getButton` only returns the buttons once the dialog is shown, which is why the
        // listeners are attached in `onShow`.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                PositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoveWaitList();
                    }
                });

                Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An exception thrown by the caller's callback is swallowed so that
                        // `dismiss()` still runs.
                        try {
                            if (mOnDone != null) {
                                mOnDone.onDone(false);
                            }
                        }catch(Exception e){
                        }
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }
    /**
     * Each tap on Yes starts a separate task with the class shown in the dialog.
     */
    private void RemoveWaitList()
    {
        RemoveFromWaitList removeFromWaitList = new RemoveFromWaitList();
        removeFromWaitList.execute(classInfo);
    }
    /**
     * The network call and the local database delete happen in `doInBackground`; `onPostExecute`
     * only reports the result on screen.
     */
    private class RemoveFromWaitList extends G2AsyncTask<AerobicClass,ApiCallResults> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            // On success, the callback gets true, a 750 ms snackbar is shown on the activity's
            // root view, and the dialog closes.
            if (results.Success) {
                try {
                    if (mOnDone != null) {
                        mOnDone.onDone(true);
                    }
                }catch(Exception e){
                }
                View view = getActivity().getWindow().getDecorView().getRootView();
                Snackbar.make(view,"You have been removed from the " + classInfo.getClassName() + " waitlist.",750).show();
                // The member may have left the screen meanwhile, and a dialog kept with the screen
                // would come back with it.
                dismissAllowingStateLoss();
            } else {
                // On failure, the toast uses the application context and the dialog is left open,
                // so Yes can be tapped again.
                Toast.makeText(App.AppContext(), "There is an issue removing you from the waitlist, please try later.",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        @Override
        protected ApiCallResults doInBackground(AerobicClass... aerobicClasses) {
            ApiCallResults results = new ApiCallResults();

            AerobicClass aerobicClass = aerobicClasses[0];

            ClassWaitlistConfirmRequest request = new ClassWaitlistConfirmRequest();
            // `WaitlistID` and `BookedSpotID` come from the schedule passed in the arguments; the
            // class id and start time come from the `AerobicClass` given to the task.
            request.ClassSchedulesID = aerobicClass.classScheduleId();
            request.ReserveType = ReservationsDBOpenHelper.typeClass;
            request.ClassTime =  com.garrorex.lib.Lib.formateDateForAPI(aerobicClass.getStartTm());
            request.WaitlistID = classSchedule.ClassWaitListID;
            request.Interested = false;
            request.BookedSpotID = classSchedule.BookedSpotID;


            // The barcode is loaded again here rather than taken from the field; if no customer is
            // stored, `Barcode` is sent unset.
            CustomerBasic customerBasic = ((CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic"));
            if (customerBasic != null) {
                request.Barcode = customerBasic.BarcodeID;
            }
            Log.d("krg","Waitlist removing: " + request.WaitlistID);
            // The `results` object created above is replaced by the one the API call returns.
            results = lib.UpdateCustomerClassWaitlistForConfirmation(App.AppContext(), request);
            if (results.Success == true) {
                Log.d("krg","Waitlist removed: " + request.WaitlistID);
                // The local row is deleted only after the server succeeds, matched on the waitlist
                // id and the class reservation type, so a failed call leaves local data unchanged.
                ReservationsDBOpenHelper reservationDb = ReservationsDBOpenHelper.getInstance(App.AppContext());
                ReservationsDBOpenHelper.Reservation reservation = reservationDb.newReservationObject();
                reservation.reservationId = request.WaitlistID;
                reservation.reservationType = request.ReserveType;
                reservationDb.deleteReservation(reservation);
            }
            return results;
        }
    }
}
