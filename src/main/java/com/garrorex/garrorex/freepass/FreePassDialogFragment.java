/*
 * Builds a one-button AlertDialog from four string arguments and acts on OK according to the type
 * argument. newInstance packs the arguments into a Bundle so they survive fragment re-creation.
 * onCreateDialog reads them back into fields, and onOk uses those fields later. For a terms dialog
 * with no message, the text is fetched from the club database instead.
 */
package com.garrorex.garrorex.freepass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.App;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;

/**
 * Message box of the free-pass and guest screens. The type decides what follows OK:
 * "error" only closes, "terms" shows the guest pass rules and assumption of risk, "vip" returns
 * to the guest list, and "freepass" opens the new free pass, whose code is the barcode argument.
 */
public class FreePassDialogFragment extends DialogFragment {

    /**
     * These fields are filled from the arguments in onCreateDialog, and onOk relies on the type
     * and barcode set there.
     */
    String message;
    String title;
    String type;
    String barcode;

    public static FreePassDialogFragment newInstance(String message, String title, String type, String barcode) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        args.putString("type", type);
        args.putString("barcode", barcode);
        FreePassDialogFragment fragment = new FreePassDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        message = getArguments().getString("message", "");
        title = getArguments().getString("title", "");
        // A missing or null type falls back to "error", so OK then only dismisses.
        type = getArguments().getString("type", "error");
        barcode = getArguments().getString("barcode", "");

        if (type.equals("terms") && (message == null || message.length() == 0)) {
            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDb.open();
            // The rules and the assumption-of-risk document are joined by a blank line.
            message = clubDb.GetGuestPassRules() + "\n\n" + clubDb.GetGuestPassDocument();
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onOk();
                    }
                });
        // A new free-pass dialog cannot be dismissed by back or by an outside tap. OK, which opens
        // the barcode screen, is then the only way out.
        setCancelable(!type.equals("freepass"));
        return adb.create();
    }

    private void onOk() {
        FragmentActivity activity = getActivity();
        // The dialog can outlive its activity. With no activity attached, nothing is started or
        // finished.
        if (activity == null)
            return;
        if (type.equals("freepass")) {
            Intent intent = new Intent(activity, FreePassBarcodeActivity.class);
            intent.putExtra(Const.EXTRA_BARCODE, barcode);
            startActivity(intent);
            // The calling screen is finished, so pressing back on the barcode screen does not
            // return to it.
            activity.finish();
        } else if (type.equals("vip")) {
            activity.onBackPressed();
        }
    }
}
