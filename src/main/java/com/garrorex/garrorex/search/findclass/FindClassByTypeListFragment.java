/*
 * Lists the class types offered near the user, found from a GPS fix, a postal code or a city typed
 * into the action-bar search, and opens the per-type schedule screen when a type is tapped.
 * onCreate takes the coordinates from the arguments and replaces them with a one-off GPS fix when
 * there is one. onResume then replays the search saved in private preferences or falls back to the
 * GPS query. The search listeners and onResume send text through the same zip/postal check: codes
 * go to RetreiveLatLong, which resolves coordinates and then calls loadData, and any other text
 * goes to LoadClassesByCity. Latitude and longitude of 0 mark a city-based result, and that pair
 * travels to the next screen along with city.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.classes.SearchClassesAdapter;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.List;

public class FindClassByTypeListFragment extends Fragment {

	/**
	 * Only read in finishPageSetup, where true stops the search field from requesting focus.
	 */
	boolean promptingForPermission = false;
	private MenuItem searchMenuItem;
	private SearchView searchViewAction;
	private ListView listView;
	/**
	 * Copies of the saved search preferences, reloaded on every onResume.
	 */
	boolean UseGPS;
	String SearchQuery;
	AutoCompleteTextView completeTextView;	
	private int distance;
	private String source;
	private double longitude;
	private double latitude;
	private SearchClassesAdapter adapter;
	/**
	 * Result of the last query; it is retained with the instance, so non-null makes onResume
	 * rebind it instead of querying again.
	 */
	private ArrayList<AerobicClass> classes;
	/**
	 * One-off fix taken in onCreate; null sends onResume down the saved-query path.
	 */
	Location location;
	private GPSTracker gps;
	/**
	 * Set only by LoadClassesByCity, so it holds the last city searched, or null if no city search
	 * has run.
	 */
	String city;
	

	/**
	 * Stores the coordinates and radius as arguments, which onCreate reads back.
	 */
	public static Fragment newInstance(double latitude, double longitude, int distance) {	
		Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putInt("userDistanceSearch", distance);
        args.putString("citySelection", "");
        Fragment fragment = new FindClassByTypeListFragment();
        fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * City variant stores 0,0 as coordinates alongside the city name; a GPS fix taken in onCreate
	 * replaces the zeros.
	 */
	public static Fragment newInstance(String cityName, int distance) {	
		Bundle args = new Bundle();
        args.putDouble("latitude", 0);
        args.putDouble("longitude", 0);
        args.putInt("userDistanceSearch", distance);
        args.putString("citySelection", cityName);
        Fragment fragment = new FindClassByTypeListFragment();
        fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		latitude = getArguments().getDouble("latitude");
		longitude = getArguments().getDouble("longitude");
		distance = getArguments().getInt("userDistanceSearch");

		// Keeps fields such as classes across configuration changes, which onResume relies on to
		// skip re-querying.
		setRetainInstance(true); 

		// Copied to App.clubSearchType on every onResume; a missing extra becomes an empty string.
		source = getActivity().getIntent().getStringExtra("ClubSearchType");
		if (source==null) {
			source="";
		}


		// Takes a single fix and releases the tracker at once; gps is nulled so finishPageSetup
		// creates a fresh one.
		gps = new GPSTracker(getActivity());
		location = gps.getLocation();
		gps.stopUsingGPS();
		gps=null;
		if (location!=null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
	
	/**
	 * The provider is tied to the view lifecycle, so the menu is removed with the view; item
	 * selections return false and are left to other handlers.
	 */
	private void setupMenu(){
		MenuProvider menuProvider = new MenuProvider() {
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				onCreateOptionsMenuNew(menu, menuInflater);
			}
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				// Handle the menu selection
					return false;
			}
		};
		getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment_classes, parent, false);

		listView	= (ListView) view.findViewById(R.id.listView_SearchList);
		listView.setEmptyView(view.findViewById(R.id.View_EmptyView));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				AnalyticsLib.TrackScreenEvent("FindClass_SelectType");
				// The tapped type's class ID is appended to the event label, e.g.
				// selectClassType_12 for class ID 12.
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass),"byType", "selectClassType_" +String.valueOf(adapter.getClass(position).getClassID()));

				Intent i = new Intent(getActivity(), FindClassByTypeOneListActivity.class);
				// After a city search these are 0,0; city holds the last city searched, or null if
				// none ran.
				i.putExtra("latitude", latitude);
				i.putExtra("longitude", longitude);			
				i.putExtra("userDistanceSearch", distance);
				i.putExtra("selectedClass", adapter.getClass(position).getClassID());
				i.putExtra("citySelection", city);
				startActivity(i);
			}
		});
		// Runs here rather than in onCreate because getViewLifecycleOwner is only available once a
		// view is being created.
		setupMenu();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		App.clubSearchType = source;
		SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		UseGPS = preferences.getBoolean("Pref_GPS_SearchFlag", false);
		SearchQuery = preferences.getString("ClubSearchCriteria", "");
		
		if ((classes == null)) { 
			// Uses the saved query when it is not GPS-based, or whenever onCreate got no fix;
			// otherwise queries around the GPS coordinates.
			if (((SearchQuery!="") && !UseGPS) || (location==null)) {
				Validators validator = new Validators();
				// Text that is neither a zip code nor, when App.BrandId is 1, a Canadian postal
				// code is searched as a city name; codes are resolved to coordinates first.
				if ((!validator.isZipCode(SearchQuery))  && (!(App.BrandId == 1) || (!validator.isCanadianPostalCode(SearchQuery)) )) {				
					LoadClassesByCity(SearchQuery);
					Lib.HideKeyboard(getView());
				} else {
					RetreiveLatLong(SearchQuery);
					Lib.HideKeyboard(getView());
				}
			} else {
				loadData();
			}
		}
		else
		{
			if (classes.size() > 0) { //classes are retained with the instance; rebind them to the new list view
			adapter = new SearchClassesAdapter(getActivity(), classes);		
			listView.setAdapter(adapter);				
			}
		}
	}

	private void loadData() {
		ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
		db.open();
		// Uses the current latitude, longitude and radius, which RetreiveLatLong may have just
		// replaced.
		classes = db.getNearestClasses(latitude, longitude, distance);

		// The adapter is set when there are results and cleared otherwise, so an empty result
		// shows the empty view.
		if (classes.size()>0) {
			adapter = new SearchClassesAdapter(getActivity(), classes);
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(null);
		}
	}

	/**
	 * city is recorded even when nothing matches; the coordinates are zeroed only on a hit, so an
	 * empty result keeps the previous coordinates.
	 */
	private void LoadClassesByCity(String cityName){
		city = cityName;
		ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
		db.open();
		classes = db.getNearestClasses(cityName);
		if (classes.size()>0) { 
			latitude = 0; //Indicate lat long is invalid
			longitude =0; //Indicate lat long is invalid
			adapter = new SearchClassesAdapter(getActivity(), classes);
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(null);
		}
	}


	/**
	 * Called by the MenuProvider each time the menu is built; wires the search view to the
	 * activity's searchable configuration before finishing setup.
	 */
	public void onCreateOptionsMenuNew(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.findclass_map, menu);

		menu.findItem(R.id.menu_findCLassClubList).setVisible(false);

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

		searchMenuItem = menu.findItem(R.id.menu_search);
		searchViewAction = (SearchView) searchMenuItem.getActionView();		
		searchViewAction.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchViewAction.setQueryHint(getText(R.string.zipCodeOrCity));
		
		finishPageSetup();
	}
	
	/**
	 * Takes a fresh fix to decide whether the search field starts expanded, then attaches the
	 * suggestion and submit listeners; without a search view there is nothing to set up.
	 */
	private void finishPageSetup() {
		//need to check if searchViewAction == null here or you'll get an exception
		if (searchViewAction == null) {
			return;
		}
		if(gps==null) {
			gps = new GPSTracker(getActivity());
		}
		gps.getLocation();
		searchViewAction.setIconified(true);
		
		gps.stopUsingGPS();

		//without a GPS fix, keep the search field expanded
		if (gps.getLatitude()==0){
			searchViewAction.setIconifiedByDefault(false);
			if (!promptingForPermission) {
				searchViewAction.requestFocus();
			}
		} else {
			searchViewAction.setIconifiedByDefault(true); 
		}

		// search_src_text is the text field inside the SearchView, whose item clicks come from the
		// suggestion list.
		completeTextView = (AutoCompleteTextView) searchViewAction.findViewById(R.id.search_src_text);
		
		completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

				String userInputString;
				// Each suggestion row is a cursor; column 1 is used as the text, and it is always
				// searched as a city, without the zip check.
				CursorWrapper cWrapper = (CursorWrapper) completeTextView.getAdapter().getItem(position);
				userInputString = cWrapper.getString(1);

				//update the field-text editor
				completeTextView.setText(userInputString);
				
				LoadClassesByCity(userInputString);

				// Save search data to preferences
				SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
				// Saving the text with the GPS flag off makes the next onResume replay this city
				// search.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("ClubSearchCriteria", userInputString);
				editor.putBoolean("Pref_GPS_SearchFlag", false);
				editor.apply();
				Lib.HideKeyboard(getView());
			}
		  });


		searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String cityOrZip) {

				// Save search data to preferences
				SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("ClubSearchCriteria", cityOrZip);
				editor.putBoolean("Pref_GPS_SearchFlag", false);
				editor.apply();
				
				// Same routing as in onResume: codes go through RetreiveLatLong, and other text is
				// searched as a city.
				Validators validator = new Validators();
				if ((!validator.isZipCode(cityOrZip))  && (!(App.BrandId == 1) || (!validator.isCanadianPostalCode(cityOrZip)) )) {				
					LoadClassesByCity(cityOrZip);
					Lib.HideKeyboard(getView());
				} else {
					RetreiveLatLong(cityOrZip);
					Lib.HideKeyboard(getView());
				}
				// Returning true tells the SearchView the submit was handled, so it does not run
				// its own search action.
				return true;
			}//end method

			@Override
			public boolean onQueryTextChange(String newText) {
				// False leaves text changes to the SearchView's default handling.
				return false;
			}//end method

		});//end listener
	}//end method

	/**
	 * Chooses the lookup by length: five characters read coordinates from the postal-code
	 * database, six or seven go to the Geocoder (0,0 when offline), and other lengths keep the
	 * current coordinates. Every path ends in loadData.
	 */
	private void RetreiveLatLong(String SearchQuery){
		List<Address> addressList;
		if(SearchQuery.length()==5){	 //US|Can Zip  
			PostalCodeDBOpenHelper db = PostalCodeDBOpenHelper.getInstance(App.AppContext());
			db.open();
			longitude = db.getLongitude(SearchQuery);
			latitude = db.getLatitude(SearchQuery);
			db.close();
		}

		if(((SearchQuery.length()==6) || (SearchQuery.length()==7)) 
		){	 //Canadian Postal Code
			if (Lib.ConnectionState() == -1) {
				latitude = 0;
				longitude =0; 
			} else {			
				Geocoder geocoder = new Geocoder(App.AppContext());
				try {
					// Only the first of up to 10 matches is used. No match or an exception resets
					// to 0,0.
					addressList = geocoder.getFromLocationName(SearchQuery, 10);
					if(addressList.size()>0){
						latitude = addressList.get(0).getLatitude();
						longitude = addressList.get(0).getLongitude();
					} else {
						latitude = 0;
						longitude =0; 
					}
				} catch (Exception e) {
					latitude = 0;
					longitude =0; 
				}
			}
		}
		// Runs with whatever coordinates resulted, including 0,0 when the code could not be
		// resolved.
		loadData();
	}
}
