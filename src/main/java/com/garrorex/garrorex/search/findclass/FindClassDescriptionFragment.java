/*
 * Shows one scheduled class in detail and drives reserving, cancelling, favoriting and calendar
 * reminders for it. newInstance packs the class and, optionally, its schedule entry and date into
 * arguments; onCreate reads them and builds five local broadcast receivers, onResume registers
 * them and calls LoadData, and onPause unregisters them. LoadData fills the views from the club
 * database and, when reservations apply, starts CheckAvailibility, whose result sets the reserve
 * text and the shared flags canReserveOrCancel, haveReservation and reservationConflictId. A tap
 * on the reservation block opens a dialog whose result returns through onActivityResult and runs
 * MakeReservation or CancelReservation; their results and the receivers refresh the screen through
 * LoadData or a schedule re-download.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2ProportionalImageView;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassAvailableToReserve;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassCategory;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.instructor.InstructorDetailActivity;
import com.garrorex.garrorex.reserve.ReserveBookFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class FindClassDescriptionFragment extends Fragment implements PermissionsPromptInterface
{
    /**
     * Broadcast action sent when favorites change.
     */
    public static final String ACTION_RESP = "com.garrorex.garrorex.UpdateFavorite";

    /**
     * Class shown by this fragment, read from the "classDetail" argument in onCreate; nearly every
     * method reads it, and MakeTheReservation passes it to the reservation task.
     */
    AerobicClass ClassDetail;
    FavoriteInstructors2 instructorFavorites;
    FavoriteClasses3 classFavorites;

    private TextView tvClassName;
    private TextView tvStudioName;
    private ImageView imgCategory;
    private LinearLayout llCategoryIcon;
    private TextView tvClassInformation;
    private TextView tvClassInformationHeader;
    private TextView tvClassLocation;
    private TextView tvClassTime;
    private TextView tvInstructor;
    private TextView txtSubstitute;
    private TextView txtSubstituteClass;
    private TextView tvCalories;
    private ImageView imgReserve;
    private TextView tvWhatToBringHeader;
    private ImageView imgCardio1;
    private ImageView imgBalance1;
    private ImageView imgTone1;
    private ImageView imgRythemic1;
    private ImageView imgAddToClassFavorite2;
    private ImageView imgShowSchedule;
    private TextView txtCancelled;
    private LinearLayout reservationBlock;
    private LinearLayout classTimeBlock;
    private LinearLayout llEffortSection;
    private LinearLayout llWhatToBringSection;
    private LinearLayout llCalorieSection;
    private LinearLayout llGeneralGuidelinesSection;
    private LinearLayout llStudioSection;
    private TableLayout tblWhatToBring;
    private TableLayout tvGeneralGuidelines;
    private TextView tvReserve;
    private LinearLayout tblEffort;
    private LinearLayout divSubstitute;
    private LinearLayout divSubstituteClass;
    private LinearLayout divCancelled;
    private ImageView imgThumbnail;
    /**
     * Shared club database helper from getInstance; LoadData opens it on every load, and
     * CheckAvailibility and the conflict lookup query it afterwards.
     */
    private ClubDBOpenHelper clubDb;
    private Club club;
    /**
     * Branded class content for the shown class, or for its substitute class when the class is a
     * non-cancelled substitute; filled in LoadData, and its _classVideo may be rewritten to a
     * YouTube embed address there.
     */
    private ClassInfo classSelected;
    private FrameLayout rlayout;
    private ImageView imgCancelled;
    private ImageView imgPlayVideo;
    private TextView tvAddToCalendar;
    private ListView scheduleList;
    private ScrollView scrollView;
    private BaseActivity base;


    private G2ProportionalImageView imgClass;

    private ArrayList<AerobicClass> classesListing;

    /**
     * Schedule entry from the "classSchedule" argument; ClassScheduleDownloadedReceiver replaces
     * it with the matching freshly downloaded entry, and RefreshData and the reservation receiver
     * read its club ID to request the next download.
     */
    ClassSchedule cs;
    /**
     * Date string sent with schedule downloads and database lookups; it comes from the
     * "dateSelected" argument, so the one-argument newInstance leaves it null.
     */
    String dateSelected;

    private Boolean tvClassInformationExpanded = false;

    /**
     * Value of the "fromClubDB" argument, passed unchanged to ReserveBookFragment.DisplayButton in
     * onCreateView and RefreshButton.
     */
    boolean FromClubDB;


    /**
     * Broadcast Receiver to receive broadcast from API service.
     */
    private IntentFilter filter;
    /**
     * Each receiver has a matching flag that onResume sets after registering it and onPause clears
     * after unregistering it, so a receiver is registered at most once at a time.
     */
    private BroadcastReceiver receiver;
    boolean registered;

    private IntentFilter ClassReservationFilter;
    private BroadcastReceiver ClassReservationReceiver;
    boolean ClassReservationRegistered;

    private IntentFilter ClassCancellationFilter;
    private BroadcastReceiver ClassCancellationReceiver;
    boolean ClassCancellationRegistered;

    private IntentFilter AddToWaitListFilter;
    private BroadcastReceiver AddToWaitListReceiver;
    boolean AddToWaitListRegistered;

    private IntentFilter RemoveFromWaitListFilter;
    private BroadcastReceiver RemoveFromWaitListReceiver;
    boolean RemoveFromWaitListRegistered;

    private PermissionsPromptInterface thisFragment;
    /**
     * Read once in onCreate; it gates the favorite button in onCreateView and the whole
     * reservation path in LoadData.
     */
    private boolean isLoggedIn = false;
    /**
     * Set true when CheckAvailibility finds a stored pass for this schedule or MakeReservation
     * succeeds, and false after a successful cancellation; ReserveClick uses it to choose the
     * dialog mode and the request code, 1 for cancel and 0 for reserve.
     */
    private boolean haveReservation = false;
    /**
     * ReserveClick does nothing while this is false; LoadData and CheckAvailibility set it for
     * every reservation state they reach.
     */
    private boolean canReserveOrCancel = false;
    private boolean showReserve = false;
    /**
     * Taken from the reservation dialog's "AddToCalendar" result in onActivityResult and cleared
     * when calendar permission is denied; MakeReservation.onPostExecute writes a calendar entry
     * after a booking only while it is true.
     */
    private boolean addToCalendar = false;
    /**
     * Mirrors ClassDetail.isCancelled() after each LoadData; ReserveClick opens the reservation
     * pass list instead of the dialog when it is true, and CheckAvailibility picks the canceled
     * message.
     */
    private boolean classCancelled = false;
    private boolean reservationConflict = false;
    /**
     * Reservation ID of the user's pass that overlaps this class in time, set by CheckAvailibility
     * and reset to 0 by LoadData; MakeReservation copies it when constructed and, when non-zero,
     * books with the cancel flag and then drops that pass locally.
     */
    private int reservationConflictId = 0;
    private String reservationConflictMsg = "";


    /**
     * Loads and saves the favorite lists under the keys "FavoriteClasses" and
     * "FavoriteInstructors".
     */
    final Util util = new Util();
    final AppUtil appUtil = new AppUtil();

    /**
     * Reserve button texts. The tokens %available, %hours%, %classtime%, %classname% and
     * %clubname% are filled with String.replace before display, and the two conflict texts carry
     * HTML color markup, so they are shown through Html.fromHtml.
     */
    private final String MSG_CHECKING = "Reserve a Spot - Checking";
    private final String MSG_CLASS_IS_FULL = "Reserve a Spot - Class is full";
    private final String MSG_CANCEL_RESERVATION = "Cancel Reservation";
    private final String MSG_CANCELING = "Canceling";
    private final String MSG_CANCELLED = "Canceled - Reservations Not Available";
    private final String MSG_RESERVATION_CANCELLED = "Reservation Canceled";
    private final String MSG_RESERVATION_CONFLICT = "Reserve a Spot - <font color=#CF0D0D>Conflicts with another reservation</font>";
    private final String MSG_RESERVATION_CONFLICT2 = "Reserve a Spot - <font color=#CF0D0D>Conflicts with %classtime% %classname% at %clubname%</font>";

    /**
     * Filled in CheckAvailibility when spots remain; for exactly one spot "Spots" is swapped for
     * "Spot" before the count is inserted.
     */
    private final String MSG_MAKE_RESERVATION = "Reserve a Spot - %available Spots Available";
    private final String MSG_MAKE_RESERVATION2 = "Reserve a Spot";
    private final String MSG_TO_SOON_TO_RESERVE = "Reserve a Spot %hours% Hours in Advance";
    private final String MSG_NO_CONNECTION = "Unable to reserve at this time.\nPlease check your data connection.";

    /**
     * Class carried by the latest reservation-done broadcast that had a "class" extra; the
     * conflict dialog in ClassReservationReceiver and AddToCalendar() use it rather than
     * ClassDetail.
     */
    AerobicClass classInfo;
    /**
     * Schedule entry the user already holds at this class's time, found in CheckAvailibility; it
     * is handed to ClassReservationDialog so the dialog can name the clash, and MakeReservation
     * updates its start time on a -4 error.
     */
    private AerobicClass conflictClass;
    /**
     * Last conflict text shown; MakeReservation.onPostExecute restores it as HTML instead of the
     * plain saved text when it is not empty. CheckAvailibility clears it at the start of each
     * reached call.
     */
    String prevConflictMsg = "";

    /**
     * Broadcast Receiver to receive broadcast from API service.
     */
    public class ClassScheduleDownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                String action = intent.getAction();
                // Only the schedule-download action is handled; entries are matched to the current
                // cs by CLASS_SCHEDULES_ID, so other classes in the same download are ignored and
                // nothing changes when no entry matches.
                if (action.equals("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE")) {
                    ArrayList<ClassSchedule> classSchedules = (ArrayList<ClassSchedule>) intent.getSerializableExtra("Reservation_classschedule");
                    if (classSchedules != null) {
                        for (ClassSchedule item : classSchedules) {
                            if (item.CLASS_SCHEDULES_ID == cs.CLASS_SCHEDULES_ID) {
                                // Found the schedule
                                cs = item;
                                RefreshButton(item);
                                break;
                            }
                        }
                    }
                }
            } catch(Exception e){
                // Any exception from reading the extras or refreshing the button lands here and is
                // only logged; the broadcast is then dropped.
                String e2 = e.getMessage();
                Log.d("lai", e2);
            }

        }
    }


    /**
     *  Handle Reservation request complete.
     */
    public class ClassReservationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE")) {
                    boolean success = intent.getBooleanExtra("status", false);
                    String message = intent.getStringExtra("message");
                    // Without a "class" extra the previous classInfo is kept, so a later calendar
                    // prompt or conflict dialog uses the class from an earlier broadcast.
                    if (intent.hasExtra("class")) {
                        classInfo = (AerobicClass) intent.getSerializableExtra("class");
                    }
                    // This local shadows the addToCalendar field, so the field set from the dialog
                    // result keeps its value.
                    boolean addToCalendar = intent.getBooleanExtra("addtocalendar", false);
                    int errId = intent.getIntExtra("errcode", 0);

                    // Error code -4 means a conflicting reservation; it opens the reserve-package
                    // ClassReservationDialog with the server message, not the dialog in this
                    // package that ReserveClick opens.
                    if (errId == -4) {
                        // User has a conflict somewhere
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        com.garrorex.garrorex.reserve.ClassReservationDialog prompt = com.garrorex.garrorex.reserve.ClassReservationDialog.newInstance(classInfo, message);
                        prompt.show(fm, null);
                    } else {
                        if (success) {
                            // A successful booking that asked for a calendar entry goes through
                            // AddToCalendarPrompt, which checks the calendar permission first; the
                            // schedule is then downloaded again so the button reflects the
                            // booking.
                            if (addToCalendar) {
                                AddToCalendarPrompt();
                            }
                            // re-download class schedule
                            ServiceUtil.DownloadClassSchedule(Integer.parseInt(cs.aerobicClass.getClubID()), dateSelected);
                        } else {
                            // has error
                            if (errId != -4) {
                                // ignore conflict because it is already handled.
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch(Exception e){
                String e2 = e.getMessage();
                Log.d("lai", e2);
            }
        }
    }

    /**
     * Broadcast handler for class cancellation completion
     */
    public class ClassCancellationReceiver extends BroadcastReceiver {
        String message = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // The filter built in onCreate uses the same action as ClassReservationReceiver's,
                // so every reservation-done broadcast reaches both receivers.
                if (action.equals("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE")) {
                    if (intent.hasExtra("message")) {            // just refresh display if there is no message.
                        message = intent.getStringExtra("message");
                        // An empty message starts a schedule re-download through RefreshData; a
                        // non-empty one is only shown as a toast and leaves the display as it is.
                        if (!message.equals("")) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } else {
                            RefreshData();
                        }
                    }
                }
            } catch(Exception e){
                // ignore error
            }
        }
    }

    /**
     * Broadcast handler for add member to wait list completion
     */
    public class AddToWaitListReceiver extends BroadcastReceiver {

        String message = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Any wait-list completion starts a schedule re-download through RefreshData; the
                // broadcast's extras are not read.
                if (action.equals("com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE")) {
                    RefreshData();
                }
            } catch(Exception e){
                // ignore error
            }
        }
    }

    /**
     * Broadcast handler for remove member to wait list completion
     */
    public class RemoveFromWaitListReceiver extends BroadcastReceiver {
        String message = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Its filter, built in onCreate, listens for the same ADDTOWAITLIST_DONE action as
                // AddToWaitListReceiver, so one such broadcast reaches both receivers while both
                // are registered.
                if (action.equals("com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE")) {
                    RefreshData();
                }
            } catch(Exception e){
                // ignore error
            }
        }
    }

    /**
     * Builds the fragment with only the class; the schedule, date and fromClubDB arguments are
     * absent, so onCreate reads null, null and false for them.
     */
    public static Fragment newInstance(AerobicClass ac)
    {
        Bundle b = new Bundle();
        b.putSerializable("classDetail", ac);
        Fragment r = new FindClassDescriptionFragment();
        r.setArguments(b);
        return r;
    }

    /**
     * Builds the fragment from a schedule entry: its aerobicClass becomes the class argument and
     * the whole entry is kept, so later downloads can be matched by schedule ID. The boolean is
     * stored with putSerializable, and onCreate still reads it with getBoolean.
     */
    public static Fragment newInstance(ClassSchedule cs, boolean fromClubDB, String dateSelected)
    {
        Bundle b = new Bundle();
        b.putSerializable("classDetail", cs.aerobicClass);
        b.putSerializable("classSchedule", cs);
        b.putSerializable("fromClubDB", fromClubDB);
        b.putSerializable("dateSelected", dateSelected);
        Fragment r = new FindClassDescriptionFragment();
        r.setArguments(b);
        return r;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The cast requires the host activity to be a BaseActivity.
        this.base = (BaseActivity) getActivity();

        String screenId = "ClassDetails";
        AnalyticsLib.TrackScreenEvent(screenId);

        // The instance is retained across configuration changes, so the loaded class, flags and
        // receivers built below survive activity re-creation without onCreate running again.
        setRetainInstance(true);
        // Kept so the permission prompt in AddToCalendarPrompt can pass this fragment as the
        // PermissionsPromptInterface that receives the answer.
        thisFragment = this;

        // get logged in status.
        Lib lib = new Lib();
        isLoggedIn = lib.IsUserLoggedIn(getActivity());


        ClassDetail = (AerobicClass) getArguments().getSerializable("classDetail");
        cs = (ClassSchedule) getArguments().getSerializable("classSchedule");
        FromClubDB = getArguments().getBoolean("fromClubDB");
        dateSelected = getArguments().getString("dateSelected");
        clubDb = ClubDBOpenHelper.getInstance(App.AppContext());

        // Filters and receivers are only built here; onResume registers them and onPause
        // unregisters them, so broadcasts that arrive while the fragment is paused are not
        // received.
        filter = new IntentFilter("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ClassScheduleDownloadedReceiver();

        ClassReservationFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE");
        ClassReservationFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassReservationReceiver = new ClassReservationReceiver();

        ClassCancellationFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE");
        ClassCancellationFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassCancellationReceiver = new ClassCancellationReceiver();

        AddToWaitListFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE");
        AddToWaitListFilter.addCategory(Intent.CATEGORY_DEFAULT);
        AddToWaitListReceiver = new AddToWaitListReceiver();

        RemoveFromWaitListFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE");
        RemoveFromWaitListFilter.addCategory(Intent.CATEGORY_DEFAULT);
        RemoveFromWaitListReceiver = new RemoveFromWaitListReceiver();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View v;
        // Brand 5 uses a layout with a ReserveBookFragment slot; the slot is looked up first so a
        // re-created view reuses an existing button fragment instead of adding a second, and the
        // button is given the schedule, date and fromClubDB.
        if(App.BrandId == 5) {
            v = inflater.inflate(R.layout.findclass_fragment_classdetail_cst, container, false);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.fragBook);
            if (fragment == null) {
                fragment = new ReserveBookFragment();
                fm.beginTransaction()
                        .add(R.id.fragBook, fragment)
                        .commit();
            }
            ReserveBookFragment reserveBookFragment = (ReserveBookFragment) fragment;
            reserveBookFragment.DisplayButton(getActivity(), cs, dateSelected, FromClubDB);
        }else{
             v = inflater.inflate(R.layout.findclass_fragment_classdetail, container, false);
        }
       // The two layouts do not hold the same views, so LoadData null-checks tvStudioName,
       // imgCategory, llCategoryIcon, llStudioSection and llGeneralGuidelinesSection before using
       // them.
       scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        scheduleList = (ListView) v.findViewById(R.id.ListView_schedule);
        rlayout = (FrameLayout) v.findViewById(R.id.relativeLayout_PlayVideo);

        tvClassName = (TextView) v.findViewById(R.id.tvClassName);
        tvStudioName = (TextView) v.findViewById(R.id.tvStudioName);
        imgCategory = (ImageView) v.findViewById(R.id.imgCategory);
        llCategoryIcon = (LinearLayout) v.findViewById(R.id.llCategoryIcon);
        tvClassLocation = (TextView) v.findViewById(R.id.tvClassLocation);
        tvClassTime = (TextView) v.findViewById(R.id.tvClassTime);
        tvInstructor = (TextView) v.findViewById(R.id.tvInstructor);
        txtSubstitute = (TextView) v.findViewById(R.id.txtSubstitute);
        txtSubstituteClass = (TextView) v.findViewById(R.id.txtSubstituteClass);
        txtCancelled = (TextView) v.findViewById(R.id.txtCancelled);
        tvCalories = (TextView) v.findViewById(R.id.tvCalories);
        tvWhatToBringHeader = (TextView) v.findViewById(R.id.tvWhatToBringHeader);

        llEffortSection = (LinearLayout) v.findViewById(R.id.llEffortSection);
        llWhatToBringSection = (LinearLayout) v.findViewById(R.id.llWhatToBringSection);
        llCalorieSection = (LinearLayout) v.findViewById(R.id.llCalorieSection);
        llGeneralGuidelinesSection = (LinearLayout) v.findViewById(R.id.llGeneralGuidelinesSection);
        llStudioSection = (LinearLayout) v.findViewById(R.id.llStudioSection);
        tvGeneralGuidelines = (TableLayout) v.findViewById(R.id.tvGeneralGuidelines);
        tvReserve = (TextView) v.findViewById(R.id.tvReserve);
        imgReserve = (ImageView) v.findViewById(R.id.imgReserve);

        reservationBlock = (LinearLayout) v.findViewById(R.id.reservationBlock);
        classTimeBlock = (LinearLayout) v.findViewById(R.id.classTimeBlock);


        tblEffort = (LinearLayout) v.findViewById(R.id.tblEffort);
        tblWhatToBring = (TableLayout) v.findViewById(R.id.tableWhatToBring);
        divSubstituteClass = (LinearLayout) v.findViewById(R.id.llSubstituteClass);
        divCancelled = (LinearLayout) v.findViewById(R.id.divCancelled);

        tvClassInformationHeader = (TextView) v.findViewById(R.id.tvClassInformationHeader);
        tvClassInformation = (TextView) v.findViewById(R.id.tvClassInformation);

        imgClass = (G2ProportionalImageView) v.findViewById(R.id.imgClass);

        imgThumbnail = (ImageView) v.findViewById(R.id.imageView_SearchClassVideo);
        imgPlayVideo = (ImageView) v.findViewById(R.id.imgPlayVideo);
        imgAddToClassFavorite2 = (ImageView) v.findViewById(R.id.imgAddToClassFavorite2);
        imgCancelled = (ImageView) v.findViewById(R.id.imgCancelled);
        tvAddToCalendar = (TextView) v.findViewById(R.id.tvAddToCalendar);

        imgCardio1 = (ImageView) v.findViewById(R.id.imgCardio);
        imgBalance1 = (ImageView) v.findViewById(R.id.imgBalance);
        imgTone1 = (ImageView) v.findViewById(R.id.imgTone);
        imgRythemic1 = (ImageView) v.findViewById(R.id.imgDance);

        // Touching the outer scroll view hands touch interception back to it, while touching the
        // schedule list below asks its parent not to intercept, so the list can scroll inside the
        // scroll view. Both listeners return false so each view still handles the touch itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Let the scroll view intercept touch events again
            scrollView.requestDisallowInterceptTouchEvent(false);
            return false;
        }
    });
        scheduleList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Set event handlers
        imgAddToClassFavorite2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddClassToFavorites();
            }
        });

        // The instructor name stays a plain black label with no click handler when it is "TBD"
        // after trimming and the class is either not a substitute class or is cancelled; otherwise
        // tapping it opens the instructor detail screen.
        if(ClassDetail.getIntructorName().trim().equals("TBD") && (!ClassDetail.isSubstituteClass() || ClassDetail.isCancelled())){
            tvInstructor.setTextColor(Color.BLACK);
        }else{
                    tvInstructor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "selectInstructor", "");
                            Intent i = new Intent(getActivity(), InstructorDetailActivity.class);

                            // The substitute instructor's ID is sent only when both substitute IDs
                            // are positive and the class is not cancelled; otherwise the scheduled
                            // instructor's ID is sent.
                            if (ClassDetail._substituteInstructorId > 0 && ClassDetail.getClassSubstituteId() > 0 && !ClassDetail.isCancelled()) {
                                i.putExtra("id", ClassDetail._substituteInstructorId);
                            } else {
                                i.putExtra("id", ClassDetail.getInstructorId());
                            }
                            startActivity(i);
                        }
                    });
                }

        tvAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "addToCalendar", "");
                AddToCalendar(getActivity());
            }
        });


        // The click always reaches ReserveClick, which decides from the connection state and
        // canReserveOrCancel whether anything happens.
        reservationBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReserveClick();

            }
        });
        // This tests ClubBrandId, while other checks here test BrandId: the reservation block
        // starts hidden unless ClubBrandId is 5, and LoadData or CheckAvailibility may show it
        // again later.
        if(App.ClubBrandId != 5){
        reservationBlock.setVisibility(View.GONE);}
        // The favorite heart appears only for logged-in users outside brand 5; imgCancelled is set
        // INVISIBLE rather than GONE in that case, so it still takes up its space.
        if(isLoggedIn && App.BrandId != 5)
        {
            // show favorite button.
            imgAddToClassFavorite2.setVisibility(View.VISIBLE);
            imgCancelled.setVisibility(View.INVISIBLE);
        }
        else
        {
            imgAddToClassFavorite2.setVisibility(View.GONE);
            imgCancelled.setVisibility(View.GONE);
        }



        return v;
    }




    /**
     * Register the broadcast receivers and load the class data.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Each receiver is registered only when its flag shows it is not registered yet, and the
        // flag is set right after.
        if (!this.registered) {
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(receiver, filter);
            this.registered = true;
        }

        if (!this.ClassReservationRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(ClassReservationReceiver, ClassReservationFilter);
            this.ClassReservationRegistered = true;
        }

        if (!this.ClassCancellationRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(ClassCancellationReceiver, ClassCancellationFilter);
            this.ClassCancellationRegistered = true;
        }

        if (!this.AddToWaitListRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(AddToWaitListReceiver, AddToWaitListFilter);
            this.AddToWaitListRegistered = true;
        }

        if (!this.RemoveFromWaitListRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(RemoveFromWaitListReceiver, RemoveFromWaitListFilter);
            this.RemoveFromWaitListRegistered = true;
        }

        // LoadData runs on every resume, after the receivers are registered, so the screen is
        // rebuilt whenever the user returns and replies to the requests it starts can be received.
        LoadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reservation and schedule broadcasts that finish while another screen is on top are
        // therefore not received; the next onResume calls LoadData to bring the screen up to date
        // instead.
        if (this.registered) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(receiver);
            this.registered = false;
        }

        if (this.ClassReservationRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(ClassReservationReceiver);
            this.ClassReservationRegistered = false;
        }

        if (this.ClassCancellationRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(ClassCancellationReceiver);
            this.ClassCancellationRegistered = false;
        }

        if (this.AddToWaitListRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(AddToWaitListReceiver);
            this.AddToWaitListRegistered = false;
        }

        if (this.RemoveFromWaitListRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(RemoveFromWaitListReceiver);
            this.RemoveFromWaitListRegistered = false;
        }
    }


    /**
     * Asks for calendar write permission with code 1 when it is missing, through whichever base
     * activity type hosts the fragment; the answer returns through OnPermessionPromptResult, whose
     * code 1 branch only writes the calendar entry. With the permission already held the entry is
     * written at once. When permission is missing and the host is neither type, nothing happens.
     */
    private void AddToCalendarPrompt()
    {
        if (ContextCompat.checkSelfPermission(App.AppContext(),
                android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            if (getActivity() instanceof BaseNonFragmentActivity) {
                ((BaseNonFragmentActivity) getActivity()).PromptForPermission(thisFragment, android.Manifest.permission.WRITE_CALENDAR, true, 1);
            } else if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).PromptForPermission(thisFragment, android.Manifest.permission.WRITE_CALENDAR, true, 1);
            }
        }
        else
        {
            AddToCalendar();
        }
    }

    /**
     * Writes a calendar entry for classInfo, the class from the latest reservation broadcast: the
     * UTC start is converted to local time, the location is the club address plus city and state,
     * and the user's chosen calendar and reminder time come from the preferences. Nothing is
     * written if the club database does not open.
     */
    private void AddToCalendar()
    {
        AppUtil appUtil = new AppUtil();
        CalendarLib clib = new CalendarLib();

        long d1 = classInfo.getStartTm();	// in UTC
        Date dt = new Date(com.garrorex.lib.Lib.convertUTCtoLocalTime(d1));
        int duration = classInfo.getDuration();

        ClubDBOpenHelper clubDbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        if(clubDbHelper.open())
        {
            Club club = clubDbHelper.getClubByClubID(classInfo.getClubID());
            clubDbHelper.close();

            UserPreferences up = appUtil.GetUserPreferences(App.AppContext());
            String loc = club.getAddress() + " " + club.getCityState();
            long id = clib.AddAppointment(up.calendarId, classInfo.getClassName(), classInfo.getClassDescription(), loc, dt, duration, false, up.calendarReminderTime, 1);
            if(id > 0){
                // The toast is shown only when AddAppointment returns a positive ID; its text
                // gives the abbreviated day name, month, two-digit day, year and 12-hour time with
                // AM or PM.
                DateFormat dfmt = new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mm a");
                String lclDateTime = dfmt.format(dt);
                String reminderText = "Reminder Set for " + lclDateTime;
                Toast.makeText(this.getActivity(), reminderText, Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Update the reservation button after schedule download completed.
     */
    private void RefreshButton(ClassSchedule item)
    {
        // Update button
        item.aerobicClass = ClubDBOpenHelper.getInstance(getActivity()).getClassScheduleByClassScheduleID(item.CLASS_SCHEDULES_ID, dateSelected);
        // The class was just reloaded from the club database for the selected date; the button
        // fragment exists only in the brand 5 layout, so for other brands nothing more happens
        // after that reload.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragBook);
        if (fragment != null) {
            ReserveBookFragment reserveBookFragment = (ReserveBookFragment) fragment;
            reserveBookFragment.DisplayButton(getActivity(), item, dateSelected, FromClubDB);
            reserveBookFragment.ShowButton();
        }
        if(fragment != null)
        {
            // Detaching and re-attaching makes the fragment manager destroy and recreate the
            // button fragment's view, so it redraws with the data given to DisplayButton.
            fm.beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    /**
     * Refresh schedule after reservation
     */
    private void RefreshData()
    {
        // Refresh schedule data
        ServiceUtil.DownloadClassSchedule(Integer.parseInt(cs.aerobicClass.getClubID()), dateSelected);
    }

    /**
     * Load class data into fragment.
     */
    private void LoadData()
    {
        // Any exception below, such as a missing club or class row, is caught and logged, leaving
        // the views partly filled.
        try
        {
            // Load favorites
            classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
            // The substitute notice and the favorite icon are updated only when a saved favorites
            // list exists; with none saved, both keep their layout defaults.
            if(classFavorites != null) {

                // check if substitute class
                if (ClassDetail.isSubstituteClass() && !ClassDetail.isCancelled()) {

                    txtSubstituteClass.setVisibility(View.VISIBLE);
                    txtSubstituteClass.setText(ClassDetail.getClassSubstitutionMessageLong());
                } else {
                    txtSubstituteClass.setVisibility(View.GONE);
                }

                int classId = ClassDetail.getClassID();
                if (ClassDetail.isSubstituteClass())
                {
                    classId = ClassDetail.getClassSubstituteId(); // If class is a sub.. assign substitute id.
                }
                // A non-cancelled substitute class hides the heart; otherwise the icon shows
                // whether the club, scheduled class ID and day-and-time text are in the saved
                // list.
                if (ClassDetail.isSubstituteClass() && !ClassDetail.isCancelled()) {
                    imgAddToClassFavorite2.setVisibility(View.INVISIBLE);
                } else if (classFavorites.containsId(ClassDetail.getClubID(),String.valueOf(ClassDetail.getClassID()), ClassDetail.getLongDayTime()))
                {
                    imgAddToClassFavorite2.setImageResource(R.drawable.favorite_on);
                    imgAddToClassFavorite2.setContentDescription("Remove from Favorites");
                } else {
                    imgAddToClassFavorite2.setImageResource(R.drawable.favorite_off);
                    imgAddToClassFavorite2.setContentDescription("Remove from Favorites");
                }
            }

            // get the data
            if (clubDb.open()) {
                // Everything after this point needs the club database; if open() fails, the screen
                // keeps only what was set above.
                club = clubDb.getClubByClubID(ClassDetail.getClubID());
                if (ClassDetail.isSubstituteClass() && !ClassDetail.isCancelled()) {
                    // A non-cancelled substitute uses the substitute class's branded content, so
                    // name, effort, description and media below describe the class actually being
                    // taught.
                    classSelected = clubDb.getBrandedClassByClassID(ClassDetail.getClassSubstituteId(), ClassDetail.getClubID());
                } else {
                    classSelected = clubDb.getBrandedClassByClassID(ClassDetail.getClassID(), ClassDetail.getClubID());
                }

                // Set content
                tvClassName.setText(classSelected._name);
                tvClassLocation.setText(club.getDescription() + "\n" + club.getAddress() + "\n" + club.getCityState());
                tvClassTime.setText(ClassDetail.getLongDayTime());
                DateFormat sdf = new SimpleDateFormat("EEEE, MMM. d");
                DateFormat stm = new SimpleDateFormat("h:mm a");
                // Display in UTC because list is already in local time.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                stm.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The day-and-time text set just above is replaced here by the day name,
                // abbreviated month and day of month, a separator, and the 12-hour start time.
                Date tm = new Date(ClassDetail.getStartTm());
                tvClassTime.setText(sdf.format(tm) + "   |   " + stm.format(tm));

                // Only one layout has a studio name view; when it is absent the studio section, if
                // present, is hidden.
                if(tvStudioName != null)
                {
                    ClassCategory cc = clubDb.GetClassCategoryByID("" + ClassDetail._classCategoryID);
                    // The studio lookup uses the scheduled class ID even for substitutes, and the
                    // category name is shown only when that class has a non-empty studio name.
                    ClassInfo ci = clubDb.getBrandedClassByClassID(ClassDetail.getClassID(),ClassDetail.getClubID());

                    if(ci._studioName.length() > 0)
                    {
                        llStudioSection.setVisibility(View.VISIBLE);
                        tvStudioName.setText(cc.ClassCategoryName);
                    }
                    else
                    {
                        llStudioSection.setVisibility(View.GONE);
                    }

                    if(imgCategory != null) {
                        ImagesDBOpenHelper imageDB = ImagesDBOpenHelper.getInstance(App.AppContext());
                        // The icon comes from the image database by the class's studio icon key
                        // and the ClassCategory image type; with no stored image the icon and,
                        // when present, its container are hidden.
                        byte[] binImage = imageDB.GetImageBinary(ci._studioIcon, ImagesDBOpenHelper.imageType.ClassCategory.ordinal());
                        if (binImage == null) {
                            if(llCategoryIcon != null) {
                                llCategoryIcon.setVisibility(View.GONE);
                            }
                            imgCategory.setVisibility(View.GONE);
                        } else {
                            Bitmap bmpIcon = BitmapFactory.decodeByteArray(binImage, 0, binImage.length);
                            imgCategory.setImageBitmap(bmpIcon);
                        }
                    }
                    else
                    {
                        if(llCategoryIcon != null) {
                            llCategoryIcon.setVisibility(View.GONE);
                        }
                    }
                }else
                {
                    if(llStudioSection != null) {
                        llStudioSection.setVisibility(View.GONE);
                    }
                }

                // Show instructor name
                String iName = ClassDetail.getIntructorName();
                // A null, empty or " ." name is shown as "TBD".
                if(iName == null || iName.equals("") || iName.equals(" ."))
                {
                    iName = "TBD";
                }
                // A cancelled class shows the cancellation notice with the formatted name and
                // hides the reservation block; classCancelled keeps this state for ReserveClick
                // and CheckAvailibility.
                if(ClassDetail.isCancelled()) {
                    classCancelled = true;
                    divCancelled.setVisibility(View.VISIBLE);
                    txtCancelled.setText(ClassDetail.formatInstructorName(iName));
                    reservationBlock.setVisibility(View.GONE); // hides cancel reservation.
                    tvInstructor.setText(iName);
                }else{
                    classCancelled = false;
                    divCancelled.setVisibility(View.GONE);
                    // For a substitute class the substitute's name replaces the instructor when
                    // one is given; for a regular class the instructor stays, and any substitute
                    // text goes into the separate substitute notice.
                    if(ClassDetail.isSubstituteClass()) {
                        if(ClassDetail.getSubstitute().length() > 0)
                        {
                            tvInstructor.setText(ClassDetail.getSubstituteName());
                        }else {
                            tvInstructor.setText(iName);
                        }

                    }else{
                        tvInstructor.setText(iName);

                        if(ClassDetail.getSubstitute().length() > 0)
                        {
                            txtSubstitute.setVisibility(View.VISIBLE);

                            txtSubstitute.setText(ClassDetail.getSubstitute());

                        } else
                        {
                            txtSubstitute.setVisibility(View.GONE);

                        }
                    }
                }




                // Only digits and dots are kept, so "450 kcal" becomes "450"; text with no digits
                // or dots becomes empty and hides the calorie section.
                tvCalories.setText(ClassDetail.getCalories().replaceAll("[^0-9.]", ""));
                if(tvCalories.getText().length() == 0)
                {
                    llCalorieSection.setVisibility(View.GONE);
                }

                // If no effort is listed then hide effort graphics.
                if(classSelected._cardioLevel == 0 && classSelected._balanceLevel == 0 && classSelected._toneLevel == 0 && classSelected._rythemicLevel == 0)
                {
                    tblEffort.setVisibility(View.GONE);
                    llEffortSection.setVisibility(View.GONE);

                }else{
                    // Each level is bucketed into a 0-4 image: above 75 is 4, 51 to 75 is 3, 26 to
                    // 50 is 2, 1 to 25 is 1, and 0 or below is 0. For example a level of 60 shows
                    // difficulity_3 and reads "Cardio 3 of 4"; balance, tone and rhythmic use the
                    // same thresholds.
                    int ss = classSelected._cardioLevel;
                    if(ss > 75)
                    {
                        imgCardio1.setImageResource(R.drawable.difficulity_4);
                        imgCardio1.setContentDescription("Cardio 4 of 4");
                    }else if(ss > 50) {
                        imgCardio1.setImageResource(R.drawable.difficulity_3);
                        imgCardio1.setContentDescription("Cardio 3 of 4");
                    }else if(ss > 25) {
                        imgCardio1.setImageResource(R.drawable.difficulity_2);
                        imgCardio1.setContentDescription("Cardio 2 of 4");
                    }else if(ss > 0) {
                        imgCardio1.setImageResource(R.drawable.difficulity_1);
                        imgCardio1.setContentDescription("Cardio 1 of 4");
                    }else
                        {
                        imgCardio1.setImageResource(R.drawable.difficulity_0);
                        imgCardio1.setContentDescription("Cardio 0 of 4");
                    }

                    ss = classSelected._balanceLevel;
                    if(ss > 75)
                    {
                        imgBalance1.setImageResource(R.drawable.difficulity_4);
                        imgBalance1.setContentDescription("Balance 4 of 4");
                    }else if(ss > 50) {
                        imgBalance1.setImageResource(R.drawable.difficulity_3);
                        imgBalance1.setContentDescription("Balance 3 of 4");
                    }else if(ss > 25) {
                        imgBalance1.setImageResource(R.drawable.difficulity_2);
                        imgBalance1.setContentDescription("Balance 2 of 4");
                    }else if(ss > 0) {
                        imgBalance1.setImageResource(R.drawable.difficulity_1);
                        imgBalance1.setContentDescription("Balance 1 of 4");
                    }else
                        {
                        imgBalance1.setImageResource(R.drawable.difficulity_0);
                        imgBalance1.setContentDescription("Balance 0 of 4");
                    }

                    ss = classSelected._toneLevel;
                    if(ss > 75)
                    {
                        imgTone1.setImageResource(R.drawable.difficulity_4);
                        imgTone1.setContentDescription("Tone 4 of 4");
                    }else if(ss > 50) {
                        imgTone1.setImageResource(R.drawable.difficulity_3);
                        imgTone1.setContentDescription("Tone 3 of 4");
                    }else if(ss > 25) {
                        imgTone1.setImageResource(R.drawable.difficulity_2);
                        imgTone1.setContentDescription("Tone 2 of 4");
                    }else if(ss > 0) {
                        imgTone1.setImageResource(R.drawable.difficulity_1);
                        imgTone1.setContentDescription("Tone 1 of 4");
                    }else
                        {
                        imgTone1.setImageResource(R.drawable.difficulity_0);
                        imgTone1.setContentDescription("Tone 0 of 4");
                    }

                    ss = classSelected._rythemicLevel;
                    if(ss > 75)
                    {
                        imgRythemic1.setImageResource(R.drawable.difficulity_4);
                        imgRythemic1.setContentDescription("Rhythmic 4 of 4");
                    }else if(ss > 50) {
                        imgRythemic1.setImageResource(R.drawable.difficulity_3);
                        imgRythemic1.setContentDescription("Rhythmic 3 of 4");
                    }else if(ss > 25) {
                        imgRythemic1.setImageResource(R.drawable.difficulity_2);
                        imgRythemic1.setContentDescription("Rhythmic 2 of 4");
                    }else if(ss > 0) {
                        imgRythemic1.setImageResource(R.drawable.difficulity_1);
                        imgRythemic1.setContentDescription("Rhythmic 1 of 4");
                    }else
                        {
                        imgRythemic1.setImageResource(R.drawable.difficulity_0);
                        imgRythemic1.setContentDescription("Rhythmic 0 of 4");
                    }
                }


                tvClassInformation.setText(classSelected._description);


                // SetwhatToBring turns the text into one bullet row per semicolon-separated item;
                // an empty string hides the whole section instead.
                if(classSelected._whatToBring.length() <= 0)
                {
                    llWhatToBringSection.setVisibility(View.GONE);

                }else
                {
                    SetwhatToBring(classSelected._whatToBring, tblWhatToBring);
                }

                if(llGeneralGuidelinesSection != null)
                {
                    if(classSelected._generalGuidelines.length() > 0)
                    {
                        llGeneralGuidelinesSection.setVisibility(View.VISIBLE);
                        // The guidelines text goes through the same bullet builder, into its own
                        // table.
                        SetwhatToBring(classSelected._generalGuidelines, tvGeneralGuidelines);

                    }else
                    {
                        llGeneralGuidelinesSection.setVisibility(View.GONE);
                    }
                }

                // With neither a hosted video nor a YouTube ID the video frame is hidden, and only
                // brand 5 then shows a header image in its place.
                if(classSelected._classVideo.length()<=0 && classSelected._youtubeID.length()<=0) {
                    rlayout.setVisibility(View.GONE);

                    if(App.BrandId == 5)
                    {
                        imgClass.setVisibility(View.VISIBLE);
                        ImagesDBOpenHelper imageDB = ImagesDBOpenHelper.getInstance(App.AppContext());
                        // Header images are looked up by class category with the ClassBanner image type, then
                        // by category 0, then from a bundled drawable. getIdentifier returns 0 if
                        // that drawable name is absent.
                        byte[] binImage1 = imageDB.GetImageBinary(ClassDetail.getClassCategoryId(), ImagesDBOpenHelper.imageType.ClassBanner.ordinal());
                        if(binImage1 == null)
                        {
                            // fall back to the default header image
                            binImage1 = imageDB.GetImageBinary(0, ImagesDBOpenHelper.imageType.ClassBanner.ordinal());
                        }

                        if(binImage1 != null)
                        {
                            Bitmap classImage = BitmapFactory.decodeByteArray(binImage1, 0, binImage1.length);
                            imgClass.setImageBitmap(classImage);
                        }
                        else {
                            int resource1 = getResources().getIdentifier("class_detail_header_0", "drawable", getContext().getPackageName());
                            imgClass.setImageResource(resource1);
                        }
                    }
                }
                else
                {
                    // The frame is shown with a thumbnail, and the class header image is hidden.
                    rlayout.setVisibility(View.VISIBLE);

                    if (classSelected._classVideo.length() > 0)
                    {

                        // The hosted video's thumbnail downloads off the main thread; GetThumbnail
                        // also sets the frame's click handler that opens the video.
                        new GetThumbnail().execute(classSelected._classVideoThumb);
                    }
                    else
                    {

                        String youtubeC_Thumb = "https://img.youtube.com/vi/"+classSelected._youtubeID+"/hqdefault.jpg";
                        new GetThumbnail().execute(youtubeC_Thumb);
                        // Rewriting _classVideo to the YouTube embed address built from the ID
                        // lets the frame's click handler open it, since that handler reads the
                        // field at click time.
                        classSelected._classVideo = "https://www.youtube.com/embed/"+classSelected._youtubeID;

                    }
                    imgClass.setVisibility(View.GONE);

                }
                clubDb.MinutesUntilClassStartsAtClub(ClassDetail.getClubID(), ClassDetail.getStartTm());

                // Conflict state is cleared on every load, so an earlier conflict ID is not reused
                // unless CheckAvailibility finds an overlapping pass again.
                reservationConflict = false;
                reservationConflictId = 0;
                reservationConflictMsg = "";

                // A cancelled class gets no reservation block. Otherwise brand 4 offers
                // reservations only to users with the cycle service, other brands always reach the
                // next check, and only logged-in users whose class reports canReserve() continue.
                if(ClassDetail.isCancelled())
                {
                    reservationBlock.setVisibility(View.GONE);
                    canReserveOrCancel = false;
                }
                else {

                    // Does this class support reservations?
                    if ((App.BrandId != 4) || (App.BrandId == 4 && Lib.userHasCycleService())) {
                        // Show reservation link
                        if (isLoggedIn && ClassDetail.canReserve()) {
                            // Is the class cancelled?
                            if (classCancelled) {
                                if (App.ClubBrandId != 5) {
                                    // The block is shown only for class IDs 23 or 36 and only when
                                    // ClubBrandId is not 5.
                                    if (ClassDetail.getClassID() == 23 || ClassDetail.getClassID() == 36) {
                                        reservationBlock.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvReserve.setText(MSG_CANCELLED);
                                tvReserve.setTextColor(getActivity().getResources().getColor(R.color.noticeTextColor));
                                canReserveOrCancel = false;
                                tvReserve.setFocusable(true);
                            } else if (ClassDetail.MinutesUntilClassStart > ClassDetail.reserveAheadTime() || ClassDetail.MinutesUntilClassStart <= 0) {
                                if (App.ClubBrandId != 5) {
                                    if (ClassDetail.getClassID() == 23 || ClassDetail.getClassID() == 36) {
                                        reservationBlock.setVisibility(View.VISIBLE);
                                    }
                                }
                                tvReserve.setText(MSG_TO_SOON_TO_RESERVE.replace("%hours%", Integer.toString(ClassDetail.reserveAheadTime() / 60)));
                                tvReserve.setTextColor(Color.BLACK);
                                canReserveOrCancel = false;
                                // The delegate adds a focus action to the message's accessibility
                                // node, so accessibility services can move focus onto it.
                                ViewCompat.setAccessibilityDelegate(tvReserve, new AccessibilityDelegateCompat(){
                                    @Override
                                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                                        super.onInitializeAccessibilityNodeInfo(host, info);
                                        info.addAction(AccessibilityNodeInfoCompat.ACTION_FOCUS);
                                    }
                                    }
                                );

                            } else {
                                // check available spots
                                if (App.ClubBrandId != 5) {
                                    if (ClassDetail.getClassID() == 23 || ClassDetail.getClassID() == 36) {
                                        // Inside the window, availability is fetched from the
                                        // server only for class IDs 23 or 36 outside ClubBrandId
                                        // 5; that result then sets the button text, flags and
                                        // visibility.
                                        new CheckAvailibility().execute(ClassDetail.classScheduleId());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e)
        {
            String e1 = e.getMessage();
            Log.d("krg", e1);
        }
    }




/**
 * Opens the reminder-time dialog for ClassDetail under the tag "ReminderTimeDialog"; the calendar
 * write itself is left to that dialog.
 */
private void AddToCalendar(Context context){
        FindClassAddToCalendarDialog dialog = FindClassAddToCalendarDialog.newInstance(ClassDetail);
        FragmentManager fm = getFragmentManager();
        dialog.show(fm, "ReminderTimeDialog");
    }

    /**
     * Sends ACTION_RESP through the local broadcast manager of the host activity, so only
     * receivers in this app registered for that action receive it.
     */
    private void SendBroadcast(){
        // send broadcast that favorite changed
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_RESP);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
    }

    /**
     * Set by AddClassToFavorites to choose what is queued for the server: addClass picks "A" or
     * "D" for the class, and addInstructor queues the instructor with "A".
     */
    boolean addClass = true;
    boolean addInstructor = false;
    /**
     * Instructor favorites are reloaded from storage on each toggle; a missing list becomes an
     * empty one.
     */
    FavoriteInstructors2 InstructorsFavs;
    private void AddClassToFavorites()
    {
        AnalyticsLib.TrackScreenEvent("ClassDetails_AddClasstoFavorites");
        // Both lists are read fresh on every tap rather than from the fields, and a missing list
        // is created empty, so the first favorite works with nothing stored.
        FavoriteClasses3 classFavs = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
        InstructorsFavs = (FavoriteInstructors2) util.LoadObject(getActivity(), "FavoriteInstructors");

        int instructorId = ClassDetail.getInstructorId();
        if(InstructorsFavs == null)
        {
            InstructorsFavs = new FavoriteInstructors2();
        }
        // For a substitute class the substitute instructor is saved when that ID is positive, and
        // the substitute class ID is saved as the class, matching the content shown.
        if (ClassDetail.isSubstituteClass() && ClassDetail._substituteInstructorId > 0) {
            instructorId = ClassDetail._substituteInstructorId;
        }
        FavoriteInstructor2 instructor = new FavoriteInstructor2(instructorId);

        if(classFavs == null)
        {
            classFavs = new FavoriteClasses3();
        }
        int classId = ClassDetail.getClassID();
        if (ClassDetail.isSubstituteClass()) {
            classId = ClassDetail.getClassSubstituteId();     // get substitute class
        }
        FavoriteClass2 fc = new FavoriteClass2(ClassDetail.getClubID(), String.valueOf(classId));
        // Day and time are parsed from the text LoadData put in tvClassTime, so the stored
        // favorite depends on that display format.
        fc.setClassDayAndTime(tvClassTime.getText().toString());

    // Toggle: when the club, class, day and hours are already saved, the entry is removed, saved
    // and the heart turned off; otherwise the class is added and saved, and its instructor too
    // when not already a favorite.
    if(classFavs.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours))
            {
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "removefavoriteClass", "");
            classFavs.removeFavorite(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);
                util.SaveObject(App.AppContext(), "FavoriteClasses", classFavs);
                imgAddToClassFavorite2.setImageResource(R.drawable.favorite_off);

                // Queue change to send to API
                this.addClass = false;
                Toast.makeText(App.AppContext(), getResources().getString(R.string.favorites_ClassRemoved), Toast.LENGTH_SHORT).show();
            }
            else
            {
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "favoriteClass", "");
                classFavs.add(fc);
                util.SaveObject(App.AppContext(), "FavoriteClasses", classFavs);
                imgAddToClassFavorite2.setImageResource(R.drawable.favorite_on);
                if(!InstructorsFavs.containsId(instructorId)){
                    InstructorsFavs.add(instructor);
                    util.SaveObject(getActivity(), "FavoriteInstructors", InstructorsFavs);
                    addInstructor = true;
                }
                addClass = true;

                // queue change to send to API
                Toast.makeText(App.AppContext(), getResources().getString(R.string.favorites_ClassAndInstructorAdded), Toast.LENGTH_SHORT).show();
            }

        // Other screens are told about the change before the server is updated.
        SendBroadcast();

        // Queue and send favorite change to server
        FavoritesChangeQueueManager fcmanager = new FavoritesChangeQueueManager();

        // The class change is queued with "A" after an add and "D" after a removal, the instructor
        // with "A" when flagged, and the favorites service is then started to send the queue.
        if(this.addClass)
        {
            fcmanager.Add("A", fc);
        }else {
            fcmanager.Add("D", fc);
        }
        if (this.addInstructor)
        {
            fcmanager.Add("A", instructor);
        }

        ServiceUtil.UpdateFavoritesService(false);

            }

    /**
     * Clears the table, turns "<br/>" into line breaks, splits on ";" and adds one row per item
     * holding a bullet and the trimmed text. For example "Towel; Water<br/>bottle" gives two rows,
     * "Towel" and "Water" over "bottle". String.split drops trailing empty pieces, so a final ";"
     * adds no row, while "a;;b" adds an empty bulleted row.
     */
    private void SetwhatToBring(String str, TableLayout tvWhatToBring)
    {
        String[] whatToBring = null;
        String str1 = str.replace("<br/>", "\n");
        whatToBring = str1.split(";");

        tvWhatToBring.removeAllViews();
        tvWhatToBring.setStretchAllColumns(false);
        tvWhatToBring.setColumnStretchable(0,false);

        for (int ii = 0; ii < whatToBring.length; ++ii) {
            TableRow.LayoutParams defTableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT );
            TableRow.LayoutParams defParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT );
            TableRow.LayoutParams defParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT );

            TableRow lrEl = new TableRow(getActivity());
            lrEl.setLayoutParams(defTableRowParams);

            TextView bullet = new TextView(getActivity());
            // Bullets get the row index as ID and texts the index plus 200, so IDs stay distinct
            // within the table for up to 200 items.
            bullet.setId(ii);

            bullet.setText("\u25CF");
            bullet.setPadding(0,0,5,0);
            bullet.setGravity(Gravity.LEFT);
            bullet.setLayoutParams(defParams);

            TextView lazyEl = new TextView(getActivity());
            lazyEl.setId(ii+200);

            lazyEl.setText(whatToBring[ii].trim());
            lazyEl.setPadding(0,0,5,0);
            lazyEl.setGravity(Gravity.LEFT);
            lazyEl.setLayoutParams(defParams2);

            lrEl.addView(bullet);
            lrEl.addView(lazyEl);
            tvWhatToBring.addView(lrEl, defTableRowParams);

        }
    }


    /**
     * Reserve button clicked.
     *
     */
    private void ReserveClick() {
        // Show prompt to reserve/not reserve.

        if(!com.garrorex.lib.Lib.WarnIfNoConnection()){
            return;
        }

        // Nothing happens while the state set by LoadData or CheckAvailibility disallows a tap,
        // for example when the class is full or outside the booking window.
        if (!canReserveOrCancel)
            return;

        // For a cancelled class the tap opens the reservation pass list instead of the reserve or
        // cancel dialog.
        if (classCancelled)
        {
            Intent intent = new Intent(getActivity(), ReservationPassListActivity.class);
            getActivity().startActivity(intent);
        }
        else
        {
            if (!com.garrorex.lib.Lib.WarnIfNoConnection())
            {
                return;
            }


            if (haveReservation) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_cancelreservation", "");
            }else{
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_reservespot", "");
            }

            // The dialog's result returns to onActivityResult with request code 1 when the user
            // already holds a reservation, which cancels it, and 0 otherwise, which books;
            // conflictClass lets the dialog name an overlapping booking.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ClassReservationDialog dlg = ClassReservationDialog.newInstance(ClassDetail, !haveReservation, conflictClass);
            dlg.setTargetFragment(this, haveReservation ? 1 : 0);
            dlg.show(fm, null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the dialog continues, and only while a data connection is
        // present.
        if(resultCode != Activity.RESULT_OK)
            return;

        if(!com.garrorex.lib.Lib.WarnIfNoConnection()) {
            return;
        }

        // Code 0 books the class. When the dialog asked for a calendar entry and the permission is
        // missing, the host BaseActivity is asked with code 0 and this method does not book; the
        // booking is then started by the permission answer handlers below.
        if (requestCode == 0)
        {
            this.addToCalendar = false;
            if (data != null)
            {
                this.addToCalendar = data.getBooleanExtra("AddToCalendar", false);
            }

            if (this.addToCalendar)
            {
                // check if Calendar permission.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR)!= PackageManager.PERMISSION_GRANTED) {
                    ((BaseActivity) getActivity()).PromptForPermission(this, android.Manifest.permission.WRITE_CALENDAR, false, 0);
                }else{
                    MakeTheReservation();
                }
            }
            else
            {
                MakeTheReservation();
            }
        }
        else if (requestCode == 1)
        {
            // Cancel existing reservation
            ReservationPass found = new ReservationPasses().get(ReservationPass.TYPE_CLASS, ClassDetail.classScheduleId());
            if (found != null)
            {
                new CancelReservation().execute(found.reservationId);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Get notified from base parent that permission request has been answered by user.
        switch (requestCode)
        {
            // Code 1 books whether or not the permission was granted; a denial only clears
            // addToCalendar, so no calendar entry is written after the booking.
            case 1:
            {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    MakeTheReservation();
                } else
                {
                    // user denied permission ... reserve without adding to the calendar.
                    this.addToCalendar = false;
                    MakeTheReservation();
                }
            }
        }
    }
    @Override
    public void OnPermessionPromptResult(boolean granted, int code)
    {
        // Code 1 comes from the prompt after a completed booking and only writes classInfo to the
        // calendar when granted. Other codes start a reservation. When the permission is held, it
        // also writes classInfo to the calendar and ignores any failure.
        if (code == 1)
        {
            if (granted)
            {
                try {
                    AddToCalendar();
                }catch (Exception e){

                }
            }
            return;
        }
        if(granted)
        {
                MakeTheReservation();
        }
        else
        {
            // user denied permission ... reserve without adding to the calendar.
            this.addToCalendar = false;
            MakeTheReservation();
        }

        if (ContextCompat.checkSelfPermission(App.AppContext(), android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
        {
            try {
                AddToCalendar();
            }catch (Exception e){

            }
        }
    }

    /**
     * Books ClassDetail; the task reads reservationConflictId and the button state in its
     * constructor, here on the main thread.
     */
    private void MakeTheReservation()
    {
        new MakeReservation().execute(ClassDetail);
    }


    /**
     * Books a class off the main thread: shows the checking text, calls the reservation API, and
     * after a success or error -2 rebuilds the locally stored passes from the server.
     * onPostExecute restores the button, then acts on the error code or switches the button to
     * cancel mode.
     */
    private class MakeReservation extends G2AsyncTask<AerobicClass, ApiCallResults>
    {
        int ReservationIdToCancel;
        int prevMessageColor;
        String prevMessageText;

        /**
         * Constructed on the main thread, so the conflict ID and the current text and color are
         * captured before onPreExecute replaces them with the checking message.
         */
        MakeReservation()
        {
            ReservationIdToCancel = reservationConflictId;
            prevMessageColor = tvReserve.getCurrentTextColor();
            prevMessageText = tvReserve.getText().toString();

        }

        @Override
        protected void onPreExecute()
        {
            tvReserve.setTextColor(getActivity().getResources().getColor(R.color.laf_link));
            tvReserve.setText(MSG_CHECKING);
        }

        @Override
        protected ApiCallResults doInBackground(AerobicClass ... param)
        {
            Lib lib = new Lib();
            ArrayList<ClassReservation> list = new ArrayList<>();

            // A non-zero captured conflict ID turns on the boolean flag passed to
            // CreateClassReservation; later changes to the field do not affect this task.
            boolean isCancel = (ReservationIdToCancel != 0);
            ApiCallResults result = lib.CreateClassReservation(App.AppContext(), param[0].classScheduleId(), isCancel);

            // get reservations.
            if(result.Success)
            {
                ClassReservation cr = (ClassReservation) result.Data;
                // Passes are refreshed after success (0) or error -2: the local list is cleared,
                // rebuilt from every server reservation with its date converted to UTC, saved, and
                // the widget updated. Any failure in this refresh is ignored and the booking
                // result is still returned.
                if(cr.ErrorID == -2 || cr.ErrorID == 0)
                {
                    try {

                        list = lib.GetClassReservations(App.AppContext());
                        if (list != null) {
                            ReservationPasses passes = new ReservationPasses();
                            passes.removeAll();

                            for (int ii = 0; ii < list.size(); ++ii) {
                                ClassReservation clsRes = list.get(ii);
                                long rDate = com.garrorex.lib.Lib.GetUTCDateFromLong(clsRes.ReserveClubDate.getTime()).getTime();
                                ReservationPass newReservation = new ReservationPass(ReservationPass.TYPE_CLASS, rDate, clsRes.ClassSchedulesID, "", clsRes.ClassID, clsRes.ClassReservationID, clsRes.IsCancelledClass, clsRes.ClubID);
                                passes.add(newReservation);
                            }
                            passes.Save();
                            LAFWidget.update();
                        }
                    }catch (Exception e){

                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiCallResults result)
        {
            // Restore color and message

            tvReserve.setTextColor(prevMessageColor);
            // A conflict text from CheckAvailibility holds HTML, so it is restored through
            // Html.fromHtml rather than as the plain text saved in the constructor.
            if (prevConflictMsg.length() == 0) {
                tvReserve.setText(prevMessageText);
            } else {
                tvReserve.setText(Html.fromHtml(prevConflictMsg));
            }

            // check if succesfull
            if(result.Success)
            {
                ClassReservation cr = (ClassReservation) result.Data;
                // Negative ErrorID values are errors; the switch handles -1 to -6 and leaves any
                // other negative code with only the restored text. The early return covers a
                // fragment that has been detached, since every handler needs the activity.
                if(cr.ErrorID < 0)   // Error
                {
                    if (getActivity() == null) {
                        return;
                    }
                    switch(cr.ErrorID) {
                        case -1: // show error and refresh
                            Toast.makeText(getActivity(), result.Message, Toast.LENGTH_SHORT).show();
                            LoadData();
                            break;
                        case -2: // refresh data to update button.
                            LoadData();
                            break;
                        // Full class: after the server message, the button shows the full text in
                        // the notice color with a gray icon; canReserveOrCancel is left unchanged
                        // until the next LoadData.
                        case -3: // class is full
                            Toast.makeText(getActivity(), result.Message, Toast.LENGTH_SHORT).show();

                            // Show class is full and turn reservation symbol to gray
                            tvReserve.setText(MSG_CLASS_IS_FULL);
                            tvReserve.setTextColor(getActivity().getResources().getColor(R.color.noticeTextColor));
                            imgReserve.setImageResource(R.drawable.reserve_cycle_class_gray);
                            break;
                        // Conflict: the conflicting class's start time is taken from the server's
                        // reserve date, then the dialog is shown again with the same request code
                        // rule as ReserveClick.
                        case -4: // conflict
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // Conflict, show conflict class
                            if (conflictClass != null) {
                                conflictClass.setStartTm(cr.ReserveDate.getTime());
                            }
                            ClassReservationDialog dlg = ClassReservationDialog.newInstance(ClassDetail, !haveReservation, conflictClass);
                            dlg.setTargetFragment(FindClassDescriptionFragment.this, haveReservation ? 1 : 0);
                            dlg.show(fm, null);
                            break;
                        case -5:
                        case -6:
                            Toast.makeText(getActivity(), result.Message, Toast.LENGTH_SHORT).show();
                            break;

                    }
                }
                else // success.
                {
                    // The calendar entry uses ClassDetail and the club loaded by LoadData; unlike
                    // AddToCalendar(), the returned event ID is not checked and no toast is shown.
                    if (addToCalendar)
                    {
                        {
                            UserPreferences up = appUtil.GetUserPreferences(getActivity());
                            CalendarLib clib = new CalendarLib();

                            long d1 = ClassDetail.getStartTm();    // in UTC
                            Date dt = new Date(com.garrorex.lib.Lib.convertUTCtoLocalTime(d1));
                            int duration = ClassDetail.getDuration();

                            String loc = club.getAddress() + " " + club.getCityState();
                            clib.AddAppointment(up.calendarId, ClassDetail.getClassName(), ClassDetail.getClassDescription(), loc, dt, duration, false, up.calendarReminderTime, 1);

                        }
                    }

                    // remove old reservation if specified.
                    ReservationPasses passes = new ReservationPasses();
                    ClassReservation cr1 = (ClassReservation) result.Data;
                    // When this booking replaced a conflicting one, that pass is also removed from
                    // local storage on top of the rebuild done in doInBackground.
                    if (ReservationIdToCancel > 0) {
                        passes.removeReservationId(ReservationPass.TYPE_CLASS, ReservationIdToCancel);
                    }
                    passes.Save();
                    try{
                    if (result.Success)
                    {
                        // An empty message means a plain success, so the button switches to cancel
                        // mode with a colored icon; a non-empty message is shown as a long toast
                        // and the screen is reloaded.
                        if (result.Message.length() == 0)
                        {
                            tvReserve.setText(MSG_CANCEL_RESERVATION);
                            tvReserve.setTextColor(getActivity().getResources().getColor(R.color.laf_link));
                            haveReservation = true;
                            imgReserve.setImageResource(R.drawable.reserve_cycle_class);
                        } else
                        {
                            Toast.makeText(App.AppContext(), result.Message, Toast.LENGTH_LONG).show();
                            LoadData();
                        }
                    }}catch(Exception e)
                    {

                    }
                }
            } else
            {
                // When the call itself failed, the user sees the no-network message and the
                // restored button text.
                Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancel reservation
     */
    private class CancelReservation extends G2AsyncTask<Integer, ApiCallResults>
    {
        int prevMessageColor;
        String prevMessageText;

        /**
         * Captures the button text and color on the main thread so onPostExecute can put them back
         * after the canceling message.
         */
        CancelReservation()
        {
            prevMessageColor = tvReserve.getCurrentTextColor();
            prevMessageText = tvReserve.getText().toString();
        }

        @Override
        protected void onPreExecute()
        {
            tvReserve.setTextColor(getActivity().getResources().getColor(R.color.laf_link));
            tvReserve.setText(MSG_CANCELING);
        }

        @Override
        protected ApiCallResults doInBackground(Integer ... param)
        {
            // Without a connection a failed result is built locally with CallSuccess false, so
            // onPostExecute shows the no-network toast and leaves the reservation state unchanged.
            if(!com.garrorex.lib.Lib.WarnIfNoConnection())
            {
                ApiCallResults mres = new ApiCallResults();
                mres.Success = false;
                mres.CallSuccess = false;
                mres.CallMessage = "Check data connection.";
                return(mres);
            }
            Lib lib = new Lib();
            ApiCallResults result = lib.CancelClassReservation(App.AppContext(), param[0]);

            // Delete from calendar if reservation was cancelled.
            if (result.CallSuccess && result.Success)
            {
                // Only when both the call and the cancellation succeed are the calendar entry
                // deleted and the pass removed locally; errors during this cleanup are ignored.
                try {
                    // remove reminder from calendar.
                    DeleteCalendar();
                    ReservationPasses passes = new ReservationPasses();
                    passes.removeReservationId(ReservationPass.TYPE_CLASS, param[0]);
                    passes.Save();
                }catch(Exception ex)
                {

                }
            }
            return(result);
        }

        @Override
        protected void onPostExecute(ApiCallResults rs)
        {
            // restore previous message and text color
            tvReserve.setTextColor(prevMessageColor);
            tvReserve.setText(prevMessageText );

            // CallSuccess means the server was reached and Success means it accepted the
            // cancellation; either way a reached server leads to LoadData, which rechecks
            // availability.
            if(rs.CallSuccess) // call successful
            {
                if(rs.Success) {    // request sent
                    haveReservation = false;
                    imgReserve.setImageResource(R.drawable.reserve_cycle_class_gray);
                }else{
                    // show error message.
                    Toast.makeText(getActivity(), "Unable to cancel. Please try again later." , Toast.LENGTH_SHORT).show();
                }

                // refresh reservation
                LoadData();
            }else {
                // call failed. does not update button.
                Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Asynch task get thumbnail
     */
    private class GetThumbnail extends G2AsyncTask<String, Bitmap> {
        /**
         * Set by doInBackground and read by onPostExecute: the play icon appears only after a
         * successful download, while the thumbnail view is shown either way, empty on failure.
         */
        boolean success = false;
        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                URL thumb_u = new URL(params[0]);
                // Opens a plain URL connection and decodes the stream into a bitmap; any failure,
                // such as a bad address or no network, returns null.
                Bitmap thumb_d = BitmapFactory.decodeStream(thumb_u.openConnection().getInputStream());
                success = true;
                return thumb_d;
            }catch(Exception e) {
                success = false;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                imgThumbnail.setImageBitmap(result);
                if (success) {
                    imgPlayVideo.setVisibility(View.VISIBLE);
                }
                imgThumbnail.setVisibility(View.VISIBLE);
                // The handler reads classSelected._classVideo at tap time and opens it in
                // WebPageActivity through the "url" extra.
                rlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String screenId = "ClassDetails_PlayVideo";
                        AnalyticsLib.TrackScreenEvent(screenId);
                        Intent showuri = new Intent(getActivity(), WebPageActivity.class);
                        showuri.putExtra("url", classSelected._classVideo);
                        startActivity(showuri);
                    }
                });
            }
            catch(Exception e)
            {

            }
        }

    }

    /**
     * Removes the event by class name and local start time, using the same UTC-to-local conversion
     * as the entry written in MakeReservation.
     */
    private void DeleteCalendar(){
        CalendarLib clib = new CalendarLib();

        long d1 = ClassDetail.getStartTm();	// in UTC
        Date dt = new Date(com.garrorex.lib.Lib.convertUTCtoLocalTime(d1));

        clib.DeleteLAFEvent(ClassDetail.getClassName(), dt);

    }

    /**
     * Refreshes the user's stored passes from the server, then asks how many spots this schedule
     * has left; onPostExecute picks the button state from both.
     */
    private class CheckAvailibility extends G2AsyncTask<Integer, ApiCallResults> {

        @Override
        protected ApiCallResults doInBackground(Integer... params)
        {

            ApiCallResults res = null;
            // Same pass rebuild as in MakeReservation: clear, add every server reservation, save
            // and update the widget; any failure is ignored so the availability call still runs.
            try {    // Update list of users reservations..
                Lib lib = new Lib();
                ArrayList<ClassReservation> list = lib.GetClassReservations(App.AppContext());
                if (list != null) {
                    ReservationPasses passes = new ReservationPasses();
                    passes.removeAll();

                    for (int ii = 0; ii < list.size(); ++ii) {
                        ClassReservation clsRes = list.get(ii);
                        long rDate = com.garrorex.lib.Lib.GetUTCDateFromLong(clsRes.ReserveClubDate.getTime()).getTime();
                        ReservationPass newReservation = new ReservationPass(ReservationPass.TYPE_CLASS, rDate, clsRes.ClassSchedulesID, "", clsRes.ClassID, clsRes.ClassReservationID, clsRes.IsCancelledClass, clsRes.ClubID);
                        passes.add(newReservation);
                    }
                    passes.Save();
                    LAFWidget.update();
                }
            }catch(Exception e){}

            Lib lib = new Lib();
           res = lib.ReserveClassCheckAvailable(App.AppContext(), params[0]);

            return res;

        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            ReservationPasses passes = new ReservationPasses();
            Context ctx = getActivity();
            // Stops when the fragment is no longer attached, since every branch below needs the
            // activity's resources.
            if(ctx == null)
            {
                return;
            }

            String timeNoBreakdown = "";
            // The start time is converted to UTC and then to the club's local time; that club time
            // is the key used to find an overlapping pass.
            long cTime = com.garrorex.lib.Lib.GetUTCDateFromLong(ClassDetail.getStartTm()).getTime();
            long clubTime = clubDb.GetClassTimeAtClubUTC(ClassDetail.getClubID(), cTime);
            ClassAvailableToReserve clsRes = new ClassAvailableToReserve();
            // These defaults remain when the server was reached but the check failed; capacity 0
            // then hides the reservation block unless a pass already exists.
            clsRes.AvailSpots = -1;
            clsRes.Capacity = 0;

            // Checks run in order: an existing pass wins, then negative capacity (canceled), zero
            // capacity (no reservations), spots left, and otherwise sold out. When the server was
            // not reached at all, the final else shows a generic reserve text that still allows a
            // tap.
            if(result.CallSuccess)
            {
                if(result.Success)
                {
                    clsRes = (ClassAvailableToReserve) result.Data;
                }

                // Check if user already reserved.
                prevConflictMsg = "";

                ReservationPass found = passes.get(ReservationPass.TYPE_CLASS, ClassDetail.classScheduleId());
                if (found != null)
                {
                    reservationBlock.setVisibility((View.VISIBLE));
                    haveReservation = true;

                    // Previously reserved, show "Cancel Reservation"
                    if(!classCancelled)
                    {
                        tvReserve.setText(MSG_CANCEL_RESERVATION);
                        tvReserve.setTextColor(ctx.getResources().getColor(R.color.laf_link));
                        canReserveOrCancel = true;
                        imgReserve.setImageResource(R.drawable.reserve_cycle_class);

                    }else{
                        // For a cancelled class with a pass, the text says the reservation is
                        // canceled, and a tap opens the reservation pass list through
                        // ReserveClick.
                        tvReserve.setText(MSG_RESERVATION_CANCELLED);
                        tvReserve.setTextColor(ctx.getResources().getColor(R.color.laf_link));
                        canReserveOrCancel = true;
                    }
                }
                else if (clsRes.Capacity < 0){
                    reservationBlock.setVisibility((View.VISIBLE));
                    tvReserve.setText(MSG_CANCELLED);
                    tvReserve.setTextColor(ctx.getResources().getColor(R.color.noticeTextColor));

                    canReserveOrCancel = false;

                }
                else if (clsRes.Capacity == 0)
                {
                    reservationBlock.setVisibility((View.GONE));
                    canReserveOrCancel = false;
                }
                else if (clsRes.AvailSpots > 0)  // spots available
                {
                        reservationBlock.setVisibility((View.VISIBLE));
                        // With spots left, a pass held at the same club time marks a conflict: the
                        // text names the other class when its schedule entry is found, the icon
                        // stays colored, and reservationConflictId lets MakeReservation replace
                        // that booking.
                        if (passes.timeReserved(ReservationPass.TYPE_CLASS, clubTime)) // Do we have any conflicts
                        {
                            ReservationPass res = passes.getReservationAtTime(ReservationPass.TYPE_CLASS, clubTime);    // conflict
                            if (res != null)
                            {
                                conflictClass = clubDb.getClassScheduleByClassScheduleID(res.id);
                                reservationBlock.setVisibility((View.VISIBLE));
                                if (conflictClass != null)
                                {
                                    // show message including the name and time of the conflicting class
                                    String cName = conflictClass.getClassName();
                                    timeNoBreakdown = conflictClass.getLongDayTime();
                                    String cClubName = conflictClass.getclubname();

                                    String msg1 = MSG_RESERVATION_CONFLICT2;
                                    // For example, a class named "Cycle" at time text "Mon 6:00
                                    // PM" in a club named "North" gives "Reserve a Spot -
                                    // Conflicts with Mon 6:00 PM Cycle at North", with the
                                    // conflict part in red.
                                    msg1 = msg1.replace("%classname%", cName).replace("%classtime%", timeNoBreakdown).replace("%clubname%", cClubName);
                                    reservationConflictMsg = msg1;
                                }
                                else
                                {
                                    reservationConflictMsg =  MSG_RESERVATION_CONFLICT;
                                }

                                prevConflictMsg = reservationConflictMsg;
                                tvReserve.setText(Html.fromHtml(reservationConflictMsg));

                                tvReserve.setTextColor(ctx.getResources().getColor(R.color.laf_link));
                                canReserveOrCancel = true;
                                reservationConflict = true;
                                reservationConflictId = res.reservationId;
                                imgReserve.setImageResource(R.drawable.reserve_cycle_class); // color icon
                            }
                            else {
                                // When timeReserved reports a pass at that time but none is
                                // returned, the plain conflict text is shown and the tap is
                                // disabled.
                                reservationBlock.setVisibility((View.VISIBLE));
                                tvReserve.setText(MSG_RESERVATION_CONFLICT);
                                tvReserve.setTextColor(ctx.getResources().getColor(R.color.noticeTextColor));
                                imgReserve.setImageResource(R.drawable.reserve_cycle_class);
                                canReserveOrCancel = false;
                            }
                         }
                        else
                        {
                            tvReserve.setTextColor(ctx.getResources().getColor(R.color.laf_link));
                            canReserveOrCancel = true;
                            // Two or more spots give, for 5, "Reserve a Spot - 5 Spots Available";
                            // exactly 1 swaps "Spots" for "Spot", giving "Reserve a Spot - 1 Spot
                            // Available".
                            if (clsRes.AvailSpots > 1)
                            {
                                String gg1 = MSG_MAKE_RESERVATION.replace("%available", Integer.toString(clsRes.AvailSpots)).replace("%capacity", Integer.toString(clsRes.Capacity));
                                tvReserve.setText(gg1);
                            }
                            else
                            {
                                String ff = MSG_MAKE_RESERVATION.replace("Spots", "Spot").replace("%available", Integer.toString(clsRes.AvailSpots)).replace("%capacity", Integer.toString(clsRes.Capacity));
                                tvReserve.setText(ff);
                            }
                        }
                    }
                else  // Sold out.
                {
                    reservationBlock.setVisibility((View.VISIBLE));
                    tvReserve.setText(MSG_CLASS_IS_FULL);
                    tvReserve.setTextColor(ctx.getResources().getColor(R.color.noticeTextColor));
                    imgReserve.setImageResource(R.drawable.reserve_cycle_class_gray);
                    canReserveOrCancel = false;

                    // As in LoadData, the focus action lets accessibility services move focus onto
                    // the sold-out message.
                    ViewCompat.setAccessibilityDelegate(tvReserve, new AccessibilityDelegateCompat(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.addAction(AccessibilityNodeInfoCompat.ACTION_FOCUS);
                        }
                    }
                    );
                }
            }
            else
            {
                // No server reply: the generic reserve text with a gray icon, but the tap stays
                // enabled so the user can still open the booking dialog.
                reservationBlock.setVisibility((View.VISIBLE));
                tvReserve.setText(MSG_MAKE_RESERVATION2);
                tvReserve.setTextColor(ctx.getResources().getColor(R.color.laf_link));
                imgReserve.setImageResource(R.drawable.reserve_cycle_class_gray);
                canReserveOrCancel = true;

            }
        }
    }




}
