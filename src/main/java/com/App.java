/*
 * Sets up shared process-wide state at start-up. It loads brand and variant settings from
 * resources and overlays them with a saved URL configuration and saved customer. It also installs
 * a crash-reporting handler, starts location and optional geofence work, registers a local toast
 * receiver, and makes sure a push token is fetched and the device is registered. Most state lives
 * in public static fields that other code reads after onCreate has filled them; until then they
 * hold their declared defaults. Static helpers throttle work by elapsed time, map class names to
 * tracking names for the Firebase methods, and send filtered stack traces to TrackingLib.
 */
package com;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.g2.lib.G2AsyncTask;
import com.g2.lib.GPSLocationLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.api.URLConfig;
import com.garrorex.app.AppUtil;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingDBOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class App extends Application {

    /**
     * Set in onCreate to the application context. AppContext() and every static helper read it, so
     * none of them should run before onCreate.
     */
    private static Context context;
    public static String VersionName = "";
    public static int VersionCode;
    public static String brandList = "";
    public static String memberAccessList = "";

    public static String[] ActivityNames;
    public static String[] ActivityTrackingNames;

    /**
     * Shared mutable map with no keys set in this file; any component in the process can put or
     * read values through it.
     */
    public static HashMap<String, Object> Data = new HashMap();

    public static String NavBarSelectedColor="F75B59";
    public static String BrandName;
    public static String BrandNameAbbreavation;
    public static String BrandIdString;
    public static int BrandId;
    public static int ClubBrandId;
    public static int homeClubId;
    public static int memberId;
    public static boolean firstRun;
    public static boolean ClubDBUpdatingEnabled = true;
    public static boolean deviceIsRegisteredGCM = false;
    public static boolean deviceRegistrationFailed = false;


    public static long lastStatusCheck = 0;

    public static long NewVersionCheckTime = 0;
    public static boolean NewVersionCheckProcessed = false;
    public static boolean NewVersionCheckInProgress = false;
    private static long _appStateChangeTime = 0;
    private static long _messgeCheckTime=0;
    public static boolean Prod = true;
    public static int VariantId;
    public static boolean BannerStart = true;
    public static int homePageId;
    public static int bottomNavBarSectionId;
    public static final String TAG = "VolleyTag";
    public static String URL_ClubDB;
    public static String URL_API;
    public static String URL_ClubPicture;
    public static String ClubDB_NameInDownloadZip;
    /**
     * Parallel to DataUrls: entry i of one array pairs with entry i of the other, and entry 0 is
     * the label "Default" rather than an address.
     */
    public static String[] ApiUrls ={"Default","https://publicapitest.gymbrand.example/test1/Services/","https://publicapitest.gymbrand.example/test2/Services/","https://publicapitest.gymbrand.example/test3/Services/","https://publicapitest.gymbrand.example/test4/Services/","https://publicapitest.gymbrand.example/test5/Services/","https://publicapi.gymbrand.example/app_staging/Services/","https://publicapi.gymbrand.example/APP_S4.7.15/Services/"};
    public static String[] DataUrls={"Default","http://publicapitest.gymbrand.example/test1/Data/","http://publicapitest.gymbrand.example/test2/Data/","http://publicapitest.gymbrand.example/test3/Data/","http://publicapitest.gymbrand.example/test4/Data/","http://publicapitest.gymbrand.example/test5/Data/","https://publicapi.gymbrand.example/app_staging/Data/","https://publicapi.gymbrand.example/app_staging/Data/"};
    public static boolean UrlOverride = false;
    public static int UrlOverideId = 0;
    public static int reservationCancellationWindow = 43200000;
    public static String clubSearchType = "";
    private IntentFilter intentFilters;
    BroadcastReceiver msgReceiver;
    private boolean IsTaskingRunning = false;
    public static boolean deviceIsRegistered = false;
    public static ArrayList<HomepageSections> homePageSections = new ArrayList<HomepageSections>();
    private static CreateNewWorkoutParameters createWorkoutParameters = null;
    public static boolean upgradeInProgress = false;
    public static int drawerPageId;
    public static int profilePageId;
    public static int serverTimeDiff;

    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate and before any class from a secondary
        // dex file is loaded.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because every AppContext() call below returns this field.
        context = getApplicationContext();

        ActivityNames = getResources().getStringArray(R.array.activity_names);
        ActivityTrackingNames = getResources().getStringArray(R.array.activity_tracking_names);
        BrandIdString = getResources().getString(R.string.brand_id);
        BrandName = getResources().getString(R.string.brand_name);
        BrandNameAbbreavation = getResources().getString(R.string.brand_name_abbreaviation);
        // parseInt throws NumberFormatException if the brand_id resource is not a plain integer,
        // which would abort start-up.
        BrandId = Integer.parseInt(BrandIdString);
        ClubBrandId = Integer.parseInt(getResources().getString(R.string.club_brand_id));

        Boolean production = getResources().getBoolean(R.bool.production);
        Prod = production;
        VariantId = getResources().getInteger(R.integer.app_variant_id);

        // Mode 0 is MODE_PRIVATE. The offset is stored as a long but kept as an int here.
        SharedPreferences prefs = AppContext().getSharedPreferences("private_preferences", 0);
        serverTimeDiff = (int)prefs.getLong("ServerTimeDiff", 0);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Captured before replacement so the new handler can chain to it.
        final Thread.UncaughtExceptionHandler oldHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        // Tracks the app's own stack frames of a crash, then passes it on to the previous handler
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

            public void uncaughtException(Thread arg0, Throwable arg1) {
                // Builds a header from the thread name and message, then adds one
                // FileName/MethodName/Line row per frame whose class name contains "com.". For
                // example, a trace with frames from java.lang.Thread and com.x.Foo yields just one
                // row.
                String stackTrace = "App Thread:" + arg0.getName() + ", Error:" + arg1.getLocalizedMessage();

                for (int i=0; i<arg1.getStackTrace().length; i++) {
                    StackTraceElement element = arg1.getStackTrace()[i];
                    if (arg1.getStackTrace()[i].getClassName().contains("com.")) {
                        String fileName = arg1.getStackTrace()[i].getFileName();
                        String methodName = arg1.getStackTrace()[i].getMethodName();
                        String lineNumber = Integer.toString(arg1.getStackTrace()[i].getLineNumber());
                        stackTrace = stackTrace + "\n  FileName:" + fileName;
                        stackTrace = stackTrace + "  MethodName:" + methodName;
                        stackTrace = stackTrace + "  Line:" + lineNumber;
                    }
                }

                // The crash is recorded before delegating, because the process may not survive the
                // previous handler. With no previous handler, exit code 2 ends the process
                // directly.
                new TrackingLib().ErrorTrack(App.AppContext(),"Crash", stackTrace);
                if (oldHandler != null) {
                    oldHandler.uncaughtException(arg0, arg1);
                } else {
                    System.exit(2);
                }

            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);

        prefs = AppContext().getSharedPreferences("private_preferences", 0);
        brandList = prefs.getString("BrandList", "");
        memberAccessList = prefs.getString("AccessList", "");
        // Wrapped in commas so a whole entry can be matched by searching for ",id,". For example,
        // a stored "3,7" becomes ",3,7,", and an empty value becomes ",,".
        memberAccessList = "," + memberAccessList + ",";
        // On first run or after preferences are cleared, falls back to the default_brands
        // resource. commit() writes it back synchronously so the next start reads it from
        // preferences.
        if (brandList.length() == 0) {
            SharedPreferences.Editor editor = AppContext().getSharedPreferences("private_preferences", 0).edit();
            brandList = getResources().getString(R.string.default_brands);
            editor.putString("BrandList", brandList);
            editor.commit();
        }
        ServiceUtil.UpdateAppConfig(true, true);
        // Resource values act as defaults and are overwritten below when a saved URLConfig object
        // exists.
        URL_ClubDB = AppContext().getResources().getString(R.string.URL_ClubDB);
        ClubDB_NameInDownloadZip = AppContext().getResources().getString(R.string.ClubDB_NameInDownloadZip);
        URL_API = AppContext().getResources().getString(R.string.URL_API);
        URL_ClubPicture = AppContext().getResources().getString(R.string.URL_ClubPicture);
        NavBarSelectedColor = AppContext().getResources().getString(R.string.NavBarSelectedColor);
        drawerPageId= AppContext().getResources().getInteger(R.integer.default_side_menu_id);
        homePageId= AppContext().getResources().getInteger(R.integer.default_homepage_id);
        profilePageId= AppContext().getResources().getInteger(R.integer.default_profile_page_id);
        Util util = new Util();
        URLConfig config = (URLConfig)util.LoadObject(AppContext(), "urlConfig");
        if (config != null) {
            URL_ClubDB = config.URL_ClubDB;
            ClubDB_NameInDownloadZip = config.ClubDB_Name;
            URL_API = config.URL_API;
            URL_ClubPicture = config.URL_ClubPicture;
            NavBarSelectedColor = config.NavBarSelectedColor;
            // Only positive ids override, so 0 or a negative value keeps the resource default.
            // profilePageId is never overridden here.
            if(config.SideMenuId>0){
                drawerPageId=config.SideMenuId;
            }
            if(config.HomePageId>0){
                homePageId=config.HomePageId;
            }
        }
        // Without a saved CustomerBasic, homeClubId and memberId keep their previous values, which
        // are 0 in a fresh process.
        CustomerBasic cb = (CustomerBasic) util.LoadObject(AppContext(), "CustomerBasic");
        if (cb != null) {
            homeClubId = cb.ClubID;
            memberId = cb.ID;
        }
        GPSTracker gps = new GPSTracker(App.this);
        // Takes a single location reading and then stops GPS updates immediately.
        gps.getLocation();
        gps.stopUsingGPS();
        GPSLocationLib gpsLocationLib = GPSLocationLib.getInstance(AppContext());

        // Reads the default shared preferences, not "private_preferences". Geofencing starts only
        // when QRClubAlertOn is exactly 1.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int qRClubAlertOn = preferences.getInt("QRClubAlertOn", 0);
        if (qRClubAlertOn == 1) {
            GeofenceLib gefenceLib = new GeofenceLib(context);
            gefenceLib.start(false);
        }

        if (msgReceiver == null) {
            msgReceiver = new msgBroadcastReceiver();
        }
        intentFilters = new IntentFilter();
        intentFilters.addAction(Action_Toast);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process with
        // the Action_Toast action reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver((msgReceiver), intentFilters);

        try {
            prefs = AppContext().getSharedPreferences("private_preferences", 0);
            String token = prefs.getString("gcm_registration_id", "");
            // With no stored token, fetches one asynchronously; on success it stores the token and
            // starts a RegisterDevice task.
            if (token.length() == 0) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (task.isSuccessful()) {
                                    String result = task.getResult();
                                    SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", 0).edit();
                                    editor.putString("gcm_registration_id", result);
                                    editor.commit();
                                    new RegisterDevice().execute();
                                }
                            }
                        });
            }
            // Runs independently of the fetch above. If the token has not arrived yet, this task
            // finds an empty id and does nothing, so registration then depends on the task started
            // from the completion listener. Any exception here is swallowed so start-up continues.
            deviceIsRegistered = prefs.getBoolean("DeviceRegistered", false);
            if (!deviceIsRegistered) new RegisterDevice().execute();
        } catch (Exception e){}

        // Collection is set from the AnalyticsLib flag on every start, so a change to that flag
        // takes effect at the next launch.
        if (AnalyticsLib.getGoogleAnalyticsEnabled()) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
        else {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static Context AppContext() {
        return App.context;
    }

    /**
     * Only calls with isActivity true do work, but the state-change timestamp is updated on every
     * call. A gap of more than 30000 ms since the last change counts as a return to the app: for
     * example, a change at t=0 and a call at t=45000 tracks AppActive, while a further call at
     * t=50000 does not. Math.abs also treats a clock that moved backwards as a gap. The method
     * always returns true.
     */
    public static boolean onActivityStateChanged(boolean isTaskingRunning, boolean isActivity) {
        if (isActivity) {
            long now = Calendar.getInstance().getTimeInMillis();
           if (Math.abs(now - _appStateChangeTime) > 30000) {
                TrackingDBOpenHelper.getInstance(AppContext());
                // Clearing the failure flag lets registration be attempted again after a return to
                // the app.
                new TrackingLib().UserTrack(App.context,"AppActive");
            deviceRegistrationFailed = false;

            }
            // A separate 120000 ms gate. The timestamp is updated before the login check, so even
            // a logged-out user waits the full interval before the next check.
            if (Math.abs(now - _messgeCheckTime) > 120000) {
                _messgeCheckTime=now;
                Lib lib = new Lib();
                if (lib.IsUserLoggedIn(AppContext())) {
                    NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(AppContext());
                    int count=db.getUnreadNotificationCount();
                    if(count>0) {
                        Intent activityIntent = new Intent(context, NotificationsActivity.class);
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an activity.
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext().startActivity(activityIntent);
                    }
                }
            }
            // Uses the same timestamp as the earlier check, which is only updated afterwards, so
            // both checks give the same result.
            if (Math.abs(now - _appStateChangeTime) > 30000) {BannerStart=true;}

        }
        _appStateChangeTime = Calendar.getInstance().getTimeInMillis();
        return true;
    }

    /**
     * Compares each running service's class name, ignoring case, and stops at the first match. On
     * recent Android versions this list only covers the app's own services.
     */
    public static boolean isServiceRunning(String serviceClassName) {
        boolean found = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningProcesses = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningProcesses.size() > 0) {
            for (int i = 0; i < runningProcesses.size(); i++) {
                if (runningProcesses.get(i).service.getClassName().equalsIgnoreCase(serviceClassName)) {
                    found = true;
                    break;
                }
            }
        }
        return (found);
    }

    /**
     * The first call always returns true. After that, it returns true only when more than 300000
     * ms have passed since the last true, and resets the timer. For example, true at 0, false at
     * 200000, true at 300001.
     */
    public static Boolean CheckStatus() {
        Date dateNow = new Date();
        if (lastStatusCheck == 0) {
            lastStatusCheck = dateNow.getTime();
            return true;
        }
        else if (dateNow.getTime() - lastStatusCheck>300000) {
            lastStatusCheck = dateNow.getTime();
            return true;
        }
        return false;
    }

    /**
     * Strips "$1", "$2" and "$3" only when "$" occurs after index 0; for example,
     * "com.x.MainActivity$1" becomes "com.x.MainActivity". It then looks the name up
     * case-insensitively in ActivityNames and returns the entry at the same index in
     * ActivityTrackingNames, so the two arrays must line up. Otherwise it returns the last
     * dot-separated segment, so "com.x.Foo" gives "Foo". A name made only of dots splits to
     * nothing and is returned unchanged.
     */
    public static String GetTrackingName(String name) {
        if (name.indexOf("$") > 0) {
            name=name.replace("$1","");
            name=name.replace("$2","");
            name=name.replace("$3","");
        }
        for (int i = 0; i < ActivityNames.length; i++) {
            if (name.toLowerCase().equals(ActivityNames[i].toLowerCase())) {
                return ActivityTrackingNames[i];
            }
        }
        String[] parts = name.split("\\.");
        if (parts.length >0) {
            return parts[parts.length - 1];
        }

        return name;
    }

    public static void TrackScreen(String screen) {
        String screenName = GetTrackingName(screen);
        // A tracking name of "** do not log **" suppresses the screen view.
        if (!screenName.equals("** do not log **")){
            FireBaseTracking("ScreenView","",screenName,"", "","", "");
        }
    }

    /**
     * Uses the given screen name as is, with no mapping and no suppression check.
     */
    public static void TrackScreenEvent(String screen) {
            FireBaseTracking("ScreenView","",screen,"", "","", "");
    }

    public static void TrackScreen(String screen, String tab) {
        String screenName = GetTrackingName(screen);
        if (!screenName.equals("** do not log **")){
            FireBaseTracking("ScreenView","",screenName,"", "","", tab);
        }
    }

    public static void TrackEvent(String category, String action, String label) {
        FireBaseTracking("Event","","", category, action, label, "");
    }

    /**
     * The screen name is also passed through unmapped here, unlike the one- and two-argument
     * overloads.
     */
    public static void TrackScreen(String screen, String category, String action) {
        FireBaseTracking("ScreenView","",screen,  category, action,"", "");
    }

    /**
     * Each string is added to the bundle only when it is non-empty, so callers pass "" for fields
     * they do not use; a null argument throws on isEmpty. loggedIn is added on every call.
     */
    public static void FireBaseTracking(String eventName, String source, String screen, String category, String action, String label, String tab) {

        Bundle bundle = new Bundle();
        if (!source.isEmpty()) {bundle.putString("Source", source);}
        if (!category.isEmpty()) {bundle.putString("Category", category);}
        if (!screen.isEmpty()) {bundle.putString("Screen", screen);}
        if (!action.isEmpty()) {bundle.putString("Action", action);}
        if (!label.isEmpty()) {bundle.putString("Label", label);}
        if (!tab.isEmpty()) {bundle.putString("Tab", tab);}
        Lib lib = new Lib();
        bundle.putBoolean("loggedIn", lib.IsUserLoggedIn(App.context));
    }
    /**
     * Process-wide holder: the value stays until it is replaced or set to null, and is lost when
     * the process ends.
     */
    public static CreateNewWorkoutParameters getCreateWorkoutParameters() {
        return createWorkoutParameters;
    }

    public static void setCreateWorkoutParameters(CreateNewWorkoutParameters createWorkoutParameters) {
        App.createWorkoutParameters = createWorkoutParameters;
    }

    /**
     * Inner, non-static task, so it holds a reference to this App instance. It needs both a
     * non-empty stored token and non-null UserPreferences; otherwise it does nothing.
     */
    private class RegisterDevice extends G2AsyncTask<Void, Void> {

        private boolean success;
        private CustomerProfile cp;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);
                String registrationId = prefs.getString("gcm_registration_id", "");
                if (registrationId.length() > 0) {
                    Lib lib = new Lib();
                    AppUtil appUtil = new AppUtil();
                    Util util = new Util();
                    UserPreferences userPreferences = appUtil.GetUserPreferences(context);
                    if (userPreferences != null) {
                        PushMessagingRegistration pushMessagingRegistration = new PushMessagingRegistration();
                        // AppID is fixed at 1. CustomerID falls back to 0 when no CustomerBasic is
                        // saved.
                        pushMessagingRegistration.AppID = 1;
                        pushMessagingRegistration.DeviceID = appUtil.GetDeviceId(App.AppContext());
                        pushMessagingRegistration.DeviceToken = registrationId;
                        pushMessagingRegistration.PushOptInFlag = userPreferences.acceptPushNotifications;
                        CustomerBasic cb = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
                        if (cb != null) {
                            pushMessagingRegistration.CustomerID = cb.ID;
                        } else {
                            pushMessagingRegistration.CustomerID = 0;
                        }
                        lib.SavePushMessagingId(App.AppContext(),pushMessagingRegistration);
                        // Re-reads the stored DeviceRegistered flag after the save, so the static
                        // field reflects whatever the save stored. Exceptions from any step end
                        // the task silently.
                        deviceIsRegistered = prefs.getBoolean("DeviceRegistered", false);
                    }
                }

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg0) {
        }
    }

    /**
     * Action for in-process toast broadcasts; the sender puts the text under the "msg" extra.
     */
    public static String Action_Toast="com.laf.Action_Toast";

    public class msgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Shows the text centred vertically for a short duration. An intent with no action
                // throws inside the try block and is dropped by the catch.
                if(intent.getAction().equals(Action_Toast)) {

                    String message=intent.getStringExtra("msg");
                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }

            } catch (Exception e) {
            }
        }

    }

    /**
     * Uses the same "com." frame filter as the crash handler, but the header holds only the
     * exception message, not a thread name. actionName becomes the tracked action, where the crash
     * handler uses "Crash".
     */
    public static void logError(String actionName, Exception cause) {
        String stackTrace = "App Thread:" + cause.getMessage();

        for (int i=0; i<cause.getStackTrace().length; i++) {
            StackTraceElement element = cause.getStackTrace()[i];
            if (cause.getStackTrace()[i].getClassName().contains("com.")) {
                String fileName = cause.getStackTrace()[i].getFileName();
                String methodName = cause.getStackTrace()[i].getMethodName();
                String lineNumber = Integer.toString(cause.getStackTrace()[i].getLineNumber());
                stackTrace = stackTrace + "\n  FileName:" + fileName;
                stackTrace = stackTrace + "  MethodName:" + methodName;
                stackTrace = stackTrace + "  Line:" + lineNumber;
            }
        }

        new TrackingLib().ErrorTrack(App.AppContext(),actionName, stackTrace);
    }

}
