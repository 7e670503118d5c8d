/*
 * Dialog that offers two ways to start a class search. Near me opens the club finder tagged as a
 * class search, and by class type opens the type list with the GPS coordinates and search radius.
 * The radius comes from AppUtil and is also stored in default preferences as userDistanceSearch. A
 * single GPS fix is taken while the dialog is built; when there is none, a postal-code field is
 * prefilled from preferences and checked when the user finishes typing.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.GPSTracker;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.List;

public class	FindClassDialog extends DialogFragment {

	public String dialogTitle = "Group Exercise";
	
	TextView nearMe;
	TextView byClassType;
	TextView zipText;	

	GPSTracker gps;
	Location location;
	/**
	 * Set from the source argument; home versus anything else changes only the analytics labels.
	 */
	String source="";
	Validators validator;
	
	private double longitude; //user-input selected longitude
	private double latitude; //user-input selected latitude
	/**
	 * Stays 0 when no fix was taken, and is passed as-is to the by-type list.
	 */
	private double longitudeGPS; //GPS longitude
	private double latitudeGPS; //GPS latitude
	private List<Address> addressList;
	private int distance;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		validator = new Validators();
		
		if (getArguments() != null) { 
			source = getArguments().getString("source", "");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater(); 
		View view = inflater.inflate(R.layout.findclass_dialog, null);

		AppUtil appUtil = new AppUtil();
		distance = appUtil.GetSearchRadious(getActivity());
		nearMe = (TextView)view.findViewById(R.id.txtNearMe);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit() writes synchronously, so the radius is saved before either option can be
		// tapped.
		prefs.edit().putInt("userDistanceSearch", distance).commit();

		Lib Lib = new Lib();
		// final so the click listeners can capture it; it only changes analytics labels.
		final boolean loggedIn = Lib.IsUserLoggedIn(getActivity());

		nearMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i ;
				if (source.equals("home")) {
					if (loggedIn) {
						AnalyticsLib.TrackHome("home", "findClass", "");
					} else {
						AnalyticsLib.TrackHome("home", "findClass", "nearMe");						
					}
				}
				else {
					AnalyticsLib.TrackHome("menu", "findClass", "nearMe");
				}
				i = new Intent(getActivity(), FindClubActivity.class);
				// Marks the club search as started from the class finder.
				i.putExtra("ClubSearchType", "findclass");
				startActivity(i);

			} //end onClick
		});//end listener

		byClassType = (TextView)view.findViewById(R.id.txtByClassType);

		byClassType.setOnClickListener(new View.OnClickListener() {
			// handle click here
			public void onClick(View v) {
				Intent i ;
				if (source.equals("home")) {
					if (loggedIn) {
						AnalyticsLib.TrackHome("home", "findClass", "byType");
					} else {
						AnalyticsLib.TrackHome("home", "findClass", "");						
					}
				}
				else {
					AnalyticsLib.TrackHome("menu", "findClass", "byType");
				}
				i = new Intent(getActivity(), FindClassByTypeListActivity.class);
				i.putExtra("latitude", latitudeGPS);
				i.putExtra("longitude", longitudeGPS);			
				i.putExtra("userDistanceSearch", distance);
				// The by-type option dismisses the dialog; the near-me option leaves it open.
				dismiss();
				startActivity(i);
			}//end onClick
		});//end listener

		// zipText must be looked up before ResumeAfterPermissionsPrompt runs, because that method
		// writes to it when there is no fix.
		zipText = (TextView)view.findViewById(R.id.editText_zipcode);
		//SET postalCode 
		ResumeAfterPermissionsPrompt();
		builder.setView(view);

		return builder.create();
	}


	/**
	 * Releases the tracker right after one reading; without a fix it falls back to the postal-code
	 * field.
	 */
	private void ResumeAfterPermissionsPrompt(){
		gps = new GPSTracker(getActivity());
		location = gps.getLocation();
		gps.stopUsingGPS();
		gps=null;
		if (location!=null) {
			latitudeGPS = location.getLatitude();
			longitudeGPS = location.getLongitude();
		} else {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Uses the saved userInputString, or the default postal code resource when none is
			// saved.
			String postalCode = prefs.getString("userInputString", getString(R.string.search_default_postal_code));

			zipText.setText(postalCode);
			zipText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView view, int keyId, KeyEvent event) {
					String postalCode;
					// Done, Search or a hardware Enter finishes input; event can be null for IME
					// actions, hence the null check.
					if ((keyId == EditorInfo.IME_ACTION_DONE) 
						|| (keyId == EditorInfo.IME_ACTION_SEARCH )
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						com.garrorex.lib.Lib.HideKeyboard(view);
						postalCode = zipText.getText().toString().trim();
						
						// Empty text, or text that is neither a zip code nor (when App.BrandId is
						// 1) a Canadian postal code, shows the search_postal toast.
						if ((postalCode.length() <= 0)
							|| ((!validator.isZipCode(postalCode))  && (!(App.BrandId == 1) || (!validator.isCanadianPostalCode(postalCode)) ))) {
							Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
						}
						
						// True consumes the action so the keyboard's default handling does not
						// run.
						return true;
					}
					return false;
				};
			});

		}
	}

	public void onPause() {
		super.onPause();

		// Releases the tracker if one is still held when the dialog pauses.
		if(gps!=null) {
			gps.stopUsingGPS();
			gps=null;
		}
	}
}
