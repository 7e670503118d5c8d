/*
 * Shows a configurable dialog for entering one piece of text and reports the result as a local
 * broadcast. Callers set the public title, message, button labels, initial text, hint and
 * character limit before showing it. A text watcher copies every edit into the text field and,
 * when a limit is set, refreshes a counter. Save broadcasts DataChanged with the current text, and
 * Cancel only dismisses.
 */
package com.garrorex.workoutjournal.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.esporta.R;

import java.util.Calendar;

public class EnterTextDialog extends DialogFragment {
    /**
     * This is the action that receivers must register for to get the entered text.
     */
    public static String DataChanged = "LAF-TextDialogChanged";
    public static String ReturnedValueName = "text";
    boolean allowFutureDates = false;

    public String title = "";
    public String message = "";
    public String positiveText = "Save";
    public String negativeText = "Cancel";
    public String text = "";
    /**
     * A value of 0 means there is no length limit and the counter is hidden.
     */
    public int maxCharacters = 0;
    public String hint = "";


    Calendar selectedDateTime;
    EditText et;
    TextView tvInputCount;

    public static EnterTextDialog newInstance() {
        EnterTextDialog f = new EnterTextDialog();
        Bundle args = new Bundle();
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View adView = getActivity().getLayoutInflater().inflate(R.layout.enter_text_dialog, null);

        TextView tvMessage = adView.findViewById(R.id.tvMessage);
        // An empty message hides its view instead of showing a blank line.
        if (message.length() > 0)
            tvMessage.setText(message);
        else
            tvMessage.setVisibility(View.GONE);
        et = (EditText) adView.findViewById(R.id.etText);
        et.setText(text);
        // A hint containing only whitespace is not applied.
        if (hint.trim().length() > 0) et.setHint(hint);
        tvInputCount = adView.findViewById(R.id.tvInputCount);
        // For example, the initial text "abc" with a limit of 10 shows "3 of 10".
        if (maxCharacters > 0)
            tvInputCount.setText( text.length() + " of " + maxCharacters);
        else
            tvInputCount.setVisibility(View.GONE);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is kept current on each edit, so Save sends the latest content. After
                // Cancel, the fragment's text still holds the edits, but nothing is broadcast.
                text = et.getText().toString();
                if (maxCharacters > 0) tvInputCount.setText(text.length() + " of " + maxCharacters);
            }
        });
        if (maxCharacters > 0) {
            // The LengthFilter stops typing or pasting beyond the limit, so while editing the
            // counter stays at or below the maximum.
            et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCharacters)});
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                notifyInputChanged();
                                dialog.dismiss();
                            }
                        });
        alertDialog.setView(adView);
        return alertDialog.create();
    }

    /**
     * The entered string is sent as an extra under ReturnedValueName, within this app's process
     * only.
     */
    private void notifyInputChanged() {
        Intent intent = new Intent();
        intent.putExtra(ReturnedValueName, text);
        intent.setAction(DataChanged);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
