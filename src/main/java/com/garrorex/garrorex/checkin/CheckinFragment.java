/*
 * Shows the member check-in screen: name, circular photo, status colour, services list and a QR
 * code rebuilt from a time-based one-time code. onResume registers a local broadcast receiver,
 * requests the customer profile and starts a one-second Timer whose task hops to the UI thread and
 * calls showHideQR. showHideQR either hides the QR or calls DisplayBarcode, then fills the
 * optional message links. When the profile broadcast arrives, the receiver refreshes photo, status
 * and QR, or sends an inactive device to the terms screen. onPause unregisters the receiver and
 * onStop cancels the timer.
 */
package com.garrorex.garrorex.checkin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MemberPhoto;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.api.QRPageMessage;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.Service;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.BarcodeLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;
import com.lib.totp.Base32String;
import com.lib.totp.TotpGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Retained across configuration changes by setRetainInstance, so fields such as previousBarcode
 * and customerBasic survive while the views are bound again in onCreateView.
 */
public class CheckinFragment extends Fragment {

	
View v;
Bitmap photo = null;
MemberPhoto memberphoto = null;
MemberStatus memberstatus = null;

CustomerBasic customerBasic;
TextView QRName;
ImageView imageMemberPhoto;
ImageView qr;
LinearLayout layoutCheckin;
LinearLayout layoutCheckin2;
LinearLayout layoutCheckin3;
int ClubID;
AppCompatActivity base;
String message1 = "";
String message2 = "";
/**
 * Last barcode string drawn; DisplayBarcode compares against it so the QR bitmap is only
 * regenerated when the string changes, not on every one-second tick.
 */
String previousBarcode = "";
/**
 * QR edge length in inches, multiplied by densityDpi to get pixels: at 160 dpi the image is 200 px
 * square, at 480 dpi 600 px.
 */
double qrSize = 1.25;
/**
 * Created in onResume and cancelled in onStop; a cancelled Timer cannot be reused, so each resume
 * makes a new one.
 */
Timer refreshTimer;
boolean initializingTrackingButton = false;
boolean QRAlertResult;
/**
 * Chooses the barcode prefix in DisplayBarcode; set only from the saved MyZone object.
 */
boolean IsEmployee = false;
/**
 * Read from the hosting activity's intent extras in onCreate; a non-empty value makes onResume
 * show it in a dialog.
 */
String AlertMessage;

ListViewNoScroll lvServices;
CheckinServiceAdapter serviceAdapter;
ArrayList<Service> services;
private IntentFilter filter;
private BroadcastReceiver receiver;

TextView tvBarcode;
AlertDialog dialog;
boolean IsAsked;
TextView tvTerms;
private PermissionsPromptInterface thisFragment;
LinearLayout llQrMessage;
QRPageMessage qrPageMessage;
TextView txtMessageText;
TextView btnAction1;
TextView btnAction2;
TextView btnAction3;
	
@Override
public void onCreate(Bundle savedInstanceState){
	
super.onCreate(savedInstanceState); 

	AnalyticsLib.TrackScreenEvent("MMI_QRandStatusDisplay");
	  
		base = (AppCompatActivity) getActivity();
		
	    // Local broadcast action the MobileMemberReceiver reacts to; the filter is registered in
	    // onResume and unregistered in onPause.
	    filter = new IntentFilter("com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE");
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    receiver = new MobileMemberReceiver();
	    
	setRetainInstance(true); 
		

	
	Util util = new Util();
	// May be null when nothing is saved; onCreateView only sets the name when it is present.
	customerBasic =  (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
	
	AlertMessage = "";
	// The "" default keeps AlertMessage non-null, so onResume can call isEmpty without a null
	// check.
	if (this.getActivity().getIntent().getExtras() != null)
	 AlertMessage = this.getActivity().getIntent().getExtras().getString("AlertMessage","");
	
	IsEmployee();
	
}
/**
 * Only a saved IsEmployee value of exactly 1 sets the flag true; when no MyZone is saved the flag
 * keeps its current value, false by default.
 */
public void IsEmployee()
{
	Util util = new Util();
	
	MyZone  myZone = (MyZone) util.LoadObject(App.AppContext(), "myzone");
	if(myZone != null)
	{
	
	IsEmployee = myZone.IsEmployee!=1 ? false:true;

	}
}
/**
 * Stores the message in the fragment's argument bundle under "AlertMessage".
 */
public static CheckinFragment newInstance(String AlertMessage) {
	Bundle args = new Bundle();
	
	args.putString("AlertMessage", AlertMessage);

	CheckinFragment fragment = new CheckinFragment();
	fragment.setArguments(args);

	return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		base = (AppCompatActivity) getActivity();
		v = inflater.inflate(R.layout.checkin_fragment, container, false);
		QRName = v.findViewById(R.id.QRFirstName);
		imageMemberPhoto = v.findViewById(R.id.imageMemberPhoto);
		layoutCheckin = v.findViewById(R.id.layoutCheckin);
		layoutCheckin2 = v.findViewById(R.id.layoutCheckin2);
		layoutCheckin3 = v.findViewById(R.id.layoutCheckin3);

	

		if (customerBasic != null){
			QRName.setText(customerBasic.FirstName+" "+customerBasic.LastName);

		}
		// Fallback density used when reading the display metrics throws.
		int dpi = 160;
		try
		{	
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dpi = metrics.densityDpi;
		}
		catch(Exception ex){}
		qr = v.findViewById(R.id.imageView1);
		
		qr.getLayoutParams().width = (int) (qrSize*dpi);
		qr.getLayoutParams().height = (int) (qrSize*dpi);
		
		WindowManager.LayoutParams layout = base.getWindow().getAttributes();
		
		// Forces the activity window to full brightness while this view is shown; the setting is
		// written back with setAttributes below.
		layout.screenBrightness = 1F;
		// Apply attribute changes to this window

		base.getWindow().setAttributes(layout);		
	    lvServices = v.findViewById(R.id.lvServices);
	    llQrMessage = v.findViewById(R.id.llQrMessage);
	    txtMessageText = v.findViewById(R.id.txtMessageText);
	    btnAction1 = v.findViewById(R.id.btnAction1);
	    btnAction2 = v.findViewById(R.id.btnAction2);
	    btnAction3 = v.findViewById(R.id.btnAction3);
	    
	    tvBarcode =  v.findViewById(R.id.barcode);
		
	    LinearLayout llCheckinOptions = v.findViewById(R.id.llCheckinOptions);
	    HomepageLib lib = new HomepageLib();

        // Section category 13 holds the check-in options widget
        ArrayList<HomepageSections> homePageSections = lib.getHomePageSections(13,true);
        // Only the first section returned is turned into a widget; with none, the options area
        // stays empty.
        if(homePageSections.size() > 0) {
            HomepageSections homepageSections = homePageSections.get(0);
                View widgetView = lib.instanciateSectionWidget(getActivity(), homepageSections, HomepageLib.PageType.Home);
                llCheckinOptions.addView(widgetView);
        }
        return v;
	}

@Override
public void onStop() { 
    super.onStop();
	// Stops the ticks while the screen is not visible; onResume schedules a new timer.
	refreshTimer.cancel();

}



private void DisplayBarcode() {
		ImageView iv = base.findViewById(R.id.imageView1);

		String barcodeNew = IsEmployee ? "@5" : "@1";
		
	

			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			
			// Get server time diff saved in local device
			SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
			// Saved offset in seconds, 0 when never stored; the same value feeds both the TOTP
			// generator and the minute counter.
			long stDiff = prefs.getLong("ServerTimeDiff", 0);

			AppUtil util = new AppUtil();
			CheckinValues2 values = util.GetCheckinValues();
			String tRef = "";
			TotpGenerator tgen = new TotpGenerator(values.SecretKey, stDiff);
			tRef = tgen.getCode();

			// Stays 0 when the generated code is not a valid integer.
			int totppass = 0;
			try {
				totppass = Integer.parseInt(tRef);
			} catch (Exception e) {
			}

			// Reset to the start of the current year
			utc.set(Calendar.DAY_OF_YEAR, 1);
			utc.set(Calendar.HOUR_OF_DAY, 0);
			utc.set(Calendar.MINUTE, 0);
			utc.set(Calendar.SECOND, 0);
			utc.set(Calendar.MILLISECOND, 0);

			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

			// Minutes since the start of the year, corrected by the server time diff
			long stVerify = (now.getTimeInMillis() - utc.getTimeInMillis()) / 1000;
			// Worked example: 2 days and 30 seconds into the year gives 172830 s; with stDiff 30
			// that is 172800 s, and dividing by 60 gives 2880 minutes.
			stVerify -= stDiff;
			stVerify = stVerify / 60;
			String c1 = "0000" + Base32String.encode(stVerify);
			// Left-pads with '0' then keeps the last 4 characters: a 2-character encoding "AB"
			// becomes "00AB", and anything longer than 4 keeps only its last 4.
			c1 = c1.substring(c1.length() - 4, c1.length());
			String c2 = "0000" + Base32String.encode(totppass);
			c2 = c2.substring(c2.length() - 4, c2.length());
			String c3 = Base32String.encode(values.MemberId);
			String barcode = barcodeNew + c2 + c1 + c3;

			// The TOTP and the minute counter change only periodically, so most one-second ticks
			// end here without redrawing.
			if (!barcode.equals(previousBarcode)) {
			previousBarcode = barcode;

			// Generate QR Code with barcode string
			BarcodeLib bc = new BarcodeLib();
			Bitmap bmp = null;
		
				int dpi = 160;
				
					try
					{
				DisplayMetrics metrics = new DisplayMetrics();
				
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
					dpi = metrics.densityDpi;
					}
					catch(Exception ex)
					{
						
					}
					
				bmp = bc.GenerateQR(barcode, (int) (qrSize*dpi), (int)(qrSize*dpi));

				// The image view is looked up in the activity; when it is not found, the bitmap
				// and text are not applied.
				if (iv != null) {
					iv.setImageBitmap(bmp);
					TextView tvbarcode = base.findViewById(R.id.barcode);
					tvbarcode.setText(barcode);
				}

			}
	}

/**
 * Runs on the Timer's background thread and posts Timer_Tick to the UI thread, since the views it
 * touches may only be changed there.
 */
private void TimerMethod()
{ 
	base.runOnUiThread(Timer_Tick);
}

/**
 * Executed on the UI thread once per timer tick; the visible work is the showHideQR call.
 */
private Runnable Timer_Tick = new Runnable() {
    public void run() {

		//This method runs in the same thread as the UI.    	       
	    //Get Current Time
       Calendar sCal = Calendar.getInstance();
       int sec = sCal.get(Calendar.SECOND);
        showHideQR();
    }
};

/**
 * Prepends pad once for each position from the starting length up to len, e.g.
 * PadString("7","0",3) gives "007"; a string already at or above len is returned unchanged.
 */
private String PadString(String str,String pad,int len)
{
	for(int i = str.length();i < len; i++)
	{
		str =pad + str;
	}
	
	return str;
}


@Override
public void onResume() { 
    super.onResume();
	 // Matched by the unregister call in onPause, so the receiver is live only while the fragment
	 // is resumed.
	 LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
     // AlertMessage is not cleared after showing, so the dialog appears again on every resume.
     if(!AlertMessage.isEmpty()){
    	    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
    	    builder.setMessage(AlertMessage);
    	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			
    		}
    	});
    	    builder.show(); 
   
     }

	 DisplayPhotoAndStatus();
	// Requests the customer profile; MobileMemberReceiver handles the broadcast matched by the
	// filter registered above.
	ServiceUtil.GetCustomerProfile(false);

	 // A fresh Timer is needed each time because a cancelled Timer cannot be rescheduled; any
	 // previous one still running is cancelled first.
	 if (refreshTimer != null) refreshTimer.cancel();
	 refreshTimer = new Timer();
	 // Delay 0 and period 1000 ms: the first tick runs at once, then once per second.
	 refreshTimer.schedule(new TimerTask(){
	       public void run() {
	                 //Here we do what ever we want to do repeatedly.
	       TimerMethod();
	       }}, 0, 1000);
	 IsAsked = true;
	 
	 GetServices();

}

