/*
 * Collects a username, password, confirmation and email for account creation or account reset,
 * checks them as the user types, and submits them through a background task. Each text change runs
 * validateInput, which refreshes the check marks and restores requirement messages that now pass.
 * Losing focus on a field, or a final submit, marks failed requirements in a bold error colour. On
 * submit the values are copied into the passed MemberAccount and EstablishAccount runs the create
 * or reset call, then logs in. A successful login leads to an optional PIN dialog or straight to
 * the main screen.
 */
package com.garrorex.garrorex.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.DigitPin;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

public class LoginAccountCreationFragment extends Fragment {
    private EditText userNameEditText;
    private EditText passwordEditText;
    private EditText confirmEditText;
    private EditText emailEditText;
    private Button nextStepButton;

    private ImageView imgUsernameCheckMark;
    private ImageView imgPasswordCheckMark1;
    private ImageView imgPasswordCheckMark2;
    private ImageView imgEmailCheckMark;

    private TextView txtPasswordMsg1b;
    private TextView txtPasswordMsg2b;
    private TextView txtPasswordMsg3b;
    private TextView txtPasswordMsg4b;
    private TextView txtPasswordMsg5b;
    private TextView txtUsernameMsg1b;
    private TextView txtUsernameMsg2b;
    private TextView txtEmailMsg1b;

    private LinearLayout llEmail;

    /**
     * Both objects arrive through the arguments Bundle set in newInstance; ma is written with the
     * final values just before the network call, so it must be non-null by then.
     */
    private AccountSummary summary;
    private MemberAccount ma;

    /**
     * Trimmed copies of the four inputs, refreshed by every validateInput call and read by
     * processContinueClick when filling ma.
     */
    private String userName;
    private String password;
    private String passwordConfirm;
    private String email = "";

    private BaseActivity base;
    private Lib lib;
    private Util util;

    /**
     * Compared case-insensitively everywhere: "create" picks the create path, and any other value
     * gets the reset titles, though only "reset" starts a reset call.
     */
    private String mode;
    private String dialogTitle;
    /**
     * The neutral colour of the requirement messages, captured before any error styling so a
     * message that passes again can be put back to its normal look.
     */
    private int savedMessageColor;

    private static final String LOG = "Login - Creation";

    private ProgressBar pBar;

    private Validators validators;

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String MODE = "com.garrorex.garrorex.login.Mode";
    private static final String MEMBERACCOUNT = "com.garrorex.garrorex.login.MemberAccount";
    private static final String ACCOUNT_SUMMARY = "com.garrorex.garrorex.login.AccountSummary";

