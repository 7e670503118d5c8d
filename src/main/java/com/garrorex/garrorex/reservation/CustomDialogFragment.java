/*
 * Shows a title and an HTML-rendered message with a single OK button. newInstance stores both
 * strings in the arguments, and onCreateDialog reads them each time the dialog is rebuilt.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

/**
 * A message with a title and an OK button.
 */
public class CustomDialogFragment extends DialogFragment {
    private static final String MESSAGE = "com.garrorex.garrorex.reservation.message";
    private static final String TITLE = "com.garrorex.garrorex.reservation.title";

    public static CustomDialogFragment newInstance(String message, String title) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, title);
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(TITLE));
        // A missing message becomes an empty string. Unlike CancelDialogFragment, "</n>" markers
        // are not converted here, so callers must pass real HTML such as <br>.
        builder.setMessage(Html.fromHtml(getArguments().getString(MESSAGE, "")));
        // OK only closes the dialog and reports nothing to any other fragment.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
