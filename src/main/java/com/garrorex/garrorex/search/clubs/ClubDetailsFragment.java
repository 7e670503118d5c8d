/*
 * Shows one club's details screen. It reads the club id and the caller's coordinates from the
 * arguments that newInstance stores, loads the club, its managers and its amenities from the local
 * club database on every resume, and fills the address, phone, type, manager, amenity and
 * capacity-chart views. Clicks hand off to the dialer, the map, a web page, a service detail
 * activity or another tab of the host activity. Three local broadcast receivers are registered in
 * onResume and removed in onPause; they re-run the closure notice, the photo load or the amenity
 * list redraw when a background download finishes. LoadData must run before the favorite icon is
 * set, because both read the club field.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.rensavia.graphview.GraphView;
import com.rensavia.graphview.Series;
import com.garrorex.api.ClubClosure;
import com.garrorex.app.Amenity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClubs2;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The host activity must implement GoToTabInterface, because amenity clicks cast it to that type.
 * The fragment must also carry arguments, because onAttach reads them without a null check.
 */
public class ClubDetailsFragment extends Fragment {

    private TextView disclamer1;
    private TextView btnVirtualTour;
    TextView txtAmenitiesDisclaimer;
    private LinearLayout otherAmenitiesNotice;
    private LinearLayout amenitiesNotice;
    /**
     * Club id as a string from the arguments. showNotice parses it as an int, and onCreateView
     * compares it to "15" for the tour button.
     */
    private String clubID;
    /**
     * Set by LoadData on each resume. The click handlers, setFavorite and addFavorite read it, so
     * they depend on LoadData having run first.
     */
    private Club club;
    private ArrayList<Amenity> amenities;
    private ArrayList<Amenity> otherAmenities;
    ClubDetailsAdapter amenitiesAdapter;
    private TextView clubAddress, clubCity, clubPhone;
    private TextView txtClubType;
    ImageView imgFavorite;
    private LinearLayout llManagers;
    /**
     * Manager key to value. LoadData replaces it with a key-sorted LinkedHashMap, so
     * PopulateClubManagers lists the entries in key order.
     */
    HashMap<String,String> ClubManagers;
    TextView textView_ClubManagers;
    /**
     * True while the manager list is expanded. Only the llManagers click handler flips it.
     */
    boolean IsShowing;
    private ImageView imgManagers;
    private LinearLayout relativeLayout_ClubManager;
    private ScrollView scrollView;
    private ImageView clubPhoto;
    /**
     * Counts showClubPhoto calls since the last resume. Calls beyond the second return at once.
     */
    private int photoLoadAttempts = 0;
    TextView textView_ClubManager;
    TextView txtCLubName;
    private TextView notice;
    GraphView graphView;
    /**
     * Set to the most recently built pane by newInstance.
     */
    static ClubDetailsFragment _instance;
    private ListViewNoScroll amenitiesView;
    private ListViewNoScroll otherAmenitiesView;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private BroadcastReceiver photoReceiver;
    private IntentFilter photoFilter;
    private IntentFilter imageFilter;
    private BroadcastReceiver imageReceiver;
    /**
     * Caller coordinates from the arguments, passed unchanged to ClubMapActivity.
     */
    private double currLatitude;
    private double currLongitude;
    Activity activity;
    /**
     * Rebuilt from the database on every LoadData call, so appending the licensed amenities to it
     * never piles up across resumes.
     */
    ArrayList<Amenity> amenitiesList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A fragment built without an argument Bundle throws here. A latitude or longitude key
        // that is absent reads as 0.0.
        clubID = getArguments().getString("selectedClub");
        currLatitude = getArguments().getDouble("latitude");
        currLongitude = getArguments().getDouble("longitude");
        filter = new IntentFilter(
                "com.garrorex.DownloadClosures.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The closure receiver is built here, while the photo and image receivers are built in
        // onCreate. All three are registered only in onResume.
        receiver = new ClosureReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as the receivers and ClubManagers across
        // configuration changes. onCreate therefore runs once, while onCreateView runs again for
        // each new view.
        setRetainInstance(true);
        photoFilter = new IntentFilter(
                "com.garrorex.DownloadClubPhoto.intent.RECEIVER_DONE");
        photoFilter.addCategory(Intent.CATEGORY_DEFAULT);
        photoReceiver = new ClubPhotoReceiver();
        IsShowing = false;
        // Starts empty, so the manager toggle can call size() before LoadData has replaced the
        // map.
        ClubManagers = new HashMap<String, String>();
        imageFilter = new IntentFilter(
                "com.garrorex.garrorex.intent.Image_Updated");
        imageFilter.addCategory(Intent.CATEGORY_DEFAULT);
        imageReceiver = new ImageUpdatedReceiver();
    }


