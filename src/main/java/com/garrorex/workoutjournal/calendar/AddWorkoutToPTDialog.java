/*
 * Shows the PT appointments handed to newInstance as a tappable list, labelling each with its
 * start time, name and instructor where present. Tapping one stores a CreateNewWorkoutParameters
 * for that appointment on App, then opens a workout screen chosen by whether a workout is already
 * in progress. The parameters are stored before startActivity, and the intents carry no
 * appointment data of their own.
 */
package com.garrorex.workoutjournal.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;
import com.garrorex.workoutjournal.workout.WorkoutContinueOrAbandonActivity;
import com.garrorex.workoutjournal.workout.WorkoutHomeActivity;
import com.garrorex.workoutjournal.workout.WorkoutSummaryActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lets the user pick which of the day's past PT appointments the new workout is for, then goes on
 * as the calendar does for a single appointment.
 */
public class AddWorkoutToPTDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog; the click handler indexes into it, so its order
     * must match the labels array.
     */
    ArrayList<WorkoutData> appointments;

    public static AddWorkoutToPTDialog newInstance(ArrayList<WorkoutData> appointments) {
        Bundle args = new Bundle();
        // Kept in the fragment arguments so a re-created dialog can rebuild the list; the copy
        // keeps later changes to the caller's list out of it.
        args.putSerializable("appointments", new ArrayList<WorkoutData>(appointments));
        AddWorkoutToPTDialog dialog = new AddWorkoutToPTDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        appointments = (ArrayList<WorkoutData>) getArguments().getSerializable("appointments");
        // A missing argument gives an empty list, so the dialog shows no items rather than
        // failing.
        if (appointments == null) appointments = new ArrayList<WorkoutData>();

        String[] labels = new String[appointments.size()];
        for (int i = 0; i < appointments.size(); i++) {
            WorkoutData pt = appointments.get(i);
            Date start = Lib.getDateFromAPIDate(pt.StartDate);
            // An unparsable start date drops the time and the label is just the name; otherwise it
            // reads as the formatted time, a space, then the name.
            String label = start == null ? pt.Name : Lib.FormatTime(start) + " " + pt.Name;
            if (pt.InstructorName != null && pt.InstructorName.length() > 0) label += " - " + pt.InstructorName;
            labels[i] = label;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Workout to PT");
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index, valid for appointments because the labels were
                // built in the same order.
                startWorkout(appointments.get(which));
            }
        });
        // A null listener means Cancel only dismisses the dialog, with nothing stored or started.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private void startWorkout(WorkoutData pt) {
        CreateNewWorkoutParameters p = new CreateNewWorkoutParameters();
        p.appointmentId = pt.SourceID;
        p.startDate = pt.StartDate;
        p.endDate = pt.EndDate;
        p.cameFrom = CreateNewWorkoutParameters.PageName.calendar;
        p.returnTo = CreateNewWorkoutParameters.PageName.calendar;
        App.setCreateWorkoutParameters(p);

        Intent intent;
        if (AppLib.isWorkoutInProgress()) {
            // The open workout for this appointment is shown again; another one must be continued
            // or abandoned first.
            if (AppLib.getWorkoutInProgressAppointmentId() == p.appointmentId) {
                intent = new Intent(getActivity(), WorkoutSummaryActivity.class);
                intent.putExtra("Extra_WorkoutNew", false);
            } else {
                intent = new Intent(getActivity(), WorkoutContinueOrAbandonActivity.class);
            }
            // NO_HISTORY keeps this screen off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent = new Intent(getActivity(), WorkoutHomeActivity.class);
            // True here, against false for the resumed workout above, tells the home screen this
            // is a fresh workout.
            intent.putExtra("Extra_WorkoutNew", true);
        }
        startActivity(intent);
    }
}
