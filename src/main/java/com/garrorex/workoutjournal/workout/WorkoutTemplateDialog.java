/*
 * Shows an alert dialog that asks for a workout or template name, either to save a workout as a
 * template or to rename one, and reports the outcome through a local broadcast. A caller builds it
 * with newInstance, which packs the action, type and id into the fragment arguments.
 * onCreateDialog reads them back, looks up the current name (from the database when an id is
 * given, otherwise from the saved open workout) and sets the title and button labels. onResume
 * then attaches the positive-button handler, which checks the name, writes to the database and
 * calls notifyComplete to send the Dismissed broadcast carrying the result, action, name and id.
 */
package com.garrorex.workoutjournal.workout;

import android.annotation.SuppressLint;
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
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;

public class WorkoutTemplateDialog extends DialogFragment {
    /**
     * Action string of the broadcast sent by notifyComplete; listeners register for it to learn
     * how the dialog ended.
     */
    public static String Dismissed = "LAF-WorkoutTemplateDialog-Dismissed";
    /**
     * Extra keys used in that broadcast intent.
     */
    public static String ReturnedAction = "action";
    public static String ReturnedName = "name";
    public static String ReturnedId = "id";
    /**
     * Key for the boolean outcome: true after a save or rename, false when the negative button is
     * pressed.
     */
    public static String ReturnedValue = "result";
    /**
     * CurrentWorkout makes a rename skip the database write, and TemplateFromCurrent adds an
     * explanatory message when creating.
     */
    public  enum Type
    {
        Workout,
        Template,
        TemplateFromCurrent,
        CurrentWorkout
    }
    public  enum Action
    {
        Create,
        Rename
    }

    String workoutId;
    String workoutName = "";
    TextView tvName;
    EditText etName;
    Action action;
    Type type;
    String positiveTitle = "Yes";
    String negativeTitle = "No";
    TextView tvInputTitle;
    /**
     * Enums are stored by their constant names so onCreateDialog can restore them with valueOf.
     * workoutId must not be null, because onCreateDialog reads its length; pass an empty string to
     * act on the open workout.
     */
    public static WorkoutTemplateDialog newInstance(Action action, Type type, String workoutId) {
        Bundle args = new Bundle();
        args.putString("id", workoutId);
        args.putString("action", action.toString());
        args.putString("type", type.toString());
        WorkoutTemplateDialog dialog = new WorkoutTemplateDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        workoutId= getArguments().getString("id");
        // valueOf throws if the stored string is not an exact constant name, so the arguments must
        // come from newInstance.
        action = Action.valueOf(getArguments().getString("action"));
        type = Type.valueOf(getArguments().getString("type"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.workout_template_dialog, null);
        // A non-empty id means the name comes from the database. An empty id takes both the name
        // and the id from the stored open workout, so later saves act on that workout.
        if(workoutId.length() > 0) {
            WorkoutDataOpenHelper dbworkout = WorkoutDataOpenHelper.getInstance(getContext());
            workoutName = dbworkout.getWorkoutName(workoutId);
        }
        else
        {
            // No id given: use the workout that is currently open
            WorkoutData wd = (WorkoutData) new Util().LoadObject(getActivity(), "OpenWorkout");
            workoutName = wd.Name;
            workoutId = wd.WorkoutID;

        }
        tvName = (TextView) view.findViewById(R.id.tvName);
        etName = (EditText) view.findViewById(R.id.etName);
        // Prefills the field with the current name so the user edits it rather than retyping it.
        etName.setText(workoutName);
        switch (action) {
            case Create:
                builder.setTitle("Save as Template?");
                switch (type) {
                    case TemplateFromCurrent:
                       builder.setMessage("Save this workout as a template so you can perform it again in the future?");
                }
                positiveTitle = "Yes";
                negativeTitle = "No";
                break;
            case Rename:
                switch (type) {
                    case Template:
                        builder.setTitle("Enter new name");
                        break;
                    case Workout:
                        builder.setTitle("Enter new name");
                        break;
                }
                positiveTitle = "Rename";
                negativeTitle = "Cancel";
                break;
        }

        // Cancelling reports false through the broadcast, so listeners hear about both outcomes.
        builder.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyComplete(false);
            }
        });
        // A null listener still makes the button appear; the handler that checks the name is
        // attached in onResume.
        builder.setPositiveButton(positiveTitle, null);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replace the positive button handler so the dialog stays open when the name is empty
        AlertDialog d = (AlertDialog) getDialog();
        // getButton returns the button only after the dialog has been shown, which is why this
        // runs in onResume and not in onCreateDialog.
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                if (name.length() == 0) {
                    Toast.makeText(getActivity(), "You must supply a name.", Toast.LENGTH_SHORT).show();
                } else {
                    workoutName = name;
                    if (action == Action.Rename) {
                        // A CurrentWorkout rename is not written to the database; the listener
                        // only receives the new name through the broadcast.
                        if (type != Type.CurrentWorkout) {
                            WorkoutDataOpenHelper dbworkout = WorkoutDataOpenHelper.getInstance(getContext());
                            dbworkout.renameWorkout(workoutId, workoutName);
                        }
                        notifyComplete(true);
                    }
                    if (action == Action.Create)
                    {
                       WorkoutDataOpenHelper dbworkout = WorkoutDataOpenHelper.getInstance(getContext());
                       // Passes the resolved id, which may come from the open workout, together
                       // with the entered name.
                       dbworkout.createTemplate(workoutId, workoutName);
                        notifyComplete(true);
                    }
                    dismiss();
                }
            }
        });
    }
    /**
     * Sends the result with the action and the final name and id, then closes the dialog. The
     * action enum travels as a Serializable extra.
     */
    private void notifyComplete(boolean result)
    {
        Intent intent = new Intent();
        intent.setAction(Dismissed);
        intent.putExtra(ReturnedValue,result);
        intent.putExtra(ReturnedAction,action);
        intent.putExtra(ReturnedName, workoutName);
        intent.putExtra(ReturnedId, workoutId);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        dismiss();
   }

}
