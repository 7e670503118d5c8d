/*
 * Builds an AlertDialog around the class_reservation_dialog layout from three arguments set by
 * newInstance: the class, whether this is a reservation or a cancellation, and an optional
 * conflicting class. The mode picks the title, note, button labels and whether the add-to-calendar
 * box shows. Both buttons report through sendResult, so the caller must set a target fragment and
 * request code before showing the dialog.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.app.AerobicClass;
import com.garrorex.esporta.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Asks the member to confirm reserving a class (optionally adding it to the calendar) or
 * cancelling the reservation. When another reservation conflicts, it names that class, which the
 * new reservation replaces. The answer goes to the target fragment's onActivityResult with
 * RESULT_OK and the extra "AddToCalendar".
 */
public class ClassReservationDialog extends DialogFragment {

    AerobicClass classInfo;
    AerobicClass conflictClass;
    boolean reserve;
    CheckBox ckAddToCalendar;

    /**
     * conflictClass may be null; it is stored as a null serializable and read back as null.
     */
    public static ClassReservationDialog newInstance(AerobicClass ac, boolean reserve, AerobicClass conflictClass) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", ac);
        bundle.putBoolean("reserve", reserve);
        bundle.putSerializable("conflictClass", conflictClass);
        ClassReservationDialog dialog = new ClassReservationDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are read from the arguments on every onCreateDialog, so a recreated dialog
        // rebuilds the same content.
        classInfo = (AerobicClass) getArguments().getSerializable("class");
        conflictClass = (AerobicClass) getArguments().getSerializable("conflictClass");
        reserve = getArguments().getBoolean("reserve", true);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with a null parent because the AlertDialog supplies the container
        // through setView.
        View v = inflater.inflate(R.layout.class_reservation_dialog, null);
        ((TextView) v.findViewById(R.id.tvClass)).setText(classInfo.getClassName());
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        // Formatting in UTC prints the date fields of the stored start time unchanged, whatever
        // the device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        ((TextView) v.findViewById(R.id.tvDate)).setText(sdf.format(classInfo.getStartTm()));
        ((TextView) v.findViewById(R.id.tvTime)).setText(classInfo.getStartTime());
        ((TextView) v.findViewById(R.id.tvClub)).setText(classInfo.getclubname());
        ((TextView) v.findViewById(R.id.tvInstructor)).setText(classInfo.getIntructorName());
        // The spot line is always hidden in this dialog.
        v.findViewById(R.id.tvSpot).setVisibility(View.GONE);
        TextView tvNote = v.findViewById(R.id.tvNote);
        ckAddToCalendar = v.findViewById(R.id.ckAddToCalendar);

        String title;
        if (reserve) {
            title = "Reserve a Spot";
            // Without a conflict, the note is hidden, so a plain reservation shows only the class
            // details and the checkbox.
            if (conflictClass != null) {
                tvNote.setText("This class conflicts with your reservation for " + conflictClass.getClassName()
                        + " " + conflictClass.getLongDayTime() + " at " + conflictClass.getclubname()
                        + ". Reserving this class cancels that reservation.");
            } else {
                tvNote.setVisibility(View.GONE);
            }
        } else {
            title = "Cancel Reservation";
            tvNote.setText("Do you want to cancel your reservation for this class?");
            // A cancellation offers no calendar choice, and sendResult reports false for it.
            ckAddToCalendar.setVisibility(View.GONE);
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setView(v).setTitle(title);
        adb.setPositiveButton(reserve ? "Reserve" : "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendResult(Activity.RESULT_OK);
            }
        });
        adb.setNegativeButton(reserve ? "Cancel" : "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });
        return adb.create();
    }

    /**
     * Does nothing when there is no target fragment. Otherwise it calls the target's
     * onActivityResult directly with the target request code, for both RESULT_OK and
     * RESULT_CANCELED. AddToCalendar is true only when reserving with the box checked.
     */
    private void sendResult(int resultCode) {
        Fragment target = getTargetFragment();
        if (target == null)
            return;
        Intent data = new Intent();
        data.putExtra("AddToCalendar", reserve && ckAddToCalendar.isChecked());
        target.onActivityResult(getTargetRequestCode(), resultCode, data);
    }
}
