/*
 * Turns the device location or the user's typed text into a club search and hands it to the host
 * activity through OnNewSearchRequestListener. GPS fixes go out as coordinates with search type 0,
 * postal codes as looked-up coordinates with type 1, and names or cities as raw text with type 1.
 * onResume reads the saved criteria and GPS flag from the "private_preferences" store, falls back
 * to the customer's home club postal code, and replays that search; the menu SearchView and its
 * suggestion list write those same keys on each submit. Location searches go through a permission
 * check whose outcome returns through OnPermessionPromptResult. The host must implement the
 * listener and, for permission prompts, extend BaseNonFragmentActivity.
 */
package com.garrorex.garrorex.search;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.CursorWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseNonFragmentActivity;
import com.g2.lib.GPSLocationLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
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

public class SearchInputFragment extends Fragment implements PermissionsPromptInterface {

    private Button gpsButton;
    /**
     * Static, so every instance shares it; it is set from the arguments in onCreate and from
     * setSearchFrom.
     */
    private static boolean fromMap;
    private String userInput;
    /**
     * When true, the search accepts only postal codes. The hint changes, the GPS item is hidden,
     * other text is rejected with a toast, the home club fallback is skipped and no default Canada
     * coordinates are used.
     */
    public boolean ContactUs = false;
    private AutoCompleteTextView userInputEditText;
    private OnNewSearchRequestListener mListener;
    /**
     * Together with lon, holds the last fix taken in ResumeAfterPermissionsPrompt; both are reset
     * to 0 in onCreate.
     */
    private double lat;
    private double lon;
    /**
     * Passed to PromptForPermission so the prompt result is delivered back to this fragment.
     */
    private PermissionsPromptInterface thisFragment;
    private Validators validator;
    String SearchQuery;
    private ArrayList<String> cities;
    /**
     * True only while a prompt is outstanding and cleared in OnPermessionPromptResult. While it is
     * set, finishPageSetup does not grab focus.
     */
    boolean promptingForPermission = false;
    /**
     * Once set it stays true, so CheckPermission prompts at most once per instance. Either flag
     * makes the menu's search view start collapsed.
     */
    boolean promptedForPermission = false;
    boolean UseGPS;
    public boolean havegps = false;

    MenuItem gpsMenuItem;
    SearchView searchViewAction;
    MenuItem searchMenuItem;
    SearchView searchView;
    GPSTracker gps;

