/*
 * First step of the account create or reset flow: it takes a key tag barcode, looks up the account
 * summary on a background task and opens the verification screen with it. onCreate reads the mode
 * and barcode placed in the arguments by newInstance. Next calls validate, which either shows an
 * error dialog or starts IdentifyAccount. Because the instance is retained, isTaskRunning survives
 * a view rebuild, and onCreateView uses it to show the spinner and disable the inputs again while
 * a lookup is still running.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.esporta.R;
import com.lib.AnalyticsLib;

public class LoginIdentificationFragment extends Fragment {
    private static final String LOG = "Login - Identification";
	/**
	 * Keys for arguments and intent extras; the verification screen reuses MODE, ACCOUNT_SUMMARY
	 * and MEMBER_ACCOUNT from here.
	 */
	public static final String BARCODE = "com.garrorex.garrorex.login.BARCODE";
    public static final String ZIPCODE = "com.garrorex.garrorex.login.ZipCode";
    public static final String MODE = "com.garrorex.garrorex.login.Mode";
    public static final String ACCOUNT_SUMMARY = "com.garrorex.garrorex.login.AccountSummary";
    public static final String MEMBER_ACCOUNT = "com.garrorex.garrorex.login.MemberAccount";

	private BaseActivity base;
	private String mode;
	private String barcode;
	private EditText keyTagEditText;
	private Button nextButton;
	private ProgressBar pBar;
	/**
	 * Set from the mode in onCreate, and switched to "Create Account" after a failed lookup whose
	 * text asks the member to create an account; later dialogs keep that title.
	 */
	private String dialogTitle = "";
	private AccountSummary summary;
	private Lib lib;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, which clears it only while the spinner is
	 * visible.
	 */
	private boolean isTaskRunning;
	private LinearLayout llMain;
	private LinearLayout llHelp;
	private Button btnOk;
	private TextView textViewHeader;
	
	/**
	 * Need newInstance method for firing up new fragments
	 */
    public static LoginIdentificationFragment newInstance (String mode,String barcode)
    {
    	// Values go in the arguments bundle rather than fields, so the system can restore them
    	// when it recreates the fragment.
    	Bundle args = new Bundle();
    	args.putString(MODE, mode);
    	args.putString(BARCODE, barcode);
    	LoginIdentificationFragment fragment = new LoginIdentificationFragment();
    	fragment.setArguments(args);
    	return fragment;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
		mode = getArguments().getString(MODE);
		barcode = getArguments().getString(BARCODE);
		// Keeps fields such as isTaskRunning and summary across configuration changes, so a
		// running IdentifyAccount still updates this same instance.
		setRetainInstance(true);
		lib = new Lib();

		// Any mode other than "create" (case-insensitive) is treated as reset.
		if (mode.equalsIgnoreCase("create")){
			dialogTitle = "Create Account";
		} else {
			dialogTitle = "Reset Account";
		}

        // The screen name carries the lowercased mode, e.g. mode "Create" gives "<class
        // name>.create".
        AnalyticsLib.TrackScreen(getClass().getName() + "." + mode.toLowerCase());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.login_fragment_identification, container, false);
		if (mode.equalsIgnoreCase("create")){
			base.getSupportActionBar().setTitle("Create Account");
		} else {
			base.getSupportActionBar().setTitle("Reset Account");
		}
		// Find the view elements
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		llHelp = v.findViewById(R.id.llHelp);
		llMain = v.findViewById(R.id.llMain);
		btnOk = v.findViewById(R.id.btnOk);
		textViewHeader = v.findViewById(R.id.textView_LoginHeader);
		
		// Assign view elements to variables
		keyTagEditText = (EditText) v.findViewById(R.id.editText_LoginMemberKeyTag);
		if (barcode.length() > 0 && barcode != null) {
			// This setText runs before the watcher below is attached, so it never touches
			// nextButton, which is only looked up further down.
			keyTagEditText.setText(barcode);
		}
		keyTagEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Whitespace counts here, so " " enables Next, but validate trims it to "" and
				// then shows the invalid barcode dialog.
				if (keyTagEditText.getText().length() >= 1){
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Find the step image
		ImageView imgStep = (ImageView) v.findViewById(R.id.imgStep1);
		imgStep.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.laf_yellow, null));

		ImageView imInfo = v.findViewById(R.id.imgInfo);
		imInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				com.garrorex.lib.Lib.HideKeyboard(v);
				llHelp.setVisibility(View.VISIBLE);
				// INVISIBLE hides the form but keeps its space, while OK hides the help panel with
				// GONE.
				llMain.setVisibility(View.INVISIBLE);
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				llHelp.setVisibility(View.GONE);
				llMain.setVisibility(View.VISIBLE);
			}
		});

		nextButton = (Button) v.findViewById(R.id.button_LoginNextStep);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {                
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_step1", "hnl_login_step1_continue");
                com.garrorex.lib.Lib.HideKeyboard(v);
				validate();
			}
		});

		// Check whether the screen is already running a task (spinner on the screen)
		// If yes then disable the items
		if (isTaskRunning){
			pBar.setVisibility(View.VISIBLE);
			enableItems(false);
		}
		
		// show keyboard on load
		com.garrorex.lib.Lib.ShowKeyboard(v);
		
		return v;
	}
	
	private void validate (){
		StringBuilder message = new StringBuilder();
		
		String txtValue = keyTagEditText.getText().toString().trim();
		// The trimmed text replaces barcode, which is the value IdentifyAccount sends.
		barcode = txtValue;
		if (txtValue.length() == 0){
			message.append(getString(R.string.invalid_barcode));
		}
		if (message.length() != 0){
			FragmentManager fm = getActivity().getSupportFragmentManager();
    		LoginDialogFragment.newInstance(dialogTitle, message.toString()).show(fm, message.toString());
		} else {
	    	// The lookup starts only when WarnIfNoConnection returns true; otherwise nothing more
	    	// happens here.
	    	if (com.garrorex.lib.Lib.WarnIfNoConnection())
	    	{
    			(new IdentifyAccount()).execute();
    		}
		}
	}
	
    private class IdentifyAccount extends G2AsyncTask<Void, ApiCallResults>
    {
    	private StringBuilder message;
    	public IdentifyAccount()
    	{
    		this.message = new StringBuilder();
    	}
    	
    	@Override protected void onPreExecute()
    	{
    		isTaskRunning = true;
    		pBar.setVisibility(View.VISIBLE);
    		enableItems(false);
    	}
    	
        protected ApiCallResults doInBackground(Void... v) 
        {
        	try
        	{
				// Any exception becomes null, which onPostExecute treats as a failure and answers
				// with the generic retry text.
				return lib.GetAccountSummary(getActivity(), barcode, "0");
			}  
        	catch (Exception e) 
        	{
        		return null;
			}
        }

        protected void onPostExecute(ApiCallResults results)
        {
        	try {
        		if (results != null && results.Success){
        			summary = (AccountSummary) results.Data;
					navigateToNextPage();
				} else {
					String text = (results != null) ? results.Message : "The account could not be looked up. Please try again.";
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// Only the title changes here; the server text itself is shown unchanged.
					if (text.contains("create an account")) {
						dialogTitle = "Create Account";
					}
					LoginDialogFragment.newInstance(dialogTitle, text).show(fm, message.toString());
				}
        		// State is reset only while the spinner is visible. Otherwise isTaskRunning
        		// stays true and the next onCreateView shows the spinner again.
        		if (pBar.getVisibility() == View.VISIBLE){
        			isTaskRunning = false;
        			pBar.setVisibility(View.GONE);
        			enableItems(true);
				}
        	} catch (Exception e){}
        }
    }	

    /**
     * Passes the mode and the looked-up summary on, so the next step asks for data that matches
     * the account.
     */
    private void navigateToNextPage(){
    	try {
			Intent i = new Intent(getActivity(), LoginVerificationActivity.class);
			i.putExtra(MODE, mode);
			i.putExtra(ACCOUNT_SUMMARY, summary);
			startActivity(i);
		} catch (Exception e) {
		}
    }
    
    /**
     * Toggles both the field and Next, so enabling sets Next enabled whatever the field holds.
     */
    private void enableItems(boolean isEnable){
    	keyTagEditText.setEnabled(isEnable);
    	nextButton.setEnabled(isEnable);
    }

}
