/*
 * Shows a paged list of clubs near a location and sends a tapped club to the next screen chosen by
 * the launch search type. Searches by GPS fix, saved or typed zip/postal code, or city text load
 * clubs from the local club database through ShowNearestClubs or ShowNearestClubsByCity. Those
 * methods number the clubs from 1 into originalList and give page 1 to FindClubAdapter through
 * FilterList. FilterList cuts 20-entry pages, and PutFooterAndHeader shows the previous and next
 * buttons that change pageNumber. Amenity filters from the filter dialog narrow the saved
 * unfilteredList, and the map menu item passes the current list and paging state to
 * FindClubActivity. The search text and GPS flag are kept in "private_preferences", so onResume
 * can repeat the last search.
 */
package com.garrorex.garrorex.search.findclub;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.google.android.material.appbar.MaterialToolbar;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.Amenity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.guests.GuestsAddActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.List;

public class FindClubFragment extends Fragment implements PermissionsPromptInterface {
    /**
     * Extra key that onActivityResult reads to get the returned amenity list.
     */
    public static final String FILTER_DATASET = "FindClub.Filter";
    /**
     * Result code that onActivityResult requires, together with FILTER_REQUEST, before it reads
     * the amenity list.
     */
    public static final int FILTER_DATA = 2000;
    /**
     * Request code given to the filter dialog through setTargetFragment, so the dialog's result
     * reaches onActivityResult here.
     */
    public static final int FILTER_REQUEST = 1000;

    BaseActivity base;
    private TextView filterTextView;
    private ListView listView;
    public boolean havegps = false;
    private GPSTracker gps;
    private ArrayList<Club> clubs;

    /**
     * Last GPS fix. It stays 0 until ResumeAfterPermissionsPrompt gets a location, and
     * ShowNearestClubsByCity reads a lon of 0 as having no fix.
     */
    private double lat;
    private double lon;

    String SearchQuery;
    /**
     * 1-based page of originalList that is on screen.
     */
    private int pageNumber;
    /**
     * Bounds of the current page, set by FilterList: maxRecord is exclusive and minRecord is
     * inclusive.
     */
    private int maxRecord;
    private int minRecord;
    public boolean filtered;
    AutoCompleteTextView completeTextView;
    private String source;
    ArrayList<Amenity> amenities;
    /**
     * Full numbered result that paging reads from. It may already be narrowed by amenity filters.
     */
    private ArrayList<ClubExtended> originalList;
    /**
     * Search result before any amenity filter, so filters can be changed or cleared without
     * searching again.
     */
    private ArrayList<ClubExtended> unfilteredList;
    /**
     * Entries of the current page only; this is what the adapter is built from.
     */
    private ArrayList<ClubExtended> filteredClubs;
    private FindClubAdapter adapter;
    private View headerView;
    private View footerView;
    List<Club> ClubStudioclubs;
    private PermissionsPromptInterface thisFragment;

    private MenuItem searchMenuItem;
    private SearchView searchViewAction;

    private MenuItem GPSMenuItem;

    boolean UseGPS;
    /**
     * True until a search reaches the database. While it is true, ShowNearestClubs and
     * ShowNearestClubsByCity pass an empty zip or city instead of the given one.
     */
    boolean firstSearch;
    /**
     * True while a permission prompt is open; finishPageSetup does not focus the search box during
     * that time.
     */
    boolean promptingForPermission = false;
    /**
     * Limits the location permission prompt to one per fragment instance.
     */
    boolean promptedForPermission = false;


    public FindClubFragment() {
        }

