/*
 * Lets the user find clubs by typed postal code or text, device location, home club or the visible
 * map area, and shows the results as numbered map markers plus a list, narrowed to the brand
 * chosen with the toggle buttons. onCreateView chooses starting criteria, and ShowSearch and
 * doMapSearch run the first search; typing goes through doSearch, and onMapReady installs the map
 * listeners and restores or draws results. Every search path replaces searchCriteria.clubs,
 * narrows it with filterClubsByBrand and hands it to showSelectedClubs and SetupMarkers, which
 * read that shared list. Picking a club passes it with the criteria to the OnClubSelected
 * listener, and hideSearch then removes this fragment from its host. Criteria are kept through
 * saveSearchCriteria or an OnSaveSearchCriteria listener, and a host places the fragment with show
 * or resume.
 */
package com.garrorex.garrorex.search;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.DistanceCalc;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchForClubFragment extends Fragment implements OnMapReadyCallback, PermissionsPromptInterface {

    /**
     * Records which source produced the current results, and doMapSearch chooses its query from
     * it. onCreateView treats unknown, or a clubId of 0, as criteria that still need defaults.
     */
    public enum SearchType {unknown, gps, csz, club, maparea};
    /**
     * Live state of one search, handed to the listeners and accepted back by newInstance to
     * restore a screen. Besides the persisted fields it holds the result list, the camera position
     * and the bottom sheet state.
     */
    public static class SearchCriteria implements Serializable {
        private static final long serialVersionUID = 1L;
        public SearchType searchType = SearchType.unknown;
        public int clubId =0;
        public double latitude = 0;
        public double longitude = 0;
        public String name = "";
        /**
         * -1 means no brand: filterClubsByBrand returns at once for a negative id, and onResume
         * checks the first toggle button.
         */
        public int brandId = -1;
        /**
         * Set in onPause and when a club is picked; when it is non-null, onMapReady moves the
         * camera here and skips the automatic GPS search.
         */
        public CameraPosition cameraPosition = null;
        /**
         * Current results, shared by markers, lists and findClub; search methods assign a new list
         * rather than editing this one, except the clear() calls for empty text.
         */
        public List<Club> clubs = new ArrayList<>();
        /**
         * -9999 matches no BottomSheetBehavior state, so until onPause stores a real one, onResume
         * falls to its half-expanded default.
         */
        public int bottomState = -9999;

        public SearchCriteria() {}

        /**
         * Restores only the six persisted fields; clubs, cameraPosition and bottomState keep their
         * defaults, so the result list must be rebuilt by a new search.
         */
        public SearchCriteria(SavedSearchCriteria savedSearchCriteria ) {
            this.searchType = savedSearchCriteria.searchType;
            this.clubId = savedSearchCriteria.clubId;
            this.latitude = savedSearchCriteria.latitude;
            this.longitude = savedSearchCriteria.longitude;
            this.name = savedSearchCriteria.name;
            this.brandId = savedSearchCriteria.brandId;
        }

    }

    /**
     * The part of a search written to storage by saveSearchCriteria; it carries no result list,
     * camera position or sheet state.
     */
    public static class SavedSearchCriteria implements Serializable {
        private static final long serialVersionUID = 1L;
        public SearchType searchType = SearchType.unknown;
        public int clubId =0;
        public double latitude = 0;
        public double longitude = 0;
        public String name = "";
        public int brandId = -1;

        public SavedSearchCriteria() {}

        /**
         * Copies the same six fields out of a live SearchCriteria, the reverse of the
         * SearchCriteria constructor above.
         */
        public SavedSearchCriteria(SearchCriteria savedSearchCriteria ) {
            this.searchType = savedSearchCriteria.searchType;
            this.clubId = savedSearchCriteria.clubId;
            this.latitude = savedSearchCriteria.latitude;
            this.longitude = savedSearchCriteria.longitude;
            this.name = savedSearchCriteria.name;
            this.brandId = savedSearchCriteria.brandId;
        }
    }


    /**
     * Set to this in onCreate; doGPSSearch passes it to the permission prompt so
     * OnPermessionPromptResult is called back on this fragment.
     */
    SearchForClubFragment searchFragment = null;
    /**
     * Chooses the branch in hideSearch: true removes the fragment from a parent fragment's child
     * manager, false from the activity's manager.
     */
    boolean attachedToFragment = false;
    public SearchCriteria searchCriteria = new SearchCriteria();
    public boolean filtered;
    /**
     * Only resume sets this; onDestroy uses it to find and remove the fragment in that container,
     * and with the Fragment overload of show it stays 0.
     */
    int fragmentContainerId = 0;
    /**
     * Text as it was before the latest edit, caught in beforeTextChanged; doSearch compares it
     * with the current text to skip searches that would repeat.
     */
    String savedSearchText = "";
    /**
     * Brand of the last text search; it starts at 0, unlike the -1 default brandId, so a brand
     * mismatch never blocks the first doSearch.
     */
    int savedBrand = 0;

    MaterialButtonToggleGroup tbSelectBy;
    Button btnLAF;
    Button btnCSC;
    Button btnESP;
    Button btnCST;

    ImageView btnClear;
    ImageView btnGps;
    ListView lvClub;
    ListViewNoScroll lvClubSearch;
    EditText txtSearch;
    private Context context;
    OnClubSelected mOnClubSelectedListener = null;
    OnCancel mOnCancelListener = null;
    OnSaveSearchCriteria mOnSaveSearchCriteria = null;
    ClubDBOpenHelper clubDb;
    String NoClubsMsg = "No Clubs with given search criteria in the area selected.";
    /**
     * One-shot switch: set just before a programmatic setText so that afterTextChanged skips the
     * search and resets it to false.
     */
    boolean ignoreSearchTextChange = false;
    /**
     * True while results come from live typing; showSelectedClubs then draws no markers and shows
     * no empty-result snackbar, and Enter or a brand button sets it back to false.
     */
    boolean userIsTyping = false;
    /**
     * Count of clubs with classes for the current brand, filled by ShowSearch; doNewSearch falls
     * back to doMapSearch when it is below 1.
     */
    long clubCount = 0;
    boolean ShowSearchBox = true;
    /**
     * Set only when a location with a positive latitude was read; it turns on distance calculation
     * in filterClubsByBrand and distance display in the adapters.
     */
    boolean HaveCurrentLocation = false;
    boolean HavePreviousSearch = false;
    boolean HaveGPSPermission = false;
    /**
     * Index 0 holds latitude and index 1 longitude, as read in doGPSSearch and the permission
     * callback.
     */
    Double[] myLocation = new Double[2];
    /**
     * True while the camera is moved by code or by a marker tap; the next camera idle then hides
     * the redo button instead of offering it, and resets this to false.
     */
    boolean movingMap = true;
    /**
     * Set by doMapSearch when it restores a postal code search while the list is hidden; the next
     * doSearch that finds clubs clears it and leaves the list closed.
     */
    private boolean loadingPage = false;
    /**
     * The three listeners are optional; without OnClubSelected, list and info window taps do
     * nothing, and without OnSaveSearchCriteria searches are saved through saveSearchCriteria.
     */
    public void setOnClubSelected(OnClubSelected listener)
    {
        mOnClubSelectedListener = listener;
    }

    public void setOnCancel(OnCancel listener)
    {
        mOnCancelListener = listener;
    }

    public void setOnSaveSearchCriteria(OnSaveSearchCriteria listener)
    {
        mOnSaveSearchCriteria = listener;
    }

    /**
     * Starts with default criteria, so onCreateView picks the first search from location, employee
     * zip code or home club.
     */
    static public SearchForClubFragment newInstance() {
        SearchForClubFragment f = new SearchForClubFragment();
       return f;
    }

    /**
     * A null argument keeps the default criteria; a non-null one is used as is, so the caller and
     * the fragment share the same object.
     */
    public static SearchForClubFragment newInstance(SearchCriteria previousSearchCriteria) {
        SearchForClubFragment f = new SearchForClubFragment();

        if(previousSearchCriteria != null){
            f.searchCriteria = previousSearchCriteria;
        }

        return f;
    }

    /**
     * With allowBackKey false, the default, onCreate installs a back handler that cancels the
     * search; true leaves back presses to the host.
     */
    public static SearchForClubFragment newInstance(SearchCriteria previousSearchCriteria, boolean allowBackKey) {

        SearchForClubFragment f = new SearchForClubFragment();

        f.allowBackKey = allowBackKey;

        if(previousSearchCriteria != null){
            f.searchCriteria = previousSearchCriteria;
        }

        return f;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        searchFragment = this;

        // The callback is registered with this fragment as lifecycle owner, so it stops receiving
        // back presses once the fragment is destroyed.
        if(allowBackKey == false) {

            // update onback pressed
            OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    cancelSearch();
                }
            };
            requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        }

        // Puts the menu provider in place so the home (up) item cancels the search.
        setupMenu();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Removes whatever fragment sits in fragmentContainerId in the activity's manager; errors,
        // such as a missing activity, are swallowed so destruction always completes.
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(fragmentContainerId);
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }


        } catch (Exception ex) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for adapters, the permission check and icon decoding; onAttach runs before
        // onCreateView, whose getCurrentLocation needs it.
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_for_club_fragment, container, false);
        // Must run before the defaults below, since HaveCurrentLocation decides whether the first
        // search is a GPS search.
        getCurrentLocation();

        // init database
        clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        // Every search method queries clubDb, so it has to be open before ShowSearch and
        // doMapSearch run at the end of this method.
        clubDb.open();

        tbSelectBy = view.findViewById(R.id.tbSelectBy);
        cvSearchBox = view.findViewById(R.id.cvSearchBox);

        btnLAF = view.findViewById(R.id.btnLAF);
        btnCSC = view.findViewById(R.id.btnCSC);
        btnESP = view.findViewById(R.id.btnESP);
        btnCST = view.findViewById(R.id.btnCST);

        // Each brand button is shown only when App.brandList holds its id; a tap sets that brand
        // and reruns the current kind of search through doNewSearch.
        if(App.brandList.indexOf("2") >= 0){
            btnLAF.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cleared so the rerun draws markers and reports empty results instead of
                    // acting as a typing update.
                    userIsTyping = false;
                    searchCriteria.brandId = 2;
                    doNewSearch();
                }
            });
        }
        else
        {
            btnLAF.setVisibility(View.GONE);
        }

        if(App.brandList.indexOf("3") >= 0){
            btnCSC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    userIsTyping = false;
                    searchCriteria.brandId = 3;
                    doNewSearch();
                }
            });
        }
        else
        {
            btnCSC.setVisibility(View.GONE);
        }

        if(App.brandList.indexOf("4") >= 0){
            btnESP.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    userIsTyping = false;
                    searchCriteria.brandId = 4;
                    doNewSearch();
                }
            });
        }
        else
        {
            btnESP.setVisibility(View.GONE);
        }

        if(App.brandList.indexOf("5") >= 0){
            btnCST.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    userIsTyping = false;
                    searchCriteria.brandId = 5;
                    doNewSearch();
                }
            });
        }
        else
        {
            btnCST.setVisibility(View.GONE);
        }

        bottomSheet  = view.findViewById(R.id.bottomSheet);
        btnRedoSearch  = view.findViewById(R.id.btnRedoSearch);
        mapFragment  = view.findViewById(R.id.mapFragment);
        lvClub = view.findViewById(R.id.lvClub);
        lvClubSearch = view.findViewById(R.id.lvClubSearch);

        btnClear = view.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // clear the search text without triggering a search
                ignoreSearchTextChange = true;
                // The previous results, list and markers stay on screen; only the box is emptied.
                txtSearch.setText("");


            }
        });

        btnGps = view.findViewById(R.id.btnGps);
        btnGps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // May read the location, show a no-GPS message, or ask the host activity for
                // location permission.
                doGPSSearch();

            }
        });


        txtSearch = view.findViewById(R.id.txtSearch);

        // don't do search action when setting initial value to empty string
        ignoreSearchTextChange=true;
        // Shows the restored text without running a search, since the flag above is consumed by
        // this change.
        txtSearch.setText(searchCriteria.name);

        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {

                    // Perform action on key press
                    userIsTyping = false;
                    HideKeyboard();

                    // Enter does not search again; it closes the list and draws the results that
                    // typing already found, or reports that there are none.
                    if(searchCriteria.clubs.size() > 0){
                        hideLvClub();
                        showSelectedClubs(true);
                    } else {
                        // 750 is a custom duration in milliseconds.
                        Snackbar.make(getActivity().findViewById(android.R.id.content), NoClubsMsg, 750).show();
                    }

                    return true;
                }
                return false;
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            // Runs before each edit, so savedSearchText holds the old text when afterTextChanged
            // calls doSearch.
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // user modified filter text
                savedSearchText = txtSearch.getText().toString();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable et) {
                // User edits collapse the sheet and search on every keystroke; a programmatic
                // change only consumes the flag.
                if(ignoreSearchTextChange == false) {

                    // collapse bottom sheet
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    userIsTyping = true;
                    doSearch();
                } else {
                    ignoreSearchTextChange = false;
                }
            }
        });

        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // show club list
                if (hasFocus) {
                    // Focus swaps the bottom sheet for the full club list, so the typing results
                    // are visible.
                    showLvClub();
                }
            }
        });

        Util util = new Util();
        // Stored customer profile; it is null when none is stored, which the brand 5 branch guards
        // against.
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

        // With App.BrandId 5 the search is always by postal code of the customer's home club, and
        // the default block below is skipped.
        if(App.BrandId == 5){
            searchCriteria.brandId = 5;
            searchCriteria.searchType = SearchType.csz;
            Club club = customerBasic != null ? clubDb.getClubByClubID(customerBasic.ClubID) : null;
            if(club != null){
                searchCriteria.name = club.getZipCode();
                ignoreSearchTextChange=true;
                txtSearch.setText(searchCriteria.name);
            }
            userIsTyping = false;
        }

        // Because gps and csz searches keep clubId 0, restored criteria of those kinds also pass
        // this test and can be replaced by the defaults below.
        if(App.BrandId != 5) {
            // If search criteria has not already been setup
            if (searchCriteria.searchType == SearchType.unknown || searchCriteria.clubId == 0) {
                // if permission to location establish gps search as first view otherwise member club.
                if (HaveCurrentLocation) {
                    searchCriteria.searchType = SearchType.gps;
                    searchCriteria.latitude = myLocation[0];
                    searchCriteria.longitude = myLocation[1];
                } else {
                    // check to see if myzone club is set
                    MyZone myzone = (MyZone) util.LoadObject(App.AppContext(), "myzone");
                    if (myzone != null) {

                        if (myzone.IsEmployee == 1) {
                            // employees home clubs can be any brand so instead of show the
                            // employees home club show a search by CSZ using the employees zipcode
                            searchCriteria.searchType = SearchType.csz;
                            searchCriteria.name = customerBasic.Zipcode;
                            searchCriteria.brandId = App.ClubBrandId;
                            ignoreSearchTextChange = true;
                            txtSearch.setText(searchCriteria.name);
                            userIsTyping = false;

                        }
                    } else if (customerBasic != null) {
                        //  Fail back to using customers home club as default search
                        searchCriteria.searchType = SearchType.club;
                        // The home club's own brand becomes the filter, so the first results show
                        // that brand.
                        searchCriteria.clubId = customerBasic.ClubID;
                        Club homeClub = clubDb.getClubByClubID(customerBasic.ClubID);
                        if (homeClub != null) {
                            searchCriteria.brandId = homeClub.BrandID;
                        }
                    }
                }
            }
        }

        // Both run before the map exists, so SetupMarkers does nothing yet; onMapReady later draws
        // the clubs found here through showSelectedClubs.
        ShowSearch();
        doMapSearch();
        return view;
    }

    /**
     * Counts clubs with classes for the brand: a count of 1 hides the search box and returns
     * false, while a count of 2 or more shows it and returns true.
     */
    private boolean ShowSearch(){

        clubCount = clubDb.getClubsWithClassesCount(searchCriteria.brandId);

        if(clubCount > 1){
            cvSearchBox.setVisibility(View.VISIBLE);
            ShowSearchBox = true;
        } else {
            cvSearchBox.setVisibility(View.GONE);
            ShowSearchBox = false;
        }

        return ShowSearchBox;
    }

    private void doNewSearch(){

        // One time when this is executed the onTextChange property is not suppressed,
        // we don't want that behavior here so clear this before saving ...
        savedSearchText =  "";
        // Save this search until the next time same screen is opened.
        saveSearchCriteria(searchCriteria);
        // Refreshes clubCount for the newly chosen brand before the test below reads it.
        ShowSearch();

        // If test enviroment does not have any clubs with class schedules
        if (clubCount < 1) {
            doMapSearch();
        } else {

        // If the club list is hidden, redo the map search,
        // otherwise redo the text search
            if (lvClub.getVisibility() == View.GONE) {
                doMapSearch();
            } else {
                doSearch();
            }
        }
    }
    /**
     * Text search path. It returns early when neither the text nor the brand changed since the
     * last edit, as when the brand is the same and an edit left the text equal to savedSearchText.
     */
    private void doSearch(){
        if(savedSearchText.equals(txtSearch.getText().toString()) && savedBrand == searchCriteria.brandId){
            // Text didn't change just return
            return;
        }

        // Marks the search as text-based even if nothing is found, so doMapSearch repeats it by
        // name.
        searchCriteria.searchType = SearchType.csz;
        savedBrand = searchCriteria.brandId;

        Validators vt = new Validators();
        String searchText = txtSearch.getText().toString();

        // Empty text empties the results, which sends the method to the branch that clears the
        // list adapter.
        if(searchText.length() == 0){
            searchCriteria.clubs.clear();
        }

        // Text over 4 characters that is a valid US zip or Canadian postal code is turned into
        // coordinates and searched by nearness; any other non-empty text goes to the name-based
        // getNearestClubs. For example, "75201" passes the zip check and is looked up in the
        // postal table.
        if(searchText.length() > 4 &&
                (vt.isZipCode(searchText) || vt.isCanadianPostalCode(searchText))){
            // get location and run search
            LatLng location = RetreiveLatLong(searchText);
            searchCriteria.clubs = clubDb.getNearestClubs(location.latitude, location.longitude);
            filterClubsByBrand(searchCriteria.brandId, true);

            showSelectedClubs(true);

        } else {
            if(searchText.length() > 0) {
                new AppUtil();
                searchCriteria.clubs = clubDb.getNearestClubs(searchText);
                filterClubsByBrand(searchCriteria.brandId, true);
                showSelectedClubs(true);
            }
        }

        if(searchCriteria.clubs.size() > 0){

            //This is one of two tricky pieces to this library. Why? The way the app is layed out it fires off a call
            //to this routine which is doing too much logic. It does a search then attempts to display the results.
            //When doMapSearch has redisplayed a saved postal code search with the list hidden, the next search
            //does not pop the list up: doMapSearch sets loadingPage and it is cleared here. Otherwise we proceed
            //as usual.
            if(loadingPage){
                loadingPage = false;
            } else {

                showLvClub();

                // A new adapter is built on the current results; the click handler reads the
                // picked club from it by list position.
                clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);
                clubListAdapter.setShowDistance(HaveCurrentLocation);
                lvClub.setAdapter(clubListAdapter);

                lvClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                        if (mOnClubSelectedListener != null) {
                            Club club = (Club) clubListAdapter.getItem(position);
                            // The club id is stored as a string and parsed here; the camera
                            // position is saved so a restored screen reopens on the same view.
                            searchCriteria.clubId = Integer.parseInt(club.getClubId());
                            if (mMap != null) searchCriteria.cameraPosition = mMap.getCameraPosition();
                            mOnClubSelectedListener.onClubSelected(club, searchCriteria);
                            // The listener is called first, then the fragment removes itself from
                            // its host.
                            hideSearch();
                        }
                    }
                });
            }

            // After a successful search the criteria are recorded as a text search with this text,
            // and the listener, when set, takes the place of the default save.
            showSelectedClubs(true);
            searchCriteria.searchType = SearchType.csz;
            searchCriteria.name = searchText;
            if (mOnSaveSearchCriteria != null) {
                mOnSaveSearchCriteria.onSaveSearchCriteriaListener(searchCriteria);
            } else {
                saveSearchCriteria(searchCriteria);
            }
        } else {
            // No clubs return ...
            // Clear list adapter.
            if(lvClub.getAdapter() != null)
            {
                ((SearchForClubAdapter)lvClub.getAdapter()).clear();
            }
        }

    }

    /**
     * The list and the bottom sheet are never shown together: one is hidden whenever the other is
     * shown.
     */
    private  void showLvClub(){

        lvClub.setVisibility(View.VISIBLE);
        bottomSheet.setVisibility(View.GONE);

    }

    /**
     * Reverses showLvClub, closes the keyboard and places the sheet according to whether there are
     * results.
     */
    private  void hideLvClub(){
        HideKeyboard();
        lvClub.setVisibility(View.GONE);
        bottomSheet.setVisibility(View.VISIBLE);
        openBottomSheetHalfWay();
    }

    /**
     * With results the half-expanded state is set from a Handler 100 ms later, after the current
     * call returns; with none the sheet collapses at once.
     */
    private void openBottomSheetHalfWay(){
        // Set the bottom sheet view to mid position
        if(searchCriteria.clubs.size() > 0)
        {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                }
            }, 100);
        } else {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);

        }
    }

    /**
     * Rebuilds results from the stored criteria rather than the text box, choosing the query by
     * searchType; each branch replaces clubs, filters by brand, draws markers and opens the sheet.
     */
    private void doMapSearch(){

        AppUtil au = new AppUtil();
        // The search radius comes from app settings and is used by the gps, csz and club branches.
        int searchRadious  = au.GetSearchRadious(App.AppContext());

        // If test enviroment does not have any clubs with class schedules, show something
        if(clubDb.getClubsWithClassesCount( searchCriteria.brandId) < 1) {

            // Same distance query centered on the stored coordinates, with a radius of 99999 in
            // place of the configured one.
            searchCriteria.clubs = clubDb.getNearestClubsByDistance(searchCriteria.latitude, searchCriteria.longitude, 99999, -1 , "");

            filterClubsByBrand(searchCriteria.brandId, true);


            showSelectedClubs(true);
            openBottomSheetHalfWay();

            return;
        }

        // Mirrors doSearch but reads searchCriteria.name and uses the radius query for postal
        // codes.
        if (searchCriteria.searchType == SearchType.csz) {

            // An empty name hides the list and clears results; neither query below runs because
            // the name's length is 0.
            if(searchCriteria.name.length() == 0){
                hideLvClub();
                searchCriteria.clubs.clear();
            }

            Validators vt = new Validators();

            if (searchCriteria.name.length() > 4 &&
                    (vt.isZipCode(searchCriteria.name) || vt.isCanadianPostalCode(searchCriteria.name))) {
                // Don't pop up the club list on the next search while it is hidden
                if(lvClub.getVisibility() == View.GONE)
                {
                    loadingPage = true;

                }
                LatLng location = RetreiveLatLong(searchCriteria.name);
                searchCriteria.clubs = clubDb.getNearestClubsByDistance(location.latitude, location.longitude, searchRadious, -1 , "");
                filterClubsByBrand(searchCriteria.brandId, true);

                showSelectedClubs(true);
                openBottomSheetHalfWay();

            } else {
                if (searchCriteria.name.length() > 0) {
                    searchCriteria.clubs = clubDb.getNearestClubs(searchCriteria.name);
                    filterClubsByBrand(searchCriteria.brandId, true);
                    showSelectedClubs(true);
                    openBottomSheetHalfWay();
                }
            }

        }

        // Uses the coordinates stored in the criteria, not a fresh location reading.
        if (searchCriteria.searchType == SearchType.gps) {
            searchCriteria.clubs= clubDb.getNearestClubsByDistance(searchCriteria.latitude, searchCriteria.longitude, searchRadious, -1 , "");
            filterClubsByBrand(searchCriteria.brandId, true);
            showSelectedClubs(true);
            openBottomSheetHalfWay();
        }

        if (searchCriteria.searchType == SearchType.club) {
            // A clubId of 0 or a club missing from the database leaves the previous results
            // unchanged.
            if(searchCriteria.clubId > 0) {
                Club club = clubDb.getClubByClubID(searchCriteria.clubId);
                if (club != null) {
                    searchCriteria.clubs = clubDb.getNearestClubsByDistance(club.getLatitude(), club.getLongitude(), searchRadious, -1 , "");

                    filterClubsByBrand(searchCriteria.brandId, true);
                    showSelectedClubs(true);
                    openBottomSheetHalfWay();
                }
            }
        }

        if(searchCriteria.searchType == SearchType.maparea){
            // Returns early until onMapReady has set mMap, so a restored map area search draws
            // nothing on the first pass.
            findClubsForMapArea();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Check the one brand to search on
        switch (searchCriteria.brandId){
            case 2:
                tbSelectBy.check(btnLAF.getId());
                break;
            case 3:
                tbSelectBy.check(btnCSC.getId());
                break;
            case 4:
                tbSelectBy.check(btnESP.getId());
                break;
            case 5:
                tbSelectBy.check(btnCST.getId());
                break;
            default:
                tbSelectBy.check(btnLAF.getId());

        }

        // Requests the map on every resume, so onMapReady runs again and reinstalls its listeners.
        supportMapFragment = (SupportMapFragment)mapFragment.getFragment();
        supportMapFragment.getMapAsync(this);

        // The redo button hides itself and searches the area now visible on the map.
        btnRedoSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "redoSearchInThisArea");
                btnRedoSearch.setVisibility(View.GONE);
                findClubsForMapArea();
            }
        });

        // Restores the sheet state captured in onPause; the -9999 default falls through to half
        // expanded.
        switch (searchCriteria.bottomState){
            case BottomSheetBehavior.STATE_COLLAPSED:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                break;
            case BottomSheetBehavior.STATE_HIDDEN:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            default:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }

    }

    @Override
    public void onPause() {
        App.clubSearchType = "";
        super.onPause();

        if(mMap != null) {
            // Saves the camera and sheet state into the criteria so onResume or a new instance
            // built from them can restore the screen.
            searchCriteria.cameraPosition = mMap.getCameraPosition();
        }

        searchCriteria.bottomState = BottomSheetBehavior.from(bottomSheet).getState();

    }

    /** Called when the map is ready. */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Everything below needs the map, so these listeners are set only once it is ready.
        mMap = googleMap;

        // Limit the camera target to these bounds.
        LatLng northEast=new  LatLng(50.375,-61.368);
        LatLng southWest=new  LatLng(28.058,-125.417);
        LatLngBounds bounds=new LatLngBounds(southWest, northEast);
        mMap.setLatLngBoundsForCameraTarget(bounds);

        // Camera idle events decide when the redo search button appears.
        configureCameraIdle();

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Hide  redo search button
                btnRedoSearch.setVisibility(View.GONE);
                // Marks the camera move a marker tap causes as code-driven, so it does not bring
                // up the redo button.
                movingMap = true;
                // leave default behavior
                return false;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                LatLng  latlng = marker.getPosition();
                // Matches the marker to a club by its position, since markers carry no club id.
                Club club = findClub(latlng.latitude, latlng.longitude);

                if (mOnClubSelectedListener != null) {
                    searchCriteria.clubId = Integer.parseInt(club.getClubId());
                    searchCriteria.cameraPosition = mMap.getCameraPosition();
                    mOnClubSelectedListener.onClubSelected(club, searchCriteria);
                    hideSearch();
                }

            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // Tapping the map closes the club list and brings back the bottom sheet.
                hideLvClub();
            }
        });

        if (searchCriteria.cameraPosition != null) {
            // If we're being redisplayed with a prior map position.
            if(mMap != null) {
                // With a saved position the camera is restored and markers are drawn without
                // zoom-to-fit, so the restored view is kept.
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(searchCriteria.cameraPosition));

                if(searchCriteria.clubs.size() > 0) {
                    hideLvClub();
                    SetupMarkers(false );
                }
            }

        } else if(searchCriteria.clubs.size() == 0){
            // A result of 0 means coarse location permission is granted; only then does an empty
            // screen start a GPS search.
            if ( ContextCompat.checkSelfPermission( context, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == 0 ) {
                doGPSSearch();
            }

        } else {
            showSelectedClubs(true);
        }

        // Baseline for the camera idle listener's measure of how far the map has moved.
        previousMapLocation = mMap.getCameraPosition().target;
        previousMapZoom = mMap.getCameraPosition().zoom;

    }

    @Override
    public void OnPermessionPromptResult(boolean userReply, int reqestCode) {

        if (userReply ) {
            GPSLocationLib gps = new GPSLocationLib(getContext());

            gps.update();

            // Give the location update some time before reading the location
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    myLocation = gps.getLocation();

                    // A positive latitude is the test for a usable fix; a reading of 0 leaves
                    // HaveCurrentLocation unchanged and runs no search.
                    if( myLocation[0] > 0) {
                        // this is used to determine if we have a location and also to
                        // calculate distance from location in search
                        HaveCurrentLocation = true;
                        ignoreSearchTextChange = true;
                        txtSearch.setText("");
                        userIsTyping = false;
                        doLocationSearch(myLocation[0], myLocation[1], false);
                    }

                }
            }, 1000  );

        }
    }

    /**
     * With results, markers are drawn only when the user is not typing. Empty results clear the
     * map, rebind an empty list through SetupMarkers and reset userIsTyping.
     */
    private void showSelectedClubs(boolean zoomToFit){

        if(searchCriteria.clubs.size() > 0) {
            if(!userIsTyping) {
                SetupMarkers(zoomToFit);
            }
        } else {
            // No clubs return ...
            if(!userIsTyping) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), NoClubsMsg, 750).show();
            }

            // remove prior markers from map since the search came back empty
            if (mMap != null) {
                mMap.clear();
            }
            SetupMarkers(false);
            userIsTyping = false;
        }

    }

    /**
     * Activity-hosted form; it only delegates to resume.
     */
    public void show(FragmentActivity fragment, SearchForClubFragment searchFragment, int fragmentContainerId) {

        resume(fragment, searchFragment, fragmentContainerId);

    }

    /**
     * Replaces the container's content with the given fragment, tagged by class name so hideSearch
     * can find it. The fields set here belong to the instance this is called on, and hideSearch
     * reads them from its own instance.
     */
    public void resume(FragmentActivity fragment, SearchForClubFragment searchFragment, int fragmentContainerId) {

        attachedToFragment = false;
        this.fragmentContainerId = fragmentContainerId;
        FragmentManager fm = fragment.getSupportFragmentManager();
        fl = fragment.findViewById(fragmentContainerId);
        searchViewId = fragmentContainerId;
        fm.beginTransaction().replace(searchViewId, searchFragment, SearchForClubFragment.class.getName()).commit();
        fl.setVisibility(View.VISIBLE);
        fl.bringToFront();

        // hide keyboard so that map ui can scroll up properly
        Handler handler = new Handler();
        // The keyboard is closed 100 ms later, after the transaction has been committed.
        handler.postDelayed(new Runnable() {public void run() {
            HideKeyboard();
        }}, 100);

    }


    /**
     * Fragment-hosted form: the child fragment manager of the parent is used, and the container is
     * looked up in the parent's view.
     */
    public void show(Fragment fragment, SearchForClubFragment searchFragment, int searchViewId) {

        attachedToFragment = true;
        fragmentAttachedTo = fragment;

        FragmentManager fm = fragment.getChildFragmentManager();
        fl = fragment.getView().findViewById(searchViewId);
        this.searchViewId = searchViewId ;
        fl.setVisibility(View.VISIBLE);
        fl.bringToFront();
        fm.beginTransaction().replace(this.searchViewId, searchFragment, SearchForClubFragment.class.getName()).commit();

        // hide keyboard so that map ui can scroll up properly
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {public void run() {
            HideKeyboard();
        }}, 100);

    }


    /**
     * Any exception in hideSearch also skips the onCancel call, since both share one try block.
     */
    private void cancelSearch() {
        try {
            hideSearch();

            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
            }
        }
        catch (Exception ex){}
    }

    /**
     * Removes the fragment by its class-name tag from whichever manager show or resume used, then
     * hides the container view.
     */
    private void hideSearch() {
        try {

            if(attachedToFragment) {

                FragmentManager fm = fragmentAttachedTo.getChildFragmentManager();
                Fragment fragment = fm.findFragmentByTag(SearchForClubFragment.class.getName());
                if (fragment != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    ft.commit();
                }

                FragmentContainerView fl = fragmentAttachedTo.getView().findViewById(searchViewId);
                fl.setVisibility(View.GONE);

            } else {

                FragmentActivity fragment = getActivity();
                FragmentManager fm = fragment.getSupportFragmentManager();
                Fragment searchFragment = fm.findFragmentByTag(SearchForClubFragment.class.getName());
                if (searchFragment != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(searchFragment);
                    ft.commit();
                }

                FragmentContainerView fl = fragment.findViewById(searchViewId);
                fl.setVisibility(View.GONE);

            }



        }
        catch (Exception ex){}

    }

    private void HideKeyboard() {
        try{

            // Hides the soft keyboard for the whole window; failures such as a missing activity
            // are ignored.
            InputMethodManager imm = (InputMethodManager) getActivity().getWindow().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
        catch(Exception ex) {
        }

    }

    /**
     * Linear scan returning the first club within 0.0001 degrees on both axes, or null; a marker
     * at 32.77661 matches a club at 32.7766 because they differ by 0.00001.
     */
    private Club findClub(double lat, double lng){

        for (Club club : searchCriteria.clubs) {
            if (  Math.abs(club.getLatitude() - lat) < .0001 && Math.abs(club.getLongitude() - lng) < .0001 ) {
                return  club;
            }
        }

        return null;
    }

    /**
     * Draws the round numbered marker icon: 40 px at high density, 60 px at xhigh, and 80 px
     * otherwise, labelled idx + 1, so index 0 shows "1".
     */
    private Bitmap createFromView(int idx) {

        Paint textPaint = new Paint();
        Bitmap bckg = null;
        DisplayMetrics metrics  = getResources().getDisplayMetrics();

        if(metrics.densityDpi == DisplayMetrics.DENSITY_HIGH){;
            bckg = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        } else if ( metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            bckg = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        } else if ( metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            bckg = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        } else {
            bckg = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bckg);
        Paint paint = new Paint();

        // Rectangle covering the whole bitmap
        final Rect rect = new Rect(0, 0, bckg.getWidth(), bckg.getHeight());

        // Enable anti aliasing for a smooth circle edge
        paint.setAntiAlias(true);

        // Set the unwanted areas (all but the circle) in the output image
        // to 100% transparent (0x00000000)
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        // Set the paint color, it's used for painting a "rubber stamp"
        // while we're drawing the circle
        paint.setColor(0xff0094D9);

        // here we are drawing on the canvas
        final int centerX = bckg.getHeight() / 2;
        // The bitmap is square, so taking centerX from the height and centerY from the width gives
        // the same point.
        final int centerY = bckg.getWidth() / 2;

        // Use half the bitmap width as the radius
        canvas.drawCircle(centerX, centerY, bckg.getWidth() / 2, paint);

        // Set the unwanted areas (all but the circle) in the output image
        // to 0x00000000
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bckg, rect, rect, paint);

        textPaint.setColor(Color.WHITE);
        if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            textPaint.setTextSize(30);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            textPaint.setTextSize(36);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            textPaint.setTextSize(40);
        } else {
            textPaint.setTextSize(40);
        }

        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);


        int x = canvas.getWidth() / 2;
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline to
        // centre the digits; with ascent -37 and descent 10 on an 80 px bitmap, y is 40 + 13.5,
        // truncated to 53.
        int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;

        canvas.drawText(String.valueOf(idx + 1), x,  y, textPaint);
        return bckg;
    }

    /**
     * Decodes the brand's drawable each time an info window opens; any brand id without its own
     * case gets the brand 2 icon.
     */
    private Bitmap getBrandIcon(int brandID){
        Bitmap bckg = null;

        switch ( brandID  )
        {
            case 2:
                bckg = BitmapFactory.decodeResource(context.getResources(), R.drawable.laf_icon);
                break;
            case 3:
                bckg = BitmapFactory.decodeResource(context.getResources(), R.drawable.csc_icon);
                break;
            case 4:
                bckg = BitmapFactory.decodeResource(context.getResources(), R.drawable.esp_icon);
                break;
            case 5:
                bckg = BitmapFactory.decodeResource(context.getResources(), R.drawable.cst_icon);
                break;
            default:
                bckg = BitmapFactory.decodeResource(context.getResources(), R.drawable.laf_icon);
                break;
        }

        return  bckg;
    }

    /**
     * Replaces all markers with the current results and optionally fits the camera to them, then
     * rebinds the sheet list to the full result list.
     */
    private void SetupMarkers(boolean zoomToFit) {

        if (mMap != null) {

            // Remove current markers
            mMap.clear();

            // Add markers
            for (int i = 0; i < searchCriteria.clubs.size(); i++) {

                Club club = searchCriteria.clubs.get(i);

// set marker by numbered brand icon
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(club.getLatitude(), club.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap( createFromView(i) ))
                        .title(club.getDescription()));

                // Limit the number of markers plotted
                if(i>=Const.maxClubsToShowOnMap) break;

            }

            if(zoomToFit) {

                // A single club is centred at zoom 15, since bounds around one point would have no
                // extent.
                if (searchCriteria.clubs.size() == 1) {

                    Club club = searchCriteria.clubs.get(0);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(club.getLatitude(), club.getLongitude()), 15));

                } else if (searchCriteria.clubs.size() > 1) {

                    // Bounds start at the first club and grow over the same clubs that received
                    // markers.
                    minLat = searchCriteria.clubs.get(0).getLatitude();
                    minLong = searchCriteria.clubs.get(0).getLongitude();
                    maxLat = searchCriteria.clubs.get(0).getLatitude();
                    maxLong = searchCriteria.clubs.get(0).getLongitude();

                    // Zoom to current markers
                    // pan / zoom to bounds
                    for (int i = 1; i < searchCriteria.clubs.size(); i++) {
                        if (minLat > searchCriteria.clubs.get(i).getLatitude()) {
                            minLat = searchCriteria.clubs.get(i).getLatitude();
                        }

                        if (maxLat < searchCriteria.clubs.get(i).getLatitude()) {
                            maxLat = searchCriteria.clubs.get(i).getLatitude();
                        }

                        if (minLong > searchCriteria.clubs.get(i).getLongitude()) {
                            minLong = searchCriteria.clubs.get(i).getLongitude();
                        }

                        if (maxLong < searchCriteria.clubs.get(i).getLongitude()) {
                            maxLong = searchCriteria.clubs.get(i).getLongitude();
                        }

                        // only fit the plotted markers
                        if(i>=Const.maxClubsToShowOnMap){
                            break;
                        }

                    }

                    // The fit below is a code-driven camera move, so the redo button is not
                    // offered after it.
                    movingMap = true;
                    LatLngBounds bounds = new LatLngBounds(
                            new LatLng(minLat, minLong), // SW bounds
                            new LatLng(maxLat, maxLong)  // NE bounds
                    );

                    // Fits the bounds into a screen-sized area with 125 px of padding so edge
                    // markers stay inside the view.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                            getActivity().getResources().getDisplayMetrics().widthPixels,
                            getActivity().getResources().getDisplayMetrics().heightPixels,
                            125)
                    );

                }
            }
            // Update club list
            clubListAdapter = new SearchForClubAdapter(context, searchCriteria.clubs);
            lvClubSearch.setAdapter(clubListAdapter);
            clubListAdapter.setShowDistance(HaveCurrentLocation);

            lvClubSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                    if (mOnClubSelectedListener != null) {
                        Club club = (Club) clubListAdapter.getItem(position);
                        searchCriteria.clubId = Integer.parseInt(club.getClubId());
                        searchCriteria.cameraPosition = mMap.getCameraPosition();
                        mOnClubSelectedListener.onClubSelected(club, searchCriteria);
                        hideSearch();
                    }
                }
            });

            // Supplies the club details shown when a marker is tapped.
            ClubWindowAdapter clubWindowAdapter = new ClubWindowAdapter();
            mMap.setInfoWindowAdapter(clubWindowAdapter);
        }
    }

    /**
     * Searches the visible map region around its centre, turns the criteria into a map area search
     * and clears the text box without starting a text search.
     */
    private void findClubsForMapArea(){

        if(mMap == null){
            return;
        }

        searchCriteria.searchType = SearchType.maparea;
        ignoreSearchTextChange = true;
        if(txtSearch.getText().length() > 0) {
            ignoreSearchTextChange = true;
            txtSearch.setText("");
            userIsTyping = false;
        }
        reloadingMap = true;
        // Search around the current map center
        LatLng target = mMap.getCameraPosition().target;

        LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;

        // The map centre is kept in the fields latitude and longitude and used as the query's
        // reference point.
        latitude = target.latitude;
        longitude = target.longitude;

        // Remove current markers
        mMap.clear();

        LatLng ne = curScreen.northeast;
        LatLng sw = curScreen.southwest;

        // The query receives the centre plus the northeast and southwest corners of the visible
        // region.
        searchCriteria.clubs = clubDb.getNearestClubs(latitude, longitude, ne.latitude, ne.longitude, sw.latitude, sw.longitude);
        filterClubsByBrand(searchCriteria.brandId, false);

        try{
            if (searchCriteria.clubs.size() > 0) {
                mMap.clear();
                SetupMarkers(false);
                // Draws the results again with zoom-to-fit, so the camera moves to cover them;
                // movingMap keeps this move from bringing back the redo button.
                showSelectedClubs(true);
                openBottomSheetHalfWay();
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), NoClubsMsg, 750).show();
                mMap.clear();
            }

            // Add the menu provider again
            setupMenu();

        }
        catch (Exception ex){}


    }

    /**
     * Read in onCreate; newInstance sets it before the fragment is created.
     */
    public  boolean allowBackKey = false;
    int searchViewId = 0;
    FragmentContainerView fl = null;

    //search view
    private SearchView searchView;

    //map view
    FragmentContainerView mapFragment;
    private SupportMapFragment supportMapFragment;
    private GoogleMap mMap;
    private boolean reloadingMap = false;
    Fragment fragmentAttachedTo;

    // save last known map position
    private LatLng previousMapLocation = new LatLng(0, 0);
    private float  previousMapZoom = 0;

    // bottom sheet view
    LinearLayout bottomSheet ;
    CardView cvSearchBox;
    private static TextView  btnRedoSearch;

    private SearchForClubAdapter clubListAdapter;

    private double latitude = 0;
    private double longitude = 0;

    /**
     * Scratch values for the bounds computed in SetupMarkers.
     */
    double minLat = 0;
    double minLong = 0;
    double maxLat = 0;
    double maxLong = 0;

    private MenuProvider menuProvider = null;

    /**
     * Removes any earlier provider before adding a new one, which is tied to this fragment's
     * lifecycle so it leaves with the fragment.
     */
    private void setupMenu() {

        if (menuProvider != null) {
            getActivity().removeMenuProvider(menuProvider);
        }

        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                onCreateOptionsMenuNew(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Handle the menu selection
                return onOptionsItemSelectedNew(menuItem);
            }
        };
        getActivity().addMenuProvider(menuProvider, this);

    }

    /**
     * Adds no items; the provider exists only to handle the home item.
     */
    public void  onCreateOptionsMenuNew(Menu menu, MenuInflater inflater) {

    }

    /**
     * The home (up) item cancels the search; true is returned for every item, so this provider
     * reports each one as handled.
     */
    public boolean onOptionsItemSelectedNew(MenuItem item) {

            switch (item.getItemId()) {

                case android.R.id.home:
                    cancelSearch();
                    break;
            }

        return true;

    }

    private void initBottomSheetDialog() {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.search_for_club_list);
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {


            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        bottomSheetDialog.show();
    }


    /**
     * Five characters are looked up in the local postal code table; six or seven go to the
     * platform Geocoder, using the first of up to 10 matches. Other lengths, no match or an error
     * give 0,0.
     */
    private LatLng RetreiveLatLong(String address) {

        double latitude = 0;
        double longitude = 0;

        // First check table to load postal code
        if(address.length() == 5)
        {
            PostalCodeDBOpenHelper db = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            db.open();
            longitude = db.getLongitude(address);
            latitude = db.getLatitude(address);
            db.close();
        }

        if(address.length() == 6 || address.length() == 7)
        {
            // A connection state of -1 returns 0,0 without calling the Geocoder.
            if ( Lib.ConnectionState() == -1 ) {
                return new LatLng(0, 0);
            }
            Geocoder coder = new Geocoder(App.AppContext());
            List<Address> addresses;
            try {
                addresses = coder.getFromLocationName(address,10);
                if(addresses.size() > 0) {
                    latitude = addresses.get(0).getLatitude();
                    longitude = addresses.get(0).getLongitude();
                }
            } catch (Exception ex) { }
        }

        return new LatLng(latitude, longitude);
    }




    /**
     * Decides after each camera stop whether to offer a search of the new area, comparing against
     * the last accepted position and zoom.
     */
    private void configureCameraIdle() {

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // Get location from map
                LatLng currentMapLocation = mMap.getCameraPosition().target;

                // Get current zoom
                float currentMapZoom = mMap.getCameraPosition().zoom;


                if(movingMap == true) {
                    // Hide redo search button
                    btnRedoSearch.setVisibility(View.GONE);
                } else {

                    // The map moved or zoomed. If the move is less than 10% of the
                    // visible map in both directions and the zoom barely changed,
                    // don't show the redo button.
                    double diffCenterLat = Math.abs(previousMapLocation.latitude - currentMapLocation.latitude);
                    double diffCenterLng = Math.abs(previousMapLocation.longitude - currentMapLocation.longitude);
                    float diffZoom = Math.abs(previousMapZoom - currentMapZoom);

                    VisibleRegion vr = mMap.getProjection().getVisibleRegion();
                    // Height and width of the visible region in degrees, used for the 10 percent
                    // thresholds below.
                    double heightLat = vr.farLeft.latitude - vr.nearRight.latitude;
                    double widthLon = vr.farRight.longitude - vr.farLeft.longitude;

                    // If lat or long change is 10% or more, or we've zoomed the map,
                    // lets give them an option to redo map search.
                    if( diffCenterLat < (heightLat * .10)
                            && diffCenterLng < (widthLon * .10)
                            &&  diffZoom < .4) {
                        // Returning here skips the baseline update, so small moves add up: with a
                        // visible height of 0.2 degrees, two moves of 0.015 latitude each stay
                        // under 0.02 but together pass it.
                        return;
                    }

                    showRedoSearch();

                }

                previousMapLocation = currentMapLocation;

                previousMapZoom = currentMapZoom;

                movingMap = false;

            }
        });

    }

    /**
     * Collapses the sheet so the redo button and the map are visible.
     */
    public void showRedoSearch(){
        btnRedoSearch.setVisibility(View.VISIBLE);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

    }

    /**
     * Reads the location if none is known yet, then searches around it. With permission but no fix
     * it shows a message; without permission it asks through the host activity, which must be a
     * BaseNonFragmentActivity or BaseActivity for a prompt to appear.
     */
    private void doGPSSearch() {

        if(!HaveCurrentLocation){
            getCurrentLocation();
        }

        if(HaveCurrentLocation) {
            ignoreSearchTextChange = true;
            txtSearch.setText("");
            userIsTyping = false;
            doLocationSearch(myLocation[0], myLocation[1], false);
        } else {

            if(HaveGPSPermission){

                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.search_nogps), 1000).show();

            } else {

                FragmentActivity activity = getActivity();
                if(activity instanceof BaseNonFragmentActivity) {
                    ((BaseNonFragmentActivity) getActivity()).PromptForPermission(searchFragment, android.Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
                }else if(activity instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).PromptForPermission(searchFragment, android.Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
                }

            }
        }
    }


    /**
     * A result of 0 means coarse location permission is granted. Without it neither flag changes,
     * so the method returns the previous HaveCurrentLocation.
     */
    private boolean  getCurrentLocation(){

        if ( ContextCompat.checkSelfPermission( context, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == 0 ) {
            HaveGPSPermission = true;
            GPSLocationLib gps = GPSLocationLib.getInstance(App.AppContext());
            myLocation = gps.getLocation();
            if( myLocation[0] > 0) {
                // this is used to determine if we have a location and also to
                // calculate distance from location in search
                HaveCurrentLocation = true;
            } else {
                HaveCurrentLocation = false;
            }
        }

        return HaveCurrentLocation;
    }

    /**
     * Searches around the given point using the configured radius, or 99999 when searchAll is
     * true, and records it as a GPS search.
     */
    private void doLocationSearch(Double lat, Double lng, boolean searchAll) {

        searchCriteria.searchType = SearchType.gps;
        AppUtil au = new AppUtil();
        int searchRadious = au.GetSearchRadious(App.AppContext());

        if(searchAll == true){
            searchRadious = 99999;
        }

        searchCriteria.clubs = clubDb.getNearestClubsByDistance(lat, lng, searchRadious, -1 , "");

        if (searchCriteria.clubs.size() > 0) {

            // Called before the brand filter, so the sheet placement counts the unfiltered
            // results.
            hideLvClub();
            filterClubsByBrand(searchCriteria.brandId, true);

            if (searchCriteria.clubs.size() > 0) {
                showSelectedClubs(true);
                openBottomSheetHalfWay();
            }

            // Coordinates are stored and the name cleared, so doMapSearch repeats this exact GPS
            // search later.
            searchCriteria.searchType = SearchType.gps;
            searchCriteria.latitude = lat;
            searchCriteria.longitude = lng;
            searchCriteria.name = "";

            if ( mOnSaveSearchCriteria != null) {
                mOnSaveSearchCriteria.onSaveSearchCriteriaListener(searchCriteria);
            } else {
                saveSearchCriteria(searchCriteria);
            }

        } else {
            hideLvClub();
        }

    }

    /**
     * Keeps only clubs of the given brand in a new list and gives each one its distance from
     * myLocation when a location is known. For example, brands 2, 3 and 3 filtered by 3 leave two
     * clubs; a negative id returns with the list and distances untouched.
     */
    private void filterClubsByBrand(int brandID, boolean calculateDistance){

        if (brandID < 0) {
            return;
        }

        List<Club> clubs = new ArrayList<>();

        for (int i = 0; i < searchCriteria.clubs.size(); i++) {

            Club club = searchCriteria.clubs.get(i);
            if (club.BrandID == brandID) {

                if (HaveCurrentLocation) {
                    double distance = DistanceCalc.calculateDistance2(club.getLatitude(), club.getLongitude(), myLocation[0], myLocation[1]);
                    club.setDistance(distance);
                }
                clubs.add(club);
            }
        }

        searchCriteria.clubs = clubs;

    }


    /////////////////////////////////////////////
    public interface OnClubSelected {
        /**
         * Receives the picked club and the criteria, with clubId set to that club and the camera
         * position saved.
         */
        void onClubSelected(Club club, SearchCriteria searchCriteria);
    }
    public interface OnSaveSearchCriteria {
        /**
         * When set, called in place of saveSearchCriteria after successful text and location
         * searches; doNewSearch always saves directly.
         */
        void onSaveSearchCriteriaListener(SearchCriteria searchCriteria);
    }
    public interface OnCancel {
        /**
         * Called after hideSearch when the search is cancelled by the back handler or the home
         * item.
         */
        void onCancel();
    }

    /////////////////////////////////////////////
    // map info window
    private class ClubWindowAdapter implements
            GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {



            // Returning null keeps the default info window frame, with getInfoContents supplying
            // its inner view.
            return null;
        }
        @Override
        public View getInfoContents(Marker marker) {

            View v = getActivity().getLayoutInflater().inflate(R.layout.search_fragment_mapdetail, null);

            LatLng  latlng = marker.getPosition();
            // Finds the club for this marker the same way the info window click does, by its
            // position.
            Club club = findClub(latlng.latitude, latlng.longitude);

            TextView tvTitle = ((TextView)v.findViewById(R.id.textView_mapClubDescription));
            TextView tvSnippet = ((TextView)v.findViewById(R.id.textView_mapClubAddress));
            ImageView brandLogo =  ((ImageView)v.findViewById(R.id.imageView_mapLogo));

            tvTitle.setText(club.getDescription());
            tvSnippet.setText(club.getAddress() + "\n" + club.getCityState());
            Bitmap bmpLogo = getBrandIcon(club.BrandID);
            brandLogo.setImageBitmap(bmpLogo);

            return  v;

        }
    }

    /**
     * Reduces the criteria to the persisted fields and stores them under a fixed key; the
     * SearchCriteria(SavedSearchCriteria) constructor turns them back into live criteria.
     */
    public void saveSearchCriteria(SearchCriteria searchCriteria){

        SavedSearchCriteria shortSearchCriteria = new SavedSearchCriteria(searchCriteria);
        // Save class findclub search criteria
        Util util = new Util();
        util.SaveObject(App.AppContext(), "saved_search_criteria_findclub", shortSearchCriteria);
    }

}
