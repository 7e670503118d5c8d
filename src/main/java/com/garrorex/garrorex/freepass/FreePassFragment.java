/*
 * Runs a free guest-pass signup form: the user picks a club, enters name, phone and email, and a
 * valid submission opens FreePassAgreementActivity with those details and the waiver text. The
 * chosen club lives in a static field set from the fragment arguments in onCreate, from the
 * club-search result callback, then shown in onResume and checked on submit. The title and the
 * assumption-of-risk text come from guest-pass entries in ClubDBOpenHelper, and the waiver is
 * reloaded on each resume while it is still null. The nested task fetches the same waiver through
 * the api Lib and disables the inputs while it runs.
 */
package com.garrorex.garrorex.freepass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.g2.lib.G2AsyncTask;
import com.garrorex.api.Guest;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.MobileAppLink;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

public class FreePassFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares one Guest; it is overwritten on each
     * submission that passes validation.
     */
    static Guest guest = new Guest();
    /**
     * Static, so a fragment created without arguments keeps the club chosen in an earlier
     * instance.
     */
    static Club club;

    /**
     * Waiver text with its heading stripped; null until a load succeeds, and onResume keeps
     * retrying the load while it is null.
     */
    String verbiage;
    TextView textview3;
    LinearLayout linearlayout_club;
    TextView tvActivityFreepass_address;
    TextView tvActivityFreepass_city;
    TextView tvClub;
    Button tvTerms;
    Button btnDoIt;
    private ProgressBar pBar;
    /**
     * Read only in onCreateView, so a rebuilt view shows the progress bar again.
     */
    private boolean isTaskRunning;

    boolean processing = false;

    /**
     * Registered in onCreate because AndroidX requires result launchers to be registered before
     * the fragment is created.
     */
    ActivityResultLauncher<Intent> startForResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was built through newInstance.
        if (getArguments() != null) {
            club = (Club)getArguments().getSerializable("selectedClub");
        }

        // The instance survives configuration changes, so verbiage and the launcher persist while
        // onCreateView rebuilds the views.
        setRetainInstance(true);

        startForResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Cancelled searches, or results without data, leave the previous club in
                        // place; black text replaces the placeholder style.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                club = (Club) data.getSerializableExtra("selectedClub");
                                tvClub.setText(club.getDescription());
                                tvClub.setTextColor(Color.BLACK);
                            }
                        }
                    }
                });
    }


    public static FreePassFragment newInstance(Club club) {
        Bundle args = new Bundle();
        // Uses the same "selectedClub" key that onCreate reads and that the club search returns in
        // its result.
        args.putSerializable("selectedClub", club);

        FreePassFragment fragment = new FreePassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.freepass_fragment, container, false);

        btnDoIt = (Button) view.findViewById(R.id.btnActivityFreepass_Process);
        btnDoIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_freepass), "FP_Submit Pass", "");
                OnClick_DoIt(view);
            }
        });

        tvClub = (TextView)view.findViewById(R.id.tvActivityFreepass_ClubName);
        tvClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClick_Club(view);
            }
        });

        tvTerms = view.findViewById(R.id.tvFreepass_terms);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_freepass), "FP_T&C", "");
                AnalyticsLib.TrackScreen(this.getClass().getName() + ".terms");
                OnClick_Terms(view);
            }
        });

        pBar = (ProgressBar) view.findViewById(R.id.progressBar);
        if (isTaskRunning)
            pBar.setVisibility(View.VISIBLE);

        final Button btnHsrCodes = (Button) view.findViewById(R.id.btnHsrCodes);
        // The button is shown only when a "URL_HSR" mobile link with a URL exists; the URL itself
        // is not passed to the dialog.
        final MobileAppLink link = ClubDBOpenHelper.getInstance(getActivity()).GetMobileLink("URL_HSR");

        if (link == null || link.URL == null) {
            btnHsrCodes.setVisibility(View.GONE);
        } else {
            btnHsrCodes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FreePassHrsDialogFragment alertDialog = new FreePassHrsDialogFragment();
                    alertDialog.show(fm, "");
                }
            });
        }

        tvActivityFreepass_address = (TextView) view.findViewById(R.id.tvActivityFreepass_address);

        tvActivityFreepass_city = (TextView) view.findViewById(R.id.tvActivityFreepass_city);

        linearlayout_club = (LinearLayout) view.findViewById(R.id.linearlayout_club);
        // The whole club row and the club name both open the club search.
        linearlayout_club.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClick_Club(view);
            }
        });

        final EditText txtActivityFreepass_Phone = (EditText) view.findViewById(R.id.txtActivityFreepass_Phone);
        // Formats the number as it is typed.
        txtActivityFreepass_Phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        textview3 = (TextView) view.findViewById(R.id.textview3);
        textview3.setText(LoadTitle());

        return view;
    }

    /**
     * Returns an empty title when the database lookup throws.
     */
    private String LoadTitle(){
        String info = "";

        try {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
            info = db.GetGuestPassInfo("GuestPass-TitleText");
        } catch (Exception e) {
            // do nothing
        }

        return info;
    }

    /**
     * Runs after the search result callback, which sets only the name, so address and city are
     * filled in here.
     */
    public void onResume() {
          super.onResume();
          if (club != null) {

              tvClub.setText(club.getDescription());
              tvActivityFreepass_address.setText(club.getAddress());
              tvActivityFreepass_city.setText(club.getCityState());
          }

          if (verbiage == null) {
              LoadAssumption();
          }
      }

    /**
     * The return value is always empty; the result goes into verbiage. If the lookup yields null,
     * indexOf throws, the catch swallows it, and verbiage stays null so the next resume retries.
     */
    private String LoadAssumption(){
        String info = "";

        try {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
            info = db.GetGuestPassInfo("GuestPass-AssumptionOfRisk");

            verbiage = info;
            if (verbiage.indexOf("<h2>ASSUMPTION OF RISK AND WAIVER OF LIABILITY:</h2>") != -1) {
                verbiage = verbiage.replace("<h2>ASSUMPTION OF RISK AND WAIVER OF LIABILITY:</h2>", "");
            }
        } catch (Exception e) {
            // do nothing
        }

        return "";
    }

    /**
     * Tags the search as "freepass"; the picked club comes back through the startForResult
     * callback.
     */
    private void OnClick_Club(View view){
        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_freepass), "FP_Select Club", "");
        Intent intent = new Intent(getActivity(), FindClubActivity.class);
        intent.putExtra("ClubSearchType", "freepass");
        startForResult.launch(intent);
    }

    /**
     * Any exception from the lookup or from Integer.parseInt leaves the default 0.
     */
    private int GetGuessPassTypeID() {
        // determine guest pass type
        int guestPassTypeId = 0;

        try {
            ClubDBOpenHelper clubDBHelper = ClubDBOpenHelper.getInstance(getActivity());
            String typeId = clubDBHelper.GetGuestPassInfo("GuestPass-TypeId");
            if (typeId != "") guestPassTypeId = Integer.parseInt(typeId);
        } catch (Exception e) {
            // nothing... default is 0
        }

        return guestPassTypeId;
    }

    /**
     * Collects one message per problem field, either missing or invalid, one per line, and shows
     * them together. For example, no club plus an empty first name gives two lines. With no errors
     * it fills the shared guest and starts the agreement screen.
     */
    private void OnClick_DoIt(View view) {
        // Fields are looked up through the activity, so this relies on the fragment's layout being
        // attached to it.
        EditText txtActivityFreepass_FirstName = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_FirstName);
        EditText txtActivityFreepass_LastName = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_LastName);
        EditText txtActivityFreepass_Phone = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_Phone);
        EditText txtActivityFreepass_Email = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_Email);

        String firstName = txtActivityFreepass_FirstName.getText().toString().trim();
        String lastName = txtActivityFreepass_LastName.getText().toString().trim();
        String phoneNumber = txtActivityFreepass_Phone.getText().toString().trim();
        String email = txtActivityFreepass_Email.getText().toString().trim();
        int guestPassTypeID = GetGuessPassTypeID();

        StringBuilder errorMsg = new StringBuilder();

        Validators validators = new Validators();

        if (club == null) {
            errorMsg.append(getString(R.string.freePass_club) + "\n");
        }
        if (firstName.equals("")) {
            errorMsg.append(getString(R.string.freePass_firstName) + "\n");
        }
        else if (!validators.isPersonName(firstName)){
            errorMsg.append(getString(R.string.freePass_iFirstName) + "\n");
        }

        if (lastName.equals("")) {
            errorMsg.append(getString(R.string.freePass_lastName) + "\n");
        }
        else if (!validators.isPersonName(lastName)){
            errorMsg.append(getString(R.string.freePass_iLastName) + "\n");
        }

        // Email is required and validated only when the club's country code is "USA"; elsewhere
        // any text, including empty, is passed on unchecked.
        if(club != null && club.getCountryCode().equals("USA")) {
            if (email.equals("")) {
                errorMsg.append(getString(R.string.freePass_email) + "\n");
            } else if (!validators.isEMailAddress(email)) {
                errorMsg.append(getString(R.string.freePass_iEmail) + "\n");
            }
        }

        if (phoneNumber.equals("")) {
            errorMsg.append(getString(R.string.freePass_phone) + "\n");
        }
        else if (!validators.isPhoneNumber(phoneNumber)){
            errorMsg.append(getString(R.string.freePass_iPhone) + "\n");
        }

        String title = firstName + " " + lastName;
        if(errorMsg.length() != 0)
        {
            // The joined error text also serves as the dialog's fragment tag.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FreePassDialogFragment alertDialog = FreePassDialogFragment.newInstance(errorMsg.toString(), getString(R.string.freePass_inputError), "error", "");
            alertDialog.show(fm, errorMsg.toString());
        }
        else {
            // fill out the guest object
            guest.FirstName = firstName;
            guest.LastName = lastName;
            guest.Email = email;
            guest.PhoneNumber = phoneNumber;
            // Reaching this branch means club is non-null, since a null club adds an error; a
            // non-numeric club ID would throw here uncaught.
            guest.ClubID = Integer.parseInt(club.getClubId());
            guest.PhoneType = "";
            guest.GuestPassTypeID = guestPassTypeID;

            // launch the process activity
            if (Lib.WarnIfNoConnection()) {
                Intent intent = new Intent(getActivity(), FreePassAgreementActivity.class);
                intent.putExtra("firstName", guest.FirstName);
                intent.putExtra("lastName", guest.LastName);
                intent.putExtra("email", guest.Email);
                intent.putExtra("phoneNumber", guest.PhoneNumber);
                intent.putExtra("clubID", guest.ClubID);
                intent.putExtra("phoneType", "");
                intent.putExtra("GuestPassType", guest.GuestPassTypeID);
                // Passes null when neither the database load nor the task has produced the waiver
                // yet.
                intent.putExtra("terms", verbiage);
                startActivity(intent);
            }
        }
    }

    private void OnClick_Terms(View view){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Empty message with the "terms" type; the dialog decides what text to show.
        FreePassDialogFragment alertDialog = FreePassDialogFragment.newInstance("", getString(R.string.freePass_TermsAndConditions_caption), "terms", "");
        alertDialog.show(fm, "xx");
    }


    /**
     * Fetches the waiver through the api Lib and locks the form while the fetch runs.
     */
    private class GetGuestPassVerbiage extends G2AsyncTask<String, Void> {

        protected void onPreExecute() {
            // The form stays disabled until onPostExecute re-enables it.
            pBar.setVisibility(View.VISIBLE);

            EditText txtActivityFreepass_FirstName = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_FirstName);
            txtActivityFreepass_FirstName.setEnabled(false);

            EditText txtActivityFreepass_LastName = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_LastName);
            txtActivityFreepass_LastName.setEnabled(false);

            EditText txtActivityFreepass_Phone = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_Phone);
            txtActivityFreepass_Phone.setEnabled(false);

            EditText txtActivityFreepass_Email = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_Email);
            txtActivityFreepass_Email.setEnabled(false);

            btnDoIt.setEnabled(false);
        }

        protected void onPostExecute(Void response) {
            try {
                // Inputs are enabled again only if the progress bar is still visible. Exceptions
                // here, such as getActivity() returning null after detach, are swallowed.
                if (pBar.getVisibility() == View.VISIBLE) {
                    pBar.setVisibility(View.GONE);
                    btnDoIt.setEnabled(true);

                    EditText txtActivityFreepass_FirstName = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_FirstName);
                    txtActivityFreepass_FirstName.setEnabled(true);

                    EditText txtActivityFreepass_LastName = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_LastName);
                    txtActivityFreepass_LastName.setEnabled(true);

                    EditText txtActivityFreepass_Phone = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_Phone);
                    txtActivityFreepass_Phone.setEnabled(true);

                    EditText txtActivityFreepass_Email = (EditText) getActivity().findViewById(R.id.txtActivityFreepass_Email);
                    txtActivityFreepass_Email.setEnabled(true);
                }
            }
            catch (Exception e) {
                // nothing
            }
        }

        protected Void doInBackground(String... params) {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            // Writes the shared verbiage field that onResume and OnClick_DoIt read; a null result
            // would make the indexOf below throw.
            verbiage = lib.GetGuestPassVerbiage(getActivity());

            // Removes the same heading that LoadAssumption strips, so both sources yield the same
            // text.
            if (verbiage.indexOf("<h2>ASSUMPTION OF RISK AND WAIVER OF LIABILITY:</h2>") != -1) {
                verbiage = verbiage.replace("<h2>ASSUMPTION OF RISK AND WAIVER OF LIABILITY:</h2>", "");
            }

            return null;
        }
    }
}
