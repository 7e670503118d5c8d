/*
 * Lists the classes found near a point or in a city; selecting one opens the list of clubs that
 * offer it. The host first sets the search through one of the lookupNearestClubs overloads, then
 * calls refreshTable, which queries the club database in the background and binds the result on
 * the main thread. The city field picks the mode: null means coordinates, otherwise the city name.
 * A non-empty result also saves the zip code or the city to shared preferences under
 * userInputString.
 */
package com.garrorex.garrorex.search.classes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclass.FindClassByTypeOneListActivity;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

/**
 * This Fragment lists the classes offered near a location or city;
 * selecting a class opens the clubs where it is offered
 */
public class SearchClassesFragment extends Fragment {

	/**
	 * lookupNearestClubs writes these search fields, and both the background query and the click
	 * handler read them, so they must be set before refreshTable runs.
	 */
	private double latitude, longitude;
	private String zipcode, city;
	private ArrayList<AerobicClass> classes;
	private SearchClassesAdapter adapter;
	private ListView listView;

	public SearchClassesFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment_classes, container, false);

		// Set up the list and its empty view
		listView = (ListView) view.findViewById(R.id.listView_SearchList);
		// The empty view stays visible until an adapter with at least one class is set, which
		// happens only after a non-empty search.
		listView.setEmptyView(view.findViewById(R.id.View_EmptyView));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				//Track Event
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Classes", "F_Select_Class");
				int classID = adapter.getClass(position).getClassID();
				Intent intent = new Intent(getActivity(), FindClassByTypeOneListActivity.class);

				//Pass coordinates when no city was chosen
				if(city == null)	{
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
				} else
					intent.putExtra("citySelection", city);

				// Both modes pass the class ID and the current search radius.
				intent.putExtra("selectedClass", classID);
				intent.putExtra("userDistanceSearch", new AppUtil().GetSearchRadious(App.AppContext()));
				startActivity(intent);
			}
		});
		return view;
	}

	public void lookupNearestClubs(double latitude, double longitude,
			String zipcode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zipcode = zipcode;
		// Clearing city switches back to coordinate mode. The city overload leaves the coordinates
		// as they are, but they are ignored while city is set.
		this.city = null;
	}

	public void lookupNearestClubs(String city) {
		this.city = city;
	}

	private void saveUserInput(String userInput) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferences.edit().putString("userInputString", userInput).commit();
	}

	//Load the nearest classes in the background
	public void refreshTable() {
		ShowNearestClasses refreshtask = new ShowNearestClasses();
		refreshtask.execute();
	}
	
    private class ShowNearestClasses extends G2AsyncTask<Void, Void> {
        
		@Override
        protected Void doInBackground(Void... params) {
        	
        	//Check the Database
        	ClubDBOpenHelper openHlpr = ClubDBOpenHelper.getInstance(App.AppContext());
        	// The query runs off the main thread and assigns classes directly; onPostExecute reads
        	// it afterwards on the main thread.
        	openHlpr.open();
        	//Lookup nearest classes by Latitude and Longitude
        	if(city == null)
        		classes = openHlpr.getNearestClasses(latitude, longitude);
        	else //Lookup nearby classes by city
        		classes = openHlpr.getNearestClasses(city);
        	
        	openHlpr.close();
        	return null;
        }

        @Override
        protected void onPostExecute(Void result) {
			try {
				// An empty result leaves the list as it was. If the query returned null, size
				// throws, and the catch also leaves the list unchanged.
				if (classes.size() > 0) {
					// The saved input follows the mode: the zip code for coordinate searches,
					// otherwise the city name.
					if(city == null)
						saveUserInput(zipcode);
					else
						saveUserInput(city);

					adapter = new SearchClassesAdapter(getActivity(), classes);
					if (adapter != null)
						listView.setAdapter(adapter);

				}
			}
			catch(Exception ex) {

			}
        }
    }
}
