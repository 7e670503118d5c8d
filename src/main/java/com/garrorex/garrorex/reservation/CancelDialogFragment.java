/*
 * Shows a confirmation for a cancellation, built either from a plain message and title or from a
 * server validation object. Each factory stores its inputs in the fragment arguments, and
 * onCreateDialog reads them back whenever the dialog is built. Confirming reports back only
 * through the target fragment, so a target and request code have to be set before showing it.
 * Without a target, confirming only closes the dialog.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.api.CancelAppointmentValidationResponse;

/**
 * Asks to confirm a cancellation. Confirming answers the target fragment with RESULT_OK under
 * its request code; backing out sends nothing.
 */
public class CancelDialogFragment extends DialogFragment {
    /**
     * Argument keys. MESSAGE and TITLE hold the same strings as CustomDialogFragment's keys, but
     * each class reads only its own arguments.
     */
    private static final String MESSAGE = "com.garrorex.garrorex.reservation.message";
    private static final String TITLE = "com.garrorex.garrorex.reservation.title";
    private static final String VALIDATION = "com.garrorex.garrorex.reservation.validation";

    public static CancelDialogFragment newInstance(String message, String title) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, title);
        CancelDialogFragment fragment = new CancelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Built from the server's cancel validation: Message1 is the text, Action1 confirms and
     * Action2 backs out. When CanCancel is 0 only the back-out button is offered.
     */
    public static CancelDialogFragment newInstance(CancelAppointmentValidationResponse validation, String title) {
        Bundle args = new Bundle();
        args.putSerializable(VALIDATION, validation);
        args.putString(TITLE, title);
        CancelDialogFragment fragment = new CancelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null when the text-based factory was used, which sends the build down the else branch
        // below.
        CancelAppointmentValidationResponse validation = (CancelAppointmentValidationResponse) getArguments().getSerializable(VALIDATION);
        String message;
        String yes = getString(android.R.string.yes);
        String no = getString(android.R.string.no);
        boolean canCancel = true;
        if (validation != null) {
            // A null Message1 becomes "" so the concatenation below never produces "null". With
            // Message1 "Late cancel" and Message2 "Fee applies" the text becomes "Late
            // cancel<br><br>Fee applies".
            message = validation.Message1 == null ? "" : validation.Message1;
            if (validation.Message2 != null && validation.Message2.length() > 0)
                message += "<br><br>" + validation.Message2;
            if (validation.Action1 != null && validation.Action1.length() > 0)
                yes = validation.Action1;
            if (validation.Action2 != null && validation.Action2.length() > 0)
                no = validation.Action2;
            // Any CanCancel value other than 1, not only 0, hides the confirm button.
            canCancel = validation.CanCancel == 1;
        } else {
            // "</n>" in the callers' text marks a line break
            message = getArguments().getString(MESSAGE, "").replace("</n>", "<br>");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(TITLE));
        // The text is parsed as HTML, so the inserted <br> tags render as line breaks.
        builder.setMessage(Html.fromHtml(message));
        if (canCancel) {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Fragment target = getTargetFragment();
                    if (target != null)
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    dismiss();
                }
            });
        }
        // The back-out button is always added, so the dialog can be closed even when confirming is
        // not allowed.
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
