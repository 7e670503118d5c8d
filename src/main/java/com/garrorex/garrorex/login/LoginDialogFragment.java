/*
 * Builds a one- or two-button alert from its argument bundle and, when a button is clicked, either
 * opens the account creation screen or restarts the main screen as the root of a new task. The
 * static newInstance factories pack the title, message, button labels, a mode string and the two
 * serializable account objects into the arguments. onCreateDialog reads them back into fields and
 * fills defaults for anything missing. The positive button then calls navigate and the negative
 * button calls returnToHome, and both read those fields.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrorex.api.AccountSummary;
import com.garrorex.api.MemberAccount;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;

public class LoginDialogFragment extends DialogFragment {
	/**
	 * Argument keys. The mode and account keys are inline literals instead, and they are repeated
	 * in newInstance, onCreateDialog and the outgoing intent extras, so all copies must match.
	 */
	public final static String MESSAGE = "com.garrorex.garrorex.login.message";
	public final static String POS_BUTTON = "com.garrorex.garrorex.login.posbutton";
	public final static String NEG_BUTTON = "com.garrorex.garrorex.login.negbutton";
	public final static String TITLE = "com.garrorex.garrorex.login.title";
	private String message, posButton, negButton, title;
	/**
	 * Starts empty so that navigate does nothing when no mode argument was supplied.
	 */
	private String mode = "";
	private AccountSummary summary;
	private MemberAccount account;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		title = "";
		// Every factory calls setArguments, so getArguments() is non-null for instances made
		// through them.
		if (getArguments().containsKey(TITLE))
			title = getArguments().getString(TITLE);
		else
			title = getString(R.string.login_error);

		message = getArguments().getString(MESSAGE);

		if (getArguments().containsKey(POS_BUTTON))
			posButton = getArguments().getString(POS_BUTTON);
		else
			posButton = getString(android.R.string.ok);

		// An empty negative label is what selects the single-button dialog below. The two shorter
		// factories never set this key, so they always take that branch.
		if (getArguments().containsKey(NEG_BUTTON))
			negButton = getArguments().getString(NEG_BUTTON);
		else
			negButton = "";

		if(getArguments().containsKey("com.garrorex.garrorex.login.Mode"))
			mode = getArguments().getString("com.garrorex.garrorex.login.Mode");

		// An absent key yields null, and navigate passes that null unchanged into the intent
		// extras.
		summary = (AccountSummary)getArguments().getSerializable("com.garrorex.garrorex.login.AccountSummary");
		account = (MemberAccount)getArguments().getSerializable("com.garrorex.garrorex.login.MemberAccount");

		// For example, newInstance(msg) leaves negButton as "", so only the OK button is shown.
		if (negButton.length() > 0) {
			return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					navigate();
				}
			}).setNegativeButton(negButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					returnToHome();

				}
			}).create();
		}
		else {
			return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
					.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					navigate();

				}
			}).create();
		}
	}

	public static LoginDialogFragment newInstance(String message) {
		Bundle bundle = new  Bundle();
		bundle.putString(MESSAGE, message);
		// The label is always present, so the android.R.string.ok fallback in onCreateDialog is
		// never reached for these instances.
		bundle.putString(POS_BUTTON, "OK");

		LoginDialogFragment df = new LoginDialogFragment();
		df.setArguments(bundle);

		return df;
	}

	public static LoginDialogFragment newInstance(String title, String message) {
		Bundle bundle = new  Bundle();
		bundle.putString(MESSAGE, message);
		bundle.putString(POS_BUTTON, "OK");
		bundle.putString(TITLE, title);

		LoginDialogFragment df = new LoginDialogFragment();
		df.setArguments(bundle);

		return df;
	}

	/**
	 * Used for the mode-driven flow. Passing an empty negativeButton still produces a one-button
	 * dialog, because onCreateDialog tests the label's length.
	 */
	public static LoginDialogFragment newInstance(String title, String message,
		  String positiveButton, String negativeButton, String mode,
		  AccountSummary summary, MemberAccount account) {
		Bundle bundle = new  Bundle();
		bundle.putString(MESSAGE, message);
		bundle.putString(POS_BUTTON, positiveButton);
		bundle.putString(NEG_BUTTON, negativeButton);
		bundle.putString(TITLE, title);
		bundle.putString("com.garrorex.garrorex.login.Mode", mode);
		bundle.putSerializable("com.garrorex.garrorex.login.AccountSummary", summary);
		bundle.putSerializable("com.garrorex.garrorex.login.MemberAccount", account);

		LoginDialogFragment df = new LoginDialogFragment();
		df.setArguments(bundle);

		return df;
	}

	private void returnToHome() {
		Intent i = new  Intent(getActivity(), MainActivity.class);
		// Together with the new-task flag, clearing the task makes MainActivity the root of a
		// fresh task, so pressing back does not return to the login screens.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	private void navigate() {
		Intent i;
		// The match ignores case, so "Create" or "CREATE" both reach the first case. Any other
		// value falls through the switch, and the dialog just closes.
		if(mode != null && !mode.isEmpty()) {
			String modeLower = mode.toLowerCase();
			switch (modeLower) {
				case "create":
					mode = "reset";   // switch to initial reset, then continue
					i = new Intent(getActivity(), LoginAccountCreationActivity.class);
					i.putExtra("com.garrorex.garrorex.login.Mode", mode);
					i.putExtra("com.garrorex.garrorex.login.AccountSummary", summary);
					i.putExtra("com.garrorex.garrorex.login.MemberAccount", account);
					startActivity(i);
					break;
				case "reset":
					// Each branch passes on the opposite mode. A "reset" argument launches
					// LoginAccountCreationActivity with "create", and "create" launches it with
					// "reset".
					mode = "create";
					i = new Intent(getActivity(), LoginAccountCreationActivity.class);
					i.putExtra("com.garrorex.garrorex.login.Mode", mode);
					i.putExtra("com.garrorex.garrorex.login.AccountSummary", summary);
					i.putExtra("com.garrorex.garrorex.login.MemberAccount", account);
					startActivity(i);
					break;
			}
		}
	}
}
