/*
 * Shows a contact screen with a phone number taken from a club record, a contact email address
 * from dynamic settings, and an hours table that can be hidden. onCreate must run before
 * onCreateView, because it reads preferences, login state and the stored customer that the later
 * steps use. The phone number comes from DisplayPhoneNumber. If coarse location permission is
 * denied, it shows the logged-in customer's club. Otherwise it passes the GPS position to
 * RetreiveByLatLong, which looks up the nearest club of App.ClubBrandId. A typed zip or postal
 * code takes the same nearest-club path through RetreiveLatLong.
 */
package com.garrorex.garrorex.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.List;
import java.util.Random;

@Deprecated
public class ContactUsFragment extends Fragment{

    TableLayout tableHours;
    TextView textView2;
    TextView textView3;
    private TextView txtPhone;
    private TextView txtEmail;
    /**
     * Saved club search criteria from preferences; an empty value makes onCreateView fill the
     * phone number at once.
     */
    String SearchQuery;
    CustomerBasic cust;

    Util util;
    private Validators validator;
    Lib lib;
    /**
     * Captured once in onCreate; it decides whether the customer's club phone is shown when
     * location permission is denied.
     */
    boolean IsUerLoggedIn;

    private AutoCompleteTextView userInputEditText;
    private String userInput = "";

    /**
     * Reset to 0 in onCreate and overwritten with the GPS fix each time DisplayPhoneNumber runs
     * with location permission.
     */
    private double lat;
    private double lon;
    GPSTracker gps;

    boolean UseGPS ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gps = new GPSTracker(this.getActivity());
        lat=0;
        lon=0;

        // Preferences are read only here, so later changes are not seen until the fragment is
        // created again.
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        UseGPS = prefs.getBoolean("Pref_GPS_SearchFlag", false);
        SearchQuery	= prefs.getString("ClubSearchCriteria", "");

        lib = new Lib();
        util = new Util();


        IsUerLoggedIn = lib.IsUserLoggedIn(this.getActivity());
        // Falls back to an empty CustomerBasic so that cust.ClubID can be read later without a
        // null check.
        cust = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        if (cust == null)
            cust = new CustomerBasic();


