/*
 * A dialog fragment that asks for a workout or template name before saving and reports the outcome
 * as a local broadcast with the Dismissed action, carrying the ReturnedValue flag and the
 * ReturnedName name. newInstance puts the starting name and the type into the arguments, and
 * onCreateDialog reads them back. Type 2 gets Cancel/Save buttons and a template title; any other
 * type asks whether the workout is complete. The Save or Yes handler is attached in onResume so
 * that a blank name can be refused while the dialog stays open.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.esporta.R;

public class WorkoutSaveDialog extends DialogFragment{
    EditText etName;
    String workoutId;
    TextView tvInputTitle;
    int workoutType = 1;
    String workoutName = "";
    public static String ReturnedValue = "result";
    public static String Dismissed = "LAF-WorkoutSaveDialog-Dismissed";
    public static String ReturnedName = "name";

    /**
     * The empty constructor lets the fragment framework recreate the dialog; its state travels in
     * the arguments set by newInstance.
     */
    public WorkoutSaveDialog() {
    }

    public static WorkoutSaveDialog newInstance(String workoutName, int workoutType) {
        Bundle args = new Bundle();
        args.putString("name", workoutName);
        args.putInt("type", workoutType);
        WorkoutSaveDialog d = new WorkoutSaveDialog();
        d.setArguments(args);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments created by newInstance; the type falls back to 1 when it is absent.
        workoutName = getArguments().getString("name");
        workoutType = getArguments().getInt("type", 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.workout_save_dialog, null);
        etName = (EditText) rootView.findViewById(R.id.etName);
        etName.setText(workoutName);
        String negativeButton = "No";
        String positiveButton = "Yes";
        if(workoutType == 2){
            negativeButton = "Cancel";
            positiveButton = "Save";
        }
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                notifyComplete(false);
            }
        });

        // click handler is attached in onResume so the dialog stays open on empty input
        builder.setPositiveButton(positiveButton, null);
        if(workoutType == 2){
            // A prefilled name that is not blank gives the shorter title; a blank name asks the
            // user to name the template.
            if(workoutName.trim().length() > 0){
                builder.setTitle("Save Template?");
            } else {
                builder.setTitle("Name the template and save it?");
            }
        } else {
            builder.setTitle("Is your workout complete?");
        }
        builder.setView(rootView);
        return builder.create();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // By onResume the dialog is shown, so getButton returns the real button; replacing its
        // listener stops AlertDialog from dismissing automatically on click.
        final AlertDialog d = (AlertDialog)getDialog();
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String name = etName.getText().toString();
                // Names made only of whitespace are rejected, but the untrimmed text is what gets
                // sent.
                if(name.trim().length() == 0){
                    Toast toast = Toast.makeText(getActivity(), "You must supply a name.", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else {
                    workoutName = name;
                    notifyComplete(true);
                }
            }
        });
    }

    /**
     * Broadcasts before dismissing; the negative button sends false together with the name the
     * dialog started with.
     */
    private void notifyComplete(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(ReturnedValue, result);
        intent.putExtra(ReturnedName, workoutName);
        intent.setAction(Dismissed);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        dismiss();
    }
}
