/*
 * Lets a customer, identified by the customer ID in the fragment arguments, create a login or
 * reset an existing one. On view creation GetAutoLoginInfo fetches the customer's auto-login data
 * in the background, sets mode to Create or Reset, and shows either a card-digit check or the
 * username/password form. Next checks the typed digits through validateEFT, and Create runs
 * validate, which builds a MemberAccount and starts EstablishAccount to create or reset the
 * account, log in, cache the profile and then offer PIN creation. Errors go through ShowDialog,
 * whose buttons lead to LoginIdentificationActivity or to navigate. The background tasks write
 * shared fields such as autoLogin, mode and HasError, which the click handlers and dialogs later
 * read.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.AutoLoginInfo;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

public class AutoLoginFragment extends Fragment {
	/**
	 * Argument key under which newInstance stores the customer ID and onCreate reads it back.
	 */
	private static final String CUSTOMERID = "com.garrorex.garrorex.login.CustomerID";
	private EditText editText_LoginUserName, editText_LoginPassword,
			editText_LoginPasswordConfirm, editText_First5Digits;
	private ProgressBar pBar;
	private LinearLayout linearlayout_CreateLogin;
	private Button NextButton, LoginButton;
	private TextView textView_LoginHeader, textView_Last4Digit;
	private Validators validate;
	/**
	 * HasError changes the button labels ShowDialog picks; HasLogin and IsPIF are copied from the
	 * fetched auto-login info.
	 */
	private boolean isTaskRunning, HasError, HasLogin, IsPIF;
	private Lib lib;
	private Util util;
	private String FirstFiveDigits, LastFourDigits, mode, title, CustomerID,
			email, userName, password, passwordConfirm;
	private MemberAccount ma;
	private AutoLoginInfo autoLogin;
	View v;

	/**
	 * onCreate reads the customer ID from the arguments, so the fragment is meant to be built
	 * through this factory.
	 */
	public static AutoLoginFragment newInstance(String customerId) {
		Bundle args = new Bundle();
		args.putString(CUSTOMERID, customerId);
		AutoLoginFragment fragment = new AutoLoginFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomerID = getArguments().getString(CUSTOMERID);
		// Keeping the instance across configuration changes preserves autoLogin, mode and ma while
		// a task runs.
		setRetainInstance(true);
		lib = new Lib();
		util = new Util();
		HasError = false;
		validate = new Validators();
		// Empty placeholder until GetAutoLoginInfo replaces it with the fetched info that
		// validateEFT and validate read.
		autoLogin = new AutoLoginInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.auto_login_fragment, container, false);
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		linearlayout_CreateLogin = (LinearLayout) v
				.findViewById(R.id.linearlayout_CreateLogin);
		textView_Last4Digit = (TextView) v
				.findViewById(R.id.textView_Last4Digit);
		editText_First5Digits = (EditText) v
				.findViewById(R.id.editText_First5Digits);
		editText_LoginUserName = (EditText) v
				.findViewById(R.id.editText_LoginUserName);
		editText_LoginPassword = (EditText) v
				.findViewById(R.id.editText_LoginPassword);
		editText_LoginPasswordConfirm = (EditText) v
				.findViewById(R.id.editText_LoginPasswordConfirm);
		textView_LoginHeader = (TextView) v
				.findViewById(R.id.textView_LoginHeader);
		NextButton = (Button) v.findViewById(R.id.button_LoginNextStep);
		NextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				com.garrorex.lib.Lib.HideKeyboard(arg0);
				// Pre-fills the username with the fetched email, lower-cased, before the digit
				// check reveals the form.
				if (email != null)
					editText_LoginUserName.setText(email.toLowerCase());
				validateEFT();
			}
		});
		LoginButton = (Button) v.findViewById(R.id.button_LoginCreate);
		LoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				com.garrorex.lib.Lib.HideKeyboard(arg0);
				validate();
			}
		});
		// Without a connection no fetch starts, so autoLogin stays the placeholder and mode stays
		// unset.
		boolean HasConn = com.garrorex.lib.Lib.WarnIfNoConnection();
		if (HasConn)
			new GetAutoLoginInfo().execute();
		return v;
	}

	/**
	 * Labels default to Ok/Cancel and become Yes/No only in Reset mode with no error; for example
	 * mode "Reset" and HasError false give Yes/No. Invalid auto-login info forces Ok/Cancel again,
	 * and a brand mismatch clears the negative label.
	 */
	private void ShowDialog(String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		String p = "Ok";
		String n = "Cancel";
		if (HasError || !mode.equalsIgnoreCase("Reset")) {
			p = "Ok";
			n = "Cancel";
		} else {
			p = "Yes";
			n = "No";
		}
		if (autoLogin != null && !autoLogin.IsValid) {
			p = "Ok";
			n = "Cancel";
			if (App.BrandId != autoLogin.CustBrandID) {
				n = "";
			}
		}
		// With invalid info on the same brand this opens LoginIdentificationActivity in Reset mode
		// if a login exists, otherwise Create, passing the barcode; with a brand mismatch or null
		// info it calls navigate; with valid info it only dismisses.
		b.setPositiveButton(p, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (autoLogin != null) {
					if (!autoLogin.IsValid) {
						if (App.BrandId != autoLogin.CustBrandID) {
							navigate();
						} else {
							if (HasLogin) { // REDIRECT TO APPROPRIATE ACTIVITY
								AnalyticsLib.TrackEvent(
										getResources().getString(
												R.string.event_cat_account),
										"Login", "Forgot Password");
								com.garrorex.lib.Lib.HideKeyboard(v);
								Intent i = new Intent(getActivity(),
										LoginIdentificationActivity.class);
								i.putExtra("com.garrorex.garrorex.login.Mode",
										"Reset");
								i.putExtra(
										"com.garrorex.garrorex.login.BARCODE",
										autoLogin.BarcodeID);
								startActivity(i);
							} else {
								AnalyticsLib.TrackEvent(
										getResources().getString(
												R.string.event_cat_account),
										"Login", "Create New");
								com.garrorex.lib.Lib.HideKeyboard(v);
								Intent i = new Intent(getActivity(),
										LoginIdentificationActivity.class);
								i.putExtra("com.garrorex.garrorex.login.Mode",
										"Create");
								i.putExtra(
										"com.garrorex.garrorex.login.BARCODE",
										autoLogin.BarcodeID);
								startActivity(i);
							}
						}
					}
				} else {
					navigate();
				}
			}
		});
		// An empty label means no negative button, so the brand-mismatch dialog offers a single
		// choice.
		if (!n.equals("")) {
			b.setNegativeButton(n, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					navigate();
				}
			});
		}
		b.setMessage(message);
		// The title is mode plus " Account" when a mode is known, else "Login Error"; invalid
		// auto-login info overrides both with "Error".
		if (mode != null && !mode.equals(""))
			b.setTitle(mode + " Account");
		else
			b.setTitle("Login Error");
		if (autoLogin != null && !autoLogin.IsValid)
			b.setTitle("Error");
		AlertDialog dialog = b.create();
		dialog.show();
	}

	/**
	 * Logged-in users go home; otherwise a saved PIN selects DigitPinLoginActivity over the full
	 * LoginActivity.
	 */
	private void navigate() {
		if (lib.IsUserLoggedIn(getActivity())) {
			returnToHome();
		} else {
			AppUtil util = new AppUtil();
			if (!util.HasPin(getActivity())) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(getActivity(), DigitPinLoginActivity.class);
				startActivity(i);
			}
		}

	}

	private void returnToHome() {
		Intent i = new Intent(getActivity(), MainActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity becomes its
		// only activity and back does not return here.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	private void validateEFT() {
		FirstFiveDigits = editText_First5Digits.getText().toString().trim();
		// Case-insensitive match of the trimmed input against the fetched value; on success the
		// check is hidden and the login form shown in its place.
		if (FirstFiveDigits.equalsIgnoreCase(autoLogin.FirstFiveDigit)) {
			textView_Last4Digit.setVisibility(View.GONE);
			editText_First5Digits.setVisibility(View.GONE);
			NextButton.setVisibility(View.GONE);
			linearlayout_CreateLogin.setVisibility(View.VISIBLE);
		} else {
			HasError = true;
			ShowDialog("Incorrect first five digits.");
		}
	}

	/**
	 * Every failing rule is appended before one dialog is shown; for example an empty username
	 * with two valid but different passwords yields the username rule line and then the must-match
	 * line.
	 */
	private void validate() {
		StringBuilder sb = new StringBuilder();
		userName = editText_LoginUserName.getText().toString().trim();
		password = editText_LoginPassword.getText().toString().trim();
		passwordConfirm = editText_LoginPasswordConfirm.getText().toString()
				.trim();
		if (userName.length() == 0 || !validate.isUserName(userName)) {
			sb.append(getString(R.string.login_userNameRules) + "\n");
		}
		if (password.length() == 0 || !validate.isPassword(password)) {
			sb.append(getString(R.string.login_passwordRules) + "\n");
		}
		if (passwordConfirm.length() == 0
				|| !validate.isPassword(passwordConfirm)) {
			sb.append(getString(R.string.login_confirmPasswordRules) + "\n");
		}
		// password and confirm password must match
		if (!password.equals(passwordConfirm)) {
			sb.append(getString(R.string.login_passwordSame));
		}
		if (sb.length() != 0) {
			HasError = true;
			ShowDialog(sb.toString());
		} else {
			// Combines the typed credentials with the customer fields fetched earlier.
			ma = new MemberAccount();
			ma.Username = userName;
			ma.Password = password;
			ma.BarcodeID = autoLogin.BarcodeID;
			ma.Email = autoLogin.Email;
			ma.CustomerID = autoLogin.CustomerID;
			ma.FirstName = autoLogin.FirstName;
			ma.LastName = autoLogin.LastName;
			ma.Zipcode = autoLogin.Zipcode;
			ma.FirstFiveDigit = autoLogin.FirstFiveDigit;
			boolean HasConn = com.garrorex.lib.Lib.WarnIfNoConnection();
			if (HasConn)
				new EstablishAccount().execute();
		}
	}

	/**
	 * Runs once per view creation; the result is also stored into the fragment's fields, which
	 * onPostExecute and later clicks depend on.
	 */
	private class GetAutoLoginInfo extends
			G2AsyncTask<Void, ApiCallResults> {
		private String message = "";

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ApiCallResults doInBackground(Void... arg0) {
			ApiCallResults result = new ApiCallResults();
			try {
				// Runs off the main thread and writes the fragment fields directly, before
				// onPostExecute reads them.
				result = lib
						.GetCustomerAutoLoginInfo(getActivity(), CustomerID);
				if (result.Success) {
					autoLogin = (AutoLoginInfo) result.Data;
					if (autoLogin != null) {
						HasLogin = autoLogin.HasLogin;
						IsPIF = autoLogin.IsPIF;
						FirstFiveDigits = autoLogin.FirstFiveDigit;
						LastFourDigits = autoLogin.Last4Digit;
						email = autoLogin.Email;
						// An existing login means the flow resets it; otherwise it creates one.
						if (autoLogin.HasLogin) { // Mode - Create or Reset
							mode = "Reset";
						} else {
							mode = "Create";
						}
					}
				}
			} catch (Exception e) {
				// Any thrown exception becomes a failed result with a generic message, so
				// onPostExecute always receives a result.
				result = new ApiCallResults(false,
						"An error has occurred. Please try again.");
			}
			return result;
		}

		@Override
		protected void onPostExecute(ApiCallResults result) {
			try {
				// isTaskRunning is cleared only when the bar is still visible.
				if (pBar.isShown()) {
					isTaskRunning = false;
					pBar.setVisibility(View.GONE);
				}
				if (!result.Success) {
					HasError = true;
					ShowDialog(result.Message);
				} else {
					if (!autoLogin.IsValid) {
						message = autoLogin.Message;
						ShowDialog(message);
					} else {
						HasError = false;
						// An existing login shows a notice, yet setup continues below so the form
						// still appears in Reset mode.
						if (HasLogin) {
							message = getString(R.string.wrong_modeCreateAutoLogin);
							ShowDialog(message);
						}
						if (mode.equalsIgnoreCase("Create")) {
							textView_LoginHeader.setText("Create Account");
						} else {
							textView_LoginHeader.setText("Reset Account");
						}
						// Paid-in-full customers skip the card-digit step and see the login form
						// at once.
						if (IsPIF) {
							linearlayout_CreateLogin.setVisibility(View.VISIBLE);
						} else {
							textView_Last4Digit.setVisibility(View.VISIBLE);
							// Shows the last four digits so the customer knows which card or
							// account to use for the first five.
							textView_Last4Digit
									.setText("For verification, please enter the first five digits of your associated credit/debit card or bank account on file which ends with "
											+ LastFourDigits);
							editText_First5Digits.setVisibility(View.VISIBLE);
							NextButton.setVisibility(View.VISIBLE);
						}
						if (autoLogin.HasEmail)
							editText_LoginUserName
									.setText(autoLogin.Email.toLowerCase());
					}
				}
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Chains create or reset, login and profile fetch; returns true only when all three succeed
	 * and the profile has data.
	 */
	private class EstablishAccount extends G2AsyncTask<Void, Boolean> {
		private String msg;
		private boolean login = false;
		private boolean changed = false;

		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Local result holder that hides the field of the same name and is reassigned after
			// each API call.
			ApiCallResults autoLogin = new ApiCallResults();
			try {
				if (mode.equalsIgnoreCase("create")) {
					autoLogin = lib.CreateAccount(getActivity(), ma);
				} else {
					autoLogin = lib.ResetAccount(getActivity(), ma);
				}
				if (autoLogin.Success) {
					HasError = false;
					if (mode.equalsIgnoreCase("create")) {
						AnalyticsLib.TrackEvent(getResources().getString(
								R.string.event_cat_account),
								"Create Account", "CA_Login");
					} else {
						AnalyticsLib.TrackEvent(getResources().getString(
								R.string.event_cat_account),
								"Reset Account", "RA_Login");
					}
					// Logs in with the credentials that were just created or reset.
					autoLogin = lib.Login(getActivity(), ma.Username,
							ma.Password);
					if (autoLogin.Success) {
						autoLogin = lib.GetCustomerProfile(getActivity());
						AppUtil utilApp = new AppUtil();
						if (autoLogin.Success && autoLogin.Data != null) {
							// Save Profile Data
							CustomerProfile result = (CustomerProfile) autoLogin.Data;
							if (result.customerBasic != null)
								util.SaveObject(App.AppContext(),
										"CustomerBasic", result.customerBasic);
							if (result.accountProfile != null)
								util.SaveObject(App.AppContext(),
										"AccountProfile", result.accountProfile);
							if (result.memberStatus != null) {
								// Marks the status expired or not from the server time and expiry
								// date before saving it.
								result.memberStatus.setExpired(
										result.memberStatus.ServerTime,
										result.memberStatus.ExpDate);
								utilApp.SaveMemberStatus(result.memberStatus);
							}
							if (result.MyZone != null)
								util.SaveObject(App.AppContext(), "myzone",
										result.MyZone);

							// Flags stored in private_preferences, including loggedIn, for use by
							// code that reads them later.
							SharedPreferences.Editor loggedInEditor = App
									.AppContext()
									.getSharedPreferences("private_preferences",
											Context.MODE_PRIVATE).edit();
							loggedInEditor.putBoolean(
									"clubIsQRAvailableFromLastCheckin",
									result.isQRCodeAvailableToMember);
							loggedInEditor.putBoolean(
									"IsCustomerDeviceActiveForQRCode",
									result.isCustomerDeviceActiveForQRCode);
							loggedInEditor.putBoolean("loggedIn", true);
							loggedInEditor.apply();
							new TrackingLib().UserTrack(App.AppContext(),
									"LogInSuccessful");
							ServiceUtil.TrackingUploadService(false);

							// Only the username and password are cached as the saved user.
							MemberAccount cacheLogin = new MemberAccount();
							cacheLogin.Username = userName;
							cacheLogin.Password = password;
							lib.SaveUser(getActivity(), cacheLogin);
							AnalyticsLib.TrackEvent(getResources()
									.getString(R.string.event_cat_login),
									"Login", "Login");
							return true;
						} else {
							// Login worked but the profile was missing, so the result is turned
							// into a failure with its own message.
							HasError = true;
							autoLogin.Success = false;
							autoLogin.Message = "Unable to retrieve membership information. Please try again.";
							msg = autoLogin.Message;
							return false;
						}
					} else {
						msg = autoLogin.Message;
					}
				} else
					msg = autoLogin.Message;
			} catch (Exception e) {
				// Any exception along the chain ends in this generic message and a false result.
				autoLogin.Message = "Unable to login. Please try again.";
				msg = autoLogin.Message;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (pBar.isShown())
					pBar.setVisibility(View.GONE);
				if (result) {
					// Success triggers the club database download and then the PIN offer; failure
					// shows msg in a dialog.
					ServiceUtil.DownloadClubDb(true); // Downloads db at login.
					CreatePinOption();
				} else {
					HasError = true;
					ShowDialog(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows the PIN creation dialog when no PIN is stored and the reminder setting is on;
	 * otherwise goes straight to MainActivity.
	 */
	private void CreatePinOption() {
		Lib lib = new Lib();
		DigitPin pin = lib.getDigitalPin();
		PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean createPin = lib.getPINReminder(getActivity());
		if (pin.DigitPin.length() == 0 && createPin) {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			DigitPinDialogFragment dpdf = DigitPinDialogFragment.newInstance(
					"", "", "", "", "create", "");
			dpdf.show(fragmentManager, "");
		} else {
			returnToHome();
		}
	}
}