        validator = new Validators();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment_contactus, container, false);

        userInputEditText = ((AutoCompleteTextView) v.findViewById(R.id.editText_SearchZipCode));
        userInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and Done actions, and any Enter key event, enter this branch; other
                // actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // A hardware Enter sends a down event and then an up event; the up event is
                    // consumed here, so only the down event triggers a search.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }

                    com.garrorex.lib.Lib.HideKeyboard(v);
                    userInput = userInputEditText.getText().toString();
                    // A non-empty US zip is accepted, and a Canadian postal code only when
                    // App.BrandId is 1; validation uses the untrimmed text, while the lookup gets
                    // the trimmed text.
                    if (userInput.length()>0 && (  validator.isZipCode(userInput) || ((App.BrandId==1) && validator.isCanadianPostalCode(userInput) ))) {
                        RetreiveLatLong(userInputEditText.getText().toString().trim());

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.search_postal), Toast.LENGTH_SHORT).show();
                    }


                    return true;
                }

                return false;
            }
        });
        userInputEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        txtPhone = (TextView) v.findViewById(R.id.txtPhone);
        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_contactus), "Contact Us", "ContactUs_ClickPhone#");
                    TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    // ACTION_DIAL only opens the dialer with the number filled in; devices without
                    // a phone radio skip it silently.
                    if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:" + txtPhone.getText().toString().trim()));
                        startActivity(i);
                    }

                }
                catch(ActivityNotFoundException e)
                {
                }

            }});

        txtEmail = (TextView) v.findViewById(R.id.txtEmail);
        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        String contactemail = clubDb.GetDynamic("ContactUs_Email");
        // An empty dynamic setting falls back to a fixed default address.
        if (contactemail.length()==0){

            contactemail = "contact@company.example";
        }

        txtEmail.setText(contactemail);

        // The listener captures this final trimmed copy of the shown address.
        final String contactemailfinal = txtEmail.getText().toString().trim();

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_contactus), "Contact Us", "ContactUs_ClickEmailLink");
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                Util util = new Util();
                // The customer is reloaded at click time, so the subject reflects the stored data
                // at that moment; with none stored, no subject is set.
                CustomerBasic cust = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");
                if (cust != null) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Barcode:"+cust.BarcodeID);
                }

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contactemailfinal});
                emailIntent.setType("text/html");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client:"));

            }
        });
        textView2=(TextView) v.findViewById(R.id.textView2);
        tableHours=(TableLayout) v.findViewById(R.id.tableHours);
        textView3=(TextView) v.findViewById(R.id.textView3);

        // Must run after the three views above are looked up, because it sets their text and
        // visibility.
        ShowHideContent();

        // With saved search criteria the phone is not filled here, but onResume still calls
        // DisplayPhoneNumber.
        if ("".equals(SearchQuery)) {
            DisplayPhoneNumber();
        }


        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        DisplayPhoneNumber();

    }

    /**
     * Only the setting value "0" hides the hours table and its heading; any other value, including
     * empty, shows them.
     */
    private void ShowHideContent() {
        String contactusnote = "";
        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDb.open() ;
        contactusnote = clubDb.GetDynamic("ContactUs_EmailNote");

        String hourssetting = clubDb.GetDynamic("ContactUs_ShowHours");
        if (hourssetting.equals("0")){
            tableHours.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
        }
        else {
            tableHours.setVisibility(View.VISIBLE);
            textView3.setVisibility(View.VISIBLE);
        }
        textView2.setText(contactusnote);
    }

    private void DisplayPhoneNumber(){


         // Without permission, only logged-in users whose club is found get a number; otherwise
         // txtPhone keeps its current text.
         if (ContextCompat.checkSelfPermission( this.getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
             if(IsUerLoggedIn){

                 int clubid = cust.ClubID;
                 ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(this.getActivity());
                 Club club = dbHelper.getClubByClubID(clubid);
                 if (club != null){
                     txtPhone .setText(club.getPhone());
                 }
             }
         }else{
             // GPS updates are stopped right after reading the fix, so each call uses the position
             // available at that moment.
             lat=gps.getLatitude();
             lon=gps.getLongitude();
             gps.stopUsingGPS();
             RetreiveByLatLong(lat,lon);
         }
        // Brand 5 always shows the phone number of a fixed club
        if (App.BrandId ==5){
            // Runs after both lookups above, so for brand 5 it overwrites whatever number they
            // set.
            int AZ = 1347;
            ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(this.getActivity());
            Club club = dbHelper.getClubByClubID(AZ);
            if (club != null){
                txtPhone.setText(club.getPhone());
            }else {
                txtPhone.setText("555-555-0100");
            }
        }

    }
	/**
	 * Picks one club at random from the Canadian clubs; with no Canadian clubs, the phone text is
	 * set to empty.
	 */
	private void PickRandomCanadianClub() {
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        List<Club> clubs = db.getCanadianClubs();
        db.close();
        String phone = "";
        if (clubs.size() > 0) {
            Random random = new Random();
            Club club1 = clubs.get(random.nextInt(clubs.size() + 1));
            phone = club1.getPhone();
        }
        txtPhone .setText(phone);
	}
    /**
     * A null nearest club leaves the phone text unchanged.
     */
    private void RetreiveByLatLong(double lat, double lon){
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        Club club = db.getNearestClub(lat, lon, App.ClubBrandId);
        db.close();
        if ( club != null ){
            txtPhone .setText(club.getPhone());
        }
    }
    /**
     * Five characters are resolved through the postal code database; six or seven, as in "A1A1A1"
     * or "A1A 1A1", go to the geocoder; any other length keeps 0,0.
     */
    private void RetreiveLatLong(String zipcode){
        double latitude= 0.0, longitude=0.0;


        if (zipcode.length()==5) {
            PostalCodeDBOpenHelper dbHelper = PostalCodeDBOpenHelper.getInstance(App.AppContext());
            dbHelper.open();
            longitude = dbHelper.getLongitude(zipcode);
            latitude = dbHelper.getLatitude(zipcode);
            dbHelper.close();
        }

        // Canadian postal codes are resolved through the geocoder
        if (zipcode.length() == 6  || zipcode.length() == 7) {
            int connState = com.garrorex.lib.Lib.ConnectionState();
            // A connection state of -1 skips the geocoder and keeps the coordinates at 0,0.
            if (connState == -1) {
                latitude = 0;
                longitude = 0;
            }else{
                Geocoder coder = new Geocoder(App.AppContext());
                List<Address> address;

                try {
                    // Up to 10 matches are requested, but only the first is used.
                    address = coder.getFromLocationName(zipcode, 10);
                    if (address.size() > 0) {
                        latitude = address.get(0).getLatitude();
                        longitude = address.get(0).getLongitude();
                    } else {
                        latitude = 0;
                        longitude = 0;
                    }
                } catch (Exception e) {
                    latitude = 0;
                    longitude = 0;
                }
            }
        }

        // If resolution failed, the lookup runs with 0,0; any exception from it is swallowed and
        // leaves the phone text unchanged.
        try {
            RetreiveByLatLong(latitude,longitude);

        }
        catch (Exception ex){
        }
    }
}
