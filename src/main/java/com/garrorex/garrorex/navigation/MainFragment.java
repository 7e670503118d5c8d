/*
 * Builds the home screen as a fragment. It loads the stored member and login state, builds the
 * page from section rows in the club database, and lays over it in-page prompts for soft/hard
 * decline notices, notification opt-in and a first-run member question. onCreate loads state, and
 * onCreateView inflates a layout chosen by login state and brand and fills the sections. onResume
 * then refreshes login state, shows the decline popup, registers a local broadcast receiver and
 * starts reservation downloads that are older than an hour. The receiver is registered in onResume
 * and unregistered in onPause, guarded by the registered flag, and style menu items restart the
 * main activity so the chosen style is read back from preferences.
 */
package com.garrorex.garrorex.navigation;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.CoachMarkLib;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.buzz.BuzzActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.garrorex.login.DigitPinLoginActivity;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionBottomNavigationWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.reserve.MyReservationActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;
import com.garrorex.services.MigrateActivity;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainFragment extends Fragment implements PermissionsPromptInterface{
    private ReservationPasses passes;
    private AppUtil appUtil;
    private Lib lib;
    Util util;
    CustomerBasic cust;
    MyZone mz;
    private BroadcastReceiver msgReceiver;
    private IntentFilter intentFilters;
    /**
     * True while msgReceiver is registered with LocalBroadcastManager; onResume sets it and
     * onPause clears it, so the receiver is not registered twice or unregistered while not
     * registered.
     */
    private boolean registered;
    /**
     * Set by shouldShowPopup; while it is true onResume skips doPrompts, and the other prompts
     * wait until the decline popup's No button calls doPrompts.
     */
    boolean ShowPopup;
    boolean showingFirstTimeDialog=false;
    /**
     * doPrompts shows the workout calendar coach mark only when this is true; onCreateView resets
     * it to false on each view creation for a logged-in user.
     */
    boolean WorkoutCalendar;

    private LinearLayout banner;
    TextView txtNotificationMsg ;
    TextView txtPopupTitle;
    TextView textview_PopupMessage;
    Button btnNo ;
    Button btnYes ;

    LinearLayout dialogPopup;
    Button btnPopupNo ;
    Button btnPopupYes;

    CardView btnTryNewHomePage;

    private PermissionsPromptInterface thisFragment;

    LinearLayout dialogMember;
    Button btnYes2 ;
    Button btnNo2 ;

    HomepageTileCourtsWidget homepageTileCourtsWidget;
    HomepageTilePersonalTrainingWidget homepageTilePersonalTrainingWidget;
    HomepageTileMessagesWidget homepageTileMessagesWidget;

    ScrollView msgNotifications;
    Context context;

    /**
     * Drives the layout, menu items, prompts and home page sections; read in onCreate and read
     * again in onResume, so the first view is built from the onCreate value.
     */
    boolean loggedIn = false;


    private boolean IsExpiredMember=false;
    /**
     * True while the notification or member overlay is on screen; doPrompts shows the coach mark
     * only when it is false.
     */
    private boolean popupIsActive=false;

    LinearLayout homepageTable;
    LinearLayout homepageBody;
    LinearLayout homepageNavBar;

    LinearLayout homepageContainer;

    boolean askedNotificationQuestion;
    boolean askPhonePermissions;
    boolean newHomeScreenEnabled = false;
    /**
     * Current home page style number, read from preferences in onCreate and changed by the style
     * menu items to 1, 2, 3, 6 or 7; onCreateOptionsMenuNew hides the item that matches it.
     */
    int homepageType = 1;

    /**
     * Selects which sections load, with MyProfile switching to App.profilePageId, and suppresses
     * the options menu on the profile page.
     */
    HomepageLib.PageType pageType = HomepageLib.PageType.Home;

    public MainFragment(HomepageLib.PageType pageType){
        this.pageType = pageType;
    }

    /**
     * Android recreates fragments through this no-argument constructor, which leaves pageType at
     * Home.
     */
    public MainFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        thisFragment = this;
        super.onCreate(savedInstanceState);
        // getActivity is available here because onCreate runs after the fragment is attached to
        // its activity.
        context = this.getActivity();
        appUtil = new AppUtil();
        //reservation/download stuff
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.intent.CTRESERVATION");
        intentFilters.addAction("com.garrorex.garrorex.intent.RESERVATION2");
        intentFilters.addAction("com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS");
        // Every action except this customer-profile one has a branch in msgBroadcastReceiver; this
        // one matches none of them.
        intentFilters.addAction("com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE");
        intentFilters.addAction("com.garrorex.garrorex.intent.PUSHMSG");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);

        NotificationsOpenHelper notificationsOpenHelper = NotificationsOpenHelper.getInstance(App.AppContext());
        NotificationsLib notificationsLib = new NotificationsLib();
        // Expired rows are deleted from the notifications database first, and each returned id is
        // then removed on its own; a failure on one id is ignored so the loop goes on with the
        // rest.
        ArrayList<Integer> expiredNotifications = notificationsOpenHelper.deleteExpired();
        for(Integer notificationId : expiredNotifications){
            try {
                notificationsLib.RemoveNotification(notificationId);
            }
            catch(Exception e){

            }
        }

        LAFWidget.update();

        SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
        // Falls back to App.homePageId when no style has been stored; onOptionsItemSelectedNew
        // writes the same key.
        homepageType = preferences.getInt("Preference_CurrentHomePage", App.homePageId);

        // load Current Member

        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();

        this.loggedIn = lib.IsUserLoggedIn(getActivity());

        mz = (MyZone) util.LoadObject(getActivity(), "myzone");
        cust = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

        // An empty CustomerBasic replaces a missing stored object, so cust is non-null once
        // onCreate finishes.
        if (cust == null)
            cust = new CustomerBasic();

        // Keeps this instance across configuration changes, so fields loaded here survive while
        // onCreateView runs again for the new view.
        this.setRetainInstance(true);

        // Expired status is read only for logged-in users and stays false when no member status is
        // stored.
        if(this.loggedIn) {
            MemberStatus ms = appUtil.GetMemberStatus(getActivity());
            if (ms != null) {
                this.IsExpiredMember = ms.getExpired();
            }
        }

        this.passes = new ReservationPasses();

        //Migration to LAF app.
        if(loggedIn == false){
            // The migration offer is made only to logged-out users.
            migrationCheck();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Login can change while the fragment is paused, so the flag is read again before choosing
        // analytics, popups and downloads.
        this.loggedIn = lib.IsUserLoggedIn(getActivity());

        if(this.loggedIn){
            AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_homeLoggedin));
        }
        else{
            AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_homeNotLoggedin));
        }

        // Show soft/hard decline popups if any.
        if(this.loggedIn) {
            // Runs after onCreateView, so dialogPopup and its buttons have already been found.
            showSoftHardDeclinePopup();
        }

        // Reloaded on each resume so mz reflects the object last stored under myzone.
        mz = (MyZone) util.LoadObject(getActivity(), "myzone");

        if(msgReceiver == null){
            msgReceiver = new msgBroadcastReceiver();
        }


        if(!registered){
            // Uses the local broadcast manager, so only broadcasts sent within this app's process
            // reach the receiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
            registered = true;
        }

        if(this.loggedIn) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            long lastPtDownload = prefs.getLong("lastPtReservationDownloadTime", 0);
            long lastCtDownload = prefs.getLong("lastCtReservationDownloadTime", 0);
            Date date = new Date();
            // A download starts when more than 3,600,000 ms (one hour) have passed since the
            // stored timestamp: last at T and now T + 3,700,000 starts it, now T + 1,000,000 does
            // not. A missing timestamp reads as 0, so the first check always starts it.
            if(date.getTime() > lastPtDownload + 3600000){
                ServiceUtil.GetReservationsService(false);
            }
            if (date.getTime() > lastCtDownload + 3600000) {
                ServiceUtil.ReserveCourtService(false);
            }
        }
        // While the decline popup is showing, the other prompts are held back until its No button
        // calls doPrompts.
        if(!ShowPopup){
            doPrompts();
        }


    }

    /**
     * Offers to move login and preferences to another app. It does so only when App.BrandId is 1,
     * a specific other package is installed and the dynamic setting Migrate_ESP_LAF is Y.
     */
    private void migrationCheck(){
        Context context = this.context;
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        if(App.BrandId == 1 && Util.isAppInstalled(context, "com.garrorex.esporta")){
            SharedPreferences defaultPrefs = App.AppContext().getSharedPreferences("private_preferences", 0);
            boolean migrated = defaultPrefs.getBoolean("Migrated", false);

            String migrateFlag = db.GetDynamic("Migrate_ESP_LAF");
            // Upper-casing first makes a lower-case y match as well.
            if(migrateFlag.toUpperCase().equals("Y")){
                //show prompt if go to the migration.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Migrate To LA Fitness App");
                builder.setMessage("Would you like to migrate your login and preferences from the Esporta app to the LA Fitness app?");
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes opens MigrateActivity with FromBrand set to 4; No only
                                // closes the dialog.
                                Intent intent = new Intent(context, MigrateActivity.class);
                                intent.putExtra("FromBrand", 4);
                                startActivity(intent);
                            }
                        });
                //handle No(just close the prompt)
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert11 = builder.create();
                // Not cancelable, so Back or a tap outside cannot dismiss it and the user must
                // pick Yes or No.
                alert11.setCancelable(false);
                alert11.show();
            }
        }
    }

    @Override
    public void onPause()
    {
        // Unregistered here so tile updates stop while the fragment is not in the foreground;
        // onResume registers it again.
        if(registered){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
            registered = false;
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Read on every view creation, so a changed preference shows up the next time the view is
        // built.
        newHomeScreenEnabled = App.AppContext().getSharedPreferences("private_preferences", 0).getBoolean("Preference_EnableNewHomeScreen", false);
        context = getActivity();

        View result = null;
        // Logged-in users get one of two layouts depending on brand 5; logged-out users get a
        // separate layout, and the action bar is either blanked for brand 5 or hidden.
        if(this.loggedIn) {
            if(App.BrandId == 5){
                result = inflater.inflate(R.layout.main_fragment, container, false);
            }
            else {
                result = inflater.inflate(R.layout.main_fragment_tiles, container, false);
            }
        }
        else{
            result = inflater.inflate(R.layout.main_fragment_not_logged_in, container, false);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if(activity != null) {
                if (App.BrandId == 5) {
                    activity.getActionBar();
                    ActionBar bar = activity.getSupportActionBar();
                    bar.setHomeButtonEnabled(false);
                    bar.setDisplayHomeAsUpEnabled(false);
                    bar.setTitle("");
                } else {
                    activity.getSupportActionBar().hide();
                }
            }
           }

        // findViewById returns null when the inflated layout has no view with that id;
        // dialogPopup, dialogMember and msgNotifications are checked for null in places before
        // they are hidden.
        dialogPopup = (LinearLayout) result.findViewById(R.id.dialogPopup);
        dialogMember = (LinearLayout) result.findViewById(R.id.dialogMember);

        txtPopupTitle = (TextView) result.findViewById(R.id.txtPopupTitle);
        textview_PopupMessage = (TextView) result.findViewById(R.id.textview_PopupMessage);
        btnPopupNo = (Button) result.findViewById(R.id.btnPopupNo);
        btnPopupYes = (Button) result.findViewById(R.id.btnPopupYes);
        btnYes2 = (Button) result.findViewById(R.id.btnYes2);
        btnNo2 = (Button) result.findViewById(R.id.btnNo2);

        homepageContainer = (LinearLayout) result.findViewById(R.id.homepageContainer);
        // Must be found before displayHomePage, which puts a navbar section's widget into this
        // view.
        homepageNavBar = (LinearLayout) result.findViewById(R.id.bottom_nav);

        homepageBody = (LinearLayout) result.findViewById(R.id.homepageBody);
        displayHomePage(homepageBody);

        btnYes = (Button) result.findViewById(R.id.btnYes);

        if(loggedIn) {
            // Only looked up when logged in. doPrompts calls askNotificationQuestion only when
            // logged in, and that method catches the exception raised if these views are unset.
            msgNotifications = (ScrollView) result.findViewById(R.id.dialogNotifications);
            txtNotificationMsg = (TextView) result.findViewById(R.id.txtNotificationMsg);
            btnNo = (Button) result.findViewById(R.id.btnNo);
            WorkoutCalendar = false;
        }

        // Bottom nav visibility on the host follows login state; the cast requires the host
        // activity to be a BaseActivity.
        if(loggedIn){
            ((BaseActivity)getActivity()).showBottomNav();
        }
        else{
            ((BaseActivity)getActivity()).hideBottomNav();
        }


        // Called last, once the view lifecycle owner used by setupMenu exists.
        setupMenu();

        return result;
    }

	/**
	 * Fills homepageBody with one row per section from the club database, filtered by home page
	 * id, App.ClubBrandId, App.VariantId and login state as 1 or 0; the list is also stored
	 * globally in App.homePageSections.
	 */
	private void displayHomePage(LinearLayout homepageBody) {
        com.garrorex.app.ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();

        HomepageLib homepageLib = new HomepageLib();
        int homePageId = homepageLib.getHomePageId();

        // The profile page replaces the id from HomepageLib with App.profilePageId.
        if(pageType == HomepageLib.PageType.MyProfile) homePageId = App.profilePageId;

        ArrayList<HomepageSections> homepageSections = clubDB.getHomePageSections(homePageId, App.ClubBrandId, App.VariantId, loggedIn ? 1 : 0);
        App.homePageSections = homepageSections;

        // Cleared first so building the view again does not stack a second copy of the sections.
        homepageBody.removeAllViews();

        for(int i = 0; i < homepageSections.size(); i++){
            HomepageSections homepageSection = homepageSections.get(i);
            LinearLayout sectionLayout = homepageLib.instanciateSectionLayout(context, homepageSection);

            // A section whose layout cannot be built is skipped; the same happens below when its
            // widget cannot be built, so nothing is added for it.
            if(sectionLayout == null){
                continue;
            }

            // An empty start color keeps the default background, and an empty end color reuses the
            // start color, giving a one-color gradient. Color.parseColor throws
            // IllegalArgumentException on an unparseable string, and nothing here catches it.
            if(homepageSection.backgroundStartColor.length() > 0){
                int startColor = Color.parseColor(homepageSection.backgroundStartColor);
                int endColor = homepageSection.backgroundEndColor.length() > 0 ? Color.parseColor(homepageSection.backgroundEndColor)
                                : startColor;

                Drawable gradientBackground = homepageLib.generateBackgroundGradient(startColor, endColor);

                sectionLayout.setBackground(gradientBackground);
            }

            View sectionWidget = homepageLib.instanciateSectionWidget(context, homepageSection, pageType);
            if(sectionWidget == null){
                continue;
            }
            // Matched in any letter case. A navbar section replaces whatever homepageNavBar holds
            // with a bottom navigation widget built from its section id and the host activity's
            // class name; its own widget is not added, but its row layout is still added to the
            // body.
            if(homepageSection.type.toLowerCase().equals("navbar")) {
                homepageNavBar.removeAllViews();
                homepageNavBar.addView(new HomePageSectionBottomNavigationWidget(context, homepageSection.sectionId, getActivity().getClass().getSimpleName()));
            }
            else{
                sectionLayout.addView(sectionWidget);
            }
            homepageBody.addView(sectionLayout);
        }
    }

    /**
     * Only reason 1 is handled: accepting stores location state 1 through GeofenceLib, and the
     * class search opens whatever the answer was.
     */
    @Override
    public void OnPermessionPromptResult(boolean userRespons, int reason){
        if(reason==1){
            if(userRespons) new GeofenceLib(this.getActivity()).SaveGeoFencingLocationState(1);
            FindClassByLocation();
            return;
        }
    }

    /**
     * Opens the club search in class mode; analytics is sent only for logged-in users.
     */
    private void FindClassByLocation()
    {
        if(loggedIn){
            AnalyticsLib.TrackHome("home", "findClass", "");
        }

        Intent intent = new Intent(getActivity(), FindClubActivity.class);
        intent.putExtra("ClubSearchType", "findclass");
        startActivity(intent);
    }

    /**
     * Tying the provider to the view lifecycle owner removes it when the view is destroyed, so a
     * rebuilt view adds its menu once rather than stacking providers.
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
     * Style items found in the most recent menu creation.
     */
    MenuItem menuStyle;
    MenuItem menuStyleClassic;
    MenuItem menuHomePageButtonStyle;
    MenuItem menuLiveTiles;
    MenuItem menuCleanLook;
    MenuItem menuClubStudio;
    /**
     * Inflates the main menu except on the profile page. It hides login and pass when logged in,
     * or social and pass when logged out, then sets which style items show.
     */
    public void onCreateOptionsMenuNew(Menu menu, MenuInflater menuInflater)
    {
        //supress menu on profile page.
        if( pageType == HomepageLib.PageType.MyProfile ) return;

        menuInflater.inflate(R.menu.main, menu);

        if (this.loggedIn) {
            menu.findItem(R.id.menu_Login).setVisible(false);
            menu.findItem(R.id.menu_pass).setVisible(false);
        }
        else{
            menu.findItem(R.id.menu_About);
            menu.findItem(R.id.menu_Social).setVisible(false);
            menu.findItem(R.id.menu_pass).setVisible(false);

        }

        menuStyleClassic = menu.findItem(R.id.menu_HomePageStyleClassic);
        menuHomePageButtonStyle = menu.findItem(R.id.menu_HomePageButtonStyle);
        menuLiveTiles = menu.findItem(R.id.menu_HomePageLiveTiles);
        menuCleanLook = menu.findItem(R.id.menu_HomePageCleanLook);
        menuClubStudio = menu.findItem(R.id.menu_HomePageClubStudio);

        // With the new home screen enabled, only the item for the active style is hidden: 1
        // classic, 2 live tiles, 3 clean look, 6 club studio, 7 button style. Any other
        // homepageType leaves the items as the menu resource defines them, and with the feature
        // off every style item is hidden.
        if(newHomeScreenEnabled) {
            switch (homepageType) {
                case 1:
                    menuStyleClassic.setVisible(false);
                    menuHomePageButtonStyle.setVisible(true);
                    menuLiveTiles.setVisible(true);
                    menuCleanLook.setVisible(true);
                    menuClubStudio.setVisible(true);
                    break;
                case 2:
                    menuStyleClassic.setVisible(true);
                    menuHomePageButtonStyle.setVisible(true);
                    menuLiveTiles.setVisible(false);
                    menuCleanLook.setVisible(true);
                    menuClubStudio.setVisible(true);
                    break;
                case 3:
                    menuStyleClassic.setVisible(true);
                    menuHomePageButtonStyle.setVisible(true);
                    menuLiveTiles.setVisible(true);
                    menuCleanLook.setVisible(false);
                    menuClubStudio.setVisible(true);
                    break;
                case 7:
                    menuStyleClassic.setVisible(true);
                    menuHomePageButtonStyle.setVisible(false);
                    menuLiveTiles.setVisible(true);
                    menuCleanLook.setVisible(true);
                    menuClubStudio.setVisible(true);
                    break;
                case 6:
                    menuStyleClassic.setVisible(true);
                    menuHomePageButtonStyle.setVisible(true);
                    menuLiveTiles.setVisible(true);
                    menuCleanLook.setVisible(true);
                    menuClubStudio.setVisible(false);
                    break;
            }
        }
        else{
            menuStyleClassic.setVisible(false);
            menuLiveTiles.setVisible(false);
            menuCleanLook.setVisible(false);
            menuClubStudio.setVisible(false);

            menuHomePageButtonStyle.setVisible(false);
        }
    }

    /**
     * Style items store their number under Preference_CurrentHomePage and restart MainActivity so
     * the rebuilt home page reads the new style in onCreate; login, social, pass and guest items
     * start their screens and return true.
     */
    public boolean onOptionsItemSelectedNew(MenuItem item) {
        int id = item.getItemId();
        // The five style checks are separate ifs, not part of the else-if chain below, so after
        // one is handled the chain reaches its final else and returns the Fragment's own
        // onOptionsItemSelected result.
        if (item.getItemId() == R.id.menu_HomePageStyleClassic) {
            homepageType = 1;

            SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Preference_CurrentHomePage", 1);
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // restarted activity already reads the new value.
            editor.apply();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TASK together with NEW_TASK finishes every activity in the task before
            // MainActivity starts, so no home screen with the old style remains below it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (item.getItemId() == R.id.menu_HomePageButtonStyle) {
            homepageType = 7;

            SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Preference_CurrentHomePage", 7);
            editor.apply();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (item.getItemId() == R.id.menu_HomePageCleanLook) {
            homepageType = 3;

            SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Preference_CurrentHomePage", 3);
            editor.apply();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (item.getItemId() == R.id.menu_HomePageClubStudio) {
            homepageType = 6;

            SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Preference_CurrentHomePage", 6);
            editor.apply();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (item.getItemId() == R.id.menu_HomePageLiveTiles) {
            homepageType = 2;

            SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Preference_CurrentHomePage", 2);
            editor.apply();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (id == R.id.menu_Login) {

            AnalyticsLib.TrackHome("more", "login", "");

            // Users with a stored PIN go to PIN login; others go to full login only when the
            // connection check passes.
            if (appUtil.HasPin(getActivity())) {
                Intent intent = new Intent(getActivity(), DigitPinLoginActivity.class);
                startActivity(intent);
            } else {
                if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
                    Intent appointmentIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(appointmentIntent);
                }
            }
        } else if (id == R.id.menu_Social) {

            AnalyticsLib.TrackHome("more", "socialMedia", "");

            Intent intent = new Intent(getActivity(), BuzzActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.menu_pass) {

            AnalyticsLib.TrackHome("home", "classPass", "");

            Intent intent = new Intent(getActivity(), MyReservationActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_vip) {
            // Analytics is sent only for logged-in users, but the guests screen opens either way.
            if (loggedIn) {
                AnalyticsLib.TrackHome("more", "vipGuestPass", "");
            }

            Intent intent = new Intent(getActivity(), GuestsActivity.class);

             startActivity(intent);
        } else {
            // Items not handled above go to Fragment.onOptionsItemSelected, and its result is
            // returned.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Shows the soft/hard decline overlay filled from the first notification returned by
     * setSHShowPopup when shouldShowPopup allows it, and hides the overlay otherwise.
     */
    private void showSoftHardDeclinePopup(){
        NotificationsOpenHelper notificationsOpenHelper = NotificationsOpenHelper.getInstance(getActivity());
        ArrayList notificatons = notificationsOpenHelper.setSHShowPopup();

        Notification notification = null;
        // get the first SHD
        if(notificatons != null && notificatons.size() > 0){
            notification = (Notification)notificatons.get(0);
        }

        // Called even for a null or empty list, which sets ShowPopup to false.
        shouldShowPopup(notificatons);

        if (ShowPopup) {

            dialogPopup.setVisibility(View.VISIBLE);

            final Notification notice2 = notification;

            if(notification != null) {
                txtPopupTitle.setText(notification.ActionTitle);
                textview_PopupMessage.setText(notification.Detail);
                btnPopupNo.setText(notification.DismissTitle);
                // The Yes button reuses the action title that is also shown as the heading.
                btnPopupYes.setText(notification.ActionTitle);
            }

            btnPopupYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes opens the notification URL in WebPageActivity and leaves the overlay
                    // visible; a null or empty URL does nothing.
                    if(notice2 != null) {
                        AnalyticsLib.TrackHome("home", "shd_popup", "updateNow");

                        if(notice2.URL != null && !notice2.URL.equals("")) {
                            // src=popup is appended with & when a ? appears after the first
                            // character, otherwise with ?: page?id=1 becomes page?id=1&src=popup,
                            // and page becomes page?src=popup.
                            String tempString = notice2.URL;
                            // magic string to pass in.
                            if(tempString.indexOf("?") > 0)
                                tempString += "&src=popup";
                            else
                                tempString += "?src=popup";

                            Intent loginIntent = new Intent(getActivity(), WebPageActivity.class);

                            loginIntent.putExtra("url", tempString);
                            startActivity(loginIntent);
                        }
                    }
                }
            });

            btnPopupNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLib.TrackHome("home", "shd_popup", "dismiss");
                    if(dialogPopup!=null) dialogPopup.setVisibility(View.GONE);
                    // Dismissing runs the prompts that onResume held back while the popup was
                    // showing.
                    doPrompts();
                }
            });
        }
        else{
            if(dialogPopup!=null) dialogPopup.setVisibility(View.GONE);
        }
    }


    /**
     * Static, so shared by every instance; shouldShowPopup reads it from preferences before
     * comparing dates.
     */
    public static String lastOpenPopupDate;
    /**
     * Static and refreshed from preferences on every doPrompts call.
     */
    public static boolean firstRun;


    /**
     * Shows at most one overlay per call: the notification question for logged-in users who have
     * not answered it, or the member question for logged-out users on first run. The coach mark
     * then shows when no overlay is active, the user is logged in and WorkoutCalendar is true.
     */
    private void doPrompts(){

        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);

        // Defaults to true, so the member question keeps being asked until either of its answers
        // stores false.
        firstRun = prefs.getBoolean("firstRunDialog", true);
        askPhonePermissions = prefs.getBoolean("AskedPermissionsQuestion", false);
        askedNotificationQuestion = prefs.getBoolean("AskedNotificationQuestion", false);

        if(loggedIn && !askedNotificationQuestion){
            askNotificationQuestion();
        }
        else if(!loggedIn && firstRun){
            AskIfMember();
        }

        if(!popupIsActive && loggedIn && WorkoutCalendar){
            CoachMarkLib.ShowCoachMark(getActivity(), "HomeWorkoutCalendar");
        }
    }



    /**
     * Shows the notification opt-in overlay. Either answer stores AskedNotificationQuestion so
     * doPrompts does not ask again, saves acceptPushNotifications in UserPreferences, and passes
     * the choice to updateMessageFlag as 1 for yes or 2 for no.
     */
    private void askNotificationQuestion()
    {
        try {

            popupIsActive = true;
            msgNotifications.setVisibility(View.VISIBLE);
            txtNotificationMsg.setText(getResources().getString(R.string.notificationsPrompt));

            // An empty click listener makes the overlay consume taps, so they do not reach the
            // home page beneath it.
            msgNotifications.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //do nothing...
                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared first so a later doPrompts can still show the coach mark even if the
                    // steps below fail.
                    popupIsActive = false;
                    try {
                        showingFirstTimeDialog = false;

                        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
                        SharedPreferences.Editor prefEditor = settings.edit();
                        prefEditor.putBoolean("AskedNotificationQuestion", true);
                        prefEditor.apply();

                        AppUtil appUtil = new AppUtil();
                        UserPreferences up = appUtil.GetUserPreferences(getActivity());
                        up.acceptPushNotifications = true;
                        appUtil.SaveUserPreferences(getActivity(), up);
                        updateMessageFlag updateMF = new updateMessageFlag();
                        // Arguments are the brand id resource and the opt-in code;
                        // updateMessageFlag treats only "1" as opting in.
                        updateMF.execute(getResources().getString(R.string.brand_id), "1");
                        msgNotifications.setVisibility(View.GONE);

                    } catch (Exception ex) {

                        // On failure the overlay is still hidden, so the user is not left behind
                        // it.
                        if (msgNotifications != null)
                            msgNotifications.setVisibility(View.GONE);
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupIsActive = false;
                    try {
                        showingFirstTimeDialog = false;

                        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);
                        SharedPreferences.Editor prefEditor = settings.edit();
                        prefEditor.putBoolean("AskedNotificationQuestion", true);
                        prefEditor.apply();

                        AppUtil appUtil = new AppUtil();
                        UserPreferences up = appUtil.GetUserPreferences(getActivity());
                        up.acceptPushNotifications = false;
                        appUtil.SaveUserPreferences(getActivity(), up);
                        updateMessageFlag updateMF = new updateMessageFlag();
                        updateMF.execute(getResources().getString(R.string.brand_id), "2");
                        msgNotifications.setVisibility(View.GONE);

                    } catch (Exception ex) {

                        if (msgNotifications != null)
                            msgNotifications.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception ex) {
            // If setting up the overlay throws, for example with unset views, the flag is reset
            // and the overlay hidden.
            popupIsActive = false;
            if (msgNotifications != null)
                msgNotifications.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first-run member question to logged-out users. Both answers hide it and store
     * AskedPermissionsQuestion true and firstRunDialog false, so doPrompts does not ask again.
     */
    private void AskIfMember()
    {
        // Repeats the doPrompts condition, and does nothing when the layout has no dialogMember.
        if ((!loggedIn && firstRun)) {
            if (dialogMember != null) {
                popupIsActive = true;
                dialogMember.setVisibility(View.VISIBLE);

                dialogMember.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do nothing.
                    }
                });

                btnYes2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupIsActive = false;
                        dialogMember.setVisibility(View.GONE);
                        showingFirstTimeDialog = false;
                        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);
                        // Two separate edits, each applied, so both keys are written.
                        prefs.edit().putBoolean("AskedPermissionsQuestion", true).apply();
                        prefs.edit().putBoolean("firstRunDialog", false).apply();

                        // Yes routes to PIN login when a PIN is stored, otherwise to full login.
                        if (!new AppUtil().HasPin(getActivity())) {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(loginIntent);
                        } else {
                            Intent loginIntent = new Intent(getActivity(), DigitPinLoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }

                });


                btnNo2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupIsActive = false;
                        dialogMember.setVisibility(View.GONE);
                        showingFirstTimeDialog = false;

                        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);
                        prefs.edit().putBoolean("AskedPermissionsQuestion", true).apply();
                        prefs.edit().putBoolean("firstRunDialog", false).apply();
                    }
                });
            }
        }
    }

    /**
     * Sets ShowPopup by comparing the whole days since the popup last opened with the dynamic
     * setting TimeInterval_forSHDPopup; when it decides to show, today's date becomes the stored
     * last-open date.
     */
    private void shouldShowPopup(ArrayList<Notification> list){
        // An exception outside the inner try blocks leaves ShowPopup at its previous value.
        try {

            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            db.open();
            // Stays -1 when the setting is missing or not a number; every non-negative day count
            // exceeds -1, so the popup then shows on every check that has notices.
            int popupInterval = -1;
            try{
                popupInterval = Integer.parseInt(db.GetDynamic("TimeInterval_forSHDPopup"));
            }
            catch(Exception e){

            }

            // A null or empty list clears ShowPopup; only a non-empty list can set it.
            if(list == null || list.size() == 0){
                ShowPopup = false;
                return;
            }

            // Dates are stored as MM-dd-yyyy strings, so both sides are parsed back to the start
            // of their day before the difference is taken.
            if(list.size() > 0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                Date now = new Date();   // give you the current date
                Date lastdate = new Date();   // compare to the date from prefs
                Date compareDate = new Date();

                String currentDate = sdf.format(now);
                // A fixed default date applies until a last-open date has been stored, so the
                // first check counts days from it.
                lastOpenPopupDate = prefs.getString("lastOpenPopupDate", "04-12-2018");

                // If parsing fails, the Date objects keep the current time they were created with.
                try {
                    lastdate = sdf.parse(lastOpenPopupDate);
                    compareDate = sdf.parse(currentDate);
                }
                catch(Exception e){

                }

                int dateDifference = getDaysDifference(lastdate, compareDate);

                // With an interval of 3, a popup last opened 5 days ago gives 5 > 3, so it shows
                // and today is stored; one opened 3 days ago gives 3 > 3, which is false, so it
                // stays hidden.
                if (dateDifference > popupInterval){
                    ShowPopup = true;
                    prefs.edit().putString("lastOpenPopupDate", currentDate).apply();
                } else {
                    ShowPopup = false;
                }
            }
        } catch (Exception ee){
            //swallow
        }
    }

    /**
     * Whole days from fromDate to toDate: the millisecond gap divided by 86,400,000 and truncated
     * toward zero, so 36 hours gives 1 and a negative gap gives a negative count; a null argument
     * gives 0.
     */
    private static int getDaysDifference(Date fromDate,Date toDate)    {
        if(fromDate==null||toDate==null)
            return 0;
        return (int)( (toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Refreshes home page tiles when broadcasts arrive: CTRESERVATION updates the courts tile,
     * RESERVATION2 the personal training tile, and PUSHMSG or DOWNLOADNOTIFICATIONS the messages
     * tile. Action names are compared ignoring case.
     */
    public class msgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception, including one from a tile update, is swallowed so it does not
            // propagate out of onReceive.
            try{
                if(intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.CTRESERVATION")){
                    homepageTileCourtsWidget.update();
                }
                if(intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.RESERVATION2")){
                    homepageTilePersonalTrainingWidget.update();
                }
                if(intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.PUSHMSG") ||
                        intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS")){
                    homepageTileMessagesWidget.update();
                }
            }
            catch(Exception e){
            }

        }
    }

    /**
     * Sends the push opt-in choice with the stored customer id, device id and registration token
     * through Lib.SavePushMessagingId. The first parameter is the app id as a decimal string, and
     * the second is "1" to opt in, anything else to opt out.
     */
    private class updateMessageFlag extends G2AsyncTask<String,Boolean> {

        private boolean success;
        private CustomerProfile cp;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);
                String deviceToken =  prefs.getString("gcm_registration_id", "");

                // With no stored registration token nothing is sent, and the task still returns
                // true.
                if(deviceToken.length() > 0){
                    Lib lib = new Lib();
                    AppUtil appUtil = new AppUtil();
                    Util util = new Util();
                    CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(),"CustomerBasic");

                    PushMessagingRegistration pmr = new PushMessagingRegistration();
                    // Integer.parseInt throws NumberFormatException on a non-numeric id, and the
                    // catch below turns that into a null result.
                    pmr.AppID = Integer.parseInt(params[0]);
                    pmr.CustomerID = cb.ID;
                    pmr.DeviceID = appUtil.GetDeviceId(App.AppContext());
                    pmr.DeviceToken = deviceToken;
                    pmr.PushOptInFlag = params[1].equals("1") ? true : false;

                    lib.SavePushMessagingId(App.AppContext(),pmr);
                }

                return true;

            } catch (Exception e) {
                // Any failure gives null rather than false.
                return null;
            }

        }

        /**
         * The result is not used.
         */
        @Override
        protected void onPostExecute(Boolean v) {

        }
    }

}