    /**
     * Stores the three values in the argument Bundle that onAttach reads back under the same keys.
     */
    public static ClubDetailsFragment newInstance(String clubId, double currLatitude, double currLongitude) {
        ClubDetailsFragment pane = new ClubDetailsFragment();
        Bundle args = new Bundle();
        args.putString("selectedClub", clubId);
        args.putDouble("latitude", currLatitude);
        args.putDouble("longitude", currLongitude);
        pane.setArguments(args);
        _instance = pane;
        return pane;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_fragment_clubdetail, container, false);
        txtCLubName = (TextView) rootView.findViewById(R.id.txtCLubName);
        scrollView = ((ScrollView)rootView.findViewById(R.id.scrollView));
        clubPhoto = (ImageView)rootView.findViewById(R.id.clubPhoto);
        this.clubAddress = ((TextView) rootView.findViewById(R.id.textView_searchClubAddress));
        this.clubCity = ((TextView) rootView.findViewById(R.id.textView_searchClubCity));
        this.clubPhone = ((TextView) rootView.findViewById(R.id.textView_searchClubPhone));
        this.txtClubType = (TextView) rootView.findViewById(R.id.txtClubType);
        this.btnVirtualTour = (TextView) rootView.findViewById(R.id.btnVirtualTour);
        disclamer1 = (TextView) rootView.findViewById(R.id.disclamer1);
        txtAmenitiesDisclaimer = (TextView) rootView.findViewById(R.id.txtAmenitiesDisclaimer);
        amenitiesView = (ListViewNoScroll) rootView.findViewById(R.id.lstAmenities);
        otherAmenitiesNotice = (LinearLayout) rootView.findViewById(R.id.txtOtherAmenitiesNotice);
        amenitiesNotice = (LinearLayout) rootView.findViewById(R.id.txtAmenitiesNotice);
        notice = (TextView) rootView.findViewById(R.id.txtClosure);
        imgFavorite = (ImageView) rootView.findViewById(R.id.imgFavorite);
        // Only the two disclaimer texts are read here. The club itself is loaded later, by
        // LoadData during onResume.
        final ClubDBOpenHelper clubdb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubdb.open();
        disclamer1.setText(clubdb.GetDynamic("Amenities_Licensed_Disclaimer_Text"));
        txtAmenitiesDisclaimer.setText(clubdb.GetDynamic("Amenities_LAF/CSC_Disclaimer_Text"));
        // The tour button appears only when the id string equals "15"; every other id hides it.
        if (clubID.equals("15")) {
            btnVirtualTour.setVisibility(View.VISIBLE);
            btnVirtualTour.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub), "Find Club", "Virtual Tour");
                    try {
                        Intent webpage = new Intent(getActivity(), WebPageActivity.class);
                        webpage.putExtra("url", youTubeUrl);
                        startActivity(webpage);
                    } catch (Exception ex) {
                        PackageManager manager = getActivity().getPackageManager();
                        Intent i = manager.getLaunchIntentForPackage("com.google.android.youtube");
                        if (i == null) {
                            Toast.makeText(getActivity(), "The YouTube player is not currently installed or is disabled.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Unable to play video at this time. Check to see that you have a network connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }});
        } else {
            btnVirtualTour.setVisibility(View.GONE);
        }

        LinearLayout callclub = (LinearLayout) rootView.findViewById(R.id.relativeLayout_SearchPhone);
        callclub.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_callClub", "");

                    TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    // On a device without telephony, a tap only records the analytics event.
                    boolean isPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; //returns false if the device isn't a phone
                    if (isPhone){
                        // ACTION_DIAL opens the dialer with the trimmed number filled in and
                        // leaves placing the call to the user.
                        Intent in = new Intent(Intent.ACTION_DIAL);
                        in.setData(Uri.parse("tel:" + club.getPhone().trim()));
                        startActivity(in);
                    }

                } catch (ActivityNotFoundException activityException) {
                }
            }});

        LinearLayout maps = (LinearLayout) rootView.findViewById(R.id.relativeLayout_SearchAddress);
        maps.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_mapPin", "");
                // When the connectivity check returns false, nothing is opened and no map activity
                // starts.
                if (!Lib.WarnIfNoConnection())
                    return;
                try {
                    Intent mapintent = new Intent(getActivity(), ClubMapActivity.class);
                    // The whole Club object loaded by LoadData is passed, along with the caller's
                    // coordinates.
                    mapintent.putExtra("selectedClub", club);
                    mapintent.putExtra("latitude", currLatitude);
                    mapintent.putExtra("longitude", currLongitude);
                    startActivity(mapintent);
                } catch (ActivityNotFoundException activityException) {

                }
            }});
        textView_ClubManagers = (TextView) rootView.findViewById(R.id.textView_ClubManagers);
        relativeLayout_ClubManager = (LinearLayout) rootView.findViewById(R.id.relativeLayout_ClubManager);
        imgManagers = (ImageView) rootView.findViewById(R.id.imgManagers);
        textView_ClubManager = (TextView) rootView.findViewById(R.id.textView_ClubManager);
        llManagers = (LinearLayout) rootView.findViewById(R.id.llManagers);
        llManagers.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_clubManagers", "");
                // Expanding shows the text only when there are managers. With an empty map the
                // arrow icon still flips, but no text appears.
                if (!IsShowing) {
                    if (ClubManagers.size() > 0)
                        textView_ClubManagers.setVisibility(View.VISIBLE);
                    else
                        textView_ClubManagers.setVisibility(View.GONE);
                    IsShowing = true;
                    imgManagers.setImageResource(R.drawable.expander_close_holo_light);
                } else {
                    textView_ClubManagers.setVisibility(View.GONE);
                    IsShowing = false;
                    imgManagers.setImageResource(R.drawable.expander_open_holo_light);
                }

            }
        });

        graphView = (GraphView) rootView.findViewById(R.id.graph);
        // The chart is built each time the view is created. Its data is fixed in showBarChart and
        // does not depend on the club.
        showBarChart();
        imgFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addFavorite();
            }
        });
        // Brand 5 hides the favorite star, so the icon changes made by addFavorite and setFavorite
        // are not visible there.
        if (App.ClubBrandId == 5) {
            imgFavorite.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Toggles this club in the saved favorites. A null load means nothing has been saved yet, so
     * the club is added without a toast. Otherwise the icon and the toast follow whether the id is
     * already in the saved list.
     */
    private void addFavorite() {
        Util util = new Util();
        AppUtil appUtil = new AppUtil();
        // Reads the object saved under the "FavoriteClubs" key again on every click instead of
        // keeping it in a field.
        FavoriteClubs2 favoriteClubs = (FavoriteClubs2) util.LoadObject(getActivity(), "FavoriteClubs");

        if (favoriteClubs == null) {
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_favoriteClub", "");
            appUtil.AddFavoriteClub(club.getClubId());
            imgFavorite.setImageResource(R.drawable.favorite_on);
        }else{
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_removefavoriteClub", "");

            if (favoriteClubs.containsId(club.getClubId())) {
                appUtil.RemoveFavoriteClub(club.getClubId());
                imgFavorite.setImageResource(R.drawable.favorite_off);
                Toast.makeText(getActivity(), "Club removed from favorites", Toast.LENGTH_SHORT).show();
            } else {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_favoriteClub", "");
                appUtil.AddFavoriteClub(club.getClubId());
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs",  "AddtoFavClub");
                imgFavorite.setImageResource(R.drawable.favorite_on);
                Toast.makeText(getActivity(), "Club added to favorites", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Switches the icon on only when the club is a saved favorite. It never sets the off image, so
     * a non-favorite keeps whatever image the view already has.
     */
    private void setFavorite() {
        Util util = new Util();
        FavoriteClubs2 favoriteClubs = (FavoriteClubs2) util.LoadObject(getActivity(), "FavoriteClubs");
        if (favoriteClubs != null) {
            if (favoriteClubs.containsId(club.getClubId()))
                imgFavorite.setImageResource(R.drawable.favorite_on);
        }
    }
    /**
     * Adds fifteen points, x from 5 to 19, with point labels in 12-hour form: x 13 is labeled "1"
     * and x 19 is labeled "7". There are also fifteen x-axis labels, alternating blank and named,
     * beginning and ending blank.
     */
    private void showBarChart() {
        graphView.ClearData();
        Series series = new Series();
        series.addPoint(5, 15, "5");
        series.addPoint(6, 61, "6");
        series.addPoint(7, 35, "7");
        series.addPoint(8, 34, "8");
        series.addPoint(9, 37, "9");
        series.addPoint(10, 30, "10");
        series.addPoint(11, 57, "11");
        series.addPoint(12, 44, "12");
        series.addPoint(13, 46, "1");
        series.addPoint(14, 42, "2");
        series.addPoint(15, 46, "3");
        series.addPoint(16, 76, "4");
        series.addPoint(17, 81, "5");
        series.addPoint(18, 82, "6");
        series.addPoint(19, 27, "7");
        series.setLineWidth(4);
        series.setColor(Color.parseColor("#FF0000FF"));
        graphView.AddSeries(series);
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("6am");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("8am");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("10am");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("Noon");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("2pm");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("4pm");
        graphView.addXAxisLabel("");
        graphView.addXAxisLabel("6pm");
        graphView.addXAxisLabel("");
        graphView.zeroBaseXAxis(false);
        graphView.setLabelXAxis(false);
        graphView.setLabelYAxis(false);
        graphView.setHorizontalLinesPerIn(10);
        graphView.setHorizontalGridLines(true);
        graphView.addYAxisLabel("");
        graphView.addYAxisLabel("50%");
        graphView.addYAxisLabel("100%");
        // The Y maximum of 100 matches the top Y label, "100%". The three Y labels are blank,
        // "50%" and "100%".
        graphView.setYMax(100);
        graphView.setLabelYAxis(true);
        graphView.setBarchartSeparation(GraphView.barcodeSeperation.Small);
        // Tapping anywhere on the chart opens ClubCapacityActivity with no extras.
        graphView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClubCapacityActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void  onResume() {
    	super.onResume();

        // Registration comes before loading, so completion broadcasts sent while the screen loads
        // still reach a receiver. Any exception here is swallowed, and the screen then won't
        // refresh on broadcasts.
        try {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    receiver, filter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    imageReceiver, imageFilter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    photoReceiver, photoFilter);
        } catch (Exception ex) {

        }


        // LoadData must come before setFavorite, which reads the club that LoadData sets.
        LoadData();
        setFavorite();
        try {
            // Errors in showNotice, such as a non-numeric club id, are caught and logged, so the
            // photo load and screen tracking still run.
            showNotice();
        } catch (Exception e) {
            Log.d("lai",e.getMessage());
        }

        // Resetting the counter gives each resume two photo attempts: one now and, if that starts
        // a download, one more when ClubPhotoReceiver fires.
        photoLoadAttempts = 0;
        showClubPhoto();
        AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_club_detailsTab));
    }
    @Override
    public void onPause() {
        // Undoes the registrations made in onResume, so no receiver updates views while the
        // fragment is paused. Any exception, such as a receiver that was never registered, is
        // ignored.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(imageReceiver);
        } catch(Exception ex){}
        super.onPause();
    }

    /**
     * Entries are ordered by key, ascending. Keys must be non-null and
     * comparable with each other, or the sort throws. The LinkedHashMap keeps that order for
     * PopulateClubManagers.
     */
    private static HashMap sortByKeys(HashMap map) {
        List list = new LinkedList(map.entrySet());
        // Defined Custom Comparator here
        Collections.sort(list, new Comparator() {
            // Compares keys by their natural order, so String keys "Sales" and "General" come out
            // with "General" first. Values play no part in the order.
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getKey())
                        .compareTo(((Map.Entry) (o2)).getKey());
            }
        });
        // Here I am copying the sorted list in HashMap
        // using LinkedHashMap to preserve the insertion order
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    /**
     * Queries the club, its managers and both amenity lists, closes the database, then fills the
     * views. Any exception ends the method quietly, leaving the remaining views as the layout or a
     * previous call left them.
     */
    private void LoadData() {
        try{
        final ClubDBOpenHelper clubdb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubdb.open();
        club = clubdb.getClubByClubID(clubID);
        // The query result goes through sortByKeys, so managers are listed by key.
        ClubManagers = sortByKeys(clubdb.getClubManagers(clubID));
        // With no managers, the whole manager row is hidden, not just the expandable text.
        if (ClubManagers.size() == 0)
            relativeLayout_ClubManager.setVisibility(View.GONE);
        amenitiesList = clubdb.getClubAmenities(clubID);
        ArrayList<Amenity> licensedAmenities = clubdb.getClubLicensedAmenities(clubID);


        // The database is closed right after the queries; the code below only reads the objects
        // already returned.
        clubdb.close();
        clubAddress.setText(club.getAddress());
        clubCity.setText(club.getCityState());
        clubPhone.setText(club.getPhone());
        txtCLubName.setText(club.getDescription());
        PopulateClubManagers();
        // A blank type hides the view. Otherwise every letter of the upper-cased type is followed
        // by a space, so "gold" becomes "G O L D " with a trailing space, drawn in the font from
        // assets/fonts.
        if (club.getClubType().trim().length() > 0) {
            txtClubType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/poetica_chancery.ttf"));
            StringBuilder sb = new StringBuilder();
            String clubType =club.getClubType().trim().toUpperCase();
            for (int i = 0; i < clubType.length(); i++) {
                sb.append(clubType.substring(i,i+1));
                sb.append(" ");
            }
            txtClubType.setText( sb.toString());
        }else
            txtClubType.setVisibility(View.GONE);

        amenitiesView.setClickable(false);

        // Each notice is hidden when its own list is empty. Otherwise it is left as laid out.
        if (licensedAmenities.size() == 0) {
            otherAmenitiesNotice.setVisibility(View.GONE);

        }
        if (amenitiesList.size() == 0) {
            amenitiesNotice.setVisibility(View.GONE);

        }

        // Licensed amenities are appended after the regular ones into one adapter, so regular
        // entries come first. When both lists are empty, no adapter or click listener is set.
        if ( licensedAmenities.size() > 0 || amenitiesList.size() > 0)
{

            amenitiesList.addAll(licensedAmenities);


            amenitiesAdapter = new ClubDetailsAdapter(getActivity(), amenitiesList);
            amenitiesView.setAdapter(amenitiesAdapter);

            amenitiesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Login state is read on each tap to choose which tracking id and event names
                    // to send.
                    boolean IsLoggedIn = new com.garrorex.api.Lib().IsUserLoggedIn(getActivity());
                    Amenity a = (Amenity) arg0.getAdapter().getItem(position);

                    int amenityId = a.AmenityID;
                    String PublicSiteURL = a.PublicSiteURL;
                    // A non-empty PublicSiteURL takes priority: any "{clubid}" in it is replaced
                    // by the club id, so "a/{clubid}/b" for club 42 becomes "a/42/b", and the
                    // result opens in WebPageActivity. This branch does not return, so the id
                    // check for values above 1000 still runs afterwards.
                    if (PublicSiteURL.length() > 0) {
                        if (!Lib.WarnIfNoConnection())
                            return;
                        String trackingIdLoggedIn = a.TrackingIdLoggedIn;
                        String trackingIdNotLoggedIn = a.TrackingIdNotLoggedIn;

                        String url = PublicSiteURL.replace("{clubid}", club.getClubId());

                        if (IsLoggedIn) {
                            AnalyticsLib.TrackEvent("home_loggedin", "hl_findclub", trackingIdLoggedIn);

                        } else {
                            AnalyticsLib.TrackEvent("home_not_loggedin", "hnl_findclub", trackingIdNotLoggedIn);
                        }


                        Intent webpage = new Intent(getActivity(), WebPageActivity.class);
                        webpage.putExtra("url", url);
                        getActivity().startActivity(webpage);
                    } else {
                        //-----for group fitness---
                        if (amenityId == 5) {
                            // Amenity id 5 switches the host to tab 2 through GoToTabInterface.
                            // The cast throws if the host activity does not implement it.
                            AnalyticsLib.TrackScreen("Club Class Schedule_Club");
                            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_groupFitnessClasses", "");

                            ((GoToTabInterface) activity).goToTab(2);
                            return;
                        }
                        //-----for personal training---
                        if (App.BrandId != 5 && (amenityId == 19 || amenityId == 24)) {
                            // Ids 19 and 24 switch to tab 3 unless App.BrandId is 5. In that case
                            // they fall through to the check below, which they fail because it
                            // needs an id above 1000.
                            AnalyticsLib.TrackScreen("Trainers for Club");
                            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_personalTraining", "");
                            ((GoToTabInterface) activity).goToTab(3);
                            return;
                        }
                    }
                    //-----for service amenities----------
                    if (amenityId > 1000) {
                        // Ids above 1000 open ClubDetailsServiceActivity, but only when ShowDetail
                        // is exactly 1. A description such as "Spa - Massage" becomes
                        // "Spa_Massage" in the tracking names.
                        if (a.ShowDetail != 1)
                            return;
                        TrackingLib trackingLib = new TrackingLib();
                        trackingLib.UserTrack(getActivity(), "click_" + a.Description.replace(" - ", "_"));
                        if (IsLoggedIn) {
                            // The event label joins the service id and the name; service 7 named
                            // Pool gives "hl_clubdetails_7_Pool".
                            AnalyticsLib.TrackEvent("home_loggedin", "hl_findclub", "hl_clubdetails_" + a.AmenityServiceId + "_" + a.Name);
                            AnalyticsLib.TrackScreen("LicensedAmenity_" + a.Description.replace(" - ", "_"));

                        } else {
                            AnalyticsLib.TrackEvent("home_not_loggedin", "hnl_findclub", "hnl_clubdetails_" + a.AmenityServiceId + "_" + a.Name);
                            AnalyticsLib.TrackScreen("LicensedAmenity_" + a.Description.replace(" - ", "_"));
                        }
                        Intent intent;
                        intent = new Intent(getActivity(), ClubDetailsServiceActivity.class);
                        // The Amenity itself goes in the intent, with the club's description
                        // passed as clubName.
                        intent.putExtra("Amenity", a);
                        intent.putExtra("clubName", club.getDescription());
                        startActivity(intent);
                    }
                }


            });
        }
        }catch(Exception exept){
        }

    }
  /**
   * Called by LoadData after ClubManagers has been replaced. The text stays hidden until the
   * llManagers toggle shows it.
   */
  private void PopulateClubManagers() {
        // One line per manager, "key - value", in the key order set by sortByKeys. The delegate
        // is attached only when there is text to show.
        if (ClubManagers.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : ClubManagers.entrySet()) {
                sb.append(entry.getKey() + " - " + entry.getValue() + "\n");
            }
            textView_ClubManagers.setText(sb.toString());
            ViewCompat.setAccessibilityDelegate(textView_ClubManagers, new AccessibilityDelegateCompat() {

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info){
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Adds ACTION_CLICK to the node info, so accessibility services list a click
                    // action for the manager text.
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                }
            });
        }
    }

    /**
     * Shows the stored photo when AppUtil returns one. Otherwise it hides the view and requests a
     * download; the completion broadcast calls this method again through ClubPhotoReceiver.
     */
    public void showClubPhoto(){
        // Pre-increment: the first call sets the count to 1, the second to 2, and the third
        // returns at once. A photo that never loads therefore requests at most two downloads per
        // resume.
        if ((++ photoLoadAttempts) > 2) return;
        AppUtil appUtil = new AppUtil();
        Bitmap bitmap = appUtil.LoadClubPhoto(App.AppContext(), clubID);
        if (bitmap != null) {
            clubPhoto.setImageBitmap(bitmap);
            clubPhoto.setVisibility(View.VISIBLE);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            // scale the height to the screen width while keeping the aspect ratio
            int newHeight = metrics.widthPixels * bitmapHeight / bitmapWidth;
            clubPhoto.setMinimumHeight(newHeight);
            // Posting the scroll makes it run after the new minimum height has been laid out, so
            // the page shows its top, photo included.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        } else {
            clubPhoto.setVisibility(View.GONE);
            ServiceUtil.DownloadClubPhotoService(false, clubID);}
    }

    /**
     * Uses the first saved closure whose ClubID matches, then returns. With no saved list, or no
     * match, the notice is hidden.
     */
    public void showNotice() {
        Util util = new Util();
        ArrayList<ClubClosure> listclubClosure =(ArrayList<ClubClosure>) util.LoadObject(App.AppContext(), "fileClubClosures");
        if (listclubClosure == null){
            notice.setVisibility(View.GONE);
            return;
        }

        // parseInt throws on a non-numeric id; the call in onResume catches that and logs it.
        int clubId = Integer.parseInt(clubID);

        for (int i = 0; i < listclubClosure.size(); i++) {

            if (listclubClosure.get(i).ClubID == clubId) {
                if (notice != null) {
                    String noticeText = "Club temporarily closed due to ";
                    noticeText += listclubClosure.get(i).Reason;
                    // With TBDFlag set, the end date is ignored: reason R and start S read "…due
                    // to R from S. Opening date to be determined."
                    if (listclubClosure.get(i).TBDFlag){
                        noticeText = "Club temporarily closed due to ";
                        noticeText += listclubClosure.get(i).Reason + " from " +  listclubClosure.get(i).StartDate;
                        noticeText += ". Opening date to be determined.";
                    }else{
                        // Without the flag, dates are added as present. Start S and end E give
                        // "from S to E", only S gives "as of S", only E gives "until E", and
                        // neither leaves just the reason.
                        if(  listclubClosure.get(i).StartDate.length()>0){
                            if(  listclubClosure.get(i).EndDate.length()>0) {
                                noticeText += " from " + listclubClosure.get(i).StartDate;
                            }else{
                                noticeText += " as of " + listclubClosure.get(i).StartDate;
                            }
                        }
                        if(  listclubClosure.get(i).EndDate.length()>0){
                            if(  listclubClosure.get(i).StartDate.length()>0) {
                                noticeText += " to " + listclubClosure.get(i).EndDate;
                            }else{
                                noticeText += " until " + listclubClosure.get(i).EndDate;
                            }
                        }
                    }
                    notice.setText(noticeText);
                    notice.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        notice.setVisibility(View.GONE);
    }

    /**
     * Ignores intents with any other action. Otherwise it re-runs showNotice, so a freshly
     * downloaded closure list is shown.
     */
    public class ClosureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent
                    .getAction()
                    .equals("com.garrorex.DownloadClosures.intent.RECEIVER_DONE"))

                return;
            showNotice();
        }
    }

    /**
     * Calls showClubPhoto again once the photo download signals completion. That call counts
     * toward the two-attempt limit.
     */
    public class ClubPhotoReceiver extends BroadcastReceiver {



        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent
                    .getAction()
                    .equals("com.garrorex.DownloadClubPhoto.intent.RECEIVER_DONE"))

                return;
            showClubPhoto();
        }
    }
    /**
     * Passed as the url extra to WebPageActivity by the virtual tour button.
     */
    String youTubeUrl = "https://www.youtube.com/embed/Gdf-dxNKKOU";

	/**
	 * Implemented by the host activity. Amenity clicks call goToTab with 2 or 3 to switch it to
	 * another tab.
	 */
	public interface GoToTabInterface{
        public void goToTab(int tabNumber);
    }

    /**
     * On an image update, asks the adapter to rebind its rows when one is set, then invalidates
     * the list's views so rows already on screen redraw.
     */
    public class ImageUpdatedReceiver extends BroadcastReceiver {



        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent
                    .getAction()
                    .equals("com.garrorex.garrorex.intent.Image_Updated"))

                return;
            if (amenitiesView.getAdapter() != null) {
                ((ClubDetailsAdapter)amenitiesView.getAdapter()).notifyDataSetChanged();
            }
            amenitiesView.invalidateViews();
        }
    }
}