    /**
     * Reads the launch extras: a starting club list, the selected amenities, a starting page and
     * the search type that decides where a tapped club goes.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        base = (BaseActivity)getActivity();
        thisFragment = this;

        Intent intent = getActivity().getIntent();

        originalList = (ArrayList<ClubExtended>)intent.getSerializableExtra("selectedClub");
        amenities = (ArrayList<Amenity>)intent.getSerializableExtra("selectedAmenity");
        pageNumber = intent.getIntExtra("pageSelection",-1);
        // Any page below 2 becomes page 1, including the -1 default used when the extra is
        // missing.
        if(pageNumber < 2){
            pageNumber = 1;
        }
        source = intent.getStringExtra("ClubSearchType");
        if(source == null)
        {
            // An empty source means a tapped club opens club details.
            source = "";
        }

        lat = 0;
        lon = 0;

        setHasOptionsMenu(true);
        firstSearch = true;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.findclub_fragment, container, false);

        MaterialToolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if(toolbar != null)
        {
            toolbar.setTitleCentered(false);
        }


        listView = (ListView)rootView.findViewById(R.id.listView);
        filterTextView = (TextView)rootView.findViewById(R.id.textView_filterText);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                AnalyticsLib.TrackScreenEvent("FindClub_Clubs_SelectClub");

                // The previous-page header takes list position 0, so positions shift down by one.
                // For example, tapping the first club under a header gives position 1, which is
                // read as adapter item 0.
                if (listView.getHeaderViewsCount() > 0) {
                    position = position - 1;
                }

                Club selectedItem = adapter.getItem(position).club;

                // When this screen was started for a result, the chosen club goes back to the
                // caller with tab "2" and the screen closes instead of opening another.
                if(getActivity().getCallingActivity() != null){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selectedClub", selectedItem);
                    returnIntent.putExtra("ClubDetailsTab", "2");
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }else {

                    Intent openIntent = null;

                    // Club detail screens get only the club id, while the guest and free pass
                    // screens get the whole Club. An unrecognized source leaves openIntent null,
                    // so nothing opens.
                    if (source.equals("")) {
                        openIntent = new Intent(getActivity(), ClubDetailActivity.class);
                        openIntent.putExtra( "selectedClub", selectedItem.getClubId());
                    }
                    else if (source.equals("guestpass"))
                    {
                        openIntent = new Intent(getActivity(), GuestsAddActivity.class);
                        openIntent.putExtra( "selectedClub", selectedItem);
                    }
                    else if (source.equals("freepass"))
                    {
                        openIntent = new Intent(getActivity(), FreePassActivity.class);
                        openIntent.putExtra( "selectedClub", selectedItem);
                    }else if (source.equals("findclass"))
                    {
                        openIntent = new Intent(getActivity(), ClubDetailActivity.class);
                        openIntent.putExtra( "selectedClub", selectedItem.getClubId());
                        openIntent.putExtra("ClubDetailsTab", "2");

                    }


                    if (openIntent != null) {
                        startActivity(openIntent);
                    }

                }
            }
        });
        return rootView;
    }

    public void onResume() {
        super.onResume();


        // Set for as long as the fragment is resumed; onPause resets it to empty.
        App.clubSearchType = source;

        Util u = new Util();
        CustomerBasic customerBasic = (CustomerBasic)u.LoadObject(getActivity(),"CustomerBasic");
        MyZone myZone = (MyZone) u.LoadObject(App.AppContext(),"myzone");

        // On the first search, a non-employee of brand 5 starts from their home club's location.
        // Employees, other brands, later resumes and missing saved customer or zone data use
        // searchByLocation instead.
        if(customerBasic != null && myZone != null && firstSearch){
            if(myZone.IsEmployee==1){
                searchByLocation();
            }else{
                if(App.BrandId == 5){
                   searchByHomeClub(customerBasic.ClubID);
                }else{
                  searchByLocation();
                }
            }
        }else{
            searchByLocation();
        }


    }

    /**
     * Looks up the club by id in the local club database and searches around its coordinates and
     * zip. If the club is not found, nothing is listed.
     */
    private void searchByHomeClub(int clubId){
        ClubDBOpenHelper c = ClubDBOpenHelper.getInstance(App.AppContext());
        c.open();
        Club club = c.getClubByClubID(String.valueOf(clubId));
        if(club != null){
            ShowNearestClubs(club.getLatitude(),club.getLongitude(),club.getZipCode());
        }

    }

    private void searchByLocation(){
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);
        UseGPS = prefs.getBoolean("Pref_GPS_SearchFlag", false);
        SearchQuery =  prefs.getString("ClubSearchCriteria", "");

