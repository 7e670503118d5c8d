/*
 * Lets the user tick class types offered near a location, then opens ReserveActivity on its
 * classes tab filtered to those types and the nearby clubs. The location comes from the device,
 * from a typed ZIP or postal code, from a city typed or picked in the search box, or from the home
 * club's ZIP code. lat and lon are shared by every path, and a latitude of 0 means no location is
 * known. Each search ends in loadData or LoadClassesByCity, which query ClubDBOpenHelper and
 * install a new FindClass_ByType_Adapter. The search text and GPS flag are saved in
 * "private_preferences" and replayed in onResume.
 */
package com.garrorex.garrorex.reserve;

import android.Manifest;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;

import java.util.ArrayList;
import java.util.List;

public class FindClassByTypeFragment extends Fragment implements PermissionsPromptInterface {

    /**
     * Set to true by GPSSearch once a reading gives a nonzero latitude.
     */
    public boolean havegps = false;
    /**
     * True only while the permission dialog is showing, so finishPageSetup does not pull focus to
     * the search box behind it.
     */
    boolean promptingForPermission = false;
    /**
     * Limits the location permission prompt to one per fragment instance, however often the GPS
     * button is pressed.
     */
    boolean promptedForPermission = false;
    String SearchQuery;
    /**
     * Checked class types. The same list object goes to every adapter built here, so checks
     * survive a new search or a rebuilt adapter.
     */
    ArrayList<AerobicClass> SelectedClassList;

    RecyclerView listView;

    /**
     * Comma-separated, single-quoted class IDs built by GetSelectedClassIDs; the club IDs come
     * from the last ClubDBOpenHelper nearest-club query.
     */
    String ClassIDs;
    String ClubIDs;

    SearchView searchView;

    GPSTracker gps;
    Location location;
    /**
     * Latitude 0 is the "no location" marker for every check below, so a real fix at exactly 0
     * latitude is treated as none.
     */
    private double lat;
    private double lon;
    boolean firstSearch;

    AutoCompleteTextView completeTextView;
    ImageView btnGPS;
    Button btnFind;
    Button btnClear;
    private FindClass_ByType_Adapter adapter;
    List<Club> clubs;
    /**
     * Search radius read from AppUtil in onCreate and passed to the coordinate-based database
     * queries.
     */
    private int distance;

    boolean UseGPS;

    private String source;
    private ArrayList<ClubExtended> filteredClubs;
    /**
     * Set by city searches and sent to ReserveActivity; postcode and GPS searches leave the
     * previous value in place.
     */
    String city = "";
    private PermissionsPromptInterface thisFragment;
    private ArrayList<ClubExtended> unfilteredList;
    private ArrayList<ClubExtended> originalList;
    private ArrayList<AerobicClass> classes;

    public static FindClassByTypeFragment newInstance() {
        FindClassByTypeFragment fragment = new FindClassByTypeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the device location before onResume, so lat may already be nonzero when onResume
        // picks a search path.
        getLocation();

        distance = new AppUtil().GetSearchRadious(getActivity());
        SelectedClassList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.findclass_bytype, container,false);
        listView = v.findViewById(R.id.listView);

        btnGPS = v.findViewById(R.id.btnGPS);
        btnFind = v.findViewById(R.id.btnFind);
        btnClear = v.findViewById(R.id.btnClear);

        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection back from the adapter first. With no adapter yet, the list
                // is still the empty one from onCreate and the toast below is shown.
                if (listView.getAdapter() != null) {
                    adapter = ((FindClass_ByType_Adapter)listView.getAdapter());
                    SelectedClassList = adapter.getSelectedClassList();
                }

                GetSelectedClassIDs();

