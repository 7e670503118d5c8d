/*
 * Shows an alert titled "Please correct the following" with the message that newInstance stores
 * under MESSAGE. Its single OK button only dismisses.
 */
package com.garrorex.garrorex.membership;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Lists what is wrong with the edited contact details, with one OK button.
 */
public class MembershipDialogFragment extends DialogFragment {

    /**
     * The argument key for the message. newInstance writes it, and onCreateDialog reads it back,
     * including after re-creation.
     */
    public static final String MESSAGE = "com.garrorex.garrorex.membership.dialogmessage";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(MESSAGE);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Please correct the following")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static MembershipDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);

        MembershipDialogFragment fragment = new MembershipDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
