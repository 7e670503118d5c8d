/*
 * Shows amenities in a multi-choice dialog and sends the chosen filter back to the fragment that
 * opened it. The list passes in through the fragment arguments, each tick or untick sets that
 * amenity's checked flag, and both OK and Clear Filters deliver the whole list to the target
 * fragment's onActivityResult. A target fragment must be set before the dialog is shown, because
 * both buttons report through getTargetFragment.
 */
package com.garrorex.garrorex.search.findclub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrorex.app.Amenity;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class FindClubFilterDialogFragment extends DialogFragment {

    public static final String AMENITIES = "com.garrorex.garrorex.findclub.filter";
    private ArrayList<Amenity> amenities;

    /**
     * The list is stored as a Serializable argument, so it can be rebuilt along with the fragment.
     */
    public static FindClubFilterDialogFragment newInstance(ArrayList<Amenity> amenities) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(AMENITIES, amenities);

        FindClubFilterDialogFragment fragment = new FindClubFilterDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The list is read back on each dialog creation, and the checkbox handlers below change
        // the flags on this copy.
        amenities = (ArrayList<Amenity>) getArguments().getSerializable(AMENITIES);

        int amenityCount = amenities.size();
        ArrayList<CharSequence> amenityListCharSequence = new ArrayList<CharSequence>();
        for (Amenity a : amenities) {
            amenityListCharSequence.add(a.Description);
        }

        // Labels and flags follow the list order, so the index passed to the click handler points
        // at the matching amenity.
        boolean[] itemsChecked = new boolean[amenities.size()];
        for (int i = 0; i < amenityCount; i++) {
            itemsChecked[i] = amenities.get(i).checked;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle("Search by Club Amenities");

        alertDialog.setMultiChoiceItems(amenityListCharSequence.toArray(new CharSequence[amenityListCharSequence.size()]), itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                // Only the in-memory flags change here; nothing reaches the caller until a button
                // is pressed.
                if (isChecked) {
                    amenities.get(which).checked = true;
                } else {
                    amenities.get(which).checked = false;
                }

            }

        });

        alertDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLib.TrackScreenEvent("FindClub_SelectAmenity");
                        Intent intent = new Intent();
                        intent.putExtra("FindClub.Filter", amenities);
                        // The request and result codes must match what the target fragment checks
                        // for. The amenity list travels under "FindClub.Filter".
                        getTargetFragment().onActivityResult(FindClubFragment.FILTER_REQUEST, FindClubFragment.FILTER_DATA, intent);
                        dismiss();
                    }
                }
        );

        alertDialog.setNeutralButton("Clear Filters",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLib.TrackScreenEvent("FindClub_SelectAmenity_ClearFilter");
                        // Every flag is cleared before sending, so the target receives the same
                        // list with nothing selected. The checkbox array shown in the dialog is
                        // not updated.
                        int amenityCount = amenities.size();
                        for (int i = 0; i < amenityCount; i++) {
                            amenities.get(i).checked = false;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("FindClub.Filter", amenities);
                        getTargetFragment().onActivityResult(FindClubFragment.FILTER_REQUEST, FindClubFragment.FILTER_DATA, intent);
                    }
                }
        );

        return alertDialog.create();

    }
}
