/*
 * Builds a two-button dialog from the club database's URL_HSR mobile link. The link text becomes
 * the title, View opens the link's URL in WebPageActivity, and Close only dismisses.
 */
package com.garrorex.garrorex.freepass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.MobileAppLink;
import com.garrorex.garrorex.util.WebPageActivity;

/**
 * Offers the club's health and safety requirements (mobile link "URL_HSR") before a free pass.
 */
public class FreePassHrsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MobileAppLink link = ClubDBOpenHelper.getInstance(App.AppContext()).GetMobileLink("URL_HSR");
        // A null or empty link text falls back to a fixed title.
        String text = link.Text != null && link.Text.length() > 0 ? link.Text : "Health and safety";

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(text)
                .setMessage("Please review the club's health and safety requirements before your visit.")
                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nothing opens when the link has no URL or when WarnIfNoConnection
                        // returns false. The null test comes first, so the connection check is
                        // skipped for a link without a URL.
                        if (link.URL == null || !com.garrorex.lib.Lib.WarnIfNoConnection())
                            return;
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        // WebPageActivity receives the address in the "url" extra.
                        intent.putExtra("url", link.URL);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Close", null);
        return adb.create();
    }
}
