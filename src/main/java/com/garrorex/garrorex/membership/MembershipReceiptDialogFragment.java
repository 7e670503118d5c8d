/*
 * Shows a receipt's HTML in a WebView inside an alert dialog with an OK button. newInstance puts
 * the message and title into the argument bundle, and onCreateDialog reads them back, so the
 * content is rebuilt when the fragment is re-created.
 */
package com.garrorex.garrorex.membership;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

public class MembershipReceiptDialogFragment extends DialogFragment {

    /**
     * Bundle keys that newInstance writes and onCreateDialog reads.
     */
    public static final String MESSAGE = "com.garrorex.garrorex.membership.message";
    public static final String TITLE = "com.garrorex.garrorex.membership.title";

    private String message;
    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Retrieve the message and title from the arguments
        message = getArguments().getString(MESSAGE);
        title = getArguments().getString(TITLE);

        WebView wv = new WebView(getActivity());
        // The message is rendered as HTML from the string itself, decoded as UTF-8.
        wv.loadDataWithBaseURL("", message, "text/html", "UTF-8", "");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(wv)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static MembershipReceiptDialogFragment newInstance(String message, String title) {

        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, title);

        MembershipReceiptDialogFragment fragment = new MembershipReceiptDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * This overload without a title uses "Membership" as the dialog title.
     */
    public static MembershipReceiptDialogFragment newInstance(String message) {

        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, "Membership");

        MembershipReceiptDialogFragment fragment = new MembershipReceiptDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
