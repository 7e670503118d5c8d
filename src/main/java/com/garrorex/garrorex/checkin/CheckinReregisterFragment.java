/*
 * Asks the member whether to register this device for mobile check-in. Yes checks connectivity,
 * builds a BarcodeRequest with device ID, IP and overwrite flag, and runs RegisterDevice in the
 * background; No returns to MainActivity in a cleared task. The background step calls the
 * registration API, requests the customer profile and, on StatusCode 0, sets the preference flags
 * CheckinFragment's receiver reads. onPostExecute then stores member ID, secret key, username,
 * server time offset and customer ID in the check-in values and opens CheckinActivity, or shows
 * the error text.
 */
package com.garrorex.garrorex.checkin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.BarcodeResponse;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CheckinReregisterFragment extends Fragment {
    //Flag to identify if task is already running
    private boolean isTaskRunning = false;

    //Progress Bar object
    private ProgressBar pBar;
    
private BarcodeRequest barcodeRequest;
private BarcodeResponse barcodeResponse;
Button btnYes;
Button btnNo;
private TextView txtError;
Util util;
BaseActivity base;

@Override
public void onCreate(Bundle savedInstanceState){
	
	super.onCreate(savedInstanceState);
	
	AnalyticsLib.TrackScreenEvent("MMI_Activate_Under30days");
	
	base = (BaseActivity) getActivity();
	
	// Keeps the instance, and with it isTaskRunning and the running task, across recreation;
	// onCreateView then shows the progress bar again.
	setRetainInstance(true);
		
	setHasOptionsMenu(true);
	
	util = new Util();
	
	}

@Override
public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.checkin_reregister_fragment, container, false);
		
		btnYes = (Button) v.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener()  {

            public void onClick(View v)
            {
            	AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR), "Yes", "");
            	BtnYes_Click();
                }
            });
		btnNo = (Button) v.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener()  {

            public void onClick(View v)
            {
            	AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR), "No", "");
            	Intent intent = new Intent(getActivity(), MainActivity.class);
            	// CLEAR_TASK with NEW_TASK drops the current activity stack so MainActivity
            	// becomes its only entry.
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
            }
            });
		
		
		txtError=(TextView)v.findViewById(R.id.txtError);

		
		AnalyticsLib.TrackScreen(getClass().getName() + ".terms");
		
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);

		//If task is already running then make Progress Bar visible 
		if(isTaskRunning){
			// Restores the busy indicator when the view is recreated while registration is still
			// running.
			pBar.setVisibility(View.VISIBLE);
		}
		
		return v;
	}

	/**
	 * The response travels through the barcodeResponse field rather than the returned string;
	 * onPostExecute reads that field.
	 */
	private class RegisterDevice extends G2AsyncTask<String, String>
	{

		@Override
		protected String doInBackground(String... params) {
			try {
				com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
		    		barcodeResponse = lib.RegisterDeviceForCheckin(getActivity().getApplicationContext(), barcodeRequest);
		    		
						ServiceUtil.GetCustomerProfile(false);
	    		
	    		// These flags are written only when the server registered the device (StatusCode 0).
	    		if (barcodeResponse.StatusCode == 0) {
	    		SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("clubIsQRAvailableFromLastCheckin", true);
				editor.putBoolean("IsCustomerDeviceActiveForQRCode", true);
				editor.putInt("IsCustomerQRActive", 1);
				editor.apply();
	    		}
	    		return "";
			} catch (Exception e) {
				// Any failure, including in the API call, ends here; barcodeResponse then keeps
				// any earlier value or null, and onPostExecute's catch shows the error text.
				return "error";
			}
		}

		@Override
		protected void onPreExecute() {
			// Sets the flag before showing the bar so a view recreated meanwhile also shows it.
			isTaskRunning = true;
			pBar.setVisibility(View.VISIBLE);
		}


		@Override
		protected void onPostExecute(String result) {

			
			try {
			// Results are applied while the progress bar is set visible, also when the member has
			// left the screen meanwhile.
			if (pBar.getVisibility() == View.VISIBLE) {
				pBar.setVisibility(View.GONE);
				isTaskRunning = false;

				if (barcodeResponse.StatusCode==0) {

					AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_QR), "Registered", "");

					AppUtil AppUtil = new AppUtil();

					CheckinValues2 values = AppUtil.GetCheckinValues();
					
					// The server-issued barcode ID and secret key become the MemberId and
					// SecretKey that CheckinFragment encodes into the QR code.
					values.MemberId = barcodeResponse.MobileBarcodeID;
					
					values.SecretKey = barcodeResponse.SecretKey;
					
					values.ShowCheckin = true;
					
					com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
					
					values.Username = lib.GetUser(App.AppContext()).Username;
					
					Date  sTime = Lib.ConvertStringToUTCDate(barcodeResponse.ServerTime);
					Calendar cs = Calendar.getInstance();
					cs.setTime(sTime);
					cs.setTimeZone(TimeZone.getTimeZone("UTC"));
					Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

					// Device time minus server time in milliseconds: a device 30 s ahead gives
					// 30000, stored as TimeDiff 30 seconds.
					long stDiff = now.getTimeInMillis() - cs.getTimeInMillis();
					values.TimeDiff = (int) stDiff / 1000;
										
					Util util = new Util();
					CustomerBasic customerBasic =  (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
					
					// Requires a saved "CustomerBasic" object; when it is missing, the error text
					// is shown below.
					values.CustomerId = customerBasic.ID;
					
					AppUtil.SaveCheckinValues(values);

                    // CLEAR_TOP returns to an existing CheckinActivity in the stack instead of
                    // stacking a new one on top of it.
                    Intent intent = new Intent(getActivity(), CheckinActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);

				} else {
					txtError.setVisibility(View.VISIBLE);
				}
			}
		
			} catch (Exception e) {
				txtError.setVisibility(View.VISIBLE);
			}
		}
	}
    
 
/**
 * Sends nothing when Lib.WarnIfNoConnection returns false; otherwise the request is built here and
 * the task started.
 */
public void BtnYes_Click() {
		
		if(!Lib.WarnIfNoConnection()){
			return;
		}

		
		AppUtil util = new AppUtil();
		NetLib netlib  = new NetLib();
		barcodeRequest = new BarcodeRequest();
		barcodeRequest.DeviceID = util.GetDeviceId(App.AppContext());
		barcodeRequest.IPAddress = netlib.getIPAddress(true);
		barcodeRequest.IsOverwriteExisting = true;
		RegisterDevice status = new RegisterDevice();
		status.execute();
	    
	  
	}

}
