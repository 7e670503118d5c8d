/*
 * Builds a settings screen where the user adjusts calendar reminders, location use and search
 * radius, push notifications, a QR club alert, the analytics opt-in, a PIN, logout and home-screen
 * layout. onCreate records which calendar and location permissions are already granted.
 * onCreateView inflates the layout, fills the spinners from fixed label/value arrays and the
 * device calendar list, restores selections from UserPreferences and wires the listeners. Most
 * listeners lead to savePreferences, which writes spinner and switch state back and starts
 * background tasks for server-side changes. Permission prompts come back through
 * OnPermessionPromptResult, keyed by request code, and flag fields suppress unwanted saves and
 * listener re-entry.
 */
package com.garrorex.garrorex.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.DigitPinCreateActivityStep1;
import com.garrorex.garrorex.login.DigitPinLoginActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsFragment extends Fragment implements PermissionsPromptInterface {

	Spinner  selCalendar, selTime, selSearchRadius;
	Switch swCalendar, swLocation, swQRPrompt, swNotifications, swGoogleAnalytics;
	/**
	 * Label shown next to the QR switch whenever geofencing is reported available.
	 */
	TextView swQRPromptReq;
	GeofenceLib geoLib;
	/**
	 * Only touched by OnPermessionPromptResult, which unchecks classReservations, pt or
	 * reservations when the prompt for request code 1, 2 or 3 is refused.
	 */
	CheckBox reservations, pt, classReservations;
	BaseActivity base;
	private Context viewContext;
	Lib lib;
	Button btnManagepin;
	Button btnConfigureBody;
    Button btnConfigureDrawer;
	Button btnConfigureFooter;
	Button btnConfigureWidget;
	/**
	 * Parallel lists: calendarList.get(i) is the name of calendars.get(i), so a calendar spinner
	 * position indexes straight into calendars when saving.
	 */
	ArrayList<CalendarLib.Calendar> calendars = new ArrayList<CalendarLib.Calendar>();
	ArrayList<String> calendarList = new ArrayList<String>();
	/**
	 * Labels for the reminder spinner. They must stay the same length and order as times, since
	 * savePreferences maps a spinner position to times[position]; for example position 4 ("1 hour
	 * before") stores 60.
	 */
	ArrayList<String> timeList = new ArrayList<String>(Arrays.asList("None","5 minutes before", "15 minutes before", "30 minutes before", "1 hour before","2 hours before", "1 day before"));
	int[] times = new int[] { 0, 5, 15, 30, 60 , 120 , 1440};

	/**
	 * Labels for the radius spinner, parallel to searchRadius; position 4 ("25 mi.") stores 25.
	 */
	ArrayList<String> searchRadiusList = new ArrayList<String>(Arrays.asList("5 mi.","10 mi.","15 mi.","20 mi.","25 mi.","30 mi.","35 mi.","40 mi.","45 mi.","50 mi.","55 mi.","60 mi."));
	int[] searchRadius = new int[] { 5, 10, 15, 20, 25, 30, 35,40,45,50,55,60 };

	/**
	 * savePreferences returns at once while this is true, so state applied during view setup is
	 * not written back.
	 */
	boolean initializingPage = true;

	private Util util;
	/**
	 * Handed to PromptForPermission from inside anonymous listeners, where this would refer to the
	 * listener rather than the fragment.
	 */
	private PermissionsPromptInterface thisFragment;
	/**
	 * Set by the switch listeners so that the next savePreferences also sends the change to the
	 * server; savePreferences clears it.
	 */
	boolean qrPromptChanged = false;
	boolean pushNotificationsChanged = false;
	/**
	 * Cached grant results; the shown code only ever sets these to true.
	 */
	boolean locationPermission = false;
	boolean calendarPermission = false;
	/**
	 * Set just before a switch is flipped back in code, so its listener consumes that one callback
	 * instead of treating it as a user change.
	 */
	boolean resettingQRPrompt = false;
	boolean resettingNotifications = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisFragment = this;

		// Assumes the host activity is a BaseActivity; PromptForPermission and the preference
		// helpers rely on it.
		base = (BaseActivity) getActivity();
		lib = new Lib();
		util = new Util();
		geoLib = new GeofenceLib(getActivity());

		// Location counts as granted when coarse location is granted.
		if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationPermission = true;
		}
		// Calendar counts as granted only when both write and read are granted.
		if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			calendarPermission = true;
		}

        // The instance is kept across configuration changes, so lists such as calendarList survive
        // while the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v,menuInfo);
		menu.setHeaderIcon(R.drawable.ic_launcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
         
		// Kept so OnPermessionPromptResult can build a new calendar adapter after the view exists.
		viewContext = rootView.getContext();
		
		AppUtil ap = new AppUtil();
		// Read once for the initial state; savePreferences loads its own fresh copy each time.
		UserPreferences up = ap.GetUserPreferences(base);
 
		selCalendar = (Spinner) rootView.findViewById(R.id.selCalendar);	
		selTime = (Spinner) rootView.findViewById(R.id.selReminderTime);
		selSearchRadius = (Spinner) rootView.findViewById(R.id.selSearchRadius);		
		
		swQRPromptReq = (TextView) rootView.findViewById(R.id.swQRPromptReq);

        swNotifications = (Switch) rootView.findViewById(R.id.swNotifications);
        // The stored value is applied before the listener is attached, so setting it does not
        // trigger a save.
        swNotifications.setChecked(up.acceptPushNotifications);
        swNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),
                        "notifications", "");
                // A reset callback is consumed once. Otherwise, when WarnIfNoConnection returns
                // true the change is flagged and saved. When it returns false the switch is
                // flipped back with the reset flag set; the turnOn or turnOff event describes the
                // change the user attempted.
                if (resettingNotifications)
                    resettingNotifications = false;
                else {
                    if(com.garrorex.lib.Lib.WarnIfNoConnection()) {
                        pushNotificationsChanged = true;
                        savePreferences();
                    }
                    else {
						resettingNotifications = true;
						if (swNotifications.isChecked()) {
							AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),
								"allowNotifications", "turnOn");
                            swNotifications.setChecked(false);
						} else {
							AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),
								"allowNotifications", "turnOff");
                            swNotifications.setChecked(true);
						}
					}
                }
            }
        });

        swGoogleAnalytics = (Switch) rootView.findViewById(R.id.swGoogleAnalytics);
        swGoogleAnalytics.setChecked(AnalyticsLib.getGoogleAnalyticsEnabled());
        swGoogleAnalytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes the analytics opt-in directly instead of going through savePreferences.
                AnalyticsLib.setGoogleAnalyticsEnabled(swGoogleAnalytics.isChecked());
            }
        });

        // Reloaded on every view creation, while calendarList is filled only when empty because
        // the retained instance keeps it.
        calendars = new CalendarLib().CalanderList(base);
		
		if(calendarList.size() == 0){					
			for(int i=0;i < calendars.size();i++){
			calendarList.add(calendars.get(i).name); 
		}}
			

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(viewContext, android.R.layout.simple_spinner_item,calendarList);
		selCalendar.setAdapter(adapter);
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(rootView.getContext(), android.R.layout.simple_spinner_item,timeList);
		selTime.setAdapter(adapter1);

		swCalendar = (Switch) rootView.findViewById(R.id.swCalendar);
		// The switch mirrors the calendar permission rather than a stored preference, and the two
		// spinners are usable only with it.
		swCalendar.setChecked(calendarPermission);
		selTime.setEnabled(calendarPermission);
		selCalendar.setEnabled(calendarPermission);

		swCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),
						"calendarReminders", "save");

				// Rechecks only the write permission and updates the cached flag, which never goes
				// back to false here.
				if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED){
					calendarPermission = true;
				}
				selTime.setEnabled(calendarPermission);

				// Turning on without permission clears the don't-ask-again flag so the prompt can
				// appear again, then requests WRITE_CALENDAR with code 4. Any other change saves
				// and opens this app's system settings page.
				if (isChecked && !calendarPermission) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("DontAskAgain_android.permission.WRITE_CALENDAR", false);
					editor.commit();

					((BaseActivity)getActivity()).PromptForPermission(thisFragment, Manifest.permission.WRITE_CALENDAR, false, 4);
				} else {
					savePreferences();
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// The package scheme with the app's package name addresses that app's details
					// screen.
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					getActivity().startActivity(intent);
				}
			}
		});

		swLocation = (Switch) rootView.findViewById(R.id.swUseLocation);
		// The checked state is set several times below, but up.useGPS is first synced to
		// locationPermission, so the switch ends up equal to the permission. For example, with
		// permission granted and useGPS stored false, useGPS is saved as true and the switch shows
		// on.
		swLocation.setChecked(locationPermission);
		selSearchRadius.setEnabled(locationPermission);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
		boolean dontAskAgain = pref.getBoolean("DontAskAgain_android.permission.ACCESS_FINE_LOCATION", false);
		if (!up.hideGPSPrompt && !dontAskAgain && locationPermission)
			swLocation.setChecked(true);

		if(up.useGPS != locationPermission){
			up.useGPS = locationPermission;
			ap.SaveUserPreferences(base, up);
		}
		swLocation.setChecked(up.useGPS);

		swLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),
						"locationPreferences", "");

				if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					locationPermission = true;
				}

				// Code 9 is answered in OnPermessionPromptResult. Fine location is requested here,
				// although only coarse location is checked.
				if (isChecked && !locationPermission) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("DontAskAgain_android.permission.ACCESS_FINE_LOCATION", false);
					editor.commit();

					((BaseActivity) getActivity()).PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, false, 9);
				} else {
					savePreferences();
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					getActivity().startActivity(intent);
				}
			}
		});

		swQRPrompt = (Switch) rootView.findViewById(R.id.swQRPrompt);
		// Hidden by default, shown only when GeofencingAvailable is above 0, then hidden again
		// unless the device is active for QR codes and location is granted.
		swQRPrompt.setVisibility(View.GONE);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences privatePreferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);

		// The active flag comes from the private preference file, while the geofencing flag comes
		// from the default shared preferences.
		boolean isActive = privatePreferences.getBoolean("IsCustomerDeviceActiveForQRCode", false);
		int geofencingAvailable = sharedPreferences.getInt("GeofencingAvailable", 0);

		if (geofencingAvailable > 0) {
			swQRPrompt.setVisibility(View.VISIBLE);
			swQRPromptReq.setVisibility(View.VISIBLE);
		}

		int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
		if (geofencingAvailable > 0) {
			if (isActive) {
				if (geofencingAvailable > 0 && fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) {
					// A stored value of 1 checks the switch; any other value leaves it unchecked.
					// The listener is attached only in this branch.
					swQRPrompt.setChecked(up.qrClubAlertOn == 1 ? true : false);

					swQRPrompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
							// Same reset pattern as the notification switch, but when
							// WarnIfNoConnection returns false nothing is saved or reverted.
							if (resettingQRPrompt)
								resettingQRPrompt = false;
							else {
								if(com.garrorex.lib.Lib.WarnIfNoConnection()) {
									qrPromptChanged = true;
									savePreferences();
								}
							}
						}
					});
				} else {
					swQRPrompt.setEnabled(false);
					swQRPrompt.setVisibility(View.GONE);
				}
			} else {
				swQRPrompt.setEnabled(false);
				swQRPrompt.setVisibility(View.GONE);
			}
		}

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(viewContext, android.R.layout.simple_spinner_item,searchRadiusList);
		selSearchRadius.setAdapter(adapter2);

		Button b = (Button) rootView.findViewById(R.id.btnLogOff);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),
					"logout", "");
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// The confirmation message doubles as the fragment tag.
				SettingsDialogFragment editNameDialog = SettingsDialogFragment.newInstance("Are you sure you want to log out?");
				editNameDialog.show(fm, "Are you sure you want to log out?");

			}
		});

		btnManagepin = (Button) rootView.findViewById(R.id.btnManagepin);
		// The label is chosen now, but the click handler calls hasPin again, so the destination
		// follows the PIN stored at click time.
		if (hasPin()) {
			btnManagepin.setText("Manage PIN");
		} else {
			btnManagepin.setText("Create PIN");
		}

		btnManagepin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasPin()) {
					AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),
							"pinManagement", "create4digitPin");
					Intent intent = new Intent(getActivity(), DigitPinLoginActivity.class);
					intent.putExtra("pinlogin", "managepin");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), DigitPinCreateActivityStep1.class);
					intent.putExtra("mode", "create");
					startActivity(intent);

				}

			}
		});
		
		// With no stored calendar (id 0), the first calendar whose lower-cased name contains
		// "gmail.com" becomes the default and is saved.
		if(up.calendarId == 0){
		for(int i=0;i < calendars.size();i++){			
				if(calendars.get(i).name.toLowerCase().contains("gmail.com")){				
					up.calendarId = calendars.get(i).id;
					ap.SaveUserPreferences(base, up);
					break;
				}
			}}
		
		// Selects the spinner row whose calendar id matches; with no match the spinner stays on
		// its first row.
		for(int i=0;i < calendars.size();i++){
		if(up.calendarId == calendars.get(i).id){
			selCalendar.setSelection(i);
			break;
		}}
		
		// Only an exact minute match is selected; otherwise the first row ("None") remains.
		for(int i=0;i < times.length;i++){
			if(up.calendarReminderTime == times[i]){
				selTime.setSelection(i);
				break;
			}
		}

		
		// An exact match or a value strictly between two entries selects the lower entry; for
		// example 22 falls between 20 and 25 at i = 3 and selects "20 mi.". Values below 5 or
		// above 60 match nothing and leave the first row.
		for(int i=0;i < searchRadius.length;i++){
			if(up.searchRadious == searchRadius[i]){
				selSearchRadius.setSelection(i);
				break;
			}else if(i + 1 < searchRadius.length && up.searchRadious > searchRadius[i] && up.searchRadious  < searchRadius[(i+1)]){
				selSearchRadius.setSelection(i);
				break;
			}
		}
		
		
		// On finger lift without write permission, it prompts with code 4 and returns true,
		// consuming the touch so the dropdown does not open. With the permission it returns false
		// and the spinner opens normally.
		selCalendar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				
				if (event.getAction()==MotionEvent.ACTION_UP)
				{		
					if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
						promptCalendarPermission(4);
						b = true;
					}
				}
				return b;
			}			
		});
			
		// Every selection saves all preferences.
		selCalendar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
					savePreferences();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		selTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Tracks the reminder change before saving.
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),
						"calendarReminders", "save");

				savePreferences();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		selSearchRadius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				savePreferences();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

        btnConfigureBody = rootView.findViewById(R.id.btnConfigureBody);
        btnConfigureDrawer = rootView.findViewById(R.id.btnConfigureDrawer);
        btnConfigureFooter = rootView.findViewById(R.id.btnConfigureFooter);
        btnConfigureWidget = rootView.findViewById(R.id.btnConfigureWidget);

		// The four layout buttons are wired only when the new home screen is enabled; otherwise
		// their container is hidden, and the null check lets a layout without it pass.
		if (privatePreferences.getBoolean("Preference_EnableNewHomeScreen",false)) {
			btnConfigureBody.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ConfigureHomePageActivity.class);
					startActivity(intent);
				}
			});
			btnConfigureDrawer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ConfigureDrawerActivity.class);
					startActivity(intent);
				}
			});
			btnConfigureFooter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ConfigureBottomNavActivity.class);
					startActivity(intent);
				}
			});
			btnConfigureWidget.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ConfigureWidgetActivity.class);
					startActivity(intent);
				}
			});

		}
		else {
        	LinearLayout llOrganize = rootView.findViewById(R.id.llOrganize);
            if (llOrganize != null)
                llOrganize.setVisibility(View.GONE);
		}

		// Setup is done; saves triggered from here on are written.
		initializingPage = false;
		
		return rootView;
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// Cleared again for a retained instance whose view is being resumed.
		initializingPage = false;

		AnalyticsLib.TrackHome("more",
				"settings",
				"");

	}

	/**
	 * Saves at once when both calendar permissions are already granted; otherwise it requests
	 * write access with the caller's code, which comes back to OnPermessionPromptResult.
	 */
	private void promptCalendarPermission(final int requestCode){
		if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
			savePreferences();
		else {
			BaseActivity activity = (BaseActivity) getActivity();
			activity.PromptForPermission(thisFragment, Manifest.permission.WRITE_CALENDAR, false, requestCode);
		}
	}

	@Override
	public void OnPermessionPromptResult(boolean result, int permission) {
		// Dispatches on the request code passed to PromptForPermission. Codes 1 to 3 save on a
		// grant or uncheck their checkbox on a refusal, 4 handles calendars and 9 handles
		// location.
		switch (permission){
			case 1:
				if(result)
					savePreferences();
				else
					classReservations.setChecked(false);
				break;
			case 2:
				if(result)
					savePreferences();
				else
					pt.setChecked(false);
				break;
			case 3:
				if(result)
					savePreferences();
				else
					reservations.setChecked(false);
				break;

			case 4:
				if(result) {
					// After a grant the calendars become readable, so the list, adapter, default
					// calendar and selection are rebuilt the same way onCreateView does.
					calendars = new CalendarLib().CalanderList(base);
					if (calendarList.size() == 0) {
						for (int i = 0; i < calendars.size(); i++) {
							calendarList.add(calendars.get(i).name);
						}
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(viewContext, android.R.layout.simple_spinner_item, calendarList);
					selCalendar.setAdapter(adapter);

					AppUtil ap = new AppUtil();
					UserPreferences up = ap.GetUserPreferences(base);

					if (up.calendarId == 0) {
						for (int i = 0; i < calendars.size(); i++) {
							if (calendars.get(i).name.toLowerCase().contains("gmail.com")) {
								up.calendarId = calendars.get(i).id;
								ap.SaveUserPreferences(base, up);
								break;
							}
						}
					}

					for (int i = 0; i < calendars.size(); i++) {
						if (up.calendarId == calendars.get(i).id) {
							selCalendar.setSelection(i);
							break;
						}
					}

					// Opens the dropdown so the user can pick a calendar right after granting.
					selCalendar.performClick();

					// Enables both calendar spinners and saves the now-valid selection.
					selTime.setEnabled(true);
					selCalendar.setEnabled(true);
					savePreferences();
				}

				break;
			case 9:
				if(result) {
					savePreferences();

					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					int geofencingAvailable = sharedPreferences.getInt("GeofencingAvailable", 0);

					int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
					// The radius spinner is enabled only if coarse location is actually granted.
					if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
						selSearchRadius.setEnabled(true);
					}

					// The QR switch is enabled only when geofencing is available and location is
					// granted.
					if (geofencingAvailable > 0 && fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED)
						swQRPrompt.setEnabled(true);
					else
						swQRPrompt.setEnabled(false);
				}
				else
					swLocation.setChecked(false);

				break;
		}
		
	}
	
	private boolean hasPin; 
	
	/**
	 * True when the stored PIN string has at least one character; the result is also kept in the
	 * field.
	 */
	private boolean hasPin(){
		hasPin = false; 
		if(new Lib().getDigitalPin().DigitPin.length() > 0){
			hasPin = true; 
		}
		return hasPin;
	}
	
	/**
	 * Loads a fresh UserPreferences, maps spinner positions through the parallel value arrays,
	 * then sends flagged server changes. For example, reminder position 2 stores 15 minutes and
	 * radius position 0 stores 5.
	 */
	private void savePreferences(){
		if (initializingPage)
			return;

		AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin),
				getResources().getString(R.string.event_cat_menu),
				"hl_menu_settings_setupreminders_save");

		AppUtil ap = new AppUtil();
		UserPreferences up = ap.GetUserPreferences(base);

		// The calendar id is written only when calendars were found, since an empty list has no
		// row to index.
		if(calendars.size() > 0){
			up.calendarId = calendars.get(selCalendar.getSelectedItemPosition()).id;
		}

			up.calendarReminderTime = times[selTime.getSelectedItemPosition()];

		up.searchRadious = searchRadius[selSearchRadius.getSelectedItemPosition()];
		
		ap.SaveUserPreferences(base, up);

		// The flag is cleared before the task starts, so one change sends one request; the brand
		// id and "1" or "0" become the task arguments.
		if(pushNotificationsChanged){
			pushNotificationsChanged = false;
			new savePushNotificationsState().execute(getResources().getString(R.string.brand_id),(swNotifications.isChecked() ? "1" : "0"));
		}

		if (qrPromptChanged) {
			qrPromptChanged = false;
			new saveQrPromptState().execute(swQRPrompt.isChecked());
		}

		// Compared before up.useGPS is overwritten below. Turning location on clears hideGPSPrompt
		// and the don't-ask-again flag; turning it off sets both, so the location prompt stays
		// suppressed.
		if (swLocation.isChecked() != up.useGPS) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			SharedPreferences.Editor editor = pref.edit();
			if (swLocation.isChecked()) {
				up.hideGPSPrompt = false;
				editor.putBoolean("DontAskAgain_android.permission.ACCESS_FINE_LOCATION", false);
			} else {
				editor.putBoolean("DontAskAgain_android.permission.ACCESS_FINE_LOCATION", true);
				up.hideGPSPrompt = true;
			}
			editor.commit();
		}

		up.useGPS = swLocation.isChecked();
		up.acceptPushNotifications = swNotifications.isChecked();

		// Saved again so the fields set after the first save are kept as well.
		ap.SaveUserPreferences(base, up);

	}

	/**
	 * Sends the QR alert choice as 1 or 0 through GeofenceLib off the UI thread; any exception
	 * counts as failure.
	 */
	private class saveQrPromptState extends G2AsyncTask<Boolean, Boolean>{

		private CustomerProfile cp;
		private boolean success;

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				new Lib();

				int qrClubAlertOn = params[0] ? 1 : 0;

				success = geoLib.SaveQRClubAlertOn(qrClubAlertOn);
				return success;

			} catch (Exception e) {
				return false;
			}



		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the switch is flipped back with resettingQRPrompt set. On success
			// geofencing starts or stops to match the switch.
			if(!result){
				resettingQRPrompt = true;
				if(swQRPrompt.isChecked())
					swQRPrompt.setChecked(false);
				else
					swQRPrompt.setChecked(true);
			}else {
				if(swQRPrompt.isChecked())
					geoLib.start(true);
				else
					geoLib.stop();
			}
		}
	}

    /**
     * Registers the notification opt-in with the server. args[0] is the brand id parsed as an
     * integer and args[1] is "1" or "0".
     */
    private class savePushNotificationsState extends G2AsyncTask<String, Boolean> {

        private CustomerProfile cp;
        private boolean success;

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                // get the registration id
                SharedPreferences private_pref = App.AppContext().getSharedPreferences(
                        "private_preferences", Context.MODE_PRIVATE);
                String gcmRegistrationId = private_pref.getString("gcm_registration_id", "");
                AppUtil adr_lib =  new AppUtil();
                String androidId = adr_lib.GetDeviceId(App.AppContext());

                // With no stored registration id nothing is sent, and the task still reports
                // success.
                if (gcmRegistrationId.length() > 0) {
                    new Lib();
                    CustomerBasic cb = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
                    PushMessagingRegistration pmr = new PushMessagingRegistration();

					pmr.AppID = Integer.parseInt(args[0]);
                    pmr.CustomerID = cb.ID;
                    pmr.DeviceID = androidId;
                    pmr.DeviceToken = gcmRegistrationId;
                    pmr.PushOptInFlag = args[1].equals("1");

                    Lib.SavePushMessagingId(App.AppContext(), pmr);
                }

                // Any exception, such as a brand id that is not a number, returns false.
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the switch is flipped back with resettingNotifications set, so its
            // listener does not save the reverted state.
            if (!result) {
            	resettingNotifications = true;
                if(swNotifications.isChecked())
					swNotifications.setChecked(false);
                else
					swNotifications.setChecked(true);
            }
        }
    }
}
