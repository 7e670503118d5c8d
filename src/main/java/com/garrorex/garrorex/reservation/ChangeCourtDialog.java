/*
 * Shows a pick list of courts taken from the fragment arguments and hands the tapped court back to
 * the target fragment. Labels are built in the same order as the courts list, so the row index a
 * click reports also indexes the matching court object. Cancelling sends nothing back.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.api.AmenityAvailability;

import java.util.ArrayList;

/**
 * Lists the other free courts by Description. The chosen one goes back to the target fragment
 * with result CHANGE_COURT_RESULT and the court in the ALTER_COURT extra.
 */
public class ChangeCourtDialog extends DialogFragment {
    private static final String TITLE = "com.garrorex.garrorex.android.title";
    private static final String COURTS = "com.garrorex.garrorex.android.courts";
    private static final String COUNTRYCODE = "com.garrorex.garrorex.android.countrycode";

    public static ChangeCourtDialog newInstance(String title, ArrayList<AmenityAvailability> courts, String countryCode) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putSerializable(COURTS, courts);
        args.putString(COUNTRYCODE, countryCode);
        ChangeCourtDialog fragment = new ChangeCourtDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list must not be null, because the loop below dereferences it.
        final ArrayList<AmenityAvailability> courts = (ArrayList<AmenityAvailability>) getArguments().getSerializable(COURTS);
        ArrayList<CharSequence> names = new ArrayList<CharSequence>();
        for (AmenityAvailability court : courts) {
            names.add(court.Description);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(TITLE));
        // which is the tapped row's position. For example, the third label gives which = 2, and
        // that selects courts.get(2).
        builder.setItems(names.toArray(new CharSequence[names.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The extra key and result code are ReservationUpcomingFragment's constants, so
                // the target has to read the court under ALTER_COURT.
                intent.putExtra(ReservationUpcomingFragment.ALTER_COURT, courts.get(which));
                Fragment target = getTargetFragment();
                // With no target fragment set, the choice is dropped and the dialog just closes.
                if (target != null)
                    target.onActivityResult(getTargetRequestCode(), ReservationUpcomingFragment.CHANGE_COURT_RESULT, intent);
                dismiss();
            }
        });
        // Cancel does not call the target, so the target sees no result at all.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
