/*
 * Shows one day's class schedule for one club or a list of clubs, and lets the user change the
 * date, the club, the class categories or the pool view, refreshing the list from a download
 * service. onCreate resolves the club and class type from fragment arguments, a saved search
 * object and the host activity's intent. onCreateView binds the views and fills the list from the
 * local club database. onResume registers local broadcast receivers and asks ServiceUtil to
 * download the schedule; the download-done receiver rebuilds the list, applies the filters,
 * updates the counts and schedules a one-shot timer that downloads again. Fields such as
 * scheduleList, SelectedClassCategoriesList, ClassTypeID, strClubIDs2 and strDateSelected are
 * shared by all of these paths.
 */
package com.garrorex.garrorex.reserve;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.ClassSchedule;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassCategory;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.clubstudio.ItemClickListener;
import com.garrorex.garrorex.favorites.FavoritesActivity;
import com.garrorex.garrorex.search.SearchForClubCriteria;
import com.garrorex.garrorex.search.SearchForClubMiniFragment;
import com.garrorex.garrorex.search.clubs.ClubMapActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PermissionsPromptInterface so a host activity can report the calendar permission
 * answer back through OnPermessionPromptResult; the ItemClickListener onClick has an empty body.
 */
public class ReserveClassCSTFragment extends Fragment implements  ItemClickListener, PermissionsPromptInterface {
    Util util;
    ClassAdapter adapter;
    /**
     * Pattern used both to show and to parse strDateSelected; the same string is sent to the
     * download service and compared with the "dateselected" extra of its reply, so both sides must
     * agree on it.
     */
    String _DateFormat1="MM/dd/yyyy";
    private ArrayList<ClassSchedule> classlist;
    SimpleDateFormat format;
    ArrayList<ClassSchedule> scheduleList;
    private ProgressBar progressBar;
    LinearLayout btnSearch;
    /**
     * DateSelected and TodayDate hold midnight of their day because they are parsed back from the
     * date-only string (see onCreate).
     */
    Date DateSelected,FirstDateOfWeek,LastDateOfWeek, TodayDate;
    RecyclerView lvClassList;
    String strDateSelected, SAVED_SEARCH;
    FrameLayout fcr_ReserveCalendar;
    boolean registered;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    Context context;
    Fragment CalendarFragment;
    AerobicClass classInfo;
    boolean enableClubSearch = true;
    ImageView imgFilter, imgFavorite;
    ScrollState scrollState = ScrollState.scrollable;;
    int scrollPage = 0;
    int scrollWeek = 0;
    TextView txtNumOfClasses,
            txtCLubName, textViewClubAddress,
            textViewClubCity,
            txtNoClass,
            txtClassNameList,
            txtDisclaimer,
            txtDisclaimer2;
    ImageView imageView_searchClubMagify;
    Button btnBrand;
    LinearLayout llBookClass, llSearchAddress;
    /**
     * Each flag tracks whether its receiver is currently registered, so onResume never registers a
     * receiver twice and onPause only unregisters registered ones.
     */
    boolean ClassCancellationRegistered, ClassTypeRegistered, WaitlistConfirmRegistered, ClassReservationRegistered;
    boolean showComingSoon;
    SwipeRefreshLayout swipeLayout;
    /**
     * strClubIDs and strClassIDs feed the local database query; strClubIDs2 and strClassIDs2 are
     * the copies sent to the download service, with single quotes stripped in onResume.
     */
    String strClubID = "", strClubIDs = "", strClubIDs2 = "", strClassIDs = "", strClassIDs2 = "", UICategoryIDs = "";
    String strDisclaimer;
    String ClassType;
    Fragment thisFragment;
    String Book_Page_Title_ForNoSchedule;
    ArrayList<ClassCategory> ClassCategories;
    Club club;
    private ReserveViewModel reserveData;
    ReserveCalendarWidget2  reserveCalendarWidget;
    boolean ShowClubInfo = false;
    Button btnClub;
    boolean FromShortCut;
    String ServiceHomeClubID;
    private  BroadcastReceiver ClassTypeReceiver;
    private  IntentFilter ClassTypeFilter;
    /**
     * Static, so the value outlives this instance; newInstance and a club picked in ChangeClub set
     * it, and onCreate only falls back to it when the club lookup by ClubID finds nothing.
     */
    static String SelectedClubID;
    /**
     * Stores the club under "selectedClub"; onCreate copies it into both strClubIDs and strClubID.
     */
    public static ReserveClassCSTFragment newInstance(String clubID) {
        Bundle bundle = new Bundle();
        bundle.putString("selectedClub", clubID);
        SelectedClubID = clubID;
        ReserveClassCSTFragment classesfragment = new ReserveClassCSTFragment();
        classesfragment.setArguments(bundle);
        return classesfragment;
    }
    /**
     * Shortcut variant; onCreate, onCreateView, onResume and GetClasses treat a ServiceHomeClub of
     * "0" as the member's home club, and they call equals on it, so a shortcut bundle needs a
     * non-null club string.
     */
    public static ReserveClassCSTFragment newInstance(boolean shortcut, String club) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("shortcut", shortcut);
        bundle.putString("ServiceHomeClub", club);
        ReserveClassCSTFragment classesfragment = new ReserveClassCSTFragment();
        classesfragment.setArguments(bundle);
        return classesfragment;
    }
    /**
     * The lists are stored as Serializable and read back in onCreate with a cast to String; any
     * arguments bundle turns off the club search button unless the shortcut flag later turns it
     * back on.
     */
    public static ReserveClassCSTFragment newInstance(String clubIDs, String clasIDs){
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedClubList", clubIDs);
        bundle.putSerializable("selectedClassList", clasIDs);

        ReserveClassCSTFragment classesfragment = new ReserveClassCSTFragment();
        classesfragment.setArguments(bundle);
        return classesfragment;
    }
    /**
     * Takes longitude before latitude, but stores each under its own key, so GetClasses and
     * GetClassScheduleDetail receive them in the right fields.
     */
    @Deprecated
    public static ReserveClassCSTFragment newInstance(String clubIDs, String clasIDs, String selectedClub, Double lon, Double lat){
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedClubList", clubIDs);
        bundle.putSerializable("selectedClassList", clasIDs);
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lon);
        SelectedClubID = selectedClub;
        ReserveClassCSTFragment classesfragment = new ReserveClassCSTFragment();
        classesfragment.setArguments(bundle);
        return classesfragment;
    }
    /**
     * A non-null city makes onCreate set FromByLocation, which shows the club address block and
     * hides the search button.
     */
    public static ReserveClassCSTFragment newInstance(String clubIDs, String clasIDs, String selectedClub, Double lon, Double lat, String city){
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedClubList", clubIDs);
        bundle.putSerializable("selectedClassList", clasIDs);
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lon);
        bundle.putString("city", city);
        SelectedClubID = selectedClub;
        ReserveClassCSTFragment classesfragment = new ReserveClassCSTFragment();
        classesfragment.setArguments(bundle);
        return classesfragment;
    }
    private BroadcastReceiver WaitlistConfirmReceiver;
    private IntentFilter WaitlistConfirmFilter;

    String city = "";
    ArrayList<ClassCategory> SelectedClassCategoriesList;
    private  BroadcastReceiver ClassReservationReceiver;
    private  IntentFilter ClassReservationFilter;
    LinearLayout llPoolFilter;
    boolean HasPoolReservation;
    private RadioGroup radioGroup;
    RadioButton rbClass, rbPool;
    int ClassTypeID = 0;
    /**
     * A java.util.Timer cannot schedule again once cancelled, so StartRefreshTimer builds a new
     * one each time after StopRefreshTimer; refreshTime is in milliseconds.
     */
    Timer refreshTimer = new Timer("ReserveClassCSTFragment");
    int refreshTime = 60000;
    boolean priorityBooking =false;
    /**
     * While the short timer is in use, a failed download shows its error once and then clears this
     * flag; the next successful download sets it again.
     */
    boolean showConnectionError = true;
    boolean usingShortTimer=false;
    private double lat, lon;
    private BroadcastReceiver ClassCancellationReceiver;
    private IntentFilter ClassCancellationFilter;
    SearchForClubCriteria previousSearchCriteria;
    int ClubID;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The application context is used for the database reads here; the field is switched to
        // the activity further down, before the views are built.
        context= App.AppContext();
        util = new Util();
        thisFragment = this;
        SAVED_SEARCH = "saved_search_reserve_classes";

        // The leading and trailing commas make this a whole-code match within the comma-separated
        // access list, so a longer code that contains these digits does not set priorityBooking,
        // which StartRefreshTimer reads.
        if (App.memberAccessList.indexOf(",1049,") >= 0){
            priorityBooking = true;
        }

        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(context);
        dbHelper.open();
        strDisclaimer = dbHelper.GetDynamic("ClassScheduleNotes");

        // Any arguments bundle disables club search; only the shortcut path below turns it back
        // on.
        if(getArguments() != null){
            if(getArguments().getString("city") != null) {
                city = getArguments().getString("city");
                FromByLocation = true;
            }
            FromShortCut = getArguments().getBoolean("shortcut", false);
            ServiceHomeClubID = getArguments().getString("ServiceHomeClub");
            lat = getArguments().getDouble("latitude", 0.0);
            lon = getArguments().getDouble("longitude", 0.0);
            if(getArguments().getString("selectedClub") != null){
                strClubIDs= getArguments().getString("selectedClub","");
                strClubID = strClubIDs ;
            } else if(getArguments().getSerializable("selectedClubList") != null ){
                strClubIDs= (String) getArguments().getSerializable("selectedClubList");
            }
            if(getArguments().getSerializable("selectedClassList") != null ){
                strClassIDs= (String) getArguments().getSerializable("selectedClassList");
            }
            enableClubSearch = false;
        }

        // The host activity's "type" extra picks the class category; a missing extra becomes "0",
        // which later code treats as no preselected category.
        ClassType = getActivity().getIntent().getStringExtra("type");
        if(ClassType == null){
            ClassType = "0";
        }

        // Only when no club came in through the arguments is the saved search used, so an explicit
        // club list always wins over the last search.
        if (strClubID.equals("") && strClubIDs.equals("")) {
            util = new Util();
            previousSearchCriteria = (SearchForClubCriteria) util.LoadObject(App.AppContext(), SAVED_SEARCH);
            if (previousSearchCriteria == null) {
                previousSearchCriteria = new SearchForClubCriteria();
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.classes;
            }
            // A saved clubId of 0 means no club was chosen, so the home club is tried; if the
            // database has no such club, the criteria are reset to 0 with an unknown search method
            // and saved that way.
            if (previousSearchCriteria.clubId == 0) {
                previousSearchCriteria.clubId = App.homeClubId;
                club = dbHelper.getClubByClubID(previousSearchCriteria.clubId);
                if (club != null) {
                    previousSearchCriteria.brandId = club.BrandID;
                    previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                    util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
                } else {
                    previousSearchCriteria.clubId = 0;
                    previousSearchCriteria.brandId = App.ClubBrandId;
                    previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.unknown;
                    util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
                }

            } else {
                club = dbHelper.getClubByClubID(previousSearchCriteria.clubId);
                // Older saved criteria may lack these enums, so they are filled in with defaults
                // and written back.
                if (previousSearchCriteria.searchingFor == null || previousSearchCriteria.searchMethod == null) {
                    previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.classes;
                    previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                    util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
                }
            }
            ClubID = previousSearchCriteria.clubId;
            strClubIDs = String.valueOf(ClubID);
            // From a shortcut, search is re-enabled and the club comes from ServiceHomeClubID,
            // where "0" means App.homeClubId; ClubID and strClubIDs are only replaced when that
            // club exists.
            if(FromShortCut)
            {
                enableClubSearch = true;
                if(ServiceHomeClubID.equals("0"))
                    club = dbHelper.getClubByClubID(App.homeClubId);
                else {
                    club = dbHelper.getClubByClubID(Integer.parseInt(ServiceHomeClubID));
                }
                if (club != null){
                    ClubID = Integer.parseInt(club.getClubId());
                    strClubIDs = String.valueOf(ClubID);
                }
            }
        }

        // reserveData persists across launches under this key; it is updated with the current club
        // and type and saved back right away.
        reserveData = (ReserveViewModel) util.LoadObject(getActivity(), "Reservation_reservedata");
        if (reserveData == null){
            reserveData = new ReserveViewModel();
        }

        reserveData.clubId = ClubID;
        reserveData.classType = ClassType;
        ClassCategory cat =dbHelper.GetClassCategoryByID(ClassType);
        reserveData.cat = cat;
        util.SaveObject(context, "Reservation_reservedata", reserveData);
        // The lookup here uses ClubID, which is still 0 when a club list arrived through the
        // arguments; the static SelectedClubID is only tried when this lookup returns null.
        club = dbHelper.getClubByClubID(String.valueOf(ClubID));
        if(SelectedClubID != null && !SelectedClubID.equals("")){
            if (club == null){
                club = dbHelper.getClubByClubID(SelectedClubID);
            }
        }
        dbHelper.close();

        // With a known club, the search criteria are rebuilt around it and ClubID is re-read from
        // the club record.
        if (club != null){
            previousSearchCriteria = new SearchForClubCriteria();
            previousSearchCriteria.brandId = club.BrandID;
            previousSearchCriteria.clubId = this.ClubID;
            previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
            ClubID = Integer.parseInt(club.getClubId());
        }
        // ShowClubInfo is passed to every ClassAdapter; it is true when no single club was
        // resolved, or when the app brand ID is 5.
        if (club != null){
            if (App.ClubBrandId == 5){
                ShowClubInfo = true;
            }
            else{
                ShowClubInfo = false;
            }
        }
        else{
            ShowClubInfo = true;
        }

        classlist = new ArrayList<>();
        // Filter for the download-done broadcast handled by ClassScheduleDownloadedReceiver;
        // registration waits until onResume.
        filter = new IntentFilter("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ClassScheduleDownloadedReceiver();

        context = getActivity();
        format = new SimpleDateFormat(_DateFormat1);
        scheduleList = new ArrayList<>();

        // Formatting and then parsing drops the time of day: at 3:45 PM the string holds only the
        // date, and parsing it gives 00:00 of that day for both DateSelected and TodayDate.
        Date today = Calendar.getInstance().getTime();
        DateSelected = today;
        strDateSelected = format.format(today);

        try {
            DateSelected = format.parse(strDateSelected);
            TodayDate = DateSelected;
        } catch (Exception exx) {

        }

        ClassTypeFilter = new IntentFilter("com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE");
        ClassTypeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassTypeReceiver = new ClassTypeReceiver();
        SelectedClassCategoriesList = new ArrayList<>();

        // Preselects the category from reserveData only when the type is not "0" and the category
        // was found, so FilterClasses starts with that single category.
        if (reserveData != null){
            if (!reserveData.classType.equals("0") &&
                    reserveData.cat != null &&
                    !SelectedClassCategoriesList.contains(reserveData.cat)) {
                SelectedClassCategoriesList.add(reserveData.cat);
            }
        }
        // The reservation result broadcast carries status, message, error code and optionally the
        // class; see ClassReservationReceiver.
        ClassReservationFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE");
        ClassReservationFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassReservationReceiver = new ClassReservationReceiver();

        WaitlistConfirmFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE");
        WaitlistConfirmFilter.addCategory(Intent.CATEGORY_DEFAULT);
        WaitlistConfirmReceiver = new WaitlistConfirmReceiver();

        ClassCancellationFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE");
        ClassCancellationFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassCancellationReceiver = new ClassCancellationReceiver();

        // GetClassCategories reads ClubID, so it must run after ClubID is resolved above;
        // onCreateView needs ClassCategories to decide whether the filter icon is shown.
        SetNoClassText();
        GetClassCategories();
        HasPoolReservation = false;
    }

    private void IntializeData(){
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(context);
        dbHelper.open();
        if(FromShortCut){
            enableClubSearch = true;
            club = dbHelper.getClubByClubID(Integer.parseInt(ServiceHomeClubID));
            if(club != null) {
                ClubID = Integer.parseInt(club.getClubId());
                strClubIDs = String.valueOf(ClubID);
                strClubIDs2 = strClubIDs;
               strClubID = ServiceHomeClubID;
            }

            if(club != null)
            {
                btnClub.setText(club.getDescription());
                btnClub.setVisibility(View.VISIBLE);
            }
            ClassCategory category = dbHelper.GetClassCategoryByID(ClassType);
            SelectedClassCategoriesList.clear();
            SelectedClassCategoriesList.add(category);
            llSearchAddress.setVisibility(View.GONE);
            txtDisclaimer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the fields are updated here; the schedule is reloaded by later calls such as onResume
     * and GetClasses, which read ClassType, FromShortCut and ServiceHomeClubID.
     */
    public void onNewIntent(Intent newIntent) {
        ClassType = newIntent.getStringExtra("type");
        if(ClassType == null){
            ClassType = "0";
        }
        if(newIntent.hasExtra("shortcut"))
            FromShortCut = newIntent.getBooleanExtra("shortcut", false);
        if(newIntent.hasExtra("ServiceHomeClub")) {
            ServiceHomeClubID = newIntent.getStringExtra("ServiceHomeClub");
        }
    }

    /**
     * The address block is shown only for a known club reached through a location search; in that
     * case the disclaimer is hidden and the block offers a map and a club change.
     */
    private void SetClubAddress(){
        if(club != null && FromByLocation){
            llSearchAddress.setVisibility(View.VISIBLE);
            txtDisclaimer.setVisibility(View.GONE);
            txtCLubName.setText(club.getDescription());
            textViewClubCity.setText(club.getCityState());
            textViewClubAddress.setText(club.getAddress());
            imageView_searchClubMagify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map opens only when Lib.WarnIfNoConnection returns true; an
                    // ActivityNotFoundException is swallowed, so nothing happens if the map screen
                    // cannot start.
                    if (Lib.WarnIfNoConnection()) {
                        try {
                            Intent intent = new Intent(getActivity(), ClubMapActivity.class);
                            intent.putExtra("selectedClub", club);
                            intent.putExtra("latitude", lat);
                            intent.putExtra("longitude", lon);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                }
            });

            llSearchAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_mapPin", "");
                    ChangeClub();
                }
            });
        }
        else{
            llSearchAddress.setVisibility(View.GONE);
            // Outside location searches, brand 5 keeps the disclaimer in whatever state the layout
            // gave it; other brands show it.
            if (App.ClubBrandId != 5){
                txtDisclaimer.setVisibility(View.VISIBLE);
            }
        }
    }

    boolean FromByLocation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reserve_classes, container, false);

        imageView_searchClubMagify = view.findViewById(R.id.imageView_searchClubMagify);
        txtDisclaimer = view.findViewById(R.id.txtDisclaimer);
        txtDisclaimer2 = view.findViewById(R.id.txtDisclaimer2);
        txtDisclaimer.setText(strDisclaimer);
        txtDisclaimer2.setText(strDisclaimer);
        llSearchAddress = view.findViewById(R.id.llSearchAddress);
        txtCLubName = view.findViewById(R.id.txtCLubName);
        textViewClubAddress = view.findViewById(R.id.textViewClubAddress);
        textViewClubCity = view.findViewById(R.id.textViewClubCity);
        fcr_ReserveCalendar = view.findViewById(R.id.fcr_ReserveCalendar_classes);
        lvClassList = (RecyclerView) view.findViewById(R.id.lvClassList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        reserveCalendarWidget = view.findViewById(R.id.reserveCalendarWidget);
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(context);
        // The booking window comes back as a string: an empty string gives 15 days, otherwise the
        // window plus one, so "7" shows 8 days (today and the next seven); a non-numeric value
        // makes parseInt throw.
        String daysString = dbHelper.GetClassBookintWindow(ClubID);
        if (daysString.length() == 0)
            reserveCalendarWidget.setDaysToShow(15);
        else
            reserveCalendarWidget.setDaysToShow(Integer.parseInt(daysString) + 1);
        txtNumOfClasses = view.findViewById(R.id.txtNumOfClasses);
        txtClassNameList = view.findViewById(R.id.txtClassNameList);
        btnBrand = view.findViewById(R.id.btnBrand);

        btnClub = view.findViewById(R.id.btnClub);
        // Repeats the shortcut club lookup so the brand and club buttons show the service home
        // club and not the one resolved in onCreate.
        if(FromShortCut){
            if(ServiceHomeClubID.equals("0"))
                club = dbHelper.getClubByClubID(App.homeClubId);
            else
                club = dbHelper.getClubByClubID(Integer.parseInt(ServiceHomeClubID));
        }
        if(club != null) {
            btnBrand.setText(brandName(club.BrandID));
            btnClub.setText(club.getDescription());
        }
        else
        {
            btnClub.setText("Select Club");
        }
        btnSearch = view.findViewById(R.id.btnSearch);
        // Location searches hide the search button; the click listener is only attached when
        // enableClubSearch is true.
        if(FromByLocation)
           btnSearch.setVisibility(View.GONE);
        if(enableClubSearch) {
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeClub();
                }
            });
        }
        imgFilter = view.findViewById(R.id.imgFilter);
        // Clubs with no categories get no filter icon, so showClassCategoryDialog is never
        // reachable for them.
        if(ClassCategories.size() == 0)
            imgFilter.setVisibility(View.GONE);
        else {
            imgFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        showClassCategoryDialog();
                    } catch (Exception ex) {
                        Log.d("lai", ex.getMessage());
                    }
                }
            });
        }
        radioGroup = view.findViewById(R.id.radioGroup);
        rbClass = view.findViewById(R.id.rbClass);
        rbPool = view.findViewById(R.id.rbPool);
        llPoolFilter = view.findViewById(R.id.llPoolFilter);
        if(!HasPoolReservation)
            llPoolFilter.setVisibility(View.GONE);
        else
            llPoolFilter.setVisibility(View.VISIBLE);
        // Class mode uses ClassTypeID 0 and pool mode 19; pool mode also clears the category
        // selection, because FilterClasses ignores ClassTypeID while categories are selected.
        // refreshClasses only re-filters the current scheduleList and does not download.
        radioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbClass.isChecked()) {
                    ClassTypeID = 0;
                    imgFilter.setVisibility(View.VISIBLE);
                    refreshClasses();
                } else if (rbPool.isChecked()){
                    ClassTypeID = 19;
                    imgFilter.setVisibility(View.GONE);
                    SelectedClassCategoriesList.clear();
                    refreshClasses();
                }

            }
        });

        // GetClasses ends in BindData and SetTotalClasses, which write to txtNumOfClasses and
        // txtClassNameList, so those views must be found before this call.
        GetClasses();

        llBookClass = view.findViewById(R.id.llBookClass);
        txtNoClass = view.findViewById(R.id.txtNoClass);
        ShowHideText();
        SetClubAddress();
        imgFavorite = view.findViewById(R.id.imgFavorite);
        imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, FavoritesActivity.class);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Log.d("lai", ex.getMessage());
                }
            }
        });
        swipeLayout = view.findViewById(R.id.swipeLayout);
        // A pull only starts a download when Lib.ConnectionState is 0 or more;
        // ClassScheduleDownloadedReceiver turns the spinner off when the reply arrives.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Lib.ConnectionState() >= 0) {
                    StopRefreshTimer();
                    ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
                }
            }
        });
        return view;
    }

    /**
     * Needs an adapter already set on the list, which BindData always installs; the result is
     * reused as is, with only its data replaced.
     */
    private void refreshClasses(){
        ArrayList<ClassSchedule> classList = FilterClasses(scheduleList);
        adapter = (ClassAdapter) lvClassList.getAdapter();
        adapter.RefreshData(classList);
        SetTotalClasses(classList);
    }

    private void ShowHideText(){
        llBookClass.setVisibility(View.VISIBLE);
        txtNoClass.setVisibility(View.GONE);
        if ( App.ClubBrandId != 5) {
            txtClassNameList.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the inline club search; picking a club saves the new criteria, refreshes the labels,
     * resets reserveData to type "0" with no category, clears the category filter, reloads local
     * classes and then downloads.
     */
    private void ChangeClub(){

        SearchForClubMiniFragment frag = SearchForClubMiniFragment.newInstance(previousSearchCriteria);
        frag.setOnCancel(new SearchForClubMiniFragment.OnCancel() {
            @Override
            public void onCancel() {
                Log.d("krg", "search canceled");
            }
        });
        frag.setOnClubSelected(new SearchForClubMiniFragment.OnClubSelected() {
            @Override
            public void onClubSelected(Club clubSelected, SearchForClubCriteria sfcc) {
                // Cleared so GetClasses rebuilds strClubIDs from the new ClubID.
                strClubIDs = "";
                previousSearchCriteria = sfcc;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
                btnBrand.setText(brandName(clubSelected.BrandID));
                btnClub.setText(clubSelected.getDescription());
                ClubID = Integer.parseInt(clubSelected.getClubId());
                ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(context);
                dbHelper.open();
                SelectedClubID = String.valueOf(ClubID);
                ServiceHomeClubID = SelectedClubID;
                // The selected club is looked up again by ID to fill the address labels; the
                // result is used without a null check.
                Club selectedClubInfo = dbHelper.getClubByClubID(SelectedClubID);
                txtCLubName.setText(selectedClubInfo.getDescription());
                textViewClubCity.setText(selectedClubInfo.getCityState());
                textViewClubAddress.setText(selectedClubInfo.getAddress());
                reserveData.clubId = ClubID;
                reserveData.classType = "0";
                reserveData.cat = null;
                util.SaveObject(context, "Reservation_reservedata", reserveData);
                showComingSoon = false;
                SelectedClassCategoriesList.clear();
                GetClasses();
                progressBar.setVisibility(View.VISIBLE);
                StopRefreshTimer();
                // The download request uses the new ClubID; the field is then set from the club
                // record's own ID, which later refreshes and the timer reuse.
                strClubIDs2 = String.valueOf(ClubID);
                ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
                strClubIDs2 = selectedClubInfo.getClubId();
            }
        });
        frag.show(getActivity(), frag, R.id.clubSearchFragment);

    }

    @Override
    public void onClick(View view, int position) {

    }

    /**
     * Loads the categories for ClubID; onCreateView reads the list size to show or hide the filter
     * icon.
     */
    private void GetClassCategories(){
        ClassCategories = new ArrayList<>();
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(getActivity());
        dbHelper.open();
        ClassCategories = dbHelper.GetClassCategory(ClubID);
        dbHelper.close();
    }

    /**
     * IDs 3, 4 and 5 get their own labels; any other ID, including 0, gets the default label.
     */
    private String brandName(int BrandID){
        String strBrand = "LA Fitness";
        switch (BrandID){
            case 3:
                strBrand="City Sports";
                break;
            case 4:
                strBrand="Esporta";
                break;
            case 5:
                strBrand="Club Studio";
                break;
        }
        return strBrand;
    }

    private void SetNoClassText(){
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(getActivity());
        dbHelper.open();
        Book_Page_Title_ForNoSchedule = dbHelper.GetDynamic("Book_Page_Title_ForNoSchedule");
    }
    /**
     * Hands the current selection and club to the dialog; ClassTypeReceiver replaces
     * SelectedClassCategoriesList when the filter broadcast arrives.
     */
    private void showClassCategoryDialog() {



        FragmentManager fm = getChildFragmentManager();
        ClassCategoryFilterDialog dialog = new ClassCategoryFilterDialog();
        Bundle args = new Bundle();
        args.putSerializable("Reservation_SelectedClassCategoriesList", SelectedClassCategoriesList);
        args.putInt("clubid", ClubID);
        dialog.setArguments(args);
        dialog.show(fm, null);
    }


    /**
     * Called on every onResume; setting the listener again replaces the previous one on the
     * widget.
     */
    private void addCalendar() {
        try {
            reserveCalendarWidget.setOnDateChangedListener(new ReserveCalendarFragment.OnDateChangedListener() {
                @Override
                public void onDateChangedListener(String dateSelected) {
                    // If parsing fails, DateSelected keeps the old day while strDateSelected
                    // already holds the new one, so the list and download use the new string and
                    // StartRefreshTimer uses the old date.
                    strDateSelected = dateSelected;

                    try {
                        format = new SimpleDateFormat(_DateFormat1);
                        DateSelected = format.parse(strDateSelected);
                    } catch (Exception ex) {
                    }
                    try {
                        // Shows the local copy of the new day right away; the download that
                        // follows replaces it when its broadcast comes back.
                        GetClasses();
                    }
                    catch (Exception ex){}

                    progressBar.setVisibility(View.VISIBLE);
                    StopRefreshTimer();
                    ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
                }
            });
            reserveCalendarWidget.setType(ReservationsDBOpenHelper.typeClass);
        } catch (Exception ex) {
        }
    }

    /**
     * Registers each receiver once, then downloads the schedule for the current club and date when
     * Lib.WarnIfNoConnection returns true.
     */
    @Override
    public void onResume() {
        super.onResume();
        addCalendar();
        if (!registered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiver),filter);
            registered = true;
        }
        if (!ClassTypeRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ClassTypeReceiver,ClassTypeFilter);
            ClassTypeRegistered = true;
        }
        if (!ClassReservationRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ClassReservationReceiver,ClassReservationFilter);
            ClassReservationRegistered = true;
        }
        if (!WaitlistConfirmRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(WaitlistConfirmReceiver,WaitlistConfirmFilter);
            WaitlistConfirmRegistered = true;
        }
        if (!ClassCancellationRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ClassCancellationReceiver,ClassCancellationFilter);
            ClassCancellationRegistered = true;
        }

        try {
            if (Lib.WarnIfNoConnection()) {

                if (ClubID > 0 && strClubIDs.equals(""))
                {
                    strClubIDs = String.valueOf(ClubID);
                }

                // Single quotes are removed from the IDs before sending, so "'12'" becomes "12".
                strClubIDs2 = strClubIDs.replace("'","");
                strClassIDs2 = strClassIDs.replace("'","");
                progressBar.setVisibility(View.VISIBLE);
                StopRefreshTimer();
                // A shortcut always downloads for ServiceHomeClubID, or for App.homeClubId when
                // that is "0", replacing the club list computed above.
                if(FromShortCut) {
                    if(!ServiceHomeClubID.equals("0")){
                        strClubIDs2 = ServiceHomeClubID;
                    }
                    else {
                        strClubIDs2 = String.valueOf(App.homeClubId);
                    }
                }

                ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Cancelling a cancelled or unused Timer is harmless, so this is called before every new
     * download to drop any pending refresh.
     */
    private void StopRefreshTimer() {
        try {
            refreshTimer.cancel();
        } catch (Exception ex) {
        }
    }

    /**
     * Each completed download calls this, so one download schedules exactly one more and the
     * refresh repeats until onPause or the next download request cancels it.
     */
    private void StartRefreshTimer() {
        StopRefreshTimer();
        // Milliseconds from now to midnight of the selected day, turned into whole days plus one;
        // for today at 3 PM, -15 hours truncates to 0 days, giving 1, and for the day six days
        // ahead at 3 PM, 5 days 9 hours truncates to 5, giving 6.
        int diff = (int) (DateSelected.getTime() - Calendar.getInstance().getTimeInMillis());
        diff = (diff / (1000 * 60 * 60 * 24)) + 1;

        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        String strInterval = clubDb.GetDynamic("RefreshClassScheduleIntervalInSeconds");

        // The interval is stored in seconds; "30" gives 30000 ms, and an empty string keeps the
        // 60000 ms default.
        if (strInterval.length() > 0){
            refreshTime = Integer.parseInt(strInterval) * 1000;
        }
        else{
            refreshTime =  60000;
        }

        // Only for brand ID 5, and only when HaveUpcommingClass finds a nearby reservable class,
        // is the interval cut to 15000 ms: on day 7 for everyone, on day 10 only with
        // priorityBooking. Every other case clears usingShortTimer, which the download receiver
        // reads to decide how to report errors.
        if (App.ClubBrandId == 5) {
            if (diff == 10 || diff == 7) {
                if (HaveUpcommingClass()) {
                    if (priorityBooking && diff == 10) {
                        usingShortTimer = true;
                        refreshTime = 15000;
                    } else if (diff == 7) {
                        usingShortTimer = true;
                        refreshTime = 15000;
                    } else {
                        usingShortTimer = false;
                    }
                } else {
                    usingShortTimer = false;
                }
            } else {
                usingShortTimer = false;
            }
        } else {
            usingShortTimer = false;
        }

        //set timer
        try {
            refreshTimer = new Timer("ReserveClassCSTFragment");
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            }, refreshTime);
        } catch(Exception ex) {

        }

    }

    /**
     * Runs on the Timer's own thread; it only sends a download request, and the reply is handled
     * by the broadcast receiver.
     */
    private void TimerMethod() {
        ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
    }

    /**
     * Returns true when a reservable class in the adapter's list starts within the next 180
     * seconds, or started less than 120 seconds ago.
     */
    private boolean HaveUpcommingClass (){
        ClassAdapter fragmentAdapter = (ClassAdapter) lvClassList.getAdapter();
        ArrayList<ClassSchedule> classesList = fragmentAdapter.getClassList();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        Boolean have = false;
        for (ClassSchedule cs : classesList){
            if (!cs.IsCanReserve){
                continue;
            }
            Log.d("kkkk", "CanReserve: " + cs.IsCanReserve + " " + cs.aerobicClass.getClassName());
            calendar.setTimeInMillis(cs.aerobicClass.getStartTm());
            int startTm;
            // The start time is read as seconds of the day in GMT and then has 3600 added; the
            // current time is the local second of the day minus App.serverTimeDiff.
            startTm = calendar.get(Calendar.SECOND) + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.HOUR_OF_DAY) * 3600;
            startTm = startTm + 3600;

            int currentTm = LocalTime.now(ZoneId.systemDefault()).toSecondOfDay() - App.serverTimeDiff;

            int diffInSeconds;
            diffInSeconds = startTm - currentTm;
            // With startTm 39600 and currentTm 39500 the difference is 100, inside the 180-second
            // window; with currentTm 39700 it is -100, and -100 + 120 = 20 > 0, so that also
            // counts.
            if (((diffInSeconds) > 0) && ((diffInSeconds) < 180) || ((diffInSeconds < 0 && (diffInSeconds + 120 > 0)))) {
                have = true;
                break;
            }
            else if (diffInSeconds > 300) {     // more than 5 minutes
                Log.d("kkkk", "Out of range: " + diffInSeconds);
                break;
            }
        }
        return have;
    }

    /**
     * Mirrors onResume: the pending refresh is cancelled and each registered receiver is removed,
     * so no broadcast reaches this fragment while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        StopRefreshTimer();
        if (registered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            registered = false;
        }
        if (ClassTypeRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ClassTypeReceiver);
            ClassTypeRegistered = false;
        }
        if (ClassReservationRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ClassReservationReceiver);
            ClassReservationRegistered = false;
        }
        if (WaitlistConfirmRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(WaitlistConfirmReceiver);
            WaitlistConfirmRegistered = false;
        }
        if (ClassCancellationRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ClassCancellationReceiver);
            ClassCancellationRegistered = false;
        }
    }

    /**
     * Reloads the selected day from the local database and rebuilds the adapter through BindData;
     * ClassTypeID 19 keeps only pool classes and 0 keeps all others.
     */
    private void GetClasses(){
        scheduleList.clear();
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbHelper.open();
        // An emptied club list is rebuilt from ClubID, as after ChangeClub.
        if (ClubID > 0 && strClubIDs.equals(""))
        {
            strClubIDs = String.valueOf(ClubID);
        }
        // A shortcut always queries the service home club, or the home club when its ID is "0".
        if(FromShortCut) {
            if(ServiceHomeClubID.equals("0"))
                strClubIDs = String.valueOf(App.homeClubId);
            else
                strClubIDs = ServiceHomeClubID;
        }
        ArrayList<AerobicClass> classes = dbHelper.getClassesByClubIdByDateByCustomerID(strClubIDs, strClassIDs, strDateSelected, lat, lon, city);
        dbHelper.close();
        for (AerobicClass ac : classes) {
            if (ac != null) {
                ClassSchedule cs = new ClassSchedule();
                cs.aerobicClass = ac;
                // canReserve is evaluated once here and stored on the schedule row.
                cs.IsCanReserve = cs.aerobicClass.canReserve();
                if ((ClassTypeID == 19 && ac.ClassTypeId == 19) ||
                        (ClassTypeID == 0 && ac.ClassTypeId != 19))
                    scheduleList.add(cs);
            }
        }
        // No local classes for the day also clears HasPoolReservation, so the pool filter is only
        // shown again once pool classes appear.
        if (classes.size() == 0) {
            scheduleList.clear();
            HasPoolReservation = false;
        }
        BindData();
    }

    /**
     * Handles the download-done broadcast; the spinner, progress bar and next timer are reset
     * before the date check, so even a reply for another date schedules the next refresh.
     */
    public class ClassScheduleDownloadedReceiver extends BroadcastReceiver {
        ArrayList<ClassSchedule> scheduleList2;
        @Override
        public void onReceive(Context context, Intent intent) {
             swipeLayout.setRefreshing(false);
            String dateSelected;
            try{
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {}
            StartRefreshTimer();

            try {
                if (intent.getAction().equals("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE")) {
                    dateSelected = intent.getStringExtra("dateselected");

                    // Replies for a date other than the one now selected are ignored, since the
                    // user may have switched days while the download ran.
                    if (dateSelected.equals(strDateSelected)) {
                        // A missing "timedout" extra counts as a timeout.
                        boolean TimedOut = intent.getBooleanExtra("timedout", true);
                        if (TimedOut) {
                            Snackbar.make(
                                    getActivity().findViewById(android.R.id.content), "Unable to update class schedules", 750).show();
                        } else {
                            ArrayList<ClassSchedule> classSchedule = (ArrayList<ClassSchedule>) intent.getSerializableExtra("Reservation_classschedule");
                            if (classSchedule != null) {
                                showConnectionError = true;
                                // GetClassScheduleDetail refills and returns the scheduleList
                                // field itself, so scheduleList2 and scheduleList are the same
                                // list after this call.
                                scheduleList2 = GetClassScheduleDetail(classSchedule);
                                // This path only ever sets HasPoolReservation to true; it goes
                                // back to false only in GetClasses when the local query is empty.
                                for (ClassSchedule cs : scheduleList2){
                                    if (cs != null && cs.aerobicClass.ClassTypeId == 19){
                                        HasPoolReservation = true;
                                        break;
                                    }
                                }
                                if(HasPoolReservation)
                                    llPoolFilter.setVisibility(View.VISIBLE);
                                else
                                    llPoolFilter.setVisibility(View.GONE);
                                if (scheduleList2 != null) {
                                    ArrayList<ClassSchedule> classList = FilterClasses(scheduleList2);
                                    adapter = (ClassAdapter) lvClassList.getAdapter();
                                    // The first successful download may arrive before any adapter
                                    // exists; otherwise the existing adapter is marked as holding
                                    // downloaded data and refreshed.
                                    if (adapter == null) {
                                        adapter = new ClassAdapter(getActivity(), classList, strDateSelected, false, ShowClubInfo);
                                        lvClassList.setAdapter(adapter);
                                    } else {
                                        adapter.setFromClubDB(false);
                                        adapter.RefreshData(classList);
                                    }
                                    SetTotalClasses(classList);
                                    scheduleList = scheduleList2;
                                }
                                Snackbar.make(
                                        getActivity().findViewById(android.R.id.content),
                                        "Class schedules updated.",
                                        750).show();
                            } else if (Lib.ConnectionState() < 0) {
                                Snackbar.make(
                                        getActivity().findViewById(android.R.id.content),
                                        "Unable to update class schedule. Please check your data/internet connection.",
                                        1000).show();
                            } else if (usingShortTimer == false) {
                                showConnectionError = true;
                                Snackbar.make(
                                        getActivity().findViewById(android.R.id.content),
                                        "Unable to update class schedule.",
                                        1000).show();
                            } else if (showConnectionError) {
                                showConnectionError = false;
                                Snackbar.make(
                                        getActivity().findViewById(android.R.id.content),
                                        "Unable to update class schedule.",
                                        1000).show();
                            }
                        }
                        ShowHideText();
                    }
                }
            }catch (Exception ex) {}
        }
    }

    /**
     * With categories selected, classes are kept by category alone and ClassTypeID is ignored;
     * with none selected, ClassTypeID picks pool or non-pool classes as in GetClasses. A null or
     * empty list gives an empty result.
     */
    private ArrayList<ClassSchedule> FilterClasses(ArrayList<ClassSchedule> classList)
    {
        ArrayList<ClassSchedule> listClass = new ArrayList<>();
        if(SelectedClassCategoriesList != null && SelectedClassCategoriesList.size() > 0) {
            if (classList != null && classList.size() > 0) {
                for (ClassSchedule cs : classList) {
                    if (SearchCat(cs.aerobicClass._classCategoryID))
                        listClass.add(cs);
                }
            }
        }
        else{
            if (classList != null && classList.size() > 0) {
                for (ClassSchedule cs : classList) {
                    if ((ClassTypeID == 19 && cs.aerobicClass.ClassTypeId == 19) ||
                            (ClassTypeID == 0 && cs.aerobicClass.ClassTypeId != 19))
                        listClass.add(cs);
                }
            }
            // Show the pool filter as soon as any pool class is present.
            if (classList != null && classList.size() > 0) {
                for (ClassSchedule cs : classList) {
                    if (cs.aerobicClass.ClassTypeId == 19) {
                        HasPoolReservation = true;
                        llPoolFilter.setVisibility(View.VISIBLE);
                        break;
                    }
                }

            }
        }
        return listClass;
    }

    /**
     * Matches on ClassCategoryID and not on object equality, so a category copied from a broadcast
     * still matches; the whole list is scanned even after a hit.
     */
    private boolean SearchCat(int catID){
        boolean found = false;
        ClassCategory[] items = new ClassCategory[SelectedClassCategoriesList.size()];
        items = SelectedClassCategoriesList.toArray(items);
        for(ClassCategory item: items){
            if (item.ClassCategoryID == catID)
                found = true;
        }
        return found;
    }

    /**
     * Anything other than more than one class uses the singular word, so 0 shows "0 Class"; the
     * name label shows "All" when nothing was filtered out, including when both lists are empty.
     */
    private void SetTotalClasses(ArrayList<ClassSchedule> classList){
        String ClassNameList = "";
        int TotalClasses = classList.size();
        HashMap<Integer, String> map = new HashMap<>();
        if (TotalClasses > 1)
            txtNumOfClasses.setText(classList.size()+ " Classes");
        else
            txtNumOfClasses.setText(classList.size() + " Class");

        if (scheduleList.size() == classList.size())
            txtClassNameList.setText("All");
        else{
            // When one side is empty the label is blank; otherwise it lists the selected category
            // names, so "Yoga, Cycle, " is trimmed to "Yoga, Cycle", and an empty selection leaves
            // the old label text in place.
            if (scheduleList.size() == 0 || classList.size() == 0)
                txtClassNameList.setText("");
            else{
                if (ClassTypeID != 19) {
                    for (ClassCategory cat : SelectedClassCategoriesList) {
                        ClassNameList += cat.ClassCategoryName + ", ";
                    }
                    if (!ClassNameList.isEmpty()) {
                        ClassNameList = ClassNameList.substring(0, ClassNameList.length() - 2);
                        txtClassNameList.setText(ClassNameList);
                    }
                }
                else {
                    ClassNameList = "";
                    txtClassNameList.setText(ClassNameList);
                }

            }
        }
    }

    /**
     * Takes the selection sent in the broadcast and re-filters the current scheduleList without
     * downloading; it needs the adapter BindData installed.
     */
    public class ClassTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE")) {
                    SelectedClassCategoriesList = (ArrayList<ClassCategory>) intent.getSerializableExtra("Reservation_SelectedClassCategoriesList");
                    ArrayList<ClassSchedule> classList = FilterClasses(scheduleList);
                    adapter = (ClassAdapter) lvClassList.getAdapter();
                    adapter.RefreshData(classList);
                    SetTotalClasses(classList);
                }
            } catch (Exception ex) {
                Log.d("lai", ex.getMessage());
            }
        }
    }

    /**
     * Each downloaded row is matched to a local class by schedule ID and selected date; rows with
     * no local match, or that throw, are dropped.
     */
    public ArrayList<ClassSchedule> GetClassScheduleDetail(ArrayList<ClassSchedule> classSchedule) {
        try {
            scheduleList.clear();
            ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(getActivity());
            ArrayList<AerobicClass> tempClasses = new ArrayList<>();
            AerobicClass clsss;
            for (ClassSchedule cs : classSchedule) {
                try{
                    clsss = dbHelper.getClassScheduleByClassScheduleID(cs.CLASS_SCHEDULES_ID, strDateSelected);
                    // Only the status lookup depends on StatusID 9; the null check below runs for
                    // every row despite its indentation.
                    if(cs.StatusID == 9)
                        cs.ScheduleStatus = dbHelper.GetClassScheduleStatus(cs.StatusID);
                        if (clsss != null){

                            // The local class is replaced by the result of GetClassDistance, using
                            // the coordinates and city from the arguments.
                            cs.aerobicClass = dbHelper.GetClassDistance(lat, lon, city, clsss);

                            scheduleList.add(cs);

                        }
                }catch (Exception ex ){
                }
            }
        } catch (Exception ex){
        }
        return scheduleList;
    }

    /**
     * Always builds a new adapter flagged as local data, then scrolls to the first class whose
     * start time is after the current time minus 15 minutes plus the zone offset.
     */
    private void BindData() {
        if(SelectedClassCategoriesList.size() > 0){
            ArrayList<ClassSchedule> classList = FilterClasses(scheduleList);
            SetTotalClasses(classList);
            adapter = new ClassAdapter(getActivity(),classList , strDateSelected, true, ShowClubInfo);
        }
        else {
            SetTotalClasses(scheduleList);
            adapter = new ClassAdapter(getActivity(), scheduleList, strDateSelected, true, ShowClubInfo);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lvClassList.setLayoutManager(mLayoutManager);
        lvClassList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Long now = (Calendar.getInstance().getTimeInMillis() - 15 * 60 * 1000
                + Calendar.getInstance().get(Calendar.ZONE_OFFSET));

        ArrayList<ClassSchedule> scheds = adapter.getClassList();
        int foundPos = -1;
        for (int i = 0; i < scheds.size(); i++) {
            if (scheds.get(i).aerobicClass.getStartTm() > now) {
                lvClassList.scrollToPosition(i);
                foundPos = i;
                break;
            }
        }

        // When no class starts after that cutoff, the list scrolls to its last row.
        if (foundPos == -1){
            lvClassList.scrollToPosition(scheds.size()-1);
        }

        if(HasPoolReservation)
            llPoolFilter.setVisibility(View.VISIBLE);
    }

    /**
     * classInfo is kept in a field because AddToCalendar may run later, from the permission
     * callback, after this broadcast has been handled.
     */
    public class ClassReservationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE")) {
                    if(intent.hasExtra("class"))
                        classInfo = (AerobicClass)intent.getSerializableExtra("class");
                    boolean status = intent.getBooleanExtra("status", false);
                    boolean addToCalendar = intent.getBooleanExtra("addtocalendar", false);
                    String strMessage = intent.getStringExtra("message");
                    int errCode = intent.getIntExtra("errcode", 0);
                    // Error code -4 opens a dialog with the class and message; success may prompt
                    // for a calendar entry and always downloads again so the booking shows; other
                    // failures only show a toast.
                    if(errCode == -4){
                        final FragmentManager fm = getActivity().getSupportFragmentManager();
                        ClassReservationDialog dialog = ClassReservationDialog.newInstance(classInfo, strMessage);
                        dialog.show(fm, null);
                    }
                    else if(status) {
                        if (addToCalendar) {
                            AddToCalendarPrompt();
                        }
                        ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
                    }
                    else if(errCode != -4){
                        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch(Exception ex){}
        }
    }

    /**
     * Interested is kept from the previous broadcast when the "interested" extra is missing.
     */
    public class WaitlistConfirmReceiver extends BroadcastReceiver {
        String strMessage;
        boolean Interested;
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE")) {
                    if(intent.hasExtra("interested"))
                        Interested = intent.getBooleanExtra("interested", false);
                    if(Interested)
                        strMessage = "Thank you. Your reservation has been confirmed.";
                    else
                        strMessage = "You were removed from waitlist.";
                    Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception ex){}
        }
    }

    /**
     * Without calendar write permission, the host activity is asked to prompt with request code 1
     * and the answer arrives through OnPermessionPromptResult; hosts of any other type get no
     * prompt.
     */
    private void AddToCalendarPrompt() {

        if (ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

            FragmentActivity act = getActivity();
            if (act instanceof BaseNonFragmentActivity) {
                ((BaseNonFragmentActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
            }
            else if (act instanceof BaseActivity){
                ((BaseActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
            }
        } else {
            AddToCalendar();
        }
    }

    /**
     * The permission is checked again here instead of trusting userChoice, so the entry is added
     * only when calendar writing is actually granted.
     */
    @Override
    public void OnPermessionPromptResult(boolean userChoice, int requestCode) {
        if (ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            try {
                AddToCalendar();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Converts the class start from UTC to local time, then adds an event at the class's club
     * address using the user's chosen calendar and reminder time. Nothing is added when the
     * database fails to open, and the toast appears only for an event ID above 0.
     */
    private void AddToCalendar() {
        AppUtil appUtil = new AppUtil();
        CalendarLib calendarLib = new CalendarLib();
        long startTm = classInfo.getStartTm();
        Date date = new Date(Lib.convertUTCtoLocalTime(startTm));
        int duration = classInfo.getDuration();
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        String visibleMessage;
        if (dbHelper.open()) {
            Club clubTemp = dbHelper.getClubByClubID(classInfo.getClubID());
            dbHelper.close();
            UserPreferences preferences = appUtil.GetUserPreferences(App.AppContext());
            long eventId = calendarLib.AddAppointment(preferences.calendarId, classInfo.getClassName(), classInfo.getClassDescription(), clubTemp.getAddress() + " " + clubTemp.getCityState(), date, duration, false, preferences.calendarReminderTime, 1);
            if (eventId > 0) {
                String dateString = new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mm a").format(date);
                visibleMessage = "Reminder Set for " + dateString;
                Toast.makeText(context, visibleMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A non-empty message is shown as a toast; an empty one starts a new download; without a
     * "message" extra the broadcast is ignored.
     */
    public class ClassCancellationReceiver extends BroadcastReceiver {
        String strMessage = "";
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE")) {
                    if (intent.hasExtra("message")) {
                        strMessage = intent.getStringExtra("message");
                        if (!strMessage.equals("")) {
                            Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
                        }
                    }
                }
            }
            catch(Exception ex){}
        }
    }

    enum ScrollState{
        scrollable,
        atTop,
        atBottom;
    }

}
