/*
 * Runnable that fetches the customer record and then the account profile, handling each on its
 * own. Each non-null result is saved locally, and ACTION_RESP is broadcast at the end either way.
 * Only the highPriority constructor sets lib and util, which run() needs.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.membership.MembershipProfileFragment;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * Downloads the customer information and account profile and saves them locally.
 *
 */
public class GetCustomerInfoService implements Runnable {

	public static final String ACTION_RESP = "com.garrorex.garrorex.GetCustomerInfoService_RESP";

	boolean highPriority = false;
	private Lib lib;
	private Util util;
	Context context = App.AppContext();
	private CustomerBasic customerBasic;
	private ArrayList<AccountProfile> accountProfile;
	
	public GetCustomerInfoService() {
		//empty constructor
	}

	/**
	 * 
	 * @param highPriority
	 *            true = foreground thread priority, false = background thread priority
	 */
	public GetCustomerInfoService(boolean highPriority) {
		this.highPriority = highPriority;
		lib = new Lib();
		util = new Util();
	}

	@Override
	public void run() {
		// Sets the priority of the current thread
		if (highPriority) {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		} else {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}
		// A null customer record skips only this block; the profile is still fetched.
		customerBasic = lib.GetCustomerInfo(App.AppContext());
		if(customerBasic != null){
			util.SaveObject(App.AppContext(), "CustomerBasic", customerBasic);
			// Copies the club and member IDs into static fields on App, so other code can read
			// them without loading the saved object.
			App.homeClubId = customerBasic.ClubID;
			App.memberId = customerBasic.ID;
		}
		accountProfile = lib.GetAccountProfile(App.AppContext());
		if(accountProfile != null){
			util.SaveObject(App.AppContext(), "AccountProfile", accountProfile);
			// The flag is only cleared once a profile has been saved; a null profile leaves it
			// unchanged.
			MembershipProfileFragment.updateContent = false;
		}
		Intent intent = new Intent();
		intent.setAction(ACTION_RESP);
		// Sent even when both calls returned null, so receivers must read the saved objects rather
		// than assume they changed.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