                // An empty string means nothing is checked, because GetSelectedClassIDs returns ""
                // for an empty list.
                if (ClassIDs.equals("")) {
                    Toast.makeText(getActivity(),"Please select Class Types.",Toast.LENGTH_SHORT).show();
                } else {
                    // ReserveActivity gets the club IDs from the last search, the chosen class
                    // IDs, the current coordinates, the city and the tab to open.
                    Intent myIntent = new Intent(getActivity(), ReserveActivity.class);
                    myIntent.putExtra("selectedClubList", ClubIDs);
                    myIntent.putExtra("selectedClassList",ClassIDs);
                    myIntent.putExtra("latitude", lat);
                    myIntent.putExtra("longitude", lon);
                    myIntent.putExtra("city", city);
                    myIntent.putExtra("tab", ReserveActivity.ReserveTabs.classes);
                    startActivity(myIntent);
                }
            }
        });

        btnGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPSSearch();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the shared selection list, but it does not fire the adapter's
                // change callback.
                if (adapter != null)
                    adapter.ClearCheckbox();
            }
        });
        // Wires the search box to the activity's searchable configuration, so typed text can show
        // city suggestions. setIconified(false) expands it, and clearFocus keeps the keyboard
        // closed at first.
        searchView = v.findViewById(R.id.search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getText(R.string.zipCodeOrCity));
        searchView.setFocusable(true);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.clearFocus();
        completeTextView = searchView.findViewById(R.id.search_src_text);

        // Runs now that searchView exists. Earlier calls to finishPageSetup return at once.
        finishPageSetup();

        // Sets the starting state of the Find button. After this, checkFindButtonStatus keeps it
        // in step with each checkbox click.
        if (SelectedClassList.size() == 0) {
            btnFind.setEnabled(false);
        } else {
            btnFind.setEnabled(true);
        }

        searchView.setIconifiedByDefault(false);

        return v;
    }

    @Override
    public void OnPermessionPromptResult(boolean promptResult, int permissionSet) {
        // The prompt is closed, so the finishPageSetup call below may focus the search box again.
        promptingForPermission = false;
        GeofenceLib geofenceLib = new GeofenceLib(getActivity());
        if (promptResult){
            // Geofencing location state 1 is saved whatever the answer. Only a grant goes on to
            // re-read the location and load classes.
            geofenceLib.SaveGeoFencingLocationState(1);

            ResumeAfterPermissionsPrompt();
        } else {
            geofenceLib.SaveGeoFencingLocationState(1);
        }

        finishPageSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These keys are written by the search listeners and by GPSSearch, so the last search is
        // repeated when the page comes back.
        SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences",Context.MODE_PRIVATE);
        UseGPS = preferences.getBoolean("Pref_GPS_SearchFlag",false);
        SearchQuery = preferences.getString("ClubSearchCriteria","");

        // classes stays null until a search has loaded data in this instance. Once it is set, the
        // list is reshown below without querying the database again.
        if(classes == null) {
            // With no location and no saved query, the home club's ZIP code is the only place left
            // to get coordinates from.
            if ((lat == 0) && (SearchQuery == "")) {
                FindHomeClubLatLon();
            }

            // && binds tighter than ||, so this is (saved query and GPS flag off) or no latitude
            // yet. A missing latitude always sends the saved text through the postcode or city
            // path, where an empty non-postcode query loads nothing.
            if((SearchQuery != "") && !UseGPS || (lat == 0)) {
                Validators validators = new Validators();
                // A US ZIP code, or a Canadian postal code when App.BrandId is 1, is turned into
                // coordinates. Any other non-empty text is searched as a city name.
                if (validators.isZipCode(SearchQuery) || (App.BrandId == 1 && validators.isCanadianPostalCode(SearchQuery))) {
                    RetreiveLatLong(SearchQuery);
                    Lib.HideKeyboard(getView());
                } else {
                    if (!SearchQuery.equals("")) {
                        LoadClassesByCity(SearchQuery);
                        Lib.HideKeyboard(getView());
                    }
                }
            } else {
                loadData();
            }
        } else if (classes.size() > 0){
            adapter = new FindClass_ByType_Adapter(getActivity(), classes , SelectedClassList);
            adapter.setOnChange(new FindClass_ByType_Adapter.OnChange() {
                @Override
                public void onChange() {
                    checkFindButtonStatus();
                }
            });
            setAdapter(adapter);
        }
    }

    /**
     * Runs after each checkbox click through the adapter's OnChange callback. It re-reads the
     * adapter's list so Find is enabled only while at least one type is checked.
     */
    private void checkFindButtonStatus(){
        SelectedClassList = adapter.getSelectedClassList();

        if (SelectedClassList.size() == 0) {
            btnFind.setEnabled(false);
        } else {
            btnFind.setEnabled(true);
        }
    }

    /**
     * Refreshes coordinates before searching, because the location may first become readable once
     * permission is granted.
     */
    private void ResumeAfterPermissionsPrompt() {
        getLocation();
        loadData();
    }

    /**
     * Resolves the stored customer's home club to a ZIP code through the local club database, then
     * to lat and lon. It only sets coordinates; onResume runs the search afterwards.
     */
    private void FindHomeClubLatLon() {
        Util util = new Util();
        CustomerBasic homeClub = (CustomerBasic) util.LoadObject(App.AppContext(),"CustomerBasic");
        int id = homeClub.ClubID;
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
        Club club = db.getClubByClubID(id);

        if (club != null){
            RetreiveHomeClubLatLong(club.getZipCode());
        }
    }

    /**
     * Takes a reading from GPSTracker, then from GPSLocationLib. The second source overrides the
     * first when its latitude is nonzero, and neither clears an existing lat or lon when it has no
     * fix.
     */
    private void getLocation() {
        if (gps == null) {
            gps = new GPSTracker(getActivity());
        }
        location = gps.getLocation();
        // The tracker is released right after one reading, and a new one is built on each call.
        gps.stopUsingGPS();
        gps = null;
        // No fix, or a zero latitude, keeps the previous coordinates.
        if (location == null || location.getLatitude() == 0){
        } else {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        GPSLocationLib locationLib = new GPSLocationLib(getActivity());
        locationLib.update();

        // Index 0 is the latitude and index 1 the longitude.
        Double[] coordinates = locationLib.getLocation();
        if (coordinates[0] != 0) {
            lat = coordinates[0];
            lon = coordinates[1];
        }
    }


    /**
     * Called from onCreateView and again after a permission prompt. It returns until the view
     * exists and re-attaches both search listeners on each call.
     */
    private void finishPageSetup() {
        if (searchView == null) {
            return;
        }
        getLocation();
        // With no location and no dialog open, focus goes to the search box so the user types a
        // place.
        if (lat == 0 && !promptingForPermission) {
            searchView.requestFocus();
        }
        completeTextView = searchView.findViewById(R.id.search_src_text);
        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {
                // Get the cursor, positioned to the corresponding row in the
                // result set
                CursorWrapper cursor = (CursorWrapper) completeTextView.getAdapter().getItem(pos);

                // Get the city from this row of the suggestions.
                city = cursor.getString(1);

                // Column 1 of the suggestion cursor holds the city name shown in the box and used
                // for the search.
                completeTextView.setText(city);
                firstSearch = false;
                LoadClassesByCity(city);
                // Saving the city and clearing the GPS flag makes onResume repeat this city search
                // rather than a GPS one.
                SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("ClubSearchCriteria",city);
                edit.putBoolean("Pref_GPS_SearchFlag", false);
                edit.apply();

                Lib.HideKeyboard(getView());

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is saved before searching, so onResume replays it even when it matches
                // nothing.
                SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("ClubSearchCriteria",query);
                edit.putBoolean("Pref_GPS_SearchFlag", false);
                edit.apply();
                Validators validators = new Validators();
                if (validators.isZipCode(query) || (App.BrandId == 1 && validators.isCanadianPostalCode(query))) {
                    firstSearch = false;
                    RetreiveLatLong(query);
                    Lib.HideKeyboard(getView());
                } else {
                    firstSearch = false;
                    if (!query.equals("")) {
                        LoadClassesByCity(query);
                        Lib.HideKeyboard(getView());
                    }
                }
                // Returning true marks the submit as handled, so SearchView does not launch its
                // default search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView, which keeps its suggestion
                // list working.
                return false;
            }
        });
    }

    /**
     * Picks the lookup by length: 5 characters use the postal-code database, and 6 or 7 (such as
     * "A1A1A1" or "A1A 1A1") use the Geocoder. Unlike RetreiveLatLong, an empty Geocoder result
     * keeps the old coordinates and no classes are loaded.
     */
    private void RetreiveHomeClubLatLong(String zc) {
        if (zc.length() == 5){
            PostalCodeDBOpenHelper pdb = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            pdb.open();
            lon = pdb.getLongitude(zc);
            lat = pdb.getLatitude(zc);
            pdb.close();
        }
        if (zc.length() == 6 || zc.length() ==7){
            // When Lib.ConnectionState() returns -1, the coordinates are zeroed instead of calling
            // the Geocoder.
            if (Lib.ConnectionState() == -1){
                lat = 0;
                lon = 0;
            } else {
                Geocoder gcd = new Geocoder(App.AppContext());
                try {
                    // Asks for up to 10 matches and uses the first.
                    List<Address> aal = gcd.getFromLocationName(zc, 10);
                    if (aal.size() > 0){
                        lat = aal.get(0).getLatitude();
                        lon = aal.get(0).getLongitude();
                    }
                } catch (Exception e){
                }
            }
        }
    }

    /**
     * Sets the GPS flag so onResume prefers coordinates. With permission it reloads at once;
     * without it, it prompts once. It then reads the location again and loads when a latitude is
     * known, so a granted permission can load twice.
     */
    private void GPSSearch() {
        SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("Pref_GPS_SearchFlag", true);
        edit.apply();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ResumeAfterPermissionsPrompt();
        } else {
            if (!promptedForPermission) {
                promptingForPermission = true;
                promptedForPermission = true;
                // The host must be a BaseNonFragmentActivity, and the answer comes back through
                // OnPermessionPromptResult.
                BaseNonFragmentActivity activity = (BaseNonFragmentActivity)getActivity();
                activity.PromptForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, true, 0);
            }

        }
        getLocation();
        if (lat != 0) {
            havegps = true;
            loadData();
        }
    }

    /**
     * Queries by coordinates only when lat is nonzero. Otherwise it redisplays whatever classes
     * already holds, and any exception is logged.
     */
    private void loadData() {
        try {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            db.open();
            if (lat != 0) {
                classes = db.getNearestClasses(lat, lon, distance);
                ClubIDs = db.GetNearestClubIDs(lat,lon,distance);
            }
            // An empty result installs no adapter, so the previous list stays on screen.
            if (classes.size() > 0) {
                adapter = new FindClass_ByType_Adapter(getActivity(), classes, SelectedClassList);
                adapter.setOnChange(new FindClass_ByType_Adapter.OnChange() {
                    @Override
                    public void onChange() {
                        checkFindButtonStatus();
                    }
                });
                setAdapter(adapter);
            }


        } catch (Exception ex) {
            Log.d("lai", ex.getMessage());
        }
    }

    /**
     * Records the city for the Find intent, then queries classes and club IDs by city name instead
     * of by coordinates.
     */
    private void LoadClassesByCity(String city) {
        this.city = city;
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        classes = db.getNearestClasses(city);
        ClubIDs = db.GetNearestClubIDs(city);
        if (classes.size() > 0) {
            adapter = new FindClass_ByType_Adapter(getActivity(), classes, SelectedClassList);
            adapter.setOnChange(new FindClass_ByType_Adapter.OnChange() {
                @Override
                public void onChange() {
                    checkFindButtonStatus();
                }
            });
            setAdapter(adapter);
        }
    }

    /**
     * Each new adapter gets a fresh vertical LinearLayoutManager before it is attached.
     */
    private void setAdapter(FindClass_ByType_Adapter adapter){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // Notify the adapter to update the DataSet and the ListView itself
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the IN-style list from the checked classes. IDs 12 and 40 give "'12','40'", and no
     * selection gives "".
     */
    private void GetSelectedClassIDs(){
        ClassIDs = "";
        if (SelectedClassList.size() > 0) {
                for (int i=0;i < SelectedClassList.size();i++)
                {
                    AerobicClass aerobicClass =  SelectedClassList.get(i);
                    ClassIDs = ClassIDs + "'" + aerobicClass.getClassID() + "'";

                    if (i < SelectedClassList.size() - 1){
                        ClassIDs = ClassIDs + ",";
                    }
                }
        }
    }

    /**
     * Same length rules as RetreiveHomeClubLatLong, but an empty Geocoder result zeroes the
     * coordinates, and it always finishes by loading classes. Lengths other than 5, 6 and 7 keep
     * the previous lat and lon.
     */
    private void RetreiveLatLong(String zc) {
        if (zc.length() == 5){
            PostalCodeDBOpenHelper pdb = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            pdb.open();
            lon = pdb.getLongitude(zc);
            lat = pdb.getLatitude(zc);
            pdb.close();
        }
        if (zc.length() == 6 || zc.length() ==7){
            if (Lib.ConnectionState() == -1){
                lat = 0;
                lon = 0;
            } else {
                Geocoder gcd = new Geocoder(App.AppContext());
                try {
                    List<Address> aal = gcd.getFromLocationName(zc, 10);
                    if (aal.size() > 0){
                        lat = aal.get(0).getLatitude();
                        lon = aal.get(0).getLongitude();
                    } else {
                        lat = 0;
                        lon = 0;
                    }
                } catch (Exception e){

                }
            }
        }
        loadData();
    }

}
