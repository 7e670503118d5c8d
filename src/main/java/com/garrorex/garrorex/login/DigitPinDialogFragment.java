/*
 * Shows a confirmation dialog for the digit-PIN screens, built only from strings a factory stores
 * in the fragment's arguments. The six-argument factory fixes the title and all three button
 * labels when mode is "create", and onCreateDialog reads the arguments back, adds only the
 * non-empty parts, and swaps in a resource message for create mode. Each button's listener
 * branches on mode: create starts PIN creation or stores the reminder choice, forgot clears the
 * PIN and logs out, and an Ok whose message mentions more than 10 times also logs out. Every
 * reminder change ends by restarting MainActivity on a cleared task.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrorex.api.Lib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.lib.AnalyticsLib;

public class DigitPinDialogFragment extends DialogFragment {
    /**
     * Argument keys; MODE and TITLE are private, so only the six-argument factory can set them,
     * while the one-argument factory stores just MESSAGE.
     */
    private static final String MODE="com.garrorex.garrorex.digitpin.mode";
    private static final String TITLE="com.garrorex.garrorex.digitpin.title";
    public static final String MESSAGE="com.garrorex.garrorex.digitpin.message";
    public static final String OK_BUTTON="com.garrorex.garrorex.digitpin.okutton";
    public static final String CANCEL_BUTTON="com.garrorex.garrorex.digitpin.cancelutton";
    public static final String NEUTRAL_BUTTON="com.garrorex.garrorex.digitpin.neutralutton";

    private String message;
    private String mode;
    private String title;

    private String okButton;
    private String cancelButton;
    private String neutralButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
       // The arguments are read each time the dialog is built, and the button listeners below read
       // these fields when tapped.
       message = getArguments().getString(MESSAGE);
       okButton=getArguments().getString(OK_BUTTON);
       mode=getArguments().getString(MODE);
       title=getArguments().getString(TITLE);
       cancelButton=getArguments().getString(CANCEL_BUTTON);
       neutralButton=getArguments().getString(NEUTRAL_BUTTON);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        if(title!=null && !title.equals("")){
            builder.setTitle(title);
        }

        // Create mode ignores the message the caller passed and uses the createpinmessage string
        // resource instead.
        if("create".equals(mode))
            message =getResources().getString(R.string.createpinmessage);


        if(message!=null && !message.equals("")){
            builder.setMessage(message);
        }

        // A null or empty label leaves the button out, so the one-argument factory, which sets no
        // labels, yields a message-only dialog and attaches none of the listeners that read mode.
        if(okButton!=null && !okButton.equals("")){
            builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mode.equals("create")){
                        CreatePin();
                    }
                    else if(mode.equals("forgot")) {
                        forgotpin();
                    }
                    else if(mode.equals("error")){
                        dialog.dismiss();
                    }
                    else if(message.contains("more than 10 times")){
                        dialog.dismiss();
                        new Lib().clearDigitalPin();
                        new Lib().SetLoggedInFlag(getActivity(), false);
                        AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),"pinManagement_logout","");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        if(cancelButton!=null && !cancelButton.equals("")){
            builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // In create mode the "No" button stores false for the reminder and returns
                    // home; in delete mode it just dismisses, and other modes take no extra
                    // action.
                    if(mode.equals("create")){
                        SetIsPinCreationReminderLater(false);
                    }
                    else if(mode.equals("delete")){
                        dialog.dismiss();
                    }
                }
            });
        }
        if(neutralButton!=null && !neutralButton.equals("")){
            builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // This button is labelled "Remind Me Later" in create mode; whatever the mode,
                    // it stores true for the reminder and returns home.
                    SetIsPinCreationReminderLater(true);
                }
            });
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Clears the PIN, then SetIsPinCreationReminderLater stores true and starts MainActivity on a
     * cleared task; only after that is the user marked logged out, the event tracked and
     * LoginActivity started last.
     */
    private void forgotpin(){
        deletepin();
        SetIsPinCreationReminderLater(true);
        Lib lib=new Lib();
        lib.SetLoggedInFlag(getActivity(), false);
        AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),"pinManagement_logout","");


        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void deletepin(){
        Lib lib=new Lib();
        lib.clearDigitalPin();
    }

    public static DigitPinDialogFragment newInstance(String message){
        Bundle args=new Bundle();
        args.putString(MESSAGE,message);
        DigitPinDialogFragment fragment=new DigitPinDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create mode overwrites whatever title and labels the caller passed, so such callers need
     * only the message and mode; mode must be non-null because equals is called on it.
     */
    public static DigitPinDialogFragment newInstance(String message,String positiveButton,String negativeButton,String neutralButton,String mode,String title){
        Bundle args=new Bundle();

        if(mode.equals("create")){
            title="Create Pin";
            neutralButton="Remind Me Later";
            negativeButton="No";
            positiveButton="Yes";
        }

        args.putString(TITLE,title);
        args.putString(MESSAGE, message);
        args.putString(OK_BUTTON, positiveButton);
        args.putString(CANCEL_BUTTON, negativeButton);
        args.putString(NEUTRAL_BUTTON,neutralButton);
        args.putString(MODE, mode);
        DigitPinDialogFragment fragment=new DigitPinDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes mode "create" to the first PIN-creation step, the same activity
     * DigitPinManageFragment opens with "reset".
     */
    private void CreatePin(){
        Intent intent = new Intent(getActivity(), DigitPinCreateActivityStep1.class);
        intent.putExtra("mode", "create");
        startActivity(intent);
    }

    /**
     * Together the three flags make MainActivity the start of a fresh task, clearing the PIN
     * screens behind it.
     */
    private void returnToHome(){
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Stores the remind-later choice through Lib and always ends by leaving for MainActivity, so
     * every caller navigates away.
     */
    private void SetIsPinCreationReminderLater(boolean flag){
        Lib lib=new Lib();
        lib.setPINReminder(getActivity(), flag);
        returnToHome();
    }
}
