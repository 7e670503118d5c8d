/*
 * Shows clubs as pins on a Google map, with an info window per pin that opens that club's class
 * schedule. A search box for a zip code, postal code or city appears when no start location was
 * given. The arguments from newInstance set the centre, the radius and an optional club list, and
 * a longitude of 0 marks a missing location. The map is requested on each resume while mMap is
 * null, and onMapReady either draws the given clubs or queries them by distance first. A search
 * replaces clubs and calls DisplayMap, which redraws the pins and fits the camera; pins are
 * matched back to clubs by their coordinates.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.App;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FindClassMapFragment extends Fragment implements OnMapReadyCallback
{
    /**
     * Set in onMapReady and cleared in onPause. A null value means the next onResume requests the
     * map again, and DisplayMap draws nothing meanwhile.
     */
    private GoogleMap mMap;

    /**
     * Created lazily by finishPageSetup. ShowNearestClubsByCity reads its last location and then
     * stops it.
     */
    private GPSTracker gps;
    private double latitude; 
    private double longitude; 
    private int distance; 
    private ArrayList<Club> clubs;
    
    private SearchView searchViewAction;
    private MenuItem searchMenuItem;

    AutoCompleteTextView completeTextView;
    
    boolean promptingForPermission = false; 
    
    private TextView textView_NoMap;
    
    private SupportMapFragment mapFragment; 
    
    /**
     * True while the screen waits for a typed location. It hides the map in onCreateView and keeps
     * the search menu item visible, and DisplayMap resets it once results are drawn.
     */
    boolean showSearchBox = false; 
    LinearLayout linearlayout_map; 
    TextView textView_NoLocation; 
    /**
     * The keys must match the ones read in onCreate and by the list screen. Passing a longitude of
     * 0 makes the screen ask the user to search.
     */
    public static Fragment newInstance(double latitude, double longitude, int distance, ArrayList<Club> nearestClubsByCity)
    {
        
        Bundle args = new Bundle();
        Fragment fragment = new FindClassMapFragment();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putInt("userDistanceSearch", distance);
        args.putSerializable("RESERVE_CLUB", nearestClubsByCity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        AnalyticsLib.TrackScreenEvent("FindClass_Map");
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");
        // A longitude of exactly 0 is taken as no location, so the map opens on the search box
        // instead of querying around 0,0.
        showSearchBox = longitude == 0; 
        distance = getArguments().getInt("userDistanceSearch");
        clubs = (ArrayList<Club>) getArguments().getSerializable("RESERVE_CLUB");
        
        // Retaining the instance keeps clubs, the coordinates and mapFragment across configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);        
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View returnedView = inflater.inflate(R.layout.findclass_map_fragment, container, false);
                
        textView_NoMap = (TextView) returnedView.findViewById(R.id.textView_NoMap);
        textView_NoLocation = (TextView) returnedView.findViewById(R.id.textView_NoLocation);
        linearlayout_map = (LinearLayout) returnedView.findViewById(R.id.linearlayout_map);
        
        // When Lib.WarnIfNoConnection returns false, the no-map message is shown. Otherwise, with
        // no start location, the map layout is hidden behind the no-location message until
        // DisplayMap reveals it.
        if (!Lib.WarnIfNoConnection())
        {
            textView_NoMap.setVisibility(View.VISIBLE);
        }
        else if(showSearchBox)
        {
            textView_NoLocation.setVisibility(View.VISIBLE);
            linearlayout_map.setVisibility(View.INVISIBLE);
        }
        
        return returnedView; 
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // The SupportMapFragment lives in the child fragment manager. A new one is created only
        // when none is found, so a recreated view reuses the attached map instead of adding a
        // second one.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_findclass);
        if (mapFragment == null)
        {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_findclass, mapFragment).commit();
        }
    }
    
    @Override
    public void onDestroy() {
      super.onDestroy();
      try
      {
          FragmentManager fm = getFragmentManager();
          Fragment fragment = (fm.findFragmentById(R.id.map_findclass));
          if (fragment != null)
          {
              FragmentTransaction ft = fm.beginTransaction();
              ft.remove(fragment);
              ft.commit();
          }
      }
      catch(Exception e)
      {
          
      }
    }
    
    
    @Override
    public void onResume() 
    {
        super.onResume();
        // mMap is null on the first resume and after every pause, so each resume asks for a fresh
        // map callback, which redraws the pins.
        if(mMap == null)
            mapFragment.getMapAsync(this);
    }

    @Override
    public void onPause() 
    {
        super.onPause();
        // Dropping the reference makes the next onResume request the map again and stops
        // DisplayMap from drawing while paused.
        mMap = null;
    }
    
    @Override
    public void onMapReady(GoogleMap googleMap) 
    {
        mMap = googleMap;
        
        // There are three cases. A passed-in list is drawn as is; with a location but no list, the
        // clubs within distance are queried and then drawn; with no location, nothing is drawn
        // until the user searches.
        if(clubs != null)
        {
            DisplayMap();
        }
        else if(!showSearchBox)
        {
            RetriveClosestClubs();
            DisplayMap();
        }
    }
    
    /**
     * Replaces clubs with the database's clubs within distance of the current latitude and
     * longitude. It runs synchronously on the calling thread, which is the main thread when called
     * from onMapReady.
     */
    private void RetriveClosestClubs()
    {
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.initializeDatabase(App.AppContext().getFilesDir().getPath());
        db.open();
        clubs = (ArrayList<Club>) db.getNearestClubsByDistance(latitude, longitude, distance);
        db.close(); 
    }
    
    private void DisplayMap()
    {
        
        // The views are switched and showSearchBox is cleared before invalidateOptionsMenu. That
        // order matters because onCreateOptionsMenu reads the flag, so the rebuilt menu hides the
        // search item.
        textView_NoLocation.setVisibility(View.GONE);
        linearlayout_map.setVisibility(View.VISIBLE);                
        showSearchBox = false;  
        
        getActivity().invalidateOptionsMenu();
                
        if (mMap != null)
        {
            // Clearing the map first removes the pins of any earlier search, so only the current
            // clubs are shown.
            mMap.clear();
            for (Club club : clubs)
            {
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(club.getLatitude(), club.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
            }

            // The info window adapter looks up clubs when a pin is tapped, so it sees whatever
            // list the field holds at that moment.
            ClubWindowAdapter clubWindowAdapter = new ClubWindowAdapter();
            mMap.setInfoWindowAdapter(clubWindowAdapter);

            if (clubs == null)
            {
                clubs = new ArrayList<>();
            }
            
            // The camera is fitted to the bounding box of all clubs, found by tracking the
            // smallest and largest latitude and longitude. For example, clubs at (40.2,-74.1),
            // (40.5,-73.9) and (40.3,-74.3) give a south-west corner of (40.2,-74.3) and a
            // north-east corner of (40.5,-73.9).
            if (clubs.size() > 0)
            {                
                double _minLat = clubs.get(0).getLatitude();
                double _minLong = clubs.get(0).getLongitude();

                double _topLat = clubs.get(0).getLatitude();
                double _topLong = clubs.get(0).getLongitude();
    
                for (int i = 1; i < clubs.size(); i++)
                {
                    if (_minLat > clubs.get(i).getLatitude())
                        _minLat = clubs.get(i).getLatitude();
                    
                    if (_topLat < clubs.get(i).getLatitude())
                        _topLat = clubs.get(i).getLatitude();
                    
                    if (_minLong > clubs.get(i).getLongitude())
                        _minLong = clubs.get(i).getLongitude();
                    
                    if (_topLong < clubs.get(i).getLongitude())
                        _topLong = clubs.get(i).getLongitude();
                }
    
                LatLngBounds bounds = new LatLngBounds(new LatLng(_minLat, _minLong),
                        new LatLng(_topLat, _topLong));
                // The bounds are fitted to the screen's width and height in pixels with 125 pixels
                // of padding, which keeps the outer pins away from the edges.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getActivity()
                        .getResources().getDisplayMetrics().widthPixels, getActivity()
                        .getResources().getDisplayMetrics().heightPixels, 125));
                
                
            }
            else
            {
                // With no clubs, the camera centres on the search point at zoom level 12 and a
                // toast reports the radius. For a distance of 10 it reads "No clubs nearby the 10
                // mi. selected."
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12));
                Toast.makeText(getActivity(), "No clubs nearby the " + distance + " mi. selected.", Toast.LENGTH_SHORT).show();
            }
           
                // The click listener maps the tapped pin back to a Club through its coordinates,
                // then opens that club's schedule by club ID.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
    
                    @Override
                    public void onInfoWindowClick(Marker marker)
                    {
                        AnalyticsLib.TrackScreenEvent("Club Class Schedule_NearMe");
                        AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "goToSelectedClubClassSchedule");
                        LatLng selectedClubLatLong = marker.getPosition();
                        Club club = findClub(selectedClubLatLong.latitude, selectedClubLatLong.longitude); 
                        
                        Intent intent = new Intent(getActivity(), FindClassByClubIDActivity.class);
                        intent.putExtra("selectedClub", club.getClubId());
                        startActivity(intent);
                    }});
        }
    }
    
    /**
     * Scans clubs in order and returns the first whose latitude and longitude are both within
     * 0.0001 degrees of the pin. For example, a pin at 40.71280 matches a club at 40.71285 (a
     * difference of 0.00005) but not one at 40.71300. It returns null when no club is close
     * enough, and of two clubs almost at the same spot, the earlier one in the list wins.
     */
    private Club findClub(double latitude, double longitude)
    {
        for(Club club : clubs)
        {
            if (Math.abs(club.getLatitude() - latitude) < .0001 && Math.abs(club.getLongitude() - longitude) < .0001)
            {
                return club; 
            }
        }
        
        return null; 
    }

    
    /**
     * Loads every club for the current coordinates on a background thread, writing the clubs field
     * there. onPostExecute then adds a pin for each club on the main thread.
     */
    private class RetrieveAllClubs extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            db.initializeDatabase(App.AppContext().getFilesDir().getPath());
            db.open();
            clubs = (ArrayList<Club>) db.getAllClubs(latitude, longitude);
            db.close(); 
            return null;
        }
        
        @Override
        protected void onPostExecute(Void v)  
        {
            // mMap is null if the fragment paused while the query ran; in that case no pins are
            // added.
            if(mMap != null)
            {    
                for(Club club : clubs)
                {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(club.getLatitude(), club.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
                }
            }
        }
        
    }

    /**
     * Returning null from getInfoWindow makes the map wrap the view from getInfoContents in its
     * default info window frame.
     */
    private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter
    {

        @Override
        public View getInfoContents(Marker marker)
        {
            AnalyticsLib.TrackScreenEvent("FindClass_SelectMarker");
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "tapClubPin");
  
            LatLng selectedClubLatLong = marker.getPosition();
            Club club = findClub(selectedClubLatLong.latitude, selectedClubLatLong.longitude);
            View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.search_fragment_mapdetail, null);
            
            TextView clubDescription = (TextView) infoWindow.findViewById(R.id.textView_mapClubDescription);
            TextView clubAddress = (TextView) infoWindow.findViewById(R.id.textView_mapClubAddress);
            clubDescription.setText(club.getDescription());
            // The address line and the city/state line are joined with a newline, so the window
            // shows them on two lines.
            clubAddress.setText(club.getAddress() + "\n" + club.getCityState());
            return infoWindow;
        }

        @Override
        public View getInfoWindow(Marker marker)
        {
            return null;
        }
    }
    


    /**
     * Chooses the position for a city search. If a GPS tracker exists and has a location, that
     * position replaces latitude and longitude. If longitude is still 0 afterwards, clubs are
     * looked up by city name alone. Otherwise the saved search radius is read into distance, and
     * clubs are filtered by both city and distance from the position.
     */
    private void ShowNearestClubsByCity(String city)
    {
        Location myLocation = new Location("");
        
        
        if(gps == null)
        {
            myLocation.setLatitude(0);
            myLocation.setLongitude(0);
        }
        else
        {
            if (gps.getLocation() != null)
            {
                Location temp = gps.getLocation();
                longitude = temp.getLongitude();
                latitude = temp.getLatitude();
            }
            // The tracker is stopped after one read, so each city search uses a single location
            // sample.
            gps.stopUsingGPS();
        }

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.initializeDatabase(App.AppContext().getFilesDir().getPath());
        db.open();
        
        if (longitude == 0)
        {
            clubs = (ArrayList<Club>) db.getNearestClubs(city);
        }
        else
        {
            distance = new AppUtil().GetSearchRadious(App.AppContext()); 
            clubs = (ArrayList<Club>) db.getNearestClubsByCity(city, latitude, longitude, distance);
        }
          
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.findclass_map, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        
        // The search item is shown only while waiting for a location. DisplayMap clears
        // showSearchBox and invalidates the menu, which hides the item once results appear.
        if(!showSearchBox)
            searchMenuItem.setVisible(false);
        
        searchViewAction = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Suggestions come from the host activity's searchable configuration. finishPageSetup
        // reads column 1 of the suggestion cursor back as the chosen text.
        searchViewAction.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchViewAction.setQueryHint(getText(R.string.zipCodeOrCity));
            
        // The listeners are attached here because the SearchView exists only after the menu is
        // inflated; finishPageSetup returns early without it.
        finishPageSetup();
    }

    private void finishPageSetup()
    {
        if(searchViewAction == null)
            return; 
        
        if (gps == null)
        {
            gps = new GPSTracker(getActivity());
            
        }
        
        // One GPS reading is taken and the tracker is stopped. A latitude of 0 is treated as no
        // fix, which expands the search box and, unless promptingForPermission is set, focuses it
        // and shows the keyboard.
        gps.getLocation();
        
        searchViewAction.setIconified(true);
        gps.stopUsingGPS();
        if (gps.getLatitude() == 0)
        {
            searchViewAction.setIconifiedByDefault(false);
            
            if(!promptingForPermission)
            { 
                searchViewAction.requestFocus();
                Lib.ShowKeyboard(getView());
            }
        }
        else
        {
            searchViewAction.setIconifiedByDefault(true);
        }

        // The SearchView's inner AutoCompleteTextView is fetched by its AppCompat ID so that taps
        // on suggestions can be caught; the query listener does not report those taps.
        completeTextView = (AutoCompleteTextView) searchViewAction.findViewById(androidx.appcompat.R.id.search_src_text);

        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Column 1 of the suggestion cursor holds the text. It is copied into the box and
                // searched as a city name.
                String selection = ((CursorWrapper) completeTextView.getAdapter().getItem(position))
                        .getString(1);
                completeTextView.setText(selection);
                ShowNearestClubsByCity(selection);

                Lib.HideKeyboard(getView());
                DisplayMap(); 
            }
        });

        searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                Validators validate = new Validators();
                // Input that validates as a zip code, or as a Canadian postal code when
                // App.BrandId is 1, is geocoded and searched by distance. Anything else is treated
                // as a city name.
                if (validate.isZipCode(query) || (App.BrandId==1 && validate.isCanadianPostalCode(query)))
                {
                    RetreiveLatLong(query);
                    Lib.HideKeyboard(getView());
                }
                else
                {
                    ShowNearestClubsByCity(query);
                    Lib.HideKeyboard(getView());
                }

                // Both branches have already replaced clubs synchronously, so the map can be
                // redrawn straight away.
                DisplayMap(); 
                return true;
            }
            
            
        });
    }
    
    /**
     * A 5-character code is looked up in the local postal code database. A 6- or 7-character code
     * goes to the Geocoder and takes the first of up to 10 results. Offline, no result or a Geocoder
     * exception gives 0,0. Other lengths keep the previous coordinates.
     */
    private void RetreiveLatLong(String zipCode)
    {

        if (zipCode.length() == 5)
        {
            PostalCodeDBOpenHelper db = new PostalCodeDBOpenHelper(App.AppContext());
            db.initializeDatabase(App.AppContext().getFilesDir().getPath());
            db.open();
            longitude = db.getLongitude(zipCode);
            latitude = db.getLatitude(zipCode);
            db.close();
        }

        if (zipCode.length() == 6 || zipCode.length() == 7)
        {
            if (Lib.ConnectionState() == -1)
            {
                latitude = 0;
                longitude = 0;
            }
            else
            {
                Geocoder geoLookUp = new Geocoder(App.AppContext());
                List<Address> address;

                try
                {
                    address = geoLookUp.getFromLocationName(zipCode, 10);
                    if (address.size() > 0)
                    {
                        latitude = address.get(0).getLatitude();
                        longitude = address.get(0).getLongitude();
                    }
                    else
                    {
                        latitude = 0;
                        longitude = 0;
                    }
                }
                catch (Exception e)
                {
                    latitude = 0;
                    longitude = 0;
                }
            }
        }

        // The search runs even when the lookup gave 0,0. DisplayMap then shows either the clubs
        // around that point or the no-clubs toast.
        ShowNearestClubs(latitude, longitude);
    }
    
    /**
     * The parameters shadow the fields, and the radius is read from the saved app setting into a
     * local variable. The distance field used by the toast and by the list screen therefore keeps
     * its earlier value.
     */
    private void ShowNearestClubs(Double latitude, Double longitude)
    {
        int distance = new AppUtil().GetSearchRadious(App.AppContext());
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.initializeDatabase(App.AppContext().getFilesDir().getPath());
        db.open();
        clubs = (ArrayList<Club>) db.getNearestClubsByDistance(latitude, longitude, distance);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Forwards the current coordinates, radius and clubs, including any search results, to
            // the list screen under the keys its fragment reads.
            case R.id.menu_findCLassClubList:
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_findclass), "nearMe", "map_list");
                Intent intent = new Intent(getActivity(), FindClassClubListActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("RESERVE_CLUB", clubs);
                intent.putExtra("userDistanceSearch", distance);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            default:
                break;
        }
        return false;
    }




}
