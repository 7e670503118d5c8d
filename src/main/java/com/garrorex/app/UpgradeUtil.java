/*
 * Runs one-time data migrations when the app moves from an older version code to a newer one, and
 * picks a default calendar for the user. MigrateData compares prevVersion against a ladder of
 * thresholds and calls every step whose threshold the old version meets, in ascending order, so a
 * very old install passes through each later step too. The steps work on the default and
 * "private_preferences" SharedPreferences, cached files and three database helpers; most clear
 * download timestamps or delete local data so it is fetched again. Each step catches its own
 * exceptions, so one failing step does not stop the rest.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;

import java.io.File;
import java.util.ArrayList;

public class UpgradeUtil {

    /**
     * Steps run in order and independently of each other; result keeps only the last step's return
     * value, and each step here returns true. Example: prevVersion 200 skips everything up to 190
     * and runs the 204, 217, 218 and 224 steps, while prevVersion 224 runs no step at all. From
     * 204 on the tests are strict, so a version equal to the threshold skips that step.
     */
    public boolean MigrateData(Context con, int prevVersion, int currentVersion) {
        boolean result = true;

        if (prevVersion <= 160) {
            result = UpgradeFromVer160(con, prevVersion, currentVersion);
        }
        if (prevVersion <= 170) {
            result = UpgradeFromVer170(con, prevVersion, currentVersion);
        }
        if (prevVersion <= 176) {
            result = UpgradeFromVer176(con, prevVersion, currentVersion);
        }
        if (prevVersion <= 177) {
            result = UpgradeFromVer177(con, prevVersion, currentVersion);
        }
        if (prevVersion <= 179) {
            result = UpgradeFromVer179(con, prevVersion, currentVersion);
        }
        if (prevVersion <= 181) {
            result = UpgradeFromVer181(con, prevVersion, currentVersion);
        }
        if (prevVersion <= 188) {
            result = UpgradeFromVer188(con, prevVersion, currentVersion);
        }
        if (prevVersion <= 190) {
            result = UpgradeFromVer190(con, prevVersion, currentVersion);
        }
        if (prevVersion < 204) {
            result = UpgradeFromVer204(con, prevVersion, currentVersion);
        }
        if (prevVersion < 217) {
            result = UpgradeFromVer217(con, prevVersion, currentVersion);
        }
        if (prevVersion < 218) {
            result = UpgradeFromVer218(con, prevVersion, currentVersion);
        }
        if (prevVersion < 224) {
            result = UpgradeFromVer224(con, prevVersion, currentVersion);
        }

        //reset db cache
        ResetDBDownloadFlags(con);

        return result;
    }

    /**
     * Zeroes the db_version and db_lastDownloaded longs in the default preferences. MigrateData
     * calls it after the steps on every run, even when no step matched; apply writes in the
     * background.
     */
    private void ResetDBDownloadFlags(Context con) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("db_version", 0);
        editor.putLong("db_lastDownloaded", 0);
        editor.apply();
    }

    /**
     * Acts only while no calendar is stored (calendarId 0). It takes the first calendar whose
     * lowercased name contains "gmail.com", otherwise the first calendar in the list. An empty
     * list leaves the preference at 0 and saves nothing.
     */
    public void SetDefaultCalender(Context con) {
        AppUtil appUtil = new AppUtil();
        UserPreferences preferences = appUtil.GetUserPreferences(con);
        if (preferences.calendarId == 0) {
            ArrayList<CalendarLib.Calendar> list = new ArrayList<>();

            //prefer a gmail calendar
            CalendarLib cal = new CalendarLib();
            // Calendars are read through the application-wide context's content resolver, not
            // through con; the empty list built above is simply replaced.
            list = cal.CalanderList(App.AppContext().getContentResolver());
            if (list.size() > 0) {
                for (int idx = 0; idx < list.size(); idx++) {
                    if (list.get(idx).name.toLowerCase().contains("gmail.com")) {
                        preferences.calendarId = list.get(idx).id;
                        appUtil.SaveUserPreferences(con, preferences);
                        return;
                    }
                }
                //use first calendar
                preferences.calendarId = list.get(0).id;
                appUtil.SaveUserPreferences(con, preferences);
            }
        }
    }

    //Upgrade method from version 160 to current version
    private boolean UpgradeFromVer160(Context con, int prevVersion, int currentVersion) {
        // Copies login, first-run and PIN state from the default preferences into
        // "private_preferences". editor and privatePreference point at that same file, so reads
        // through privatePreference still see the values from before this apply.
        try {

            SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(con);
            SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();

            boolean overWriteFlag = false;
            String valEditor = "";

            SharedPreferences privatePreference = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            valEditor = privatePreference.getString("username", "");
            // Credentials are copied when coming from any version other than 160, or from 160 when
            // no username is stored privately yet; otherwise a 160 install keeps its private
            // username and password.
            if (prevVersion != 160) {
                overWriteFlag = true;
            } else if (prevVersion == 160 && valEditor.length() == 0) {
                overWriteFlag = true;
            }

            if (overWriteFlag) {
                //For bool values
                editor.putBoolean("loggedIn", defaultPreference.getBoolean("loggedIn", false));

                //For string Values
                String stringData1 = defaultPreference.getString("username", "");
                String stringData2 = defaultPreference.getString("password", "");

                editor.putString("username", stringData1);
                editor.putString("password", stringData2);
            }

            // For a 160 install the lowercase "loggedin" private key is carried over to
            // "loggedIn"; being put after the copy above, it replaces that value in the same
            // editor.
            if (prevVersion == 160) {
                boolean storedLoggedIn = privatePreference.getBoolean("loggedin", false);
                editor.putBoolean("loggedIn", storedLoggedIn);
            }

            if (prevVersion != 160) {
                boolean firstRunDialog = defaultPreference.getBoolean("firstRunDialog", true);
                boolean AskedPermissionsQuestion = defaultPreference.getBoolean("AskedPermissionsQuestion", false);
                boolean AskedNotificationQuestion = defaultPreference.getBoolean("AskedNotificationQuestion", false);

                editor.putBoolean("firstRunDialog", firstRunDialog);
                editor.putBoolean("AskedPermissionsQuestion", AskedPermissionsQuestion);
                editor.putBoolean("AskedNotificationQuestion", AskedNotificationQuestion);
            }

            boolean digitpincreationreminderlater = defaultPreference.getBoolean("digitpincreationreminderlater", true);
            editor.putBoolean("digitpincreationreminderlater", digitpincreationreminderlater);

            Util util = new Util();
            // Loads the serialized PIN object; when none is found a fresh DigitPin is used and its
            // default fields are stored instead.
            DigitPin pin = (DigitPin) util.LoadObject(con, "4-digitpin");
            if (pin == null) {
                pin = new DigitPin();
            }
            editor.putString("DigitalPin", pin.DigitPin);
            editor.putInt("DigitalPinCustomerId", pin.CustomerID);

            boolean storedIsCustomerDeviceActiveForQRCode = defaultPreference.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            editor.putBoolean("IsCustomerDeviceActiveForQRCode", storedIsCustomerDeviceActiveForQRCode);

            editor.apply();

        } catch (Exception ex) {

        }
        // Any exception above is swallowed and true is still returned, so MigrateData goes on; if
        // it is thrown before apply, none of the staged values are written.
        return true;
    }

    //Upgrade method from version 170 to current version
    private boolean UpgradeFromVer170(Context con, int prevVersion, int currentVersion) {
        // Deletes cached data files and zeroes the lastShortTime and lastLongTime values, then
        // requests the customer profile again only when a user is logged in.
        try {
            //delete cached files
            con.deleteFile("CustomerBasic");
            con.deleteFile("AccountProfile");
            con.deleteFile("memberstatus");
            con.deleteFile("myzone");

            //re-download by setting last downloaded value to 0
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putLong("lastShortTime", 0);
            editor.putLong("lastLongTime", 0);

            editor.apply();

            Lib lib = new Lib();
            if (lib.IsUserLoggedIn(con)) {
                ServiceUtil.GetCustomerProfile(true);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            // Resetting db_lastDownloadedString to "0" and deleting the club database go together;
            // the 179 to 217 steps repeat this same pair, so an old install runs it several times
            // in a row.
            preferences.edit().putString("db_lastDownloadedString", "0").apply();
            ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(con);
            dbOpenHelper.deleteDb();

        } catch (Exception ex) {

        }
        return true;
    }

    private boolean UpgradeFromVer177(Context con, int prevVersion, int currentVersion) {
        // Sets lastProcessed_ptvideos to a fixed timestamp string; commit writes it synchronously
        // before returning, unlike the apply calls elsewhere.
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("lastProcessed_ptvideos", "2020-03-21T01:01:00.000000Z");
            editor.commit();
        } catch (Exception ex) {

        }
        return true;
    }

    private boolean UpgradeFromVer176(Context con, int prevVersion, int currentVersion) {
        // Forces authentication again; any failure is ignored. MigrateData calls this before the
        // 177 step although it is declared after it.
        try {
            ServiceUtil.ReAuthenticate(true);
        } catch (Exception ex) {

        }
        return true;
    }

    private boolean UpgradeFromVer179(Context con, int prevVersion, int currentVersion) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            preferences.edit().putString("db_lastDownloadedString", "0").apply();

            ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(con);
            dbOpenHelper.deleteDb();
        } catch (Exception ex) {

        }
        return true;
    }

    private boolean UpgradeFromVer181(Context con, int prevVersion, int currentVersion) {
        try {
            // Skipped when prevVersion is 0 or less. Otherwise it scans the app's files directory
            // for plain files whose names contain "_CheckinValues"; directories are ignored.
            if (prevVersion > 0) {

                String path = App.AppContext().getFilesDir().getPath();
                File dir = new File(path);

                File[] files = dir.listFiles();

                ArrayList<File> AllFiles = new ArrayList<>();

                if (files != null) {
                    for (File file : files) {
                        Log.d("krg", file.getName());

                        if (!file.isDirectory()) {
                            if (file.getName().indexOf("_CheckinValues") > -1) {
                                AllFiles.add(file);
                            }
                        }
                    }
                }

                if (AllFiles.size() > 0) {

                    Util util = new Util();
                    // Only the first match is migrated, and listFiles promises no order, so with
                    // several matches the chosen file depends on the directory listing. A null
                    // load makes the field copies below throw, which the catch swallows.
                    CheckinValues2 oldValues = (CheckinValues2) util.LoadObject(App.AppContext(), AllFiles.get(0).getName());

                    // Rebuilds the object field by field into a new CheckinValues2 and saves it
                    // through AppUtil; only these six fields carry over.
                    CheckinValues2 newValues = new CheckinValues2();
                    newValues.SecretKey = oldValues.SecretKey;
                    newValues.CustomerId = oldValues.CustomerId;
                    newValues.MemberId = oldValues.MemberId;
                    newValues.ShowCheckin = oldValues.ShowCheckin;
                    newValues.TimeDiff = oldValues.TimeDiff;
                    newValues.Username = oldValues.Username;

                    AppUtil appUtil = new AppUtil();
                    appUtil.SaveCheckinValues(newValues);
                }
            }
        } catch (Exception ex) {

        }
        return true;

    }

    private boolean UpgradeFromVer188(Context con, int prevVersion, int currentVersion) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            preferences.edit().putString("db_lastDownloadedString", "0").apply();

            ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(con);
            dbOpenHelper.deleteDb();
        } catch (Exception ex) {

        }
        return true;
    }

    private boolean UpgradeFromVer190(Context con, int prevVersion, int currentVersion) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            preferences.edit().putString("db_lastDownloadedString", "0").apply();

            ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(con);
            dbOpenHelper.deleteDb();
        } catch (Exception ex) {

        }
        return true;
    }

    /**
     * Reached only for prevVersion below 204, so version 204 itself skips it; the body is the same
     * reset as the 179 step.
     */
    private boolean UpgradeFromVer204(Context con, int prevVersion, int currentVersion) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            preferences.edit().putString("db_lastDownloadedString", "0").apply();

            ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(con);
            dbOpenHelper.deleteDb();
        } catch (Exception ex) {

        }
        return true;
    }

    private boolean UpgradeFromVer217(Context con, int prevVersion, int currentVersion) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            preferences.edit().putString("db_lastDownloadedString", "0").apply();

            ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(con);
            dbOpenHelper.deleteDb();
        } catch (Exception ex) {

        }
        return true;
    }

    private boolean UpgradeFromVer218(Context con, int prevVersion, int currentVersion) {
        try {
            // Adds the Achievement table to the reservations database, then starts the
            // achievements download; the table must exist first for anything stored there.
            ReservationsDBOpenHelper reservationsDBOpenHelper = ReservationsDBOpenHelper.getInstance(con);


            // Raw SQL handed to the helper's CreateTable; the date columns are declared long.
            String createTable = "create table Achievement (CustomerID int, CategoryID int, TypeID int, AchievedDate long, AchievedStatus int, ModifiedDate long, IsCongrated int, DisplayMessage text)";
            reservationsDBOpenHelper.CreateTable(createTable);

            //Download Achievements
            ServiceUtil.DownloadAchievements(false);

        } catch (Exception ex) {

        }
        return true;
    }

    private boolean UpgradeFromVer224(Context con, int prevVersion, int currentVersion) {
        // Zeroes HomeScreen_LastRefreshTime in "private_preferences" with a synchronous commit,
        // then calls deleteAll on the banners helper.
        try {
            //delete old HomeScreen banners
            SharedPreferences privatePreference = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = privatePreference.edit();
            editor.putLong("HomeScreen_LastRefreshTime", 0);
            editor.commit();

            BannersOpenHelper openHelper = BannersOpenHelper.getInstance(con);
            openHelper.deleteAll();
        } catch (Exception e) {

        }
        return true;
    }
}
