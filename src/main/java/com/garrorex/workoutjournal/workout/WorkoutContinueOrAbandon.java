/*
 * Modal dialog that warns a workout or template is already open in the OpenWorkout store, shows
 * its start date, and reports whether the user wants to start new, resume or cancel. The type
 * field picks the wording: 1 for a workout, any other value for a template. The host sets type
 * before showing the dialog and onCreateDialog reads it. Every button goes through notifyComplete,
 * which sends a local broadcast carrying one of the Action_ codes and then dismisses the dialog.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.data.WorkoutData;

import java.util.Calendar;

public class WorkoutContinueOrAbandon extends DialogFragment {
    /**
     * Broadcast action the host activity filters on; ReturnedValue is the extra key that carries
     * the chosen Action_ code.
     */
    public static String Dismissed = "LAF-WorkoutContinueOrAbandon-Dismissed";
    public static String ReturnedValue = "result";
    public static final int Action_Continue = 1;
    public static final int Action_StartNew = 2;
    public static final int Action_DoNothing = 3;

    Context context;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getContext();
        // A recreated fragment starts with type back at 1, so the saved value brings back the
        // template wording; the current value is the fallback when the key is missing.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", type);
        }
        // Reads the open workout stored under OpenWorkout; its StartDate supplies the date placed
        // in the message.
        WorkoutData workout = (WorkoutData)new Util().LoadObject(context, "OpenWorkout");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // from the Calendar to know if the time should be displayed or not
        Calendar workoutStartDate = Calendar.getInstance();
        workoutStartDate.setTime(Lib. getDateFromAPIDate(workout.StartDate));

        // Distinguish between a workout or the creation of a template
        // based on the type
        if(type == 1) {
            builder.setTitle(workoutTitle);
            // A start hour of 0 is taken to mean no time was given, so only the short date is
            // shown; a start at exactly midnight is shown the same way.
            if(workoutStartDate.get(Calendar.HOUR_OF_DAY) == 0) {
                // no hour given
                builder.setMessage(workoutMessage.replace("<StartDate>", Lib.formatDateShort(Lib.getDateFromAPIDate(workout.StartDate))));
            } else {
                // hour given
                builder.setMessage(workoutMessage.replace("<StartDate>", Lib.formatDateTimeShort(Lib.getDateFromAPIDate(workout.StartDate))));
            }
        }
        else {
            builder.setTitle(templateTitle);
            if(workoutStartDate.get(Calendar.HOUR_OF_DAY) == 0) {
                // no hour given
                builder.setMessage(templateMessage.replace("<StartDate>", Lib.formatDateShort(Lib.getDateFromAPIDate(workout.StartDate))));
            } else {
                // hour given
                builder.setMessage(templateMessage.replace("<StartDate>", Lib.formatDateTimeShort(Lib.getDateFromAPIDate(workout.StartDate))));
            }
        }
        builder.setPositiveButton("Start New", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User chose to start a new one
                notifyComplete(Action_StartNew);
            }
        });
        builder.setNegativeButton("Resume Current Workout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User chose to resume the current one
                notifyComplete(Action_Continue);
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                notifyComplete(Action_DoNothing);
            }
        });

        return builder.create();
    }

    /**
     * The broadcast is sent before dismiss so the host's receiver gets the choice, and the action
     * is set to Dismissed so it matches the host's IntentFilter.
     */
    private void notifyComplete(int value) {
        // Create Intent
        Intent intent = new Intent();

        // Include information to be returned
        intent.putExtra(ReturnedValue, value);

        // Send local broadcast
        intent.setAction(Dismissed);
        LocalBroadcastManager
                .getInstance(getActivity())
                .sendBroadcast(intent);

        // Close window
        dismiss();
    }

    /**
     * 1 selects the workout wording; the host assigns its own type before showing the dialog, and
     * onSaveInstanceState keeps the value across recreation.
     */
    public int type = 1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    /**
     * <StartDate> is the placeholder replaced with the formatted start date in onCreateDialog.
     */
    private String workoutMessage = "Your <StartDate> workout is in progress. If you start a new one, your current workout will be completed.";
    private String workoutTitle = "Workout in Progress";
    private String templateMessage = "You have started to create a new template. If you start a new one, your current template will be lost.";
    private String templateTitle = "Template Creation in Progress";
}
