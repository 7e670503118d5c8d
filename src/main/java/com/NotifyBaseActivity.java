/*
 * Base screen whose resume step refreshes cached data and starts background jobs on schedules kept
 * as timestamps in default SharedPreferences. For a logged-in user, onResume first runs
 * ReAuthenticate in the background and goes on to onResume2 only when that check returns true;
 * other users go straight to onResume2. onResume2 compares the current time with stored
 * timestamps: "lastShortTime" gates 10-minute work, "lastLongTime" gates 30-minute work nested
 * inside it, and "HomeScreen_LastRefreshTime" gates the banner. A new screen resolution forces the
 * outer block regardless of elapsed time. privatePrefs, set in onCreate, holds the
 * device-registration flag and the server time offset that the nested tasks read and write.
 */
package com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.g2.lib.G2AsyncTask;
import com.g2.lib.GPSLocationLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.LazyApiCallService;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.widgets.LAFWidgetUpdateService;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.garrorex.services.UpdateGeofenceData;
import com.garrorex.workoutjournal.app.AppLib;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotifyBaseActivity extends AppCompatActivity {

	public boolean HaveNotifications = false;
	/**
	 * Both preference handles are set in onCreate; if that throws they stay null.
	 */
	SharedPreferences prefs;
	SharedPreferences privatePrefs;

	private int serverAppVersion = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			privatePrefs = getApplicationContext().getSharedPreferences("private_preferences", 0); // 0 for private
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		catch (Exception ex) {}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void onPause() {
		// Reports the paused state to App; onResume2 makes the matching call with true as the
		// second argument.
		App.onActivityStateChanged(false, false);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the notification item is handled here; every other item goes to the superclass.
		if (item.getItemId() == R.id.menu_notification) {
			Intent intent = new Intent(this, NotificationsActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// a logged-in user's token is verified first, onResume2() runs once that succeeds
		if (new Lib().IsUserLoggedIn(App.AppContext())){
			new ReAuthenticate().execute();
		}
		else {
			onResume2();
		}
	}
		private void onResume2(){
		// When true, this forces the GPS update, tracking upload, app config update and the outer
		// refresh block, whatever time has passed.
		boolean newScreenResolution = App.onActivityStateChanged(false, true);
		SetCurrentScreen();
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Defaults to 0 when never stored, so the first run always exceeds the 10-minute
		// threshold.
		long prevTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastShortTime", 0);

		// Push registration is attempted on every resume while DeviceRegistered is false in
		// privatePrefs.
		if(!privatePrefs.getBoolean("DeviceRegistered", false)) {
			SavePushMessagingId spmi = new SavePushMessagingId();
			spmi.execute();
		}

		//Get the current location of the user
		try {
			if(newScreenResolution) {
				GPSLocationLib gl = new GPSLocationLib(getApplicationContext());
				gl.update(8);
			}
			// 600000 ms is 10 minutes; Math.abs also treats a clock set backward as elapsed time.
			// With prevTime 1000000 and currentTime 1700000 the gap is 700000, so the upload runs.
			if (newScreenResolution || Math.abs(prevTime - currentTime) > 600000) {
				ServiceUtil.TrackingUploadService(false);
			}
		}
		catch (Exception ex) {}
		
		// check for presence of DB and initiate download of same if not there
		SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
		long dbtime=0;
		try {
			dbtime=prefs1.getLong("db_version", 0);
		}
		catch (Exception ex) {}
		// A db_version of 0 means no club DB is recorded, and the forced download runs only when
		// App.ClubDBUpdatingEnabled is set.
		if(dbtime==0 && App.ClubDBUpdatingEnabled)
		{
			ServiceUtil.DownloadClubDb(true);
		}
		
		if (newScreenResolution || Math.abs(prevTime - currentTime) > 600000) {
			
    		boolean UserLoggedIn = new Lib().IsUserLoggedIn(App.AppContext());
			try {
				// update appwidget
				Intent weatherIntent = new Intent(getApplicationContext(), LAFWidgetUpdateService.class);
				startService(weatherIntent);
				long prevLongTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastLongTime", 0);

				// All timestamps in this block go through one editor saved by apply at the end of
				// the try, so an earlier exception saves none of them and the work is retried on
				// the next resume.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

				//Keep track of the last time this ran
				editor.putLong("lastRuntime", currentTime);
				if(newScreenResolution) {
					ServiceUtil.UpdateAppConfig(true, true);
				}
				
				// lastShortTime is written only here, so a pass forced by a resolution change does
				// not reset the 10-minute timer.
				if (Math.abs(prevTime - currentTime) > 600000) {
					editor.putLong("lastShortTime", currentTime);
					LazyApiCallService al = new LazyApiCallService();
					Thread thread=new Thread(al);
					thread.start();
					SyncServerTime syncServerTime=new SyncServerTime();
					syncServerTime.execute();
					ServiceUtil.DownloadClubClosures(false);
					if(UserLoggedIn) {
						ServiceUtil.DownloadNotificationsService(false);
					}
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The geofence and GPS-prompt checks run only when GeofencingAvailable is above 0.
				if(prefs.getInt("GeofencingAvailable", 0)>0){
					long Clubs_LastRefreshTime=PreferenceManager.getDefaultSharedPreferences(this).getLong("Clubs_LastRefreshTime", 0);
					GeofenceLib gl = new GeofenceLib(this);
					// Minutes converted to milliseconds, so a frequency of 15 gives 900000.
					long geofence_clubCheckInterval=gl.Frequency_CheckClubs*60*1000;
					if(UserLoggedIn && Math.abs(Clubs_LastRefreshTime - currentTime) > geofence_clubCheckInterval) {
						// The refresh time is stored even when geofencing is off, so the next
						// check waits a full interval.
						editor.putLong("Clubs_LastRefreshTime", currentTime);
						if(gl.IsGenfencingOn() ){
							UpdateGeofenceData updateGeofenceData = new UpdateGeofenceData();
							Thread updateGeofence = new Thread(updateGeofenceData);
							updateGeofence.start();
						}
					}
					boolean isQRClubAlertOn= (prefs.getInt("QRClubAlertOn", 0)>0)?true:false;
					boolean acceptPushNotifications= prefs.getBoolean("acceptPushNotifications", false);
					int accessCoarseLocation = ContextCompat.checkSelfPermission(this,
							android.Manifest.permission.ACCESS_COARSE_LOCATION);
					boolean isCustomerDeviceActiveForQRCode = privatePrefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);

					// The GPS prompt needs all of these at once: QR club alerts, push opt-in, an
					// active QR device, granted coarse location, and location services turned off.
					if(isQRClubAlertOn == true && acceptPushNotifications == true && isCustomerDeviceActiveForQRCode == true && accessCoarseLocation == PackageManager.PERMISSION_GRANTED && gl.locationServicesEnabled() == false){
						gl.promptToEnableGPS();
					}
					int ngeofencelocation_state = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).getInt("GeoFenceLocationState", 0);
				}

				// 1800000 ms is 30 minutes; because this sits inside the outer gate, it runs only
				// on resumes that pass that gate too.
				if (Math.abs(prevLongTime - currentTime) > 1800000) {

					editor.putLong("lastLongTime", currentTime); 
					if(UserLoggedIn)
					{

						ServiceUtil.UpdateFavoritesService(false);
						ServiceUtil.DownloadClassReservations(false);
						ServiceUtil.DownloadAchievements(false);
						ServiceUtil.GetCustomerProfile(false);
						ServiceUtil.DownloadEmployeePhotoService(false);
					}
					AppUtil appUtil=new AppUtil();
					if(App.ClubDBUpdatingEnabled)
					{
						appUtil.DownloadClubDB(false);
					}
					// The workout log DB is fetched on every long cycle whatever the login state;
					// the upload also needs isTimeToUpload.
					new com.garrorex.workoutjournal.services.ServiceUtil().getWorkoutLogDb(false);
					if(isTimeToUpload())
					{
						com.garrorex.workoutjournal.services.ServiceUtil workoutServices=new com.garrorex.workoutjournal.services.ServiceUtil();
						workoutServices.uploadWorkoutAndProfile(false, false);
					}
				}
				editor.apply();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// update banner
		SharedPreferences prefs3 = PreferenceManager.getDefaultSharedPreferences(this);
		// Minutes converted to milliseconds, so 5 gives 300000; a stored 0 makes the banner
		// refresh on any resume where time has moved.
		long timeoutValueHomeScreen = prefs3.getInt("HomeScreen_BannerRefreshInMinutes", 0) * 60000;
		long cacheHomeScreenTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("HomeScreen_LastRefreshTime", 0);
		if (Math.abs(cacheHomeScreenTime - currentTime)> timeoutValueHomeScreen)
		{			
			try {	
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				// The timestamp is saved before the download starts, so a failing download still
				// waits a full interval.
				editor.putLong("HomeScreen_LastRefreshTime", currentTime);
				editor.apply();
				ServiceUtil.DownloadBannerService(false);
			}
			catch (Exception ex) { }
		}
	}
	/**
	 * Opens the store listing for this package through an ACTION_VIEW intent.
	 */
	private void GetNewVersion() {
		final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

		String url = "http://market.android.com/details?id=" + appPackageName;
		
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		startActivity(intent);
	}


	private void SetCurrentScreen() {
		AnalyticsLib.TrackScreen(this);
	}
	
	/**
	 * Returns true when no upload time is stored, and otherwise when the minutes since
	 * WORKOUT_LASTUPLOADTIME exceed the configured frequency. With a last upload 90 minutes ago
	 * and a frequency of 60 it returns true.
	 */
	private boolean isTimeToUpload(){
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
		String userTimeToUpload=prefs.getString("WORKOUT_LASTUPLOADTIME", ""); 
		if(userTimeToUpload.length()==0)
		{
			return true;
		}	
		
		AppLib appLib = new AppLib();
		
		int frequencyUpload= appLib.GetFrequency("Workout_SendDataToBackendFrequency", App.AppContext());
		
		Date userDateToUpload = com.garrorex.lib.Lib.getDateFromAPIDate(userTimeToUpload);
		Calendar userCalendar = Calendar.getInstance();		 
		userCalendar.setTime(userDateToUpload);	
		Calendar nowCalendar = Calendar.getInstance();		
		// Truncated to whole seconds and then whole minutes; a stored time in the future gives a
		// negative value and so false.
		long differenceSeconds = (int) ((nowCalendar.getTimeInMillis()-userCalendar.getTimeInMillis())/1000); //(secs)
		long differenceMinutes=differenceSeconds/60;
		if(differenceMinutes>frequencyUpload)
		{
			return true;
		}
		else 
		{
			return false;
		}	
	}

	/**
	 * Sends the stored registration id with the brand id, customer id, device id and push opt-in
	 * flag, using an empty CustomerBasic when none is saved. Nothing is sent when ConnectionState
	 * returns -1, and any exception is swallowed.
	 */
	private class SavePushMessagingId extends G2AsyncTask<Void, Void> {

		protected Void doInBackground(Void... v) {
				try {
					if (com.garrorex.lib.Lib.ConnectionState() != -1) {
						String regid = privatePrefs.getString("gcm_registration_id", "");


						String currentToken = "";
						Lib lib = new Lib();

						currentToken = regid;


						// save token to backend
						Util util = new Util();
						AppUtil appUtil = new AppUtil();
						CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
						if (customer == null) customer = new CustomerBasic();
						PushMessagingRegistration pushMessaging = new PushMessagingRegistration();

						// The brand_id string must parse as an integer; otherwise the exception is
						// caught and nothing is saved.
						pushMessaging.AppID = Integer.parseInt(getResources().getString(R.string.brand_id));
						pushMessaging.CustomerID = customer.ID;
						pushMessaging.DeviceID = appUtil.GetDeviceId(App.AppContext());
						pushMessaging.DeviceToken = currentToken;
						pushMessaging.PushOptInFlag = prefs.getBoolean("acceptPushNotifications", false);

						Lib.SavePushMessagingId(App.AppContext(), pushMessaging);
					}
				} catch (Exception ex) {
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
		}
	}

	/**
	 * Runs the call-permission check off the resume path and continues the resume work from
	 * onPostExecute.
	 */
	private class ReAuthenticate extends G2AsyncTask<Void, Boolean> {

		private String ret;

		@Override
		protected Boolean doInBackground(Void... v) {
			String url = "http://private/test";
			Json json = new Json();
			boolean result = json.IsAllowToMakeCall(url);
			return result;
		}

		protected void onPostExecute(Boolean allowed) {
			// On false, onResume2 is skipped and none of its refresh work runs for this resume.
			if(allowed) {
				onResume2();
			}
		}
	}


	/**
	 * Fetches the current DB through AppUtil, then sets firstDatabaseDL to false in default
	 * preferences.
	 */
	private class CheckDatabase extends G2AsyncTask<Void, Void> {

		private String ret;

		@Override
		protected Void doInBackground(Void... v) {
			AppUtil appUtil = new AppUtil();
			ret = appUtil.GetCurrentDB(App.AppContext());
			return null;
		}

		protected void onPostExecute(Void v) {
			try {

				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
				editor.putBoolean("firstDatabaseDL", false);
				editor.apply();
			}
			catch (Exception ex) {
			}
		}
	}


	/**
	 * Stores the device clock minus the server clock in seconds, both in privatePrefs as
	 * ServerTimeDiff and in App.serverTimeDiff.
	 */
	private class SyncServerTime extends G2AsyncTask<Void, Void> {
	private String serverTime;
		
	@Override
	protected Void doInBackground(Void... v) {
		try {
			if(com.garrorex.lib.Lib.ConnectionState() != -1) {
				Lib lib = new Lib();
				serverTime = lib.ServerTime(NotifyBaseActivity.this.getApplicationContext());
				if(serverTime!=null)
				{
					Date serTime = com.garrorex.lib.Lib.ConvertStringToUTCDate(serverTime);
					if(serTime!=null)
					{
						Calendar serverDate=Calendar.getInstance();
						serverDate.setTime(serTime);
						serverDate.setTimeZone(TimeZone.getTimeZone("UTC"));
						Calendar curDate=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						// For example, a device at 12:00:30 UTC and a server at 12:00:00 give 30,
						// so a positive value means the device is ahead.
						long timediff=(curDate.getTimeInMillis()-serverDate.getTimeInMillis())/1000;
						SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0); 
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("ServerTimeDiff", timediff);
						editor.apply();
						App.serverTimeDiff = (int) timediff;
					}
				}
			}
		} catch(Exception ex) {
			
		}
		
		return null;
	}        

	protected void onPostExecute(Void v) {

	}
}}