/**
 * Opens the database, reads the member services and closes it again; an adapter is set only when
 * the list is non-empty, and any exception is only logged.
 */
private void GetServices()
{
	try
	{
		ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		dbHelper.open();
		services = dbHelper.getMemberServices();
		dbHelper.close();
		
		if(services.size() > 0)
		{
			serviceAdapter = new CheckinServiceAdapter(getActivity(),services);
			lvServices.setAdapter(serviceAdapter);
			
		}
	}
	catch(Exception ex)
	{
		Log.d("la",ex.getMessage());
	}
}

/**
 * Shows both status layouts, colours the status band from StatusBgColor (e.g. "00FF00" becomes
 * "#00FF00"), shows the photo when one is saved, then refreshes the QR.
 */
private void DisplayPhotoAndStatus()
{
	AppUtil util = new AppUtil();
	layoutCheckin2.setVisibility(View.VISIBLE);
	layoutCheckin3.setVisibility(View.VISIBLE);
	memberstatus = util.GetMemberStatus(getActivity());
	String color = memberstatus.StatusBgColor;
	// Color.parseColor throws IllegalArgumentException when the stored value is not a valid hex
	// colour.
	layoutCheckin2.setBackgroundColor(Color.parseColor("#" + color));
	
	photo = util.LoadMemberPhoto(getActivity());
	
	if(photo!=null){

		Bitmap circularBitmap = Lib.getCroppedBitmap(App.AppContext(),photo);
		imageMemberPhoto.setImageBitmap(circularBitmap);
	}
    showHideQR();
}
@Override
public void onPause() {

	super.onPause();
	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	
}

	/**
	 * Reloads the saved QRPageMessage on every call, so with the timer the hide setting and links
	 * are re-read each second.
	 */
	private void showHideQR()
	{
		
		Util util = new Util();
		qrPageMessage =  (QRPageMessage) util.LoadObject(getActivity(), "QRPageMessage ");

		
		if (qrPageMessage != null && qrPageMessage.HideQR == 1)
		{
			qr.setVisibility(View.GONE);
			tvBarcode.setVisibility(View.GONE);
		}
		else
		{
			DisplayBarcode();
			tvBarcode.setVisibility(View.VISIBLE);
			
		}
		
		ShowLinks();
	}
	/**
	 * With ShowLink 1, each of the three actions is handled alike: empty text hides its button;
	 * non-empty text with a non-empty link opens WebPageActivity with that link as the "url"
	 * extra. Listeners are set again on each call.
	 */
	private void ShowLinks()
	{
		if (qrPageMessage != null) {
			if (qrPageMessage.ShowLink == 1) {
				llQrMessage.setVisibility(View.VISIBLE);
				if(!qrPageMessage.MessageText.isEmpty()){
					txtMessageText.setText(qrPageMessage.MessageText);
				}else {
					txtMessageText.setVisibility(View.GONE);

				}
				if(!qrPageMessage.Action1Text.isEmpty()){
					btnAction1.setText(qrPageMessage.Action1Text);

					if(!qrPageMessage.Action1Link.isEmpty()){
						btnAction1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), WebPageActivity.class);
								intent.putExtra("url", qrPageMessage.Action1Link);
								startActivity(intent);
							}
						});
					}
				}else {

					btnAction1.setVisibility(View.GONE);

				}
				if(!qrPageMessage.Action2Text.isEmpty()){
					btnAction2.setText(qrPageMessage.Action2Text);
					if(!qrPageMessage.Action2Link.isEmpty()){
						btnAction2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), WebPageActivity.class);
								intent.putExtra("url", qrPageMessage.Action2Link);
								startActivity(intent);
							}
						});
					}
				}else {
					btnAction2.setVisibility(View.GONE);

				}
				if(!qrPageMessage.Action3Text.isEmpty()){
					btnAction3.setText(qrPageMessage.Action3Text);
					if(!qrPageMessage.Action3Link.isEmpty()){
						btnAction3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), WebPageActivity.class);
								intent.putExtra("url", qrPageMessage.Action3Link);
								startActivity(intent);
							}
						});
					}
				}else {
					btnAction3.setVisibility(View.GONE);

				}
			}else {
				llQrMessage.setVisibility(View.GONE);
			}
		}else {
			llQrMessage.setVisibility(View.GONE);
		}

	}
	/**
	 * Inner class so it can update this fragment's views when the broadcast arrives.
	 */
	public class MobileMemberReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	// As soon as customer profile is downloaded, show the QR code
			SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
			// Written true by CheckinReregisterFragment after a successful registration; false
			// when never written.
			boolean isActive = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);

			if (isActive) {

				AppUtil util = new AppUtil();
				layoutCheckin2.setVisibility(View.VISIBLE);
				layoutCheckin3.setVisibility(View.VISIBLE);
				memberstatus = util.GetMemberStatus(getActivity());
				Util util2 = new Util();
				qrPageMessage =  (QRPageMessage) util2.LoadObject(getActivity(), "QRPageMessage ");
				String color = memberstatus.StatusBgColor;
				layoutCheckin2.setBackgroundColor(Color.parseColor("#" + color));

				photo = util.LoadMemberPhoto(getActivity());

				if(photo!=null){

					Bitmap circularBitmap = Lib.getCroppedBitmap(App.AppContext(),photo);
					imageMemberPhoto.setImageBitmap(circularBitmap);
				}

				showHideQR();

			}
			else
			{
				//Show Toast and take to the check-in terms page
				Toast.makeText(getActivity(), "This device is currently not activated for Mobile Membership ID", Toast.LENGTH_SHORT).show();
				// Leaves the check-in screen for the terms page instead of showing the QR.
				Intent termsIntent = new Intent(getActivity(), CheckinTermsActivity.class);
				CheckinFragment.this.startActivity(termsIntent);	
			}

	    }
	}

}
