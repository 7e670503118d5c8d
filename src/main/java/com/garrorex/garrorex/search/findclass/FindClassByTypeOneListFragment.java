/*
 * Shows the schedule for one class type across clubs, either around given coordinates or within a
 * named city, scrolled to the classes starting about now. onCreate reads the class ID,
 * coordinates, radius and city from the arguments. onResume registers a local broadcast receiver
 * and loads once a search is set, with a non-zero longitude choosing the coordinate query and
 * otherwise the city query. UpdateFavorite broadcasts refresh the rows, and onPause unregisters
 * the receiver and triggers a favorites update if the adapter flagged one. Tapping a row opens the
 * description screen for that class.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;

public class FindClassByTypeOneListFragment extends Fragment {

	/**
	 * Guards against registering twice; cleared in onPause so the next onResume registers again.
	 */
	boolean receiverRegistered; 
	
	private IntentFilter intentFilters;
	UpdateFavoriteBroadcastReceiver msgReceiver;
	
	private int classID=0; //user-selected class type
	private double latitude=0; //user-selected latitude
	private double longitude=0; //user-selected longitude
	private int distance;
	private String city;

	private FindClassListAdapter adapter;
	/**
	 * Retained with the instance: non-null stops onResume from querying again, and onCreateView
	 * rebinds the existing adapter to the new list view.
	 */
	private ArrayList<AerobicClass> classes;

	private ListView listView;


	public static Fragment newInstance(String cityName, int selectedClass, int distance) {	
		Bundle args = new Bundle();
		args.putDouble("latitude", 0); //For citybased search, no need for user's lat and long
		args.putDouble("longitude",0);
		args.putInt("userDistanceSearch", distance); 

		args.putInt("selectedClass", selectedClass);
		args.putString("citySelection", cityName);
		Fragment fragment = new FindClassByTypeOneListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	public static Fragment newInstance(double latitude, double longitude, int selectedClass, int distance) {	
		Bundle args = new Bundle();
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		args.putInt("userDistanceSearch", distance);

		args.putInt("selectedClass", selectedClass);
		// An empty city marks a coordinate search, so loadData keeps distances visible.
		args.putString("citySelection", "");
		Fragment fragment = new FindClassByTypeOneListFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classID = getArguments().getInt("selectedClass");
		latitude = getArguments().getDouble("latitude");
		longitude = getArguments().getDouble("longitude");
		distance = getArguments().getInt("userDistanceSearch");
		city = getArguments().getString("citySelection");
			
		setRetainInstance(true); //keep this instance across rotation

		//Register a receiver for Favorite
		intentFilters = new IntentFilter();
		// Must match the action checked in onReceive.
		intentFilters.addAction("com.garrorex.garrorex.UpdateFavorite");
		intentFilters.addCategory(Intent.CATEGORY_DEFAULT);	
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.findclass_fragment_list, parent, false);
		listView = (ListView) view.findViewById(R.id.listView_findclass);
		if (adapter != null) {
			listView.setAdapter(adapter);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				AnalyticsLib.TrackScreenEvent("FindClass_SelectSchedulebyClassType");
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass),"byType", "selectClassType_schedule_selectClass");

				Intent i = new Intent(getActivity(), FindClassDescriptionActivity.class);
				i.putExtra("classDetail", adapter.getClass(position));
				startActivity(i);
			}//end onItemClick
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Create our Receiver
		if (msgReceiver == null) {
			msgReceiver = new UpdateFavoriteBroadcastReceiver();
		}

		//Register the receiver only if it hasn't already been registered
		if (!receiverRegistered) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
			receiverRegistered = true;
		}
		// Longitude 0 together with an empty city means no search was set, so nothing is loaded.
		if ((classes == null )
				&&
				((longitude != 0) || (!city.isEmpty())) //must be a valid lat/long or city search before continuing
				)
		{
			loadData();
		}	
	}

	private void loadData() {
		ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
		db.open();

		// Longitude 0 is the marker for a city search, as set by the city factory.
		if (longitude!=0){
		classes = db.getNearestClubsClassScheduleTimeSensitive2(latitude, longitude,
				classID, distance);
		} else {
			classes = db.getNearestClubsClassScheduleTimeSensitive2(city,
					classID, distance);
		}
		
		
		try {
			if (classes.size() > 0) { //need a try/catch here because no results from query results in a null dataset, and .size() fails.
				adapter = new FindClassListAdapter(getActivity(), classes);
				if (!city.equals("")) { //for "by city" searches don't show the distance
					adapter.showDistance = false;
				}

				//Setup Sub titles
				String classname = classes.get(0).getClassName();
				((BaseActivity)getActivity()).getSupportActionBar().setSubtitle(classname);

				listView.setAdapter(adapter);
				//repositionlistViewToCurrentClasses
				long now = Calendar.getInstance().getTimeInMillis()-900000; //Give current class 15 mins past and keep as the focus
				int position=0;
				// Walks the classes in list order. Example: with now at 10:00 the cutoff is 9:45,
				// so classes at 9:30 and 9:50 select index 1; if none start after the cutoff, the
				// list stays at the top.
				for (int i=0; i<classes.size();i++) {
					if (classes.get(i).getStartTm() > now) { //position at the first class that started less than 15 minutes ago or later
						position = i;
						listView.setSelection(position);
						return;
					}
				}
			}
		} catch (Exception ex) {

		}

	}

	@Override
	public void onPause(){
		// Exceptions are swallowed so that super.onPause still runs.
		try {
			if (adapter != null && adapter.FavoritesUpdated ==true) {
				ServiceUtil.UpdateFavoritesService(false);
			}
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
			receiverRegistered = false;
		} catch (Exception ex) {

		}
		super.onPause();
	}

	/**
	 * Inner class so it can reach the fragment's adapter; redraws the rows when a favorite change
	 * is broadcast.
	 */
	public class UpdateFavoriteBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				String action = intent.getAction();
				if (action.equals("com.garrorex.garrorex.UpdateFavorite")) {
					adapter.notifyDataSetChanged();
				}
			} catch (Exception ex) {

			}
		}
	}//end BroadCastReceiver

}//end fragment
