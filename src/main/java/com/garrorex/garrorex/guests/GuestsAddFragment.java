/*
 * Collects a guest's first name, last name, phone and, when allowed, email, plus a target club,
 * and submits them as a VIP guest pass. onCreate picks the club from the arguments or the stored
 * customer's home club. It then decides from three Canadian flags whether email is collected, and
 * registers two result launchers, one for the club picker and one for the contact picker.
 * onCreateView binds the views and click handlers, and onResume shows the chosen club. Save
 * validates the fields, then runs ProcessRequest, which disables the controls, calls
 * CreateVIPGuest, re-enables them and shows a result dialog. The static club, getEmail and
 * isTaskRunning are the state these steps share.
 */
package com.garrorex.garrorex.guests;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Guest;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.freepass.FreePassDialogFragment;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

/**
 * Implements PermissionsPromptInterface so that BaseActivity can report the outcome of a
 * READ_CONTACTS prompt back through OnPermessionPromptResult.
 */
public class GuestsAddFragment extends Fragment implements PermissionsPromptInterface {
    private ProgressBar pBar;
    /**
     * Set in ProcessRequest.onPreExecute and cleared in onPostExecute. onCreateView reads it, so a
     * view rebuilt while the retained instance's request is still running shows the progress bar
     * and disabled controls again.
     */
    private  boolean isTaskRunning;

    BaseActivity base;
    Button btnSave;
    Button btnGetFromContacts;
    TextView tvClub;
    private EditText firstNameET;
    private EditText lastNameET;
    private EditText phoneET;
    private EditText emailET;
    Spinner spinnerPhonetypes;

    TextView tvActivityFreepass_address;
    TextView tvActivityFreepass_city;
    LinearLayout linearlayout_club;

    /**
     * Static, so one value is shared by every instance of this fragment. It is set from the
     * arguments, from the home-club lookup or from the club picker result. If it stays null, save
     * validation reports the missing club.
     */
    static Club club;

    ActivityResultLauncher<Intent> startForResult;
    ActivityResultLauncher<Intent> startForResultContacts;

    public static final String SOURCE = "com.garrorex.garrorex.freepass.vip";

    /**
     * True only when none of the three Canadian flags is set. It decides whether the email field
     * is shown, validated, filled from contacts and mentioned in the success message.
     */
    boolean getEmail = false;
    boolean homeclubIsCanadian = false;
    boolean homeAddressIsCanadian = false;
    boolean targetClubIsCanadian = false;

    boolean hasPlusMenu = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        base = (BaseActivity)getActivity();

        if (getArguments() != null) {
            club = (Club)getArguments().getSerializable("selectedClub");
        }

        // Keeps this instance across configuration changes, so fields such as isTaskRunning and
        // getEmail survive while onCreateView rebuilds the views.
        setRetainInstance(true);

        // With no club in the arguments, the stored customer's home club is used, and
        // targetClubIsCanadian keeps its default of false on this path.
        if (club==null){
            geHomeClub();
        }
        else{
            if (club.getCountryCode().equals("CAN"))
            {
                targetClubIsCanadian = true;
            }
            else
            {
                targetClubIsCanadian = false;
            }
        }

        Util util = new Util();
        // Loads the stored customer under the key "CustomerBasic". If nothing is stored, both home
        // flags stay false.
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
        // Examples: Zipcode "90210" starts with '9', which is found in the digit string, so
        // homeAddressIsCanadian is false. "M5V 2T6" starts with 'M', so it is true. An empty
        // Zipcode is treated as false, and checking isEmpty first keeps substring(0, 1) from
        // throwing.
        if (customerBasic != null) {
            // Numeric postal codes are treated as US, anything else as Canadian
            if (customerBasic.Zipcode.isEmpty() || "0123456789".indexOf(customerBasic.Zipcode.substring(0, 1)) >= 0)
                homeAddressIsCanadian = false;
            else
                homeAddressIsCanadian = true;

            ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDBOpenHelper.open();

            // Looks up the home club by the customer's ClubID. Here any country code other than
            // "USA" marks it Canadian, whereas the target club checks for equality with "CAN".
            Club homeclub = clubDBOpenHelper.getClubByClubID(String.valueOf(customerBasic.ClubID));
            if (homeclub != null) {

                if (homeclub.getCountryCode().equals("USA")){
                    homeclubIsCanadian = false;
                }
                else{
                    homeclubIsCanadian = true;
                }
            }
            else{
                // With no matching club row, the home club is taken to be in the same country as
                // the home address.
                homeclubIsCanadian=homeAddressIsCanadian;
            }
        }



