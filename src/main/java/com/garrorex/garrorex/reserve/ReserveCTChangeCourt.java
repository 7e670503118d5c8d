/*
 * Shows a dialog that lists courts and reports the one the user picks. newInstance puts the court
 * list and title into the arguments, and onCreateDialog builds one label per court from its
 * Description, in list order. A tap passes the matching AmenityAvailability to the listener and
 * dismisses; cancel only dismisses. The listener lives in a field, not in the arguments, so after
 * recreation it is null until set again.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrorex.api.AmenityAvailability;

import java.util.ArrayList;

public class ReserveCTChangeCourt extends DialogFragment {

    private static final String COUNTRYCODE = "com.garrorex.garrorex.android.countrycode";
    public static final String COURTS = "com.garrorex.garrorex.android.courts";
    public static final String TITLE = "com.garrorex.garrorex.android.title";

    private ArrayList<AmenityAvailability> courts;
    int courtId;
    String courtName;
    private OnChangeListener onChangeListener;
    private String title;

    public ReserveCTChangeCourt() {
        super();
    }


    /**
     * courts and title travel as arguments, so a dialog rebuilt after rotation has them too.
     */
    public static ReserveCTChangeCourt newInstance(String title, ArrayList<AmenityAvailability> courtList) {

        Bundle args = new Bundle();
        // The list must be Serializable-compatible for putSerializable; an ArrayList of
        // AmenityAvailability is stored as is in the arguments.
        args.putSerializable(COURTS, courtList);
        args.putString(TITLE, title);
        ReserveCTChangeCourt frag = new ReserveCTChangeCourt();
        frag.setArguments(args);

        return frag;
    }

    public interface OnChangeListener {
        void onChange(AmenityAvailability amenity, int id, String amenityName);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Needs the arguments from newInstance; a dialog built with the bare constructor has none
        // and fails here.
        courts = (ArrayList<AmenityAvailability>) getArguments().getSerializable(COURTS);
        title = getArguments().getString(TITLE);
        final ArrayList<CharSequence> s = new ArrayList<>();
        for (AmenityAvailability court : courts) {
            try {
                s.add(court.Description);
            } catch (Exception ex) {
                s.add(court.Description);
            }

        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle(title);

        // Labels are added in the same order as courts, so the tapped index `which` selects the
        // matching court.
        alertDialogBuilder.setItems(s.toArray(new CharSequence[s.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AmenityAvailability amenity = courts.get(which);

                // Without a listener the tap only dismisses.
                if (onChangeListener != null) {
                    onChangeListener.onChange(amenity, courtId, courtName);
                }

                dismiss();

            }
        });

        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        return alertDialog;
    }

}
