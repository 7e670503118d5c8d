/*
 * Static helper that sends screen and event records to Firebase Analytics and keeps a user opt-in
 * switch for it. init loads a lookup table from the trackingNames string array, mapping lowercase
 * keys to tracking names, creates the Firebase instance and reads the saved opt-in flag, which
 * defaults to true. Track and the lookup methods call init lazily when the table or the instance
 * is missing. The TrackScreen, TrackEvent and TrackHome variants all turn their arguments into a
 * call to Track, which builds a parameter bundle and logs it only while the flag is set. All of
 * this state lives in static fields shared across the process.
 */
package com.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.App;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garrorex.api.Lib;
import com.garrorex.esporta.R;

import java.util.HashMap;

public class AnalyticsLib {
    /**
     * Captured when the class loads, so App.AppContext must already be available by then.
     */
    static Context context = App.AppContext();

    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays false until init or setGoogleAnalyticsEnabled runs, so getGoogleAnalyticsEnabled
     * reports false before then even if the saved preference is true.
     */
    static boolean GoogleAnalyticsEnabled = false;

    public static void setGoogleAnalyticsEnabled(boolean yes)
    {
        // Persists the choice so that init restores it on the next start.
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
        pref.putBoolean("GoogleAnalyticsEnabled", yes);
        pref.apply();
        GoogleAnalyticsEnabled = yes;
        // init must run first so there is an instance whose collection can be switched on or off.
        if(mFirebaseAnalytics == null )init();
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(yes);
    }

    public static boolean getGoogleAnalyticsEnabled()
    {
        return GoogleAnalyticsEnabled;
    }
    static HashMap<String, String> activities = new HashMap<String, String>();
    static public synchronized void init() {
        // A non-empty table means init already ran; synchronized stops two threads from filling
        // the table at the same time.
        if(activities.size() > 0) return;

        // Each entry has the form "key|trackingName"
        String[] myArray = App.AppContext().getResources().getStringArray(R.array.trackingNames);
        for (int i = 0 ; i < myArray.length ; i++){  String[] items =  myArray[i].split("\\|");
            // Entries that don't split into exactly two parts are skipped. Keys are lowercased to
            // match the lowercased lookups, so "MainActivity|Home" maps "mainactivity" to "Home".
            if(items.length == 2)
                activities.put(items[0].toLowerCase(), items[1]);

        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        GoogleAnalyticsEnabled = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).getBoolean("GoogleAnalyticsEnabled",true);
    }
    final static String EventType_Event = "event";
    final static String EventType_Screen = "ScreenView";
    static public void TrackScreen(String category, String action, String label)
    {
        // The category goes into the screenName slot, so when it is non-empty Track attaches only
        // it, as "name".
        Track(EventType_Screen, "", category, action, label, "","");
    }
    static public void TrackEvent(String category, String action, String label)
    {
        Track(EventType_Event, "", "", category, action, label,"");
    }
    static public void TrackEvent(String source, String category, String action,String label)
    {
        Track(EventType_Event, source, "", category, action, label,"");
    }
    static public void TrackEventSource(String source, String action,String label)
    {
        Track(EventType_Event, source, "", "", action, label,"");
    }