        // Any Canadian flag turns email collection off. For example, a US home club and a US zip
        // with a "CAN" target club give getEmail false.
        if (homeclubIsCanadian || homeAddressIsCanadian || targetClubIsCanadian)
            getEmail = false;
        else
            getEmail = true;

        // The launcher is registered in onCreate because registerForActivityResult must run before
        // the fragment is started. The callback stores the picked club, recomputes
        // targetClubIsCanadian and getEmail, and shows or hides the email field to match. Address
        // and city are refreshed by onResume.
        startForResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                club = (Club)data.getSerializableExtra("selectedClub");
                                tvClub.setText(club.getDescription());

                                // Turns the club name black once a club has been picked.
                                tvClub.setTextColor(Color.BLACK);

                                if (club.getCountryCode().equals("CAN"))
                                {
                                    targetClubIsCanadian = true;
                                }
                                else
                                {
                                    targetClubIsCanadian = false;
                                }
                                if (homeclubIsCanadian || homeAddressIsCanadian || targetClubIsCanadian)
                                    getEmail = false;
                                else
                                    getEmail = true;
                                if (getEmail){
                                    emailET.setVisibility(View.VISIBLE);
                                    emailET.setEnabled(true);
                                }
                                else{
                                    emailET.setVisibility(View.GONE);
                                    emailET.setEnabled(false);
                                }
                            }
                        }
                    }
                });

        // Registered only when not already set. It receives the contact chosen through
        // OpenContactsList.
        if (startForResultContacts==null) {
            startForResultContacts = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                if (data != null) {

                                    if (data!=null) {
                                        // The URI of the picked contact. Without one, nothing is
                                        // filled in.
                                        Uri uri=data.getData();

                                        if (uri == null) {
                                            return;
                                        }

                                        ContentResolver cr = App.AppContext().getContentResolver();
                                        String firstname = "";
                                        String lastname = "";
                                        String email = "";
                                        String phone = "";
                                        int phoneTypeID = 0;
                                        Cursor cursor = null;
                                        try {
                                            // The order of this projection fixes the column
                                            // indexes used below: 0 is the id, 1 the display name
                                            // and 2 the phone flag.
                                            String[] projection = new String[]{
                                                    ContactsContract.Contacts._ID,
                                                    ContactsContract.Contacts.DISPLAY_NAME,
                                                    ContactsContract.Contacts.HAS_PHONE_NUMBER};
                                            cursor = App.AppContext().getContentResolver()
                                                    .query(uri, projection, null, null, null);
                                            if (cursor != null) {
                                                if (cursor.moveToFirst()) {
                                                    // The contact id is used to query its phone and
                                                    // email rows.
                                                    String id = cursor.getString(0);
                                                    int hasPhone = cursor.getInt(2);
                                                    String name = cursor.getString(1);

                                                    // "Last, First" or "First Last"
                                                    if (name.indexOf(",") > -1){
                                                        // Examples: "Smith, John" gives last name "Smith"
                                                        // and first name "John". With no comma, "Mary Ann
                                                        // Lee" gives first name "Mary" and last name "Ann
                                                        // Lee", and "Cher" fills only the first name.
                                                        lastname=name.substring(0,name.indexOf(",")).trim();
                                                        firstname=name.substring(name.indexOf(",") + 1).trim();
                                                    }
                                                    else{
                                                        if (name.indexOf(" ") > -1){
                                                            firstname=name.substring(0,name.indexOf(" ")).trim();
                                                            lastname=name.substring(name.indexOf(" ")).trim();
                                                        }
                                                        else{
                                                            firstname=name;
                                                        }
                                                    }

                                                    // Phone rows are queried only when HAS_PHONE_NUMBER
                                                    // is positive, matching on CONTACT_ID = id.
                                                    if (hasPhone > 0) {
                                                        Cursor phoneCursor = cr.query(
                                                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                                                new String[]{id}, null);
                                                        // The last number listed wins; its type selects the spinner entry
                                                        while (phoneCursor.moveToNext()) {
                                                            phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                                            int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                                            // The numbers 1, 0 and 2 are positions in
                                                            // spinnerPhonetypes: mobile is 1, home is 0 and
                                                            // every other type is 2.
                                                            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                                                phoneTypeID = 1;
                                                            } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                                                                phoneTypeID = 0;
                                                            } else {
                                                                phoneTypeID = 2;
                                                            }
                                                        }
                                                        phoneCursor.close();
                                                    }

                                                    // Emails are read only when getEmail is true. The
                                                    // loop keeps the last address it sees, but stops
                                                    // early at a row whose TYPE is "1"
                                                    // (Email.TYPE_HOME), so a home address is preferred.
                                                    // Failures here are swallowed, so the name and phone
                                                    // are still filled in.
                                                    if (getEmail) {
                                                        try {
                                                            Cursor emailCursor = cr.query(
                                                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                                                    new String[]{id}, null);

                                                            while (emailCursor.moveToNext()) {
                                                                email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                                                String emailType = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                                                                if (emailType.equals("1")) {
                                                                    break;
                                                                }
                                                            }
                                                            emailCursor.close();
                                                        } catch (Exception ex) {
                                                        }

                                                    }
                                                    // Overwrites every field, including email, which is
                                                    // empty when getEmail is false. The spinner gets the
                                                    // type of the last phone row read.
                                                    firstNameET.setText((firstname));
                                                    lastNameET.setText((lastname));
                                                    emailET.setText(email);
                                                    phoneET.setText(phone);
                                                    spinnerPhonetypes.setSelection(phoneTypeID);
                                                }
                                            }
                                        } catch (Exception ex) {
                                        } finally {
                                            // Any exception earlier in this block is swallowed and
                                            // leaves the fields unchanged. The contact cursor is
                                            // closed either way.
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds the views. Both the club name and its enclosing layout
        // open the club picker.
        View root = inflater.inflate(R.layout.guests_fragment_add, container, false);

        btnSave = (Button) root.findViewById(R.id.btnActivityGuests_Process);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClick_Save(v);
            }
        });

        btnGetFromContacts = (Button) root.findViewById(R.id.btnActivityGuests_GetFromContacts);
        btnGetFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetFromContacts_Click(v);
            }
        });

        tvClub = (TextView) root.findViewById(R.id.tvActivityGuests_ClubName);
        tvClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClick_Club(v);
            }
        });

        firstNameET = (EditText) root.findViewById(R.id.txtActivityGuests_FirstName);
        lastNameET = (EditText) root.findViewById(R.id.txtActivityGuests_LastName);
        phoneET = (EditText) root.findViewById(R.id.txtActivityGuests_Phone);
        emailET = (EditText) root.findViewById(R.id.txtActivityGuests_Email);
        // Applies the getEmail value computed in onCreate, so the email field starts hidden and
        // disabled whenever any Canadian flag is set.
        if (getEmail){
            emailET.setVisibility(View.VISIBLE);
            emailET.setEnabled(true);
        }
        else{
            emailET.setVisibility(View.GONE);
            emailET.setEnabled(false);
        }

        pBar = root.findViewById(R.id.progressBar);
        // Restores the busy state when the view is rebuilt while ProcessRequest is still running.
        if (isTaskRunning)
        {
            pBar.setVisibility(View.VISIBLE);
            disableItems();
        }

        tvActivityFreepass_address = (TextView) root.findViewById(R.id.tvActivityFreepass_address);
        tvActivityFreepass_city = (TextView) root.findViewById(R.id.tvActivityFreepass_city);

        linearlayout_club = (LinearLayout) root.findViewById(R.id.linearlayout_club);
        linearlayout_club.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClick_Club(v);
            }
        });

        // Formats the phone number as it is typed.
        phoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the club from the arguments, the home club or a fresh picker result. If no club is
        // known, the layout's default text stays.
        if (club!=null) {
            tvClub.setText(club.getDescription());
            tvActivityFreepass_address.setText(club.getAddress());
            tvActivityFreepass_city.setText(club.getCityState());
        }

        // Hides the keyboard 50 ms later on the main thread, using the view that exists at that
        // point.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {

                Lib.HideKeyboard(GuestsAddFragment.this.getView());
            }
        }, 50);
    }

    private void OnClick_Club(View v) {
        AnalyticsLib.TrackEvent(this.getResources().getString(R.string.event_cat_guests),
                "G_Add My VIP Guests", "G_SelectClub");


        // Opens the club search in "guestpass" mode. The chosen club comes back through
        // startForResult.
        Intent i = new Intent(getActivity(), FindClubActivity.class);
        i.putExtra("ClubSearchType", "guestpass");
        startForResult.launch(i);
    }

    private void GetFromContacts_Click(View v) {
        AnalyticsLib.TrackEvent(this.getResources().getString(R.string.event_cat_guests),
                "G_Add My VIP Guests", "G_SelectfromContacts");

        // Opens contacts at once if READ_CONTACTS is already granted. Otherwise BaseActivity
        // prompts with request tag 0 and later calls OnPermessionPromptResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            OpenContactsList();
        } else {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.PromptForPermission(this, Manifest.permission.READ_CONTACTS, false, 0);
        }
    }

    /**
     * Callback from the permission prompt. A denial does nothing.
     */
    public void OnPermessionPromptResult(boolean isGranted, int requestTag) {
        if (isGranted)
            OpenContactsList();
    }

    private void OpenContactsList() {
        // ACTION_PICK on Contacts.CONTENT_URI returns the picked contact's URI to
        // startForResultContacts.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startForResultContacts.launch(intent);
    }

    private void OnClick_Save(View v) {
        AnalyticsLib.TrackEvent(this.getResources().getString(R.string.event_cat_guests),
                "G_Add My VIP Guests", "G_Submit");

        String firstName = firstNameET.getText().toString().trim();
        String lastName = lastNameET.getText().toString().trim();
        String phone = phoneET.getText().toString().trim();
        String email = emailET.getText().toString().trim();

        // Every missing or invalid field appends its own line, so the user sees all problems at
        // once in this order: club, first name, last name, email, phone.
        StringBuilder sbValidatePrompt = new StringBuilder();
        Validators vd = new Validators();
        if (club == null) {
            sbValidatePrompt.append(getString(R.string.freePass_club) + "\n");
        }

        if (firstName.equals("")) {
            sbValidatePrompt.append(getString(R.string.freePass_firstName) + "\n");
        } else {
            if (!vd.isPersonName(firstName))
                sbValidatePrompt.append(getString(R.string.freePass_iFirstName) + "\n");
        }

        if (lastName.equals("")) {
            sbValidatePrompt.append(getString(R.string.freePass_lastName) + "\n");
        } else {
            if (!vd.isPersonName(lastName))
                sbValidatePrompt.append(getString(R.string.freePass_iLastName) + "\n");
        }

        // Email is required and format-checked only when getEmail is true. Otherwise any text in
        // the hidden field is ignored by validation.
        if (getEmail){
            if (email.equals("")) {
                sbValidatePrompt.append(getString(R.string.freePass_email) + "\n");
            } else {
                if (!vd.isEMailAddress(email))
                    sbValidatePrompt.append(getString(R.string.freePass_iEmail) + "\n");
            }
        }

        if (phone.equals("")) {
            sbValidatePrompt.append(getString(R.string.freePass_phone) + "\n");
        } else {
            if (!vd.isPhoneNumber(phone))
                sbValidatePrompt.append(getString(R.string.freePass_iPhone) + "\n");
        }

        if ("1".contains("Type")) {
            sbValidatePrompt.append(getString(R.string.phonetype) + "\n");
        }

        // A non-empty prompt is shown in an error dialog, and the prompt text also serves as the
        // fragment tag. Otherwise the request is sent.
        if (sbValidatePrompt.length() != 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FreePassDialogFragment dialogFragment = FreePassDialogFragment.newInstance(sbValidatePrompt.toString(),
                    getString(R.string.freePass_inputError), "error", "");
            dialogFragment.show(fm, sbValidatePrompt.toString());
        } else {
            // If WarnIfNoConnection returns false, saving stops without starting the task.
            if (!Lib.WarnIfNoConnection())
                return;

            // The order of these array slots must match the indexes read in
            // ProcessRequest.doInBackground.
            String[] params = new String[5];
            params[0] = firstName;
            params[1] = lastName;
            params[2] = phone;
            params[3] = email;
            // club cannot be null here, because validation above would have produced a prompt.
            params[4] = club.getClubId();

            ProcessRequest addGuestTask = new ProcessRequest();
            addGuestTask.execute(params);
        }
    }

    /**
     * Sends the guest to the API. onPreExecute locks the form, doInBackground builds a Guest and
     * calls CreateVIPGuest, and onPostExecute unlocks the form and reports the result in a dialog.
     */
    private class ProcessRequest extends G2AsyncTask<String, ApiCallResults> {

        @Override
        protected ApiCallResults doInBackground(String... params) {
            ApiCallResults results;

            try {
                Guest data = new Guest();
                data.FirstName = params[0];
                data.LastName = params[1];
                data.PhoneNumber = params[2];
                data.Email = params[3];
                // PhoneType is always sent empty, whatever the spinner shows.
                data.PhoneType = "";
                // The club id is parsed from text. A non-numeric id throws and becomes the "Error"
                // result below.
                data.ClubID = Integer.parseInt(params[4]);
                // Falls back to 0 when no pass type id can be read.
                data.GuestPassTypeID = GetGuessPassTypeID();

                com.garrorex.api.Lib  lib = new com.garrorex.api.Lib();
                results = lib.CreateVIPGuest(getActivity().getApplicationContext(), data);

            } catch (Exception ex) {
                // Any exception, whether from parsing or from the API call, becomes a failed
                // result with the message "Error", which onPostExecute shows in the error dialog.
                results = new ApiCallResults(false, "Error");
            }

            return results;
        }

        /**
         * Shows progress and disables the inputs before the request starts. Setting isTaskRunning
         * lets a rebuilt view restore this state.
         */
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
            isTaskRunning = true;
            disableItems();
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                // isTaskRunning is reset and the controls re-enabled whether or not the progress
                // bar is currently shown.
                if (pBar != null) {
                    isTaskRunning =false;
                    pBar.setVisibility(View.GONE);
                    enableItems();
                }

                String message="";
                // On success, the message names the guest from the fields as they read now. When
                // email is not collected, the message is blank, since no email is sent.
                if (results.Success) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    message = "Your VIP Guest, " + firstNameET.getText() + " " + lastNameET.getText() +", will receive an email with their pass.";
                    if (!getEmail)
                        message = "";

                    FreePassDialogFragment dialogFragment = FreePassDialogFragment.newInstance(
                            message,
                            getString(R.string.freePass_guestPassCreated),
                            "vip", "");
                    dialogFragment.show(fm, getString(R.string.guessPass_guestPassCreatedMessage));

                } else {
                    // On failure, the API's message is both the dialog text and the fragment tag.
                    // Any exception while showing either dialog is swallowed.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FreePassDialogFragment dialogFragment = FreePassDialogFragment.newInstance(
                            results.Message,
                            getString(R.string.freePass_errorAdding), "error", "");
                    dialogFragment.show(fm, results.Message);
                }

            } catch (Exception ex) {

            }
        }
    }
    /**
     * Re-enables the form after a request. emailET is touched only when getEmail is true, so a
     * hidden email field stays disabled.
     */
    private void enableItems()
    {
        tvClub.setEnabled(true);
        btnGetFromContacts.setEnabled(true);
        btnSave .setEnabled(true);

        firstNameET.setEnabled(true);
        lastNameET.setEnabled(true);

        if (getEmail)
            emailET.setEnabled(true);

        phoneET.setEnabled(true);

        tvActivityFreepass_address.setEnabled(true);
        tvActivityFreepass_city.setEnabled(true);
    }
    /**
     * Mirror of enableItems, used while a request runs. It leaves a hidden email field as it is.
     */
    private void disableItems()
    {
        tvClub.setEnabled(false);
        btnGetFromContacts.setEnabled(false);
        btnSave .setEnabled(false);

        firstNameET.setEnabled(false);
        lastNameET.setEnabled(false);

        if (getEmail)
            emailET.setEnabled(false);

        phoneET.setEnabled(false);

        tvActivityFreepass_address.setEnabled(false);
        tvActivityFreepass_city.setEnabled(false);
    }

    /**
     * Stores the club under "selectedClub", the key onCreate reads. A null club leads onCreate to
     * fall back to the home club.
     */
    public static GuestsAddFragment newInstance(Club club) {
        Bundle args = new Bundle();
        args.putSerializable("selectedClub", club);
        GuestsAddFragment fragment = new GuestsAddFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets the static club to the stored customer's home club. It stays unchanged when no customer
     * is stored, and becomes null when the ClubID has no row.
     */
    private void geHomeClub(){
        Util util = new Util();
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
        if (customerBasic != null) {
            ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDBOpenHelper.open();
            club = clubDBOpenHelper.getClubByClubID(String.valueOf(customerBasic.ClubID));
        }
    }
    /**
     * Reads the "GuestPass-TypeId" setting from the club database and parses it as an int. The
     * result stays 0 when the lookup throws or the text does not parse.
     */
    private int GetGuessPassTypeID() {
        int guestPassTypeID = 0;
        try {
            ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(getActivity());
            String s = clubDBOpenHelper.GetGuestPassInfo("GuestPass-TypeId");
            if (s != "")
                guestPassTypeID = Integer.parseInt(s);
        } catch (Exception ex) {

        }

        return guestPassTypeID;
    }
}
