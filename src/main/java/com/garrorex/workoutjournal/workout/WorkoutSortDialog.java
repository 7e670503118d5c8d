/*
 * Shows a "Sort by" dialog with three radio choices and reports the chosen SortOption back to the
 * hosting activity. Callers build it through newInstance, which stores the starting option in the
 * arguments, and set the public type before it is shown. onCreateDialog reads the starting option,
 * restores type after recreation, and shows either the create-date or the completed-date button
 * depending on type. A radio listener keeps currentOption up to date. Both the Ok and Cancel
 * buttons pass that value to the host's onSortDialogComplete, so the host activity must implement
 * OnSortDialogComplete.
 */
package com.garrorex.workoutjournal.workout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.garrorex.esporta.R;

public class WorkoutSortDialog extends DialogFragment {

    public enum Type {
        Workout,
        Template
    }
    /**
     * Decides which date button is visible. It defaults to Workout and is kept across recreation
     * only through onSaveInstanceState, because the arguments hold just the sort option.
     */
    public Type type = Type.Workout;

    //region Sort By
    public enum SortOption {
        Alphabetical,
        CreateDate,
        Completed
    }
    /**
     * Seeded from the arguments in onCreateDialog and overwritten by the radio listener whenever
     * the checked button changes; both dialog buttons report whatever value it holds at that
     * moment.
     */
    SortOption currentOption = SortOption.Alphabetical;

    RadioButton rbOrderAlphabetical;
    RadioButton rbOrderCreateDate;
    RadioButton rbOrderCompletedDate;
    //endregion

    public static WorkoutSortDialog newInstance(SortOption current) {
        Bundle args = new Bundle();
        // Stored as an ordinal and read back by indexing SortOption.values(), so Completed travels
        // as 2; reordering the enum constants would change what a stored value means.
        args.putInt("current", current.ordinal());

        WorkoutSortDialog frag = new WorkoutSortDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type.ordinal());
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (savedInstanceState != null) {
            // If the key is missing, the current type's ordinal is the fallback, so the field
            // keeps its value.
            type = Type.values()[savedInstanceState.getInt("type", type.ordinal())];
        }
        // Requires arguments set by newInstance; without them getArguments() returns null and this
        // line throws.
        currentOption = SortOption.values()[getArguments().getInt("current")];
        View view = getActivity().getLayoutInflater().inflate(R.layout.workout_sort_dialog, null);

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ((OnSortDialogComplete) getActivity()).onSortDialogComplete(false, currentOption);
                        dismiss();
                    }
                });

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ((OnSortDialogComplete) getActivity()).onSortDialogComplete(true, currentOption);
                        dismiss();
                    }
                });

        rbOrderAlphabetical = (RadioButton) view.findViewById(R.id.rbOrderAlphabetical);
        rbOrderCreateDate = (RadioButton) view.findViewById(R.id.rbOrderCreateDate);
        rbOrderCompletedDate = (RadioButton) view.findViewById(R.id.rbOrderCompletedDate);
        // Tagging each button with its SortOption lets the change listener turn a checked id
        // straight into an option without a second switch.
        rbOrderAlphabetical.setTag(SortOption.Alphabetical);
        rbOrderCreateDate.setTag(SortOption.CreateDate);
        rbOrderCompletedDate.setTag(SortOption.Completed);

        // Alphabetical always stays visible; Workout offers Completed in place of CreateDate, and
        // Template offers the reverse.
        switch (type) {
            case Workout:
                rbOrderCreateDate.setVisibility(View.GONE);
                rbOrderCompletedDate.setVisibility(View.VISIBLE);
                break;
            case Template:
                rbOrderCreateDate.setVisibility(View.VISIBLE);
                rbOrderCompletedDate.setVisibility(View.GONE);
                break;
        }

        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        // Registered before the default check below, so that check also runs through this listener
        // and leaves currentOption equal to the seeded value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
                currentOption = (SortOption) rb.getTag();
            }
        });

        // Set the default by radio button.
        switch (currentOption) {
            case Alphabetical:
                radioGroup.check(R.id.rbOrderAlphabetical);
                break;
            case CreateDate:
                radioGroup.check(R.id.rbOrderCreateDate);
                break;
            case Completed:
                radioGroup.check(R.id.rbOrderCompletedDate);
                break;
        }

        builder.setTitle("Sort by");
        builder.setView(view);

        return builder.create();
    }

    private void sendResult(String actionPerformed) {
        if (getTargetFragment() == null) return;

        Intent i = new Intent();
        i.putExtra("test", "test value");
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        dismiss();
    }

    /**
     * isOK is true for Ok and false for Cancel; option is the dialog's currentOption either way.
     */
    public interface OnSortDialogComplete {
        void onSortDialogComplete(boolean isOK, SortOption option);
    }

    public enum Action {
        Create,
        Rename,
    }
}