    static public String GetTrackingName(String screenName)
    {
        if(activities.size() == 0) init();
        screenName = screenName.toLowerCase();
        // Reduces a class name to its last dot-separated part and looks it up, so
        // "com.app.MainActivity$1" becomes "com.app.mainactivity" and then "mainactivity". An
        // empty string is returned when no entry matches.
        if(screenName.indexOf("$") > 0)
            screenName = screenName.replace("$1","").replace("$2","").replace("$3","");
        screenName = screenName.toLowerCase();
        String[] tokens = screenName.split("\\.");
        String token = screenName;
        if(tokens.length > 0)
        {
            token = tokens[tokens.length -1];
        }
        boolean found = activities.containsKey(token);
        if(found)
            return activities.get(token);
        return "";

    }
    public static void SetCurrentScreen(Activity activity, String screenName)
    {
    }
    static public void TrackScreen(String screenName)
    {
        // An unknown screen yields an empty name, so Track builds a bundle from the other, empty,
        // arguments instead of a "name" entry.
        Track(EventType_Screen, "", GetTrackingName(screenName) ,"","","","");
    }
    static public void TrackScreen(String screenName, String tab)
    {
        Track(EventType_Screen, "", GetTrackingName(screenName), "", "", "",tab);
    }
    static public void TrackScreenEvent(String screenName)
    {
        Track(EventType_Screen, "", screenName, "", "", "","");
    }
    static public void TrackHome(String source, String tab, String details)
    {
        // Prefix depends on whether the user is logged in ("hl_") or not ("hnl_")
        boolean loggedIn = new Lib().IsUserLoggedIn(App.AppContext());
        // With source "menu", tab "news" and details "top", a logged-in user gets action
        // "hl_menu", label "hl_menu_news" and detail label "hl_menu_news_top". An empty tab or
        // empty details leaves that part off.
        String action = "hnl_" + source;
        if(loggedIn)
            action = "hl_"+ source;
        String label = action;
        if(!tab.isEmpty())
        {
            label += "_" + tab;
        }
        String detailLabel = details;
        if(!details.isEmpty())
        {
            detailLabel = label + "_" + details;
        }
        // These three strings fill Track's category, action and label slots, so the action is sent
        // as "Category".
        Track(EventType_Event, source, "", action, label, detailLabel,"");
    }

    static public void TrackScreen(Activity activity)
    {
        if(activities.size() == 0) init();
        // Keys on the activity's simple class name, lowercased to match the table; a missing or
        // empty entry logs nothing.
        String name = activity.getClass().getSimpleName().toLowerCase();
        if (activities.containsKey(name))
        {
            String screenName = activities.get(name);
            if (screenName.length() > 0) {
                if(mFirebaseAnalytics == null )init();
                // Logs under Firebase's standard screen_view event name rather than
                // EventType_Screen.
                Track(FirebaseAnalytics.Event.SCREEN_VIEW, "", screenName, "", "", "","");

            }
        }
    }
    static public void TrackScreen(Activity activity, String tab)
    {
        if(activities.size() == 0) init();
        // Tab-specific entries use the key form "activityname$tab", for example
        // "mainactivity$news".
        String key = (activity.getClass().getSimpleName().toLowerCase() + "$" + tab).toLowerCase();

        if (activities.containsKey(key))
        {
            String screenName = activities.get(key);
            if (screenName.length() > 0) {
                if(mFirebaseAnalytics == null )init();
                Track(FirebaseAnalytics.Event.SCREEN_VIEW, "", screenName, "", "", "","");

            }
        }
    }
    /**
     * Parameters are added only when screenName is empty; otherwise only the screen name is
     * attached as "name". Only loggable while the enabled flag is true.
     */
    public static void Track(String type, String source, String screenName, String category, String action, String label, String tab )
    {
        Bundle bundle = new Bundle();

        if(screenName.length() == 0) {
            if(!source.isEmpty())bundle.putString("Source", source);
            if(!category.isEmpty())bundle.putString("Category", category);
            if(!screenName.isEmpty())bundle.putString("name", screenName);
            if(!action.isEmpty())bundle.putString("Action", action);
            if(!label.isEmpty())bundle.putString("Label", label);
            if(!tab.isEmpty())bundle.putString("Tab", tab);
            // Only the "event" type records the login state; equalsIgnoreCase also accepts other
            // casings of it.
            if(type.equalsIgnoreCase(EventType_Event))
            {
                boolean loggedIn = new Lib().IsUserLoggedIn(App.AppContext());
                bundle.putBoolean("loggedIn", loggedIn);

            }
        } else {
            bundle.putString("name", screenName);
        }
        // The Firebase instance is created on first use, so Track works without an explicit call
        // to init.
        if(mFirebaseAnalytics == null )init();
        if(GoogleAnalyticsEnabled)
            mFirebaseAnalytics.logEvent(type, bundle);

    }

}
