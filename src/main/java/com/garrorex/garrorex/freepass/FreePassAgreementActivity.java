/*
 * onCreate copies the guest from the extras, links the agree checkbox to the submit button, and
 * shows the terms or starts GetTerms to fetch them. Submit runs CreateGuestPass. On success,
 * SavePass stores the barcode and the guest before a FreePassDialogFragment shows the pass; on
 * failure, the same dialog shows an error. Both tasks show the progress bar while they run.
 */
package com.garrorex.garrorex.freepass;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseNonFragmentActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Guest;
import com.garrorex.api.Lib;
import com.garrorex.app.Const;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;

import java.util.Calendar;

/**
 * Last step of a free pass: the guest reads the assumption of risk and agrees, and only then is
 * the pass requested from the server. The guest comes in the extras firstName, lastName, email,
 * phoneNumber, phoneType, clubID and GuestPassType, the terms in "terms" (fetched when missing).
 */
public class FreePassAgreementActivity extends BaseNonFragmentActivity {

    /**
     * Filled once in onCreate and passed as is to CreateGuestPass.
     */
    Guest guest = new Guest();
    String terms;
    TextView tvTerms;
    CheckBox ckAgree;
    Button btnSubmit;
    ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freepass_agreement);

        guest.FirstName = getIntent().getStringExtra("firstName");
        guest.LastName = getIntent().getStringExtra("lastName");
        guest.Email = getIntent().getStringExtra("email");
        guest.PhoneNumber = getIntent().getStringExtra("phoneNumber");
        guest.PhoneType = getIntent().getStringExtra("phoneType");
        // Missing int extras become 0.
        guest.ClubID = getIntent().getIntExtra("clubID", 0);
        guest.GuestPassTypeID = getIntent().getIntExtra("GuestPassType", 0);
        terms = getIntent().getStringExtra("terms");

        ((TextView) findViewById(R.id.tvAgreementGuest)).setText(guest.FirstName + " " + guest.LastName);
        tvTerms = findViewById(R.id.tvAgreementTerms);
        ckAgree = findViewById(R.id.ckAgreement);
        btnSubmit = findViewById(R.id.btnAgreementSubmit);
        pBar = findViewById(R.id.pbAgreement);

        // Starts disabled; the checkbox listener then keeps it enabled exactly while the box is
        // checked.
        btnSubmit.setEnabled(false);
        ckAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                btnSubmit.setEnabled(checked);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is checked again on click. When WarnIfNoConnection returns false,
                // nothing is sent.
                if (ckAgree.isChecked() && com.garrorex.lib.Lib.WarnIfNoConnection()) {
                    new CreateGuestPass().execute(guest);
                }
            }
        });

        // A null or empty extra makes the screen fetch the terms; otherwise the terms are rendered
        // as HTML right away.
        if (terms == null || terms.length() == 0) {
            new GetTerms().execute();
        } else {
            tvTerms.setText(Html.fromHtml(terms));
        }
    }

    private class GetTerms extends G2AsyncTask<Void, String> {
        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String verbiage = new Lib().GetGuestPassVerbiage(App.AppContext());
            // A null reply becomes an empty string, so the terms view is left blank rather than
            // failing.
            if (verbiage == null)
                return "";
            // Only this exact heading text is removed; any other spelling of it stays in the
            // terms.
            return verbiage.replace("<h2>ASSUMPTION OF RISK AND WAIVER OF LIABILITY:</h2>", "");
        }

        @Override
        protected void onPostExecute(String result) {
            pBar.setVisibility(View.GONE);
            terms = result == null ? "" : result;
            tvTerms.setText(Html.fromHtml(terms));
        }
    }

    private class CreateGuestPass extends G2AsyncTask<Guest, ApiCallResults> {
        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
            // Disabled while the request runs so a second tap cannot send a second pass request.
            btnSubmit.setEnabled(false);
        }

        @Override
        protected ApiCallResults doInBackground(Guest... guests) {
            return new Lib().CreateGuestPass(App.AppContext(), guests[0]);
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            pBar.setVisibility(View.GONE);
            // Re-enabled only if the box is still checked.
            btnSubmit.setEnabled(ckAgree.isChecked());
            // A null result is treated as a failure with a generic message.
            if (results == null)
                results = new ApiCallResults(false, "An error has occurred. Please try again later.");
            FragmentManager fm = getSupportFragmentManager();
            if (results.Success) {
                // The barcode is the result data as text, or empty when there is none; it is saved
                // before the dialog opens.
                String barcode = results.Data == null ? "" : results.Data.toString();
                SavePass(barcode);
                String message = results.Message == null || results.Message.length() == 0 ? "Your free pass is ready." : results.Message;
                FreePassDialogFragment.newInstance(message, getString(R.string.freePass_guestPassCreated), "freepass", barcode)
                        .show(fm, "freepass");
            } else {
                FreePassDialogFragment.newInstance(results.Message, getString(R.string.freePass_errorAdding), "error", "")
                        .show(fm, "error");
            }
        }
    }

    /**
     * Keeps the pass on the device: its code for the barcode screen, and the guest and the
     * creation time, which also decide when another pass may be requested.
     */
    private void SavePass(String barcode) {
        // The barcode goes to a file through Util.SaveObject. The guest's name and the current
        // time in milliseconds go to the default shared preferences.
        new Util().SaveObject(App.AppContext(), Const.fileGuestPassBarcode, barcode);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        prefs.edit()
                .putString(Const.FREEPASS_FIRSTNAME, guest.FirstName)
                .putString(Const.FREEPASS_LASTNAME, guest.LastName)
                .putLong(Const.FREEPASS_CREATEDATE, Calendar.getInstance().getTimeInMillis())
                .apply();
    }
}