    /**
     * Builds the fragment with its inputs in the arguments Bundle rather than a constructor, so
     * the framework can rebuild it with the same mode, account and summary.
     */
    public static LoginAccountCreationFragment newInstance(String _mode, MemberAccount _ma, AccountSummary _summary) {

        Bundle args = new Bundle();
        args.putString(MODE, _mode);
        args.putSerializable(MEMBERACCOUNT, _ma);
        args.putSerializable(ACCOUNT_SUMMARY, _summary);

        LoginAccountCreationFragment fragment = new LoginAccountCreationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so mode, ma and the cached activity
        // stay in place while a background task may still be running.
        setRetainInstance(true);

        base = (BaseActivity) getActivity();

        summary = (AccountSummary) getArguments().getSerializable(ACCOUNT_SUMMARY);
        mode = getArguments().getString(MODE);
        ma = (MemberAccount) getArguments().getSerializable(MEMBERACCOUNT);

        util = new Util();
        validators = new Validators();

        lib = new Lib();

        // Example: mode "CREATE" gives the title "Create Account"; "reset" or any other text gives
        // "Reset Account". This title is reused for the failure dialog after the network call.
        if (mode.equalsIgnoreCase("create")) {
            dialogTitle = "Create Account";
        } else {
            dialogTitle = "Reset Account";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.login_fragment_accountcreation, container, false);

        if (mode.equalsIgnoreCase("create")) {
            base.getSupportActionBar().setTitle("Create Account");
        } else {
            base.getSupportActionBar().setTitle("Reset Account");
        }

        // Tints the third step indicator to show the user is on this step of the login flow.
        ImageView img = v.findViewById(R.id.imgStep3);
        int color = ResourcesCompat.getColor(getResources(), R.color.laf_yellow, null);
        img.setColorFilter(color);

        userNameEditText = v.findViewById(R.id.editText_LoginUserName);
        passwordEditText = v.findViewById(R.id.editText_LoginPassword);
        confirmEditText = v.findViewById(R.id.editText_LoginPasswordConfirm);
        emailEditText = v.findViewById(R.id.editText_LoginEmail);

        imgUsernameCheckMark = v.findViewById(R.id.imgUsernameCheckMark);
        imgPasswordCheckMark1 = v.findViewById(R.id.imgPasswordCheckMark1);
        imgPasswordCheckMark2 = v.findViewById(R.id.imgPasswordCheckMark2);
        imgEmailCheckMark = v.findViewById(R.id.imgEmailCheckMark);

        txtPasswordMsg1b = v.findViewById(R.id.txtPasswordMsg1b);
        txtPasswordMsg2b = v.findViewById(R.id.txtPasswordMsg2b);
        txtPasswordMsg3b = v.findViewById(R.id.txtPasswordMsg3b);
        txtPasswordMsg4b = v.findViewById(R.id.txtPasswordMsg4b);
        txtPasswordMsg5b = v.findViewById(R.id.txtPasswordMsg5b);

        txtUsernameMsg1b = v.findViewById(R.id.txtUsernameMsg1b);
        txtUsernameMsg2b = v.findViewById(R.id.txtUsernameMsg2b);

        txtEmailMsg1b = v.findViewById(R.id.txtEmailMsg1b);

        // Pre-fills the email when the passed account already has one, so a user resetting an
        // account starts with the address on record.
        if (ma != null) {
            if (ma.Email != null) {
                emailEditText.setText(ma.Email);
            }
        }

        // Read here, before any listener can change the message's colour, so it holds the layout's
        // default colour.
        savedMessageColor = txtUsernameMsg1b.getCurrentTextColor();

        // Each keystroke revalidates all four fields; this also flips the continue button's
        // enabled state, so it follows whether anything has been typed.
        userNameEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                validateInput();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

        });

        // Error styling happens only when focus leaves a non-empty field, so the user is not
        // flagged while still typing or before typing anything.
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    validateInput();
                    String username = userNameEditText.getText().toString();

                    if (username.length() > 0) {

                        if (!validators.isUserNameLengthOk(username)) {

                            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

                            txtUsernameMsg1b.setTextColor(color);
                            txtUsernameMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);


                        }

                        if (!validators.isUserNameFormatOk(username)) {

                            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

                            txtUsernameMsg2b.setTextColor(color);
                            txtUsernameMsg2b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);

                        }
                    }

                }
            }
        });

        // Same live revalidation as the username field; validatePasswordInput also compares the
        // password with the confirmation and the username.
        passwordEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {


                validateInput();

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        // On leaving the password field, flags length and format failures, a password equal to the
        // username, and a mismatch with the confirmation, but only once something has been typed.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    validateInput();

                    String pw = passwordEditText.getText().toString();
                    String pc = confirmEditText.getText().toString();

                    if (pw.length() > 0) {

                        if (!validators.isPasswordLengthOk(password)) {

                            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

                            txtPasswordMsg1b.setTextColor(color);
                            txtPasswordMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);

                        }

                        if (!validators.isPasswordFormatOk(pw)) {

                            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

                            txtPasswordMsg3b.setTextColor(color);
                            txtPasswordMsg3b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);

                        }

                        // Example: username "kim" and password "kim" turns the fourth password
                        // message into the error style.
                        String username = userNameEditText.getText().toString();

                        if (password.equals(username)) {

                            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

                            txtPasswordMsg4b.setTextColor(color);
                            txtPasswordMsg4b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);

                        }

                        // The mismatch message is only raised once the confirmation has text, so
                        // moving from the password field to an empty confirmation shows no error.
                        if (pc.length() > 0) {

                            if (!pw.equals(pc)) {

                                int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

                                txtPasswordMsg5b.setTextColor(color);
                                txtPasswordMsg5b.setTypeface(txtPasswordMsg5b.getTypeface(), Typeface.BOLD);

                            }
                        }

                    }

                }

            }
        });

        confirmEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                validateInput();

                String pw = passwordEditText.getText().toString();
                String pc = confirmEditText.getText().toString();

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        // Flags a mismatch only when both password fields have text; the mismatch message is
        // cleared again by validatePasswordInput when they match.
        confirmEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    validateInput();

                    String pw = passwordEditText.getText().toString();
                    String pc = confirmEditText.getText().toString();

                    if (pw.length() > 0 && pc.length() > 0) {

                        if (!pw.equals(pc)) {

                            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

                            txtPasswordMsg5b.setTextColor(color);
                            txtPasswordMsg5b.setTypeface(txtPasswordMsg5b.getTypeface(), Typeface.BOLD);

                        }
                    }

                }

            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                validateInput();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

        });

        // Unlike the other fields, an empty email is also flagged here, because validateEmailInput
        // returns false for empty text.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    validateInput();
                    String address = emailEditText.getText().toString();

                    boolean valid = validateEmailInput(address);

                    if (!valid) {

                        int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

                        txtEmailMsg1b.setTextColor(color);
                        txtEmailMsg1b.setTypeface(txtEmailMsg1b.getTypeface(), Typeface.BOLD);


                    }

                }
            }
        });

        // Pressing Done on the keyboard in the email field acts like the continue button, but only
        // while the button is enabled. Returning false leaves the default editor action handling
        // in place.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    com.garrorex.lib.Lib.HideKeyboard(v);

                    if (nextStepButton.isEnabled()) {
                        processContinueClick();
                    }
                }
                return false;
            }
        });

        nextStepButton = v.findViewById(R.id.button_LoginNextStep);
        nextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                if (mode.equalsIgnoreCase("create")) {
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step3", "hnl_login_step3_createNew_continue");
                } else {
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step3", "hnl_login_step3_reset_continue");
                }
                com.garrorex.lib.Lib.HideKeyboard(v);
                processContinueClick();
            }
        });

        // Gaining focus on the button also tracks the continue event and runs the same submit path
        // as a click.
        nextStepButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    if (mode.equalsIgnoreCase("create")) {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step3", "hnl_login_step3_createNew_continue");
                    } else {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step3", "hnl_login_step3_reset_continue");
                    }
                    com.garrorex.lib.Lib.HideKeyboard(v);
                    processContinueClick();
                }
            }
        });

        pBar = v.findViewById(R.id.progressBar);

        // Opens the soft keyboard as the screen appears so the user can start typing straight
        // away.
        com.garrorex.lib.Lib.ShowKeyboard(v);
        return v;
    }

    /**
     * Submits only when validateInputFinal passes; otherwise a dialog asks the user to review the
     * marked requirements. The trimmed values refreshed during that validation are copied into ma,
     * then the task starts only if the connection check passes.
     */
    private void processContinueClick() {

        if (validateInputFinal()) {

            ma.Username = userName;
            ma.Password = password;
            ma.Email = email;

            if (com.garrorex.lib.Lib.WarnIfNoConnection()){
                new EstablishAccount().execute();
            }
        } else {
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
            AlertDialog alert = alertDlg.create();
            alert.setTitle("Review your Account Information");
            alert.setMessage("One or more of the requirements is not met.\nPlease update and submit again.");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * Reads all four fields, trimmed, into the shared fields and runs the three field validators
     * for their check marks and message resets. Each validator is run even after an earlier one
     * fails, so every indicator is updated. The return value shows overall validity, but the
     * button's enabled state depends only on whether any field has text.
     */
    private boolean validateInput() {

        boolean valid = true;

        userName = userNameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        passwordConfirm = confirmEditText.getText().toString().trim();
        email = emailEditText.getText().toString().trim();

        if (!validateUsernameInput(userName)) {
            valid = false;
        }

        if (!validatePasswordInput(userName, password, passwordConfirm)) {
            valid = false;
        }

        if (!validateEmailInput(email)) {
            valid = false;
        }

        // Example: all four fields blank, or only spaces, disables continue; a single character in
        // any field enables it, even though other fields are still invalid.
        if (userName.trim().length() <= 0 && password.trim().length() <= 0 && passwordConfirm.trim().length() <= 0 && email.trim().length() <= 0) {
            nextStepButton.setEnabled(false);
        } else {
            nextStepButton.setEnabled(true);
        }

        return valid;

    }

    /**
     * Runs validateInput first, then marks every failed requirement in the error style at once,
     * including those whose field never lost focus. Any single failure makes the result false.
     */
    private boolean validateInputFinal() {

        boolean valid = validateInput();

        userName = userNameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        passwordConfirm = confirmEditText.getText().toString().trim();
        email = emailEditText.getText().toString().trim();

        if (!validators.isUserNameFormatOk(userName)) {
            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

            txtUsernameMsg2b.setTextColor(color);
            txtUsernameMsg2b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);

            valid = false;
        }

        if (!validators.isPasswordLengthOk(password)) {
            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

            txtPasswordMsg1b.setTextColor(color);
            txtPasswordMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);

            valid = false;
        }

        if (!validators.isPasswordFormatOk(password)) {
            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

            txtPasswordMsg3b.setTextColor(color);
            txtPasswordMsg3b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);

            valid = false;
        }

        // This compares the trimmed password with the untrimmed username text, whereas
        // validatePasswordInput compares it with the trimmed one.
        String username = userNameEditText.getText().toString();

        if (password.equals(username)) {
            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

            txtPasswordMsg4b.setTextColor(color);
            txtPasswordMsg4b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);

            valid = false;
        }

        // Unlike the focus handlers, this mismatch check also fails when the confirmation is empty
        // and the password is not.
        if (!password.equals(passwordConfirm)) {
            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

            txtPasswordMsg5b.setTextColor(color);
            txtPasswordMsg5b.setTypeface(txtPasswordMsg5b.getTypeface(), Typeface.BOLD);

            valid = false;
        }

        if (!validateEmailInput(email)) {
            int color = ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null);

            txtEmailMsg1b.setTextColor(color);
            txtEmailMsg1b.setTypeface(txtEmailMsg1b.getTypeface(), Typeface.BOLD);

            valid = false;
        }

        return valid;

    }

    /**
     * An empty name or one failing isUserName returns false before any message is touched.
     * Otherwise the result is true, and the length and format checks only restore the normal style
     * of messages whose requirement now holds.
     */
    private boolean validateUsernameInput(String u) {

        boolean valid = true;

        if (u.length() == 0) {
            valid = false;
            return valid;
        }

        if (!validators.isUserName(u)) {
            valid = false;
            return valid;
        }

        if (validators.isUserNameLengthOk(u)) {


            txtUsernameMsg1b.setTextColor(savedMessageColor);
            txtUsernameMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
        }

        if (validators.isUserNameFormatOk(u)) {

            txtUsernameMsg2b.setTextColor(savedMessageColor);
            txtUsernameMsg2b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
        }


        return valid;
    }

    /**
     * The only field validator that hides its check mark on failure; an empty or malformed address
     * returns false with the mark hidden. A valid address shows the mark and puts the email
     * message back to normal.
     */
    private boolean validateEmailInput(String e) {

        boolean valid = true;

        if (e.length() == 0) {
            imgEmailCheckMark.setVisibility(View.GONE);
            valid = false;
            return valid;
        }

        if (!validators.isEMailAddress(e)) {
            imgEmailCheckMark.setVisibility(View.GONE);
            valid = false;
            return valid;
        } else {
            imgEmailCheckMark.setVisibility(View.VISIBLE);


            txtEmailMsg1b.setTextColor(savedMessageColor);
            txtEmailMsg1b.setTypeface(txtEmailMsg1b.getTypeface(), Typeface.NORMAL);
        }

        return valid;
    }

    /**
     * Combines three rules: the password must be non-empty and pass isPassword, the confirmation
     * must be non-empty, pass isPassword and equal the password, and the password must differ from
     * the username.
     */
    private boolean validatePasswordInput(String user, String pw, String pc) {

        boolean valid = true;

        // The first check mark and the length and format messages depend only on the password
        // itself.
        if (pw.length() == 0 || !validators.isPassword(pw)) {
            imgPasswordCheckMark1.setVisibility(View.GONE);
            valid = false;
        } else {
            imgPasswordCheckMark1.setVisibility(View.VISIBLE);

            txtPasswordMsg1b.setTextColor(savedMessageColor);
            txtPasswordMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);

            txtPasswordMsg3b.setTextColor(savedMessageColor);
            txtPasswordMsg3b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
        }

        if (pc.length() == 0 || !validators.isPassword(pc)) {
            valid = false;
        }

        // The else branch also runs when the confirmation is empty, so the mismatch message is
        // reset then; the mark shown there is settled by the valid check just below.
        if (pc.length() > 0 && !pw.equals(pc)) {
            valid = false;
        } else {
            imgPasswordCheckMark2.setVisibility(View.VISIBLE);

            txtPasswordMsg5b.setTextColor(savedMessageColor);
            txtPasswordMsg5b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);

        }

        // Example: password "Abc12345" with an empty confirmation leaves valid false from the
        // length check, so the second mark ends hidden even though the branch above showed it.
        if (valid) {
            imgPasswordCheckMark2.setVisibility(View.VISIBLE);
        } else {
            imgPasswordCheckMark2.setVisibility(View.GONE);
        }

        // A password equal to the trimmed username hides both marks and fails the check,
        // regardless of the earlier steps.
        if (user.equals(pw)) {
            imgPasswordCheckMark1.setVisibility(View.GONE);
            imgPasswordCheckMark2.setVisibility(View.GONE);
            valid = false;
        } else {
            txtPasswordMsg4b.setTextColor(savedMessageColor);
            txtPasswordMsg4b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
        }

        return valid;
    }

    /**
     * Runs the account call and the follow-up login off the main thread. Exceptions are logged,
     * and whatever results held at that point is returned, marked as failed.
     */
    private class EstablishAccount extends G2AsyncTask<Void, ApiCallResults> {

        /**
         * Declared but not read by any of the task's methods.
         */
        private boolean changed = false;

        /**
         * Runs on the main thread before the work: shows progress and locks the inputs so values
         * cannot change during the call.
         */
        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
            enableItems(false);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {

            com.garrorex.api.ApiCallResults results = new com.garrorex.api.ApiCallResults();

            try {

                // A mode that is neither "create" nor "reset" leaves the freshly built default
                // results in place.
                if (mode.equalsIgnoreCase("create")) {
                    results = lib.CreateAccount(getActivity(), ma);
                }

                if (mode.equalsIgnoreCase("reset")) {
                    results = lib.ResetAccount(getActivity(), ma);
                }


                if (results.Success) {
                    if (mode.equalsIgnoreCase("create")) {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Create Account", "CA_Login");
                    } else {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Reset Account", "RA_Login");
                    }

                    // The same credentials that were just sent are used to log in, replacing the
                    // create or reset results; only a successful login saves the user and sets the
                    // logged-in flag.
                    results = lib.Login(getActivity(), ma.Username, ma.Password);

                    if (results.Success) {

                        lib.SaveUser(getActivity(), ma);

                        lib.SetLoggedInFlag(getActivity(), true);

                    }
                }
            } catch (Exception e) {
                // Null messages are logged as the text "null" through String.valueOf rather than
                // failing.
                Log.e("kg", String.valueOf(e.getMessage()));
                if (results != null) {
                    results.Success = false;
                }
            }

            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {

            try {
                // Inputs are re-enabled only if the progress bar is still visible.
                if (pBar.getVisibility() == View.VISIBLE) {
                    pBar.setVisibility(View.GONE);
                    enableItems(true);
                }

                if (results.Success) {

                    // After success the customer profile is requested and the flow moves to the
                    // PIN step, which either shows the PIN dialog or leaves for the main screen.
                    ServiceUtil.GetCustomerProfile(true, true);
                    CreatePinOption();
                } else {

                    // Shows the failure in a dialog titled by the mode, with a stock message when
                    // the call returned empty text; the message also serves as the dialog's
                    // fragment tag.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    if (results.Message.length()==0){
                        results.Message = "An error occured. Please try again.";
                    }

                    DialogFragment fragment = LoginDialogFragment.newInstance(dialogTitle, results.Message);
                    fragment.show(fragmentManager, results.Message);

                }

            } catch (Exception e) {

            }

        }

    }

    /**
     * Starts MainActivity as the root of a new task and clears the old one, so Back from the main
     * screen does not return to this login flow.
     */
    private void returnToHome() {
        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Successful Account Creation", "");
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Toggles all inputs together; when re-enabling, the button is switched on even if the fields
     * are blank, until the next validateInput call sets it again.
     */
    private void enableItems(boolean enabled) {

        userNameEditText.setEnabled(enabled);
        passwordEditText.setEnabled(enabled);
        confirmEditText.setEnabled(enabled);
        emailEditText.setEnabled(enabled);
        nextStepButton.setEnabled(enabled);

    }

    //Digital PIN Operations

    private void CreatePinOption() {
        // Decides what follows a successful login: with no stored PIN and the PIN reminder
        // preference on, the PIN creation dialog is shown in "create" mode; otherwise the user
        // goes straight to the main screen.
        Lib lib = new Lib();
        DigitPin pin = lib.getDigitalPin();
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean reminderDefault = new Lib().getPINReminder(getActivity());

        if (pin.DigitPin.length() == 0 && reminderDefault) {

            String message = "";
            String logTitle = "";

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment fragment = DigitPinDialogFragment.newInstance(
                    message,
                    logTitle,
                    "",
                    "",
                    "create",
                    "");
            fragment.show(fragmentManager, "");

        } else {
            returnToHome();
        }
    }

}
