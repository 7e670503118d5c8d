/*
 * Second step of the create or reset flow: it asks for one piece of data that proves who owns the
 * account, sends it for verification, then shows a yes/no dialog or opens
 * LoginAccountCreationActivity. preparePage picks the data from the AccountSummary and sets
 * verificationType to 1 (email), 2 (last name) or 3 (five digits). The text watcher and the Next
 * handler both switch on that value. Next fills the shared MemberAccount ma and starts
 * VerifyAccount. Its onPostExecute writes the returned token into ma before ma is passed on.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.VerifyAccountData;
import com.garrorex.api.VerifyAccountStatus;
import com.garrorex.esporta.R;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

public class LoginVerificationFragment extends Fragment {
    private static final String LOG = "Login - Verification";
	private BaseActivity base;
	/**
	 * Title based on the mode, used for input errors and failed verification; dialogTitle below
	 * stays "Account Options" and is used only for the yes/no dialog.
	 */
	String dgTitle;
	private EditText userInput;
	private Button nextButton;
	private ProgressBar pBar;
	private int verificationType;
	/**
	 * Inserted into the empty-input prompt, so it must read as a noun phrase or sentence.
	 */
	private String neededInfo;
	private AccountSummary summary;
	private Lib lib;
	/**
	 * Built up over one Next click: barcode and zip from summary, then exactly one of Email,
	 * LastName or FirstFiveDigit, then Token after success.
	 */
	private MemberAccount ma;
	private Validators validator;
	private String mode;
	private boolean isTaskRunning;
	private String zipCode;
	/**
	 * Holds the last validation error and also serves as the tag of the yes/no dialog.
	 */
	private String message = "";
	private String dialogTitle = "";
	
	/**
	 * Need newInstance method for firing up new fragments
	 */
    public static LoginVerificationFragment newInstance (String mode,AccountSummary summary){
    	Bundle args = new Bundle();
    	args.putString(LoginIdentificationFragment.MODE, mode);
    	args.putSerializable(LoginIdentificationFragment.ACCOUNT_SUMMARY, summary);
    	LoginVerificationFragment fragment = new LoginVerificationFragment();
    	fragment.setArguments(args);
    	return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		base = (BaseActivity) getActivity();
		mode = getArguments().getString(LoginIdentificationFragment.MODE);
		summary = (AccountSummary) getArguments().getSerializable(LoginIdentificationFragment.ACCOUNT_SUMMARY);
		ma = new MemberAccount();
		dialogTitle = "Account Options";
		lib = new Lib();
		validator = new Validators();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_fragment_verification, container, false);
		if (mode.equalsIgnoreCase("create")){
			base.getSupportActionBar().setTitle("Create Account");
			dgTitle = "Create Account";
		} else {
			base.getSupportActionBar().setTitle("Reset Account");
			dgTitle = "Reset Account";
		}
		// Assign variables to view elements
		nextButton = (Button) v.findViewById(R.id.button_LoginNextStep);
		userInput = (EditText) v.findViewById(R.id.editText_LoginVerificaiton);
		// Must run after userInput is found, because it sets the hint, input type and focus on it.
		preparePage();

		// Find the step image and set the opacity to active
		ImageView imgStep = (ImageView) v.findViewById(R.id.imgStep2);
		imgStep.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.laf_yellow, null));
		
		//custom text watcher to deal with the validation of various types
		userInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Watcher checks only enable Next; for type 3 it checks length alone, e.g. "1234"
				// keeps Next disabled and "12345" enables it, while isFiveDigit is applied only on
				// click.
				String enteredText = userInput.getText().toString();
				// verificationType values are set as integers in the
				// preparePage method
                switch (verificationType){
	                case 1: { // email
                        if (validator.isEMailAddress(enteredText)){
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
	                    break;
	                }
	                case 2: { // last name
                        if (validator.isPersonName(enteredText)){
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
	                    break;
	                }
	                case 3: { // first five digits of the billing account
	                	if (enteredText.length() == 5){
	                		nextButton.setEnabled(true);
	                	} else {
	                		nextButton.setEnabled(false);
	                	}
	                	break;
	                }
                }
			}
		});
		// Set the click command to the nextButton to navigate to the next page
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (verificationType == 3) {
					AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step2", "hnl_login_step2_first5billing_continue");
				} else if (verificationType == 2) {
					AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step2", "hnl_login_step2_lastName_continue");
				} else if (verificationType == 1) {
					AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step2", "hnl_login_step2_email_continue");
				}

                com.garrorex.lib.Lib.HideKeyboard(v);
                // Barcode and zip always come from the summary of step one, not from user input.
                ma.BarcodeID = summary.BarcodeID;
                ma.Zipcode = summary.Zipcode;
				String verificationDataInput = userInput.getText().toString();
				if (verificationDataInput.length() == 0){
					// The prompt embeds neededInfo, e.g. "last name" for a member with no email on
					// file.
					message = getString(R.string.login_verificationprompt,neededInfo);
					FragmentManager fm = getActivity().getSupportFragmentManager();
		    		LoginDialogFragment.newInstance(dgTitle, message).show(fm, message.toString());
				} else {
					// A valid value is stored in ma, the task starts only if a connection exists,
					// and the handler returns; an invalid value breaks out to the error dialog
					// below, e.g. type 1 with "abc" shows invalid_email.
					switch (verificationType) {
					case 1: {
						if (validator.isEMailAddress(verificationDataInput)){
							ma.Email = verificationDataInput;
						} else {
							message = getString(R.string.invalid_email);
							break;
						}
						if (com.garrorex.lib.Lib.WarnIfNoConnection()) 
						{
			        		(new VerifyAccount()).execute();
			        	}
						return;
					}
					case 2: {
						if (validator.isPersonName(verificationDataInput)){
							ma.LastName = verificationDataInput;
						} else {
							message = getString(R.string.invalid_lastName);
							break;
						}
						if (com.garrorex.lib.Lib.WarnIfNoConnection()) 
						{
			        		(new VerifyAccount()).execute();
			        	}
						return;
					}
					case 3: {
						if (validator.isFiveDigit(verificationDataInput)) {
							ma.FirstFiveDigit = verificationDataInput;
						} else {
							message = getString(R.string.invalid_fiveDigit);
							break;
						}
						if (com.garrorex.lib.Lib.WarnIfNoConnection()) 
						{
			        		(new VerifyAccount()).execute();
			        	}
						return;
					}
					}
					// Reached only through a break, that is, invalid input for the current type.
					FragmentManager fm = getActivity().getSupportFragmentManager();
		    		LoginDialogFragment.newInstance(dgTitle, message).show(fm, message.toString());
				}
			}
		});


		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		com.garrorex.lib.Lib.ShowKeyboard(v);
		return v;
	}
	
	/**
	 * IsPIF with an email asks for the email, IsPIF without one asks for the last name, and
	 * anything else, including a null summary, asks for five digits. The last case keeps the
	 * layout's input type.
	 */
	private void preparePage(){
		// logic section to determine what type of data to ask for
		if (summary != null && summary.IsPIF) {
			if (summary.HasEmail) {
				neededInfo = "email address";
				userInput.setHint(Character.toUpperCase(neededInfo.charAt(0)) + neededInfo.substring(1));
				userInput.setInputType(32);
				verificationType = 1; // email
				userInput.requestFocus();
			} else {
				neededInfo = "last name";
				userInput.setHint(Character.toUpperCase(neededInfo.charAt(0)) + neededInfo.substring(1));
				userInput.setInputType(96);
				verificationType = 2; // lastname
				userInput.requestFocus();
			}
		} else {
			// For this case the whole sentence is used as neededInfo, so the empty-input prompt
			// embeds it in full.
			neededInfo = "Enter first 5 digits of the account used for your recurring dues"; 
			userInput.setHint("Enter first 5 digits of the account used for your recurring dues");
			verificationType = 3; // first five digits of the recurring billing account
			userInput.requestFocus();
		}
	}

    private class VerifyAccount extends G2AsyncTask<Void, ApiCallResults>
    {
    	@Override protected void onPreExecute()
    	{
    		isTaskRunning = true;
    		pBar.setVisibility(View.VISIBLE);
    		enableItems(false);
    	}
    	
        protected ApiCallResults doInBackground(Void... v) 
        {
        	VerifyAccountData vad = new VerifyAccountData();
        	vad.MemberAccount = ma;
        	// IsCreate is true only for "create", case-insensitive; every other mode is sent as a
        	// reset.
        	if (mode.equalsIgnoreCase("create")){
        		vad.IsCreate = true;
        	} else {
        		vad.IsCreate = false;
        	}
			return lib.VerifyAccount(getActivity(),vad);
        }

        protected void onPostExecute(ApiCallResults results)
        {
			try {
				// Starts as an empty status, so vas.Message can be read without a null check when
				// the call failed.
				VerifyAccountStatus vas = new VerifyAccountStatus();
				if (results.Success) {
					vas = (VerifyAccountStatus) results.Data;
					ma.Token = vas.Token;
				}
				String message = vas.Message;
				// The busy state is cleared before branching, so the inputs are enabled again
				// whether a dialog opens or the next activity starts.
				if (pBar.getVisibility() == View.VISIBLE) {
					isTaskRunning = false;
					pBar.setVisibility(View.GONE);
					enableItems(true);
				}
				if (results.Success) {
					// The check uses results.Message, but the dialog shows vas.Message. Create and
					// reset open the same yes/no dialog with mode, summary and ma. Any other mode
					// with a non-empty message falls through to navigation.
					if (mode.equalsIgnoreCase("create") && results.Message.length() > 0) {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						// The tag is qualified with LoginVerificationFragment.this because the
						// local message hides the field.
						LoginDialogFragment.newInstance(dialogTitle, message, "Yes", "No", mode,summary,ma).show(fm, LoginVerificationFragment.this.message.toString());
					} else if (mode.equalsIgnoreCase("reset") && results.Message.length() > 0) {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						LoginDialogFragment.newInstance(dialogTitle, message, "Yes", "No", mode,summary,ma).show(fm, LoginVerificationFragment.this.message.toString());
					} else {
						// With an empty server message, the flow moves on directly, carrying ma
						// with its new token.
						Intent i = new Intent(getActivity(), LoginAccountCreationActivity.class);
						i.putExtra(LoginIdentificationFragment.MODE, mode);
						if (mode.equalsIgnoreCase("create")) {
							AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Create Account", "CA_Memberinfo_Next");
						} else {
							AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Reset Account", "RA_MemInfo_Next");
						}
						i.putExtra(LoginIdentificationFragment.MEMBER_ACCOUNT, ma);
						i.putExtra(LoginIdentificationFragment.ACCOUNT_SUMMARY, summary);
						startActivity(i);
					}
				} else {
					try {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						// A failed call shows the server's own message under the mode-based title.
						LoginDialogFragment.newInstance(dgTitle, results.Message).show(fm, results.Message);
					} catch (Exception e) {}
				}
			} catch (Exception e){
				Log.d("lai", e.getMessage());
			}
        }
    }	

    /**
     * Only the field is toggled; Next keeps whatever state the watcher last gave it.
     */
    private void enableItems(boolean isEnable){
    	userInput.setEnabled(isEnable);
    }

}