    /**
     * The first overload carries coordinates, with type 0 for a device fix and type 1 for a postal
     * code lookup. The second carries free text and is always called with type 1 here.
     */
    public interface OnNewSearchRequestListener {
        void onNewSearchRequest(double lat, double lon, int searchType, String zipCode);
        void onNewSearchRequest(String query, int searchType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a readable message instead of failing later at the first
            // search callback.
            mListener = (OnNewSearchRequestListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewSearchRequestListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisFragment = this;
        validator = new Validators();

        if (getArguments() != null) {
            // Set by newInstance; a fragment built without arguments defaults to false.
            fromMap = getArguments().getBoolean("fromMap");
        } else {
            fromMap = false;
        }

        // finishPageSetup and ResumeAfterPermissionsPrompt recreate the tracker if this field is
        // null.
        gps = new GPSTracker(getActivity());
        lat = 0.0;
        lon = 0.0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_fragment_input, container, false);

        gpsButton = (Button) v.findViewById(R.id.button_SearchGps);
        userInputEditText = (AutoCompleteTextView) v.findViewById(R.id.editText_SearchZipCode);

        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permission already granted, the location search runs at once. Otherwise the
                // host prompts, and a granted result continues the same search in
                // OnPermessionPromptResult.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    gpsButtonClick_continue();
                } else {
                    ((BaseNonFragmentActivity)getActivity()).PromptForPermission(thisFragment,
                            Manifest.permission.ACCESS_FINE_LOCATION, false, 0);
                }
            }
        });

        // Restore the last saved input, falling back to the default postal code
        userInput = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("userInputString", getString(R.string.search_default_postal_code));
        // The restored text comes from the key written by saveUserInput, so it shows the last
        // resolved postal code.
        userInputEditText.setText(userInput);

        userInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Triggered when user presses enter on keyboard
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An Enter key produces both a down and an up event. The up event is consumed
                    // with no action, so the search runs only once, on key down.
                    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                    }
                    //Hide keyboard
                    Lib.HideKeyboard(v);
                    // Grab user input
                    userInput = userInputEditText.getText().toString();
                    // Validate user input
                    if (userInput.length() > 0
                            && (validator.isZipCode(userInput)
                            || (App.BrandId == 1 && validator.isCanadianPostalCode(userInput)))) {
                        RetreiveLatLong(userInputEditText.getText().toString().trim());
                    } else {
                        if (validator.isPersonName(userInputEditText.getText().toString())) {
                            mListener.onNewSearchRequest(userInputEditText.getText().toString().trim(), 1);
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.search_postal),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        userInputEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A suggestion fires a search only when the text in the field passes the person
                // name check.
                if (validator.isPersonName(userInputEditText.getText().toString())) {
                    mListener.onNewSearchRequest(userInputEditText.getText().toString(), 1);
                    Lib.HideKeyboard(view);
                }
            }
        });

        // Both views are hidden and input goes through the menu SearchView instead. The edit text
        // still receives the resolved code from getZipCode.
        userInputEditText.setVisibility(View.GONE);
        gpsButton.setVisibility(View.GONE);

        setupMenu();

        return v;
    }

    /**
     * With permission granted, the location search runs directly. Otherwise the prompt is shown
     * only the first time, so after a refusal later calls do nothing.
     */
    private void CheckPermission() {
        // Only prompt for the location permission once
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            ResumeAfterPermissionsPrompt();

        } else {
            if (!promptedForPermission) {
                promptingForPermission = true;
                promptedForPermission = true;
                ((BaseNonFragmentActivity) getActivity()).PromptForPermission(thisFragment,
                        Manifest.permission.ACCESS_FINE_LOCATION, false, 0);
            }
        }
    }

    /**
     * The provider is tied to the view lifecycle, so its menu items go away when the fragment's
     * view is destroyed.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                onCreateOptionsMenuNew(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return onOptionsItemSelectedNew(menuItem);
            }
        };

        getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner());
    }

    /**
     * The order matters: the search view is expanded, then finishPageSetup wires its listeners and
     * may request focus, and finally it collapses again if a permission prompt is pending or
     * already happened.
     */
    public void onCreateOptionsMenuNew(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search_club, menu);

        gpsMenuItem = menu.findItem(R.id.menu_gps);

        // This local variable shadows the SearchManager class name within this method.
        SearchManager SearchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchViewAction = (SearchView) searchMenuItem.getActionView();
        searchViewAction.setSearchableInfo(SearchManager.getSearchableInfo(getActivity().getComponentName()));
        if (ContactUs) {
            searchViewAction.setQueryHint("Zipcode");
            gpsMenuItem.setVisible(false);
        } else {
            searchViewAction.setQueryHint(getText(R.string.zipCodeOrCity));
        }
        searchViewAction.setIconified(false);

        finishPageSetup();

        if (promptingForPermission || promptedForPermission) {
            searchViewAction.setIconified(true);
        }
    }

    /**
     * The GPS item stores the GPS flag so the next onResume also takes the location path, then
     * starts the permission check. The method returns true for any item.
     */
    public boolean onOptionsItemSelectedNew(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_gps: {
                SharedPreferences clubPreferences =
                        App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor clubEditor = clubPreferences.edit();
                clubEditor.putBoolean("Pref_GPS_SearchFlag", true);
                clubEditor.apply();
                CheckPermission();
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void finishPageSetup() {

        // Menu creation has not run yet, so there is nothing to wire.
        if (searchViewAction == null) {
            return;
        }

        if (gps == null) {
            gps = new GPSTracker(getActivity());
        }
        // A latitude of exactly 0 is treated as having no fix. In that case the search box gets
        // focus unless a permission prompt is pending.
        gps.getLocation();
        gps.stopUsingGPS();

        if (gps.getLatitude() == 0 && !promptingForPermission) {
            searchViewAction.requestFocus();
        }
        final AutoCompleteTextView completeTextView = (AutoCompleteTextView)
                searchViewAction.findViewById(R.id.search_src_text);
        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The suggestion cursor is read at column index 1, and that string is used as the
                // selected city.
                CursorWrapper cursor = (CursorWrapper) completeTextView.getAdapter().getItem(position);
                String selectedCity = cursor.getString(1);
                completeTextView.setText(selectedCity);
                Lib.HideKeyboard(getView());
                if (validator.isPersonName(selectedCity)) {
                    mListener.onNewSearchRequest(selectedCity, 1);
                    Lib.HideKeyboard(view);
                }
                // The selection is saved with the GPS flag false, so onResume replays it as a text
                // search rather than a location search.
                SharedPreferences clubPreferences =
                        App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor clubEditor = clubPreferences.edit();
                clubEditor.putString("ClubSearchCriteria", selectedCity);
                clubEditor.putBoolean("Pref_GPS_SearchFlag", false);
                clubEditor.apply();
            }
        });
        // Search for clubs
        searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The query is stored before validation. A query rejected under ContactUs is
                // therefore still saved, and onResume replays it, which sends nothing for
                // non-postal text when ContactUs is set.
                SharedPreferences clubPreferences =
                        App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor clubEditor = clubPreferences.edit();
                clubEditor.putString("ClubSearchCriteria", query);
                clubEditor.putBoolean("Pref_GPS_SearchFlag", false);
                clubEditor.apply();

                Validators validator = new Validators();
                if (validator.isZipCode(query)
                        || (App.BrandId == 1 && validator.isCanadianPostalCode(query))) {
                    RetreiveLatLong(query);
                    Lib.HideKeyboard(getView());
                } else {
                    if (!ContactUs) {
                        mListener.onNewSearchRequest(query, 1);
                        Lib.HideKeyboard(getView());
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
                        // Returning false leaves the submit to the SearchView's default handling.
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * With a fix, this reverse-looks-up a postal code and sends a type 0 coordinate search.
     * Without one, it only re-enables the options menu.
     */
    private void ResumeAfterPermissionsPrompt() {
        if (gps == null) {
            gps = new GPSTracker(getActivity());
        }
        if (gps.getLocation() != null) {
            havegps = true;
            lat = gps.getLatitude();
            lon = gps.getLongitude();
            String zipCode = getZipCode(lat, lon);
            mListener.onNewSearchRequest(lat, lon, 0, zipCode);
            gps.stopUsingGPS();
        } else {
            setHasOptionsMenu(true);
        }
        gps.stopUsingGPS();
    }

    /**
     * onResume loads the saved flag and query, falls back to the home club, then dispatches. For
     * example, with the flag false, the query empty, ContactUs false and a customer whose club has
     * zip "12345", SearchQuery becomes "12345". If the validators reject it as a name and accept
     * it as a zip code, it goes to RetreiveLatLong.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Load search criteria
        SharedPreferences clubPreferences =
                App.AppContext().getSharedPreferences("private_preferences", 0);
        UseGPS = clubPreferences.getBoolean("Pref_GPS_SearchFlag", false);
        SearchQuery = clubPreferences.getString("ClubSearchCriteria", "");

        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
        db.open();
        // The home club fallback applies only when nothing was saved, GPS was not chosen,
        // ContactUs is off and a saved customer exists.
        if (!UseGPS && "".equals(SearchQuery) && !ContactUs && customer != null) {
            Club club;
            club = db.getClubByClubID(customer.ClubID);
            if (club != null) {
                SearchQuery = club.getZipCode();
            }
        }

        // The GPS path also covers an empty query. The name check runs before the postal check, so
        // a string passing both is sent as text.
        if (UseGPS || "".equals(SearchQuery)) {
            CheckPermission();
        } else if (validator.isPersonName(SearchQuery)) {
                mListener.onNewSearchRequest(SearchQuery, 1);
        } else if (validator.isZipCode(SearchQuery)
                || (App.BrandId == 1 && validator.isCanadianPostalCode(SearchQuery))) {
            RetreiveLatLong(SearchQuery);
        } else {
            if (!ContactUs) {
                mListener.onNewSearchRequest(SearchQuery, 1);
            }
        }
    }

    @Override
    public void OnPermessionPromptResult(boolean granted, int requestCode) {
        // This is cleared first so a later finishPageSetup may request focus again, whatever the
        // outcome.
        promptingForPermission = false;
        // Only when granted is true does this expand the search, run the location search and
        // store geofencing state 1.
        if (granted == true) {
            if (searchViewAction != null) {
                searchViewAction.setIconified(false);
            }
            gpsButtonClick_continue();
            GeofenceLib geofenceLib = new GeofenceLib(getActivity());
            geofenceLib.SaveGeoFencingLocationState(1);
        }
    }

    /**
     * A first value above zero counts as a usable fix and leads to a type 0 search with the
     * reverse-looked-up code. Any other value shows the no-GPS toast.
     */
    private void gpsButtonClick_continue() {
        GPSLocationLib gpsLocationLib = new GPSLocationLib(getContext());
        Double[] latlong = gpsLocationLib.getLocation();
        if (latlong[0] > 0) {
            String zipCode = getZipCode(latlong[0], latlong[1]);
            mListener.onNewSearchRequest(latlong[0], latlong[1], 0, zipCode);
        } else {
            Toast.makeText(getActivity(), getString(R.string.search_nogps), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * commit writes synchronously; onCreateView reads this key to prefill the input field.
     */
    private void saveUserInput(String zipCode) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPref.edit().putString("userInputString", zipCode).commit();
    }

    /**
     * The code's length picks the lookup. Five characters, such as "12345", use the local postal
     * code database. Six or seven, such as "A1A1A1" or "A1A 1A1", use Geocoder. Any other length
     * keeps 0,0 and still sends a type 1 search.
     */
    private void RetreiveLatLong(String zipCode) {
        double latitude = 0;
        double longitude = 0;

        if (zipCode.length() == 5) {
            PostalCodeDBOpenHelper pc = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            pc.open();
            longitude = pc.getLongitude(zipCode);
            latitude = pc.getLatitude(zipCode);
            pc.close();
        }
        if (zipCode.length() == 6 || zipCode.length() == 7) {
            // Any state other than -1 proceeds to the Geocoder; -1 goes straight to the Canada
            // default coordinates.
            int ret = Lib.ConnectionState();
            if (ret != -1) {
                Geocoder gc = new Geocoder(App.AppContext());
                try {
                    // Up to 10 matches are requested and only the first is used. With no match, or
                    // when ContactUs is set, the coordinates may stay 0,0.
                    List<Address> addresses = gc.getFromLocationName(zipCode, 10);
                    if (addresses.size() > 0) {
                        latitude = addresses.get(0).getLatitude();
                        longitude = addresses.get(0).getLongitude();
                    } else {
                        if (!ContactUs) {
                            latitude = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLatitude));
                            longitude = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLongitude));
                        }
                    }
                } catch (Exception e) {
                    // Fall back to the default Canada coordinates when the lookup fails
                    if (!ContactUs) {
                        latitude = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLatitude));
                        longitude = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLongitude));
                    }
                }
            } else {
                if (!ContactUs) {
                    latitude = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLatitude));
                    longitude = Double.parseDouble(getResources().getString(R.string.contactUs_defaultCanadaLongitude));
                }
            }
        }

        try {
            mListener.onNewSearchRequest(latitude, longitude, 1, zipCode);
        } catch (Exception e) {
        }
    }

    /**
     * Besides returning the code, this saves it as the remembered input and writes it into the
     * edit text, so it must run after onCreateView.
     */
    private String getZipCode(double lat, double lon) {
        PostalCodeDBOpenHelper pc = PostalCodeDBOpenHelper.getInstance(App.AppContext());
        pc.open();
        String zipCode = pc.getZipCode(lat, lon);
        saveUserInput(zipCode);
        userInputEditText.setText(zipCode);
        pc.close();
        return zipCode;
    }

    /**
     * Because fromMap is static, this changes the value seen by every instance.
     */
    public void setSearchFrom(boolean from) {
        SearchInputFragment.fromMap = from;
    }

    /**
     * Stores the flag in the arguments so onCreate can read it back after the fragment is
     * recreated.
     */
    public static Fragment newInstance(boolean from) {
        Bundle args = new Bundle();
        args.putBoolean("fromMap", from);

        SearchInputFragment fragment = new SearchInputFragment();
        fragment.setArguments(args);

        return fragment;
    }

}
