/*
 * Lists clubs found near a coordinate or in a city, twenty per page, and returns a picked club to
 * the caller. A host stores search parameters with lookupNearestClubs, then calls refreshTable.
 * That queries the club database, numbers the results into originalList and shows page one. Header
 * and footer buttons step pageNumber and rebuild the page through FilterList. dataFromMap stores a
 * list and page that onResume then displays. A tapped club becomes the activity's result when a
 * caller awaits one, and request code 2000 forwards a club to the host listener.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclub.FindClubAdapter;
import com.garrorex.garrorex.search.findclub.FindClubMapActivity;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class SearchClubFragment extends Fragment {
	OnSearchByClubRequestListener mListener;
	private ArrayList<ClubExtended> originalList;
	private ArrayList<Club> clubs;
	private ArrayList<ClubExtended> filteredClubs;
	private ListView listView;
	/**
	 * Zero-based bounds of the current page within originalList, recomputed by FilterList;
	 * PutFooterAndHeader reads them to decide which paging buttons to show.
	 */
	private int minRecord;
	private int maxRecord;
	private View footerView;
	private View headerView;
	private FindClubAdapter adapter;
	private int pageNumber;
	private double latitude;
	private double longitude;
	private String zipcode;
	private boolean fromMap;
	private String mode;
	private String source;
	private String city;
	private static String EXTRA_SOURCE = "clubsearch_source";
	private boolean startedForResult;

	// Container Activity must implement this interface
	public interface OnSearchByClubRequestListener {
		public void OnSearchByClubRequest(Club club);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement OnSearchByClubRequestListener; otherwise
			// attaching fails with a ClassCastException naming the activity.
			mListener = (OnSearchByClubRequestListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSearchByClubRequestListener");
		}
	}

	public static SearchClubFragment newInstance(String source){
		Bundle args = new Bundle();
		args.putString(EXTRA_SOURCE, source);
		SearchClubFragment fragment = new SearchClubFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Packs a numbered club list and a page number under the same "selectedClub" and
	 * "pageSelection" keys that the map menu item puts in its Intent.
	 */
	public static Fragment newInstance(ArrayList<ClubExtended> originalList, int pageNumber){
		Bundle args = new Bundle();
		args.putSerializable("selectedClub", originalList);
		args.putInt("pageSelection", pageNumber);
		SearchClubFragment fragment = new SearchClubFragment();
		fragment.setArguments(args);
		return fragment;		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the search results, page number and paging views in this instance when the
		// activity is re-created.
		setRetainInstance(true);
		if (getActivity().getIntent().getStringExtra("startforresult") != null){
			startedForResult = true;
		}
		
		// source falls back to an empty string when the fragment was made without arguments.
		if (getArguments() != null){
			source = getArguments().getString(EXTRA_SOURCE);
		} else {
			source = "";
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_fragment_list, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView_SearchList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// if the header view is showing, arg2 will need to be decremented in order to point to the correct record.
				if (listView.getHeaderViewsCount() > 0){
					arg2--;
				}
				
				// If this fragment was started for a result using startActivityForResult from another activity...
				if (getActivity().getCallingActivity() != null){
					Intent result = new Intent();
					// The adjusted position indexes the adapter's current page, not originalList;
					// with the header shown, tapping list position 1 selects the adapter's item 0.
					ClubExtended clubExt = adapter.getItem(arg2);
					Club clubSelect = clubExt.club;
					result.putExtra("selectedClub", clubSelect);
					// The pick is routed through this fragment's own onActivityResult with request
					// code 1000, which sets RESULT_OK with the club and finishes the activity.
					onActivityResult(1000, Activity.RESULT_OK, result);					
				}
			}
		});
		listView.setEmptyView(rootView.findViewById(R.id.View_EmptyView));
		return rootView;
	}
	@Override
	public void onResume(){
		super.onResume();
		// originalList is non-null only after a search found clubs or dataFromMap delivered a
		// list. The adapter is rebuilt for the stored page, and the page number is passed to its
		// filter as a string.
		if (originalList != null){
			filteredClubs = FilterList();
			adapter = new FindClubAdapter(getActivity(), filteredClubs);
			adapter.getFilter().filter(String.valueOf(pageNumber));
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data must be non-null in every branch, since each reads the "selectedClub" extra from
		// it. Code 1000 returns the club with RESULT_OK, 2000 hands it to the host listener and
		// logs an event, and any other code returns it with RESULT_CANCELED; the first and last
		// both finish the activity.
		if (requestCode == 1000){
			Intent result = new Intent();
			Club clubSelect = (Club)data.getSerializableExtra("selectedClub");			
			result.putExtra("selectedClub", clubSelect);
			getActivity().setResult(Activity.RESULT_OK, result);
			getActivity().finish();			
		} else if (requestCode == 2000){
			Club clubSelect = (Club)data.getSerializableExtra("selectedClub");
			mListener.OnSearchByClubRequest(clubSelect);
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs", "F_Club_SpecificClub");
		} else {
			Intent resultIntent = new Intent();
			Club clubSelect = (Club)data.getSerializableExtra("selectedClub");
			resultIntent.putExtra("selectedClub", clubSelect);
			getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
			getActivity().finish();
		}		
	}

	
	private void ShowNearestClubs(){
		// Paging buttons from an earlier search are removed first; FilterList adds them back only
		// if the new result needs them.
		if (footerView != null){
			listView.removeFooterView(footerView);
		}
		if (headerView != null){
			listView.removeHeaderView(headerView);
		}
		ClubDBOpenHelper db=ClubDBOpenHelper.getInstance(App.AppContext());
		db.open();
		int radius = new AppUtil().GetSearchRadious(App.AppContext());
		// Without a city the coordinates are used: mode "rq" finds clubs with courts, and "pt" or
		// a null mode finds clubs within the configured search radius. With a city, "rq" searches
		// courts in it and "pt" or a null mode searches clubs in it. Any other mode leaves clubs
		// as the previous search set it.
		if (city==null){
			if (mode != null){
				if (mode.equalsIgnoreCase("rq")){
					// find nearest with courts
					clubs = (ArrayList<Club>) db.getNearestClubsWithCourts(latitude, longitude);
				} else if (mode.equalsIgnoreCase("pt")){
					// find nearest personal trainers
					clubs = (ArrayList<Club>) db.getNearestClubsByDistance(latitude, longitude, radius);
				}
			} else {
				// find nearest clubs only
				clubs = (ArrayList<Club>) db.getNearestClubsByDistance(latitude, longitude, radius);			
			}
		} else {
			if (mode != null){
				if (mode.equalsIgnoreCase("rq")){
					// search courts by city
					clubs = (ArrayList<Club>) db.getNearestClubsWithCourts(city);
				} else if (mode.equalsIgnoreCase("pt")){
					// search trainers by city
					clubs = (ArrayList<Club>) db.getNearestClubs(city);
				}
			} else {
				// search clubs by city
				clubs = (ArrayList<Club>) db.getNearestClubs(city);
			}
		}
		db.close();
		try{
			// Exceptions in this block are caught and dropped, so a failed search leaves the list
			// as it was.
			if (clubs.size() > 0){
				// Save original list, to support "return to map" function
				originalList = new ArrayList<ClubExtended>();
				int l = clubs.size();
				for (int i=0; i<l; i++){
					// Clubs are numbered from 1 in query order, so the third club becomes entry 3.
					originalList.add(new ClubExtended((i+1), clubs.get(i)));
				}
				// A fresh search always starts on page one.
				pageNumber = 1;
				filteredClubs = FilterList();
				adapter = new FindClubAdapter(getActivity(), filteredClubs);
				listView.setAdapter(adapter);

				// save the user's search input
				String searchString=zipcode;
				if (city!=null){
					searchString=city;
				}
				saveUserInput(searchString);
				if (adapter != null){
					listView.setAdapter(adapter);
				}
			}
			else{
				// An empty result clears the adapter so the list's empty view shows.
				listView.setAdapter(null);
			}
		} catch (Exception e){

		}
	}

	private void saveUserInput(String searchString){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor sharedEditor = sharedPref.edit();
		// commit writes the preference synchronously before returning.
		sharedEditor.putString("userInputString", searchString).commit();

	}

	public void dataFromMap(ArrayList<ClubExtended> originalList, int pageSelection){
		// Store the data received so that onResume can load it.
		this.originalList = originalList;
		this.pageNumber = pageSelection;
		// Pages below 2, including 0 or negatives, are clamped to 1, so FilterList never computes
		// a negative start index.
		if (pageNumber < 2){
			pageNumber = 1;
		}

	}

	/**
	 * Only stores parameters; refreshTable runs the search. Clearing city makes the next search
	 * use these coordinates.
	 */
	public void lookupNearestClubs(double latitude, double longitude, String zipcode, String mode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zipcode = zipcode;
		this.mode=mode;
		this.city=null;
	}
	/**
	 * Sets only the city; mode, coordinates and zip code keep their earlier values, so a preceding
	 * coordinate lookup's mode still selects the city query.
	 */
	public void lookupNearestClubs(String cityState){
		this.city=cityState;
	}

	public void refreshTable() {
		ShowNearestClubs();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_result_maps, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		if (menuItem.getItemId() == R.id.menu_SearchResultsMap){
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_map), "Map", "");
			Intent i = new Intent(getActivity(), FindClubMapActivity.class);
			// The full numbered list, not just the current page, goes to the map screen along with
			// the page number.
			i.putExtra("selectedClub", originalList);
			i.putExtra("pageSelection", pageNumber);
			startActivity(i);
			return true;
		} else {
			return false;
		}
	}

	private void PutFooterAndHeader(){

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header and footer views are inflated once and reused. Their button handlers move
		// pageNumber by one and rebuild the page, which runs FilterList and so calls back into
		// this method to update the buttons.
		if (footerView == null){
			footerView = inflater.inflate(R.layout.findclub_fragment_footerbutton, null, false);
			Button nextResults = (Button) footerView.findViewById(R.id.button_showNext);
			nextResults.setText("Show Next Results");
			nextResults.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {					
					pageNumber++;
					filteredClubs = FilterList();
					adapter = new FindClubAdapter(getActivity(), filteredClubs);
					adapter.getFilter().filter(String.valueOf(pageNumber));
					listView.setAdapter(adapter);
				}
			});
		}
		if (headerView == null){
			headerView = inflater.inflate(R.layout.findclub_fragment_headerbutton, null, false);
			Button previousResults = (Button) headerView.findViewById(R.id.button_showNext);
			previousResults.setText("Show Previous Results");
			previousResults.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {					
					pageNumber--;
					filteredClubs = FilterList();
					adapter = new FindClubAdapter(getActivity(), filteredClubs);
					adapter.getFilter().filter(String.valueOf(pageNumber));
					listView.setAdapter(adapter);
				}
			});					
		}

		// The footer shows while clubs exist past this page: with 45 clubs, page 2 ends at index
		// 39 so the footer stays, while page 3 ends at 59 and removes it.
		if (maxRecord < originalList.size()){
			if (listView.getFooterViewsCount() == 0){
				listView.addFooterView(footerView);
			}
		} else {
			listView.removeFooterView(footerView);
		}
		
		// The header shows from page 2 on, when minRecord is 20 or more.
		if (minRecord != 0){
			if (listView.getHeaderViewsCount() == 0){
				listView.addHeaderView(headerView);
			}
		} else {
			listView.removeHeaderView(headerView);
		}
	}

	private ArrayList<ClubExtended> FilterList(){
		filteredClubs = new ArrayList<ClubExtended>();

		// This logic will set the max and min record range to show. For example, if you want to show 
		// less than 10 records per page, set 10 below. It is now set to 20 records per page.
		minRecord = 20 * pageNumber - 20;
		// Page p covers indices 20p-20 through 20p-1, so page 3 gives 40 through 59; the last page
		// may hold fewer.
		maxRecord = 20 * pageNumber - 1;
		for (int i=0; i<originalList.size(); i++){
			if (i >= minRecord && i <= maxRecord){
				filteredClubs.add(originalList.get(i));
			}
		}
		// Runs after minRecord and maxRecord are set, since PutFooterAndHeader depends on them.
		// With fewer than 20 clubs the header and footer are not touched here.
		if (originalList.size() / 20 > 0){
			PutFooterAndHeader();
		}
		return filteredClubs;
	}

}