        // GPS is used when the user last chose it or when no search text is saved; otherwise the
        // saved text is searched again.
        if(UseGPS||SearchQuery == ""){
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                ResumeAfterPermissionsPrompt();
            }else{
                // The prompt's answer arrives in OnPermessionPromptResult.
                if(!promptedForPermission) {
                    promptingForPermission = true;
                    promptedForPermission = true;
                    ((BaseActivity) getActivity()).PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 0);
                }
            }
        }else{
            if(SearchQuery != ""){
                Validators Validate = new Validators();
                // Text accepted as a zip code, or as a Canadian postal code when BrandId is 1, is
                // turned into coordinates; any other text is searched as a city.
                if(Validate.isZipCode(SearchQuery) || (App.BrandId==1 && Validate.isCanadianPostalCode(SearchQuery)))
                {
                    RetreiveLatLong(SearchQuery);
                }
                else
                {
                    ShowNearestClubsByCity(SearchQuery);
                }


            }    }



    }

    /**
     * Gets one location from GPSTracker. With a fix, it stores the position in lat and lon for the
     * map and for city searches, then lists clubs around it with no zip. Without a fix, nothing is
     * searched.
     */
    private void ResumeAfterPermissionsPrompt(){
        if (gps == null) {
            gps = new GPSTracker(getActivity());
        }

        Location location = gps.getLocation();
        if(location != null) {
            havegps = true;
            lat = gps.getLatitude();
            lon = gps.getLongitude();
            ShowNearestClubs(gps.getLatitude(),gps.getLongitude(),"");
            gps.stopUsingGPS();
        }
        gps.stopUsingGPS();
    }

    @Override
    public void OnPermessionPromptResult(boolean result, int type) {
        // Cleared first so the finishPageSetup call below may focus the search box.
        promptingForPermission = false;
        GeofenceLib g = new GeofenceLib(getActivity());
        // On grant, the GPS search runs now; in both branches the search box setup is finished
        // afterwards.
        if(result){

            ResumeAfterPermissionsPrompt();
            g.SaveGeoFencingLocationState(1);
        }else{
            g.SaveGeoFencingLocationState(1);
        }
        finishPageSetup();

    }

    /**
     * Inflates the next and previous buttons once and reuses them, then attaches each one only
     * when there is a page on its side.
     */
    private void PutFooterAndHeader(){
        try {

            LayoutInflater mInflahter = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (footerView == null) {
                footerView = mInflahter.inflate(R.layout.findclub_fragment_footerbutton, null, false);
                Button showNextButton = (Button) footerView.findViewById(R.id.button_showNext);
                showNextButton.setText("Show next 20 results");
                showNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves to the next page; for example, page 1 to page 2 makes FilterList
                        // take indexes 20 to 39.
                        pageNumber++;
                        filteredClubs = FilterList();
                        adapter = new FindClubAdapter(getActivity(), filteredClubs);
                        adapter.getFilter().filter(String.valueOf(pageNumber));
                        listView.setAdapter(adapter);
                    }
                });
            }

            if(headerView == null){
                headerView = mInflahter.inflate(R.layout.findclub_fragment_headerbutton, null, false);
                Button showPreviousButton = (Button) headerView.findViewById(R.id.button_showNext);
                showPreviousButton.setText("Show Previous 20 results");
                showPreviousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageNumber--;
                        filteredClubs = FilterList();
                        adapter = new FindClubAdapter(getActivity(), filteredClubs);
                        adapter.getFilter().filter(String.valueOf(pageNumber));
                        listView.setAdapter(adapter);
                    }
                });
            }



            // The next button stays only while entries remain past this page. With 45 clubs, page
            // 2 (max 40) shows it and page 3 (max 60) does not. The count check stops the same
            // footer from being added twice.
            if(maxRecord < originalList.size()) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);

                }
            }else{
                listView.removeFooterView(footerView);
            }
            // The previous button appears on every page after the first, where minRecord is above
            // 0.
            if(minRecord != 0) {
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }
            }else{
                listView.removeHeaderView(headerView);
            }

        }catch (Exception e){

        }
    }

    // Takes the current page of results out of originalList and updates the paging buttons
    private ArrayList<ClubExtended> FilterList(){

        filteredClubs = new ArrayList<ClubExtended>();
        // Page 1 covers indexes 0 to 19, and page 3 covers 40 to 59.
        minRecord =(pageNumber * 20) - 20;
        maxRecord =pageNumber * 20;



        for (int i = 0; i < originalList.size();i++){
            if(i >= minRecord && i < maxRecord ) {
                filteredClubs.add(originalList.get(i));
            }
        }

        // Button visibility depends on the bounds just computed, so it must run after they are
        // set.
        PutFooterAndHeader();

        return filteredClubs;
    }


    public void onPause() {
        // Undoes the value that onResume published.
        App.clubSearchType = "";
        super.onPause();
        if (gps != null) {
            gps.stopUsingGPS();
            // Dropping the tracker makes the next GPS use create a new one.
            gps = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs only for the filter dialog's request with its data result code and a non-null
        // intent.
        if (requestCode == FILTER_REQUEST && resultCode == FILTER_DATA &&  intent != null) {
            amenities = (ArrayList<Amenity>) intent.getSerializableExtra(FILTER_DATASET);
            CheckForFilters();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.findclub_list, menu);

        // The GPS item is kept so the menu setup can refer to it later.
        GPSMenuItem = menu.findItem(R.id.menu_gps);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchViewAction = (SearchView) searchMenuItem.getActionView();

        searchViewAction.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchViewAction.setQueryHint(getText(R.string.zipCodeOrCity));


        // The search view exists only from this point, so the setup that needs it runs now.
        finishPageSetup();

    }

    private void finishPageSetup(){

        // Returns early until the options menu has created the search view, because
        // OnPermessionPromptResult can call this method before that.
        if(searchViewAction == null){
            return;
        }

        if(gps == null){
            gps = new GPSTracker(getActivity());
        }


        Location l= gps.getLocation();
        searchViewAction.setIconified(true);
        gps.stopUsingGPS();
        // With no known position (latitude 0), the search box stays expanded so a zip or city can
        // be typed. Focus is skipped while a permission prompt is showing.
        if(gps.getLatitude()==0){
            searchViewAction.setIconifiedByDefault(false);

            if(!promptingForPermission) {
                searchViewAction.requestFocus();
            }

        }else{
            searchViewAction.setIconifiedByDefault(true);
        }


        completeTextView = (AutoCompleteTextView)searchViewAction.findViewById(R.id.search_src_text);

        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestions are cursor rows, and column 1 of the chosen row is used as the city
                // name.
                CursorWrapper item = (CursorWrapper) completeTextView.getAdapter().getItem(position);
                String city = item.getString(1);
                completeTextView.setText(city);
                // Clearing firstSearch before searching makes the database call use this city
                // rather than an empty string.
                firstSearch = false;
                ShowNearestClubsByCity(city);
                SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor = preferences.edit();
                // Saving the city with the GPS flag off makes the next searchByLocation repeat
                // this city search.
                editor.putString("ClubSearchCriteria", city);
                editor.putBoolean("Pref_GPS_SearchFlag", false);
                editor.apply();
                Lib.HideKeyboard(FindClubFragment.this.getView());

            }
        });

        searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {


                SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ClubSearchCriteria", s);
                editor.putBoolean("Pref_GPS_SearchFlag", false);
                editor.apply();
                Validators v = new Validators();
                // Same zip or postal code test as searchByLocation; firstSearch is cleared first
                // so the typed text reaches the database.
                if(v.isZipCode(s) || (App.BrandId==1 && v.isCanadianPostalCode(s))){
                    firstSearch = false;
                    RetreiveLatLong(s);
                    Lib.HideKeyboard(FindClubFragment.this.getView());

                }else {
                    firstSearch = false;
                    ShowNearestClubsByCity(s);
                    Lib.HideKeyboard(FindClubFragment.this.getView());

                }
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
    }


    private void HideSearchInputBox() {
        new Handler().postDelayed(new Runnable() {

            public void run() {
            }
        }, 50L);
    }

    /**
     * Expands the search view after 50 ms through a Handler on the calling thread's looper.
     */
    private void ShowSearchInputBox() {
        new Handler().postDelayed(new Runnable() {

            public void run() {
                searchViewAction.setIconified(false);
            }
        }, 50L);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        int i = item.getItemId();

        if (i == R.id.menu_map) {

            AnalyticsLib.TrackHome(this.getActivity().getResources().getString( R.string.event_src_findClub), "list_map", "");


            FindClubActivity act = (FindClubActivity)getActivity();
            Intent intent = new Intent();
            Toast toast = Toast.makeText(getActivity(), "Cannot determine club locations. Please enter a zip/postal code.", Toast.LENGTH_LONG);

            // With filters applied, the map gets the full unfiltered result. An empty list shows a
            // toast and stays on the list screen.
            if(filtered) {
                if(unfilteredList == null || unfilteredList.isEmpty()) {
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    return true;
                }
                act.clubSelection = unfilteredList;

            }else {
                if(originalList == null || originalList.isEmpty()) {
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    return true;
                }
                act.clubSelection = originalList;
            }

            // The map fragment gets the paging, amenities, last GPS fix and search type, so it can
            // show the same state.
            act.pageNumber = pageNumber;
            act.amenities = amenities;
            act.latitude = lat;
            act.longitude = lon;
            act.source = source;
            act.showMapFragment();

            return true;
        } else if (i == R.id.menu_filter) {

            AnalyticsLib.TrackScreenEvent("FindClub_Clubs_Amenities");
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Because this fragment is the dialog's target with FILTER_REQUEST, the dialog's
            // answer comes back through onActivityResult.
            FindClubFilterDialogFragment filterDialog = FindClubFilterDialogFragment.newInstance(amenities);
            filterDialog.setTargetFragment(FindClubFragment.this,FILTER_REQUEST);
            filterDialog.show(fm, null);
            return true;
        }else if (i == R.id.menu_gps) {
            // After the search, a GPS selection falls through to the superclass result.
            GPSSearch();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the saved GPS flag on so later resumes search by location. It then searches now if
     * coarse location is granted, and otherwise prompts at most once.
     */
    private void GPSSearch(){

        SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("Pref_GPS_SearchFlag", true);
        editor.apply();
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            ResumeAfterPermissionsPrompt();
        }else{
            if(!promptedForPermission){
                promptingForPermission = true;
                promptedForPermission = true;
                ((BaseActivity)getActivity()).PromptForPermission(thisFragment,Manifest.permission.ACCESS_FINE_LOCATION,true,0);
            }
        }

    }

    private void CheckForFilters(){
        // This local flag hides the field of the same name, so the field is set through
        // this.filtered.
        boolean filtered = false;
        int filterCount = 0;
        for (Amenity amenity : amenities) {
            if(amenity.checked) {
                filtered = true;
                filterCount = filterCount+1;
            }
        }

        if(filtered) {
            String filterText = "";
            // The label is singular for one checked amenity and plural for more. Each checked
            // description is then added, followed by "; " unless amenities holds only one entry;
            // for example, two checked gives "Filters: A; B; ".
            if(filterCount == 1){
                filterText = "Filter: ";
            }else{
                filterText = "Filters: ";
            }

            ArrayList<Amenity> filterItems = new ArrayList<Amenity>();
            for (Amenity amenity : amenities) {
                if (amenity.checked) {
                    filterItems.add(amenity);
                    if(amenities.size() == 1){
                        filterText = filterText + amenity.Description;
                    }else{

                        filterText = filterText + amenity.Description + "; ";

                    }
                }
            }

            filterTextView.setText(filterText);
            filterTextView.setVisibility(View.VISIBLE);
            FilterCurrentList(filterItems);
        }else{
            filterTextView.setVisibility(View.GONE);
            // With no amenity checked, the saved unfiltered result is restored, renumbered from 1
            // and shown on page 1.
            this.filtered = false;
            if(unfilteredList != null && unfilteredList.size() > 0) {
                originalList = new ArrayList<ClubExtended>();
                int i = 0;
                for (ClubExtended clubExtended : unfilteredList) {
                    originalList.add(new ClubExtended(i++ + 1, clubExtended.club));
                }
                pageNumber = 1;
                filteredClubs = FilterList();

                adapter = new FindClubAdapter(getActivity(), filteredClubs);

                listView.setAdapter(adapter);
            }else{

                // Without a saved result, the adapter is emptied and the empty-search view is
                // shown.
                listView.setEmptyView(getView().findViewById(R.id.textView_emptySearch));
                if (adapter != null) {
                    adapter.clear();
                }
            }
        }
    }

    private void FilterCurrentList(ArrayList<Amenity> filterItems){


        // unfilteredList is captured only before the first filter, so each new filter choice
        // applies to the full search result rather than to the previous filtered list.
        if(!filtered){
            unfilteredList = originalList;
        }


        ClubDBOpenHelper c = ClubDBOpenHelper.getInstance(App.AppContext());
        c.open();
        // Matching of clubs against the checked amenities is done by filterOutClubs in the club
        // database.
        ArrayList<ClubExtended> clubs = c.filterOutClubs(filterItems,unfilteredList);
        try {
            if (clubs.size() > 0) {
                this.filtered = true;
                originalList = new ArrayList<ClubExtended>();
                int i = 0;
                for (ClubExtended clubExtended : clubs) {
                    // Matches are renumbered 1 to n, so the numbers have no gaps.
                    originalList.add(new ClubExtended(i++ + 1, clubExtended.club));
                }
                pageNumber = 1;
                filteredClubs = FilterList();
                adapter = new FindClubAdapter(getActivity(), filteredClubs);
                listView.setAdapter(adapter);
            } else {
                // When nothing matches, originalList and the filtered flag stay as they were, but
                // the adapter is emptied and the empty-filter view is shown.
                if (adapter != null) {
                    adapter.clear();
                }
                listView.setEmptyView(getView().findViewById(R.id.textView_emptyFilter));
            }

            // Turns the menu back on after GetFilterItems turned it off.
            setHasOptionsMenu(true);
        }catch (Exception e){

        }
    }

    /**
     * Returns every amenity in the club database and turns the options menu off while loading.
     * Callers turn it back on with setHasOptionsMenu(true).
     */
    private ArrayList<Amenity> GetFilterItems(ArrayList<ClubExtended> arraylist){

            try {
                setHasOptionsMenu(false);
            }catch (Exception e){

            }
            ClubDBOpenHelper c = ClubDBOpenHelper.getInstance(App.AppContext());
            c.open();
            ArrayList<Amenity> allAmenities = c.getAllAmenities();
            c.close();
            return allAmenities;

    }

    /**
     * Turns a zip or postal code into coordinates. Five characters use the local postal-code
     * database; six or seven use the platform Geocoder and take the first of up to 10 matches.
     * Other lengths or a failed lookup leave 0/0, and ShowNearestClubs still searches because the
     * code itself is not empty.
     */
    private void RetreiveLatLong(String zipOrPostal){
        double longitude = 0;
        double latitude = 0;

        int lengthOfString = zipOrPostal.length();

        if (lengthOfString == 5) {
            PostalCodeDBOpenHelper c = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            c.open();
            longitude = c.getLongitude(zipOrPostal);
            latitude = c.getLatitude(zipOrPostal);
            c.close();
        }

        if (zipOrPostal.length() == 6 || zipOrPostal.length() == 7) {
            // A ConnectionState of -1 skips the geocoder, leaving the coordinates at 0.
            if (Lib.ConnectionState() != -1) {
                Geocoder coder = new Geocoder(App.AppContext());
                List<Address> Addresses;

                try {
                    Addresses = coder.getFromLocationName(zipOrPostal, 10);
                    if (Addresses.size() > 0) {

                        latitude = Addresses.get(0).getLatitude();

                        longitude = Addresses.get(0).getLongitude();
                    }

                } catch (Exception e) {
                }
            }
        }

        ShowNearestClubs(latitude, longitude, zipOrPostal);
    }

    private void ShowClubStudioClubs(){
        ClubDBOpenHelper c = ClubDBOpenHelper.getInstance(App.AppContext());
        c.open();
        c.getAllClubsByBrand(App.ClubBrandId);
    }

    private void ShowNearestClubsByCity(String city){
        String use;
        // On the first search the city is replaced by an empty string before querying.
        if(firstSearch){
            firstSearch  = false;
            use = "";
        }else {
            use = city;
        }
        Location myLocation = new Location("");
        ClubDBOpenHelper c = ClubDBOpenHelper.getInstance(App.AppContext());
        c.open();
        // A lon of 0 means no GPS fix, so clubs are matched by the text alone. With a fix, the
        // query also uses lat, lon and the saved search radius.
        if (lon == 0) {
            // Guest-pass searches are limited to App.ClubBrandId.
            if(source.equals("guestpass")) {
                clubs = (ArrayList<Club>) c.getNearestClubsByBrand(use,App.ClubBrandId);
            }else{
                clubs = (ArrayList<Club>) c.getNearestClubs(use);
            }
        } else {
            int ClubSearchDistance = new AppUtil().GetSearchRadious(App.AppContext());
            if(source.equals("guestpass")) {
                clubs = (ArrayList<Club>) c.getNearestClubsByCity(use, lat, lon, ClubSearchDistance,App.ClubBrandId);
            }else{
                clubs = (ArrayList<Club>) c.getNearestClubsByCity(use, lat, lon, ClubSearchDistance);
            }

        }

        try {
            if (clubs.size() > 0) {
                originalList = new ArrayList<ClubExtended>();
                int i = 0;
                for (Club club : clubs) {
                    originalList.add(new ClubExtended(i++ + 1, club));
                }
                // The same list object becomes unfilteredList, so any earlier filter snapshot is
                // replaced by this result.
                unfilteredList = originalList;
                pageNumber = 1;
                filteredClubs = FilterList();

                adapter = new FindClubAdapter(getActivity(), filteredClubs);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                // A new result hides the filter label.
                filterTextView.setVisibility(View.GONE);
                listView.requestFocus();
                HideSearchInputBox();

            } else {

                listView.setEmptyView(getView().findViewById(R.id.textView_emptySearch));
                if (adapter != null) {
                    adapter.clear();
                }
            }

            // After a non-empty result, the amenity choices are reloaded for the filter dialog.
            if(clubs.size()>0){
                amenities = GetFilterItems(originalList);
            }

            setHasOptionsMenu(true);

        }catch (Exception e){

        }
    }

    private void ShowNearestClubs(Double latitude, Double longitude, String zipOrPostal) {
        // A search needs both coordinates or a zip: (0, -80.1, "") stops with a toast, while (0,
        // 0, "12345") still queries. This check runs before firstSearch is cleared, so a stopped
        // first attempt leaves it set.
        if ((latitude == 0 || longitude == 0) && zipOrPostal.length() == 0) {
            Toast.makeText(getActivity(), "Unable to get your current location.", Toast.LENGTH_SHORT).show();
            return;
        }
        String zOP;
        if(firstSearch){
            firstSearch  = false;
            zOP = "";
        }else{
            zOP = zipOrPostal;
        }

        int ClubSearchDistance = new AppUtil().GetSearchRadious(App.AppContext());
        ClubDBOpenHelper c = ClubDBOpenHelper.getInstance(App.AppContext());
        c.open();
        // Guest-pass searches pass App.ClubBrandId as the brand argument; all others pass -1.
        if(source.equals("guestpass")) {
            clubs = (ArrayList<Club>) c.getNearestClubsByDistance(latitude, longitude, ClubSearchDistance,App.ClubBrandId,zOP);
        }else{

            clubs = (ArrayList<Club>) c.getNearestClubsByDistance(latitude, longitude, ClubSearchDistance,-1,zOP);
        }

        try {
            if (clubs.size() > 0) {
                originalList = new ArrayList<ClubExtended>();
                int i = 0;
                for (Club club : clubs) {
                    originalList.add(new ClubExtended(i++ + 1,club));
                }
                // The new result becomes the unfiltered base for later amenity filters.
                unfilteredList = originalList;
                pageNumber = 1;
                filteredClubs = FilterList();
                adapter = new FindClubAdapter(getActivity(), filteredClubs);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                filterTextView.setVisibility(View.GONE);
                HideSearchInputBox();
            } else {
                listView.setEmptyView(getView().findViewById(R.id.textView_emptySearch));
                if (adapter != null) {
                    adapter.clear();
                }
            }
            if(clubs.size()>0){
                amenities = GetFilterItems(originalList);
            }

            setHasOptionsMenu(true);
        } catch (Exception e){

        }
    }

    /**
     * Puts every club of App.ClubBrandId at the front of clubs in database order. For example,
     * brand clubs A and B ahead of results X and Y give A, B, X, Y. clubs must already be
     * non-null.
     */
    private void AddClubStudioClubs(){

        ClubDBOpenHelper c = ClubDBOpenHelper.getInstance(App.AppContext());
        c.open();
        ClubStudioclubs = c.getAllClubsByBrand(App.ClubBrandId);

        if(ClubStudioclubs.size() > 0){
            int i = 0;
            for (Club ClubStudioClub : ClubStudioclubs) {
                clubs.add(i,ClubStudioClub);
                i++;
            }
        }
    }

}
