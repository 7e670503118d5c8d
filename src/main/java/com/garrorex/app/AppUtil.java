package com.garrorex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2Http;
import com.g2.lib.G2HttpCallResults;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.api.URLConfig;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadClubDBService;
import com.garrorex.services.ServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * App level helpers: user preferences, device id, cached member data, favorites, photos, the club
 * database download and the app config. Preferences keep the keys the rest of the code reads:
 * user preferences in the default preferences, the device id in "private_preferences", objects in
 * files through Util.SaveObject/LoadObject.
 */
public class AppUtil {

    private static final String clubDBZip = "clubdb.zip";
    private static final String clubDBFolder = "clubdb";
    // a config older than this is asked for again unless the caller forces it
    private static final long configCheckInterval = 24l * 60l * 60l * 1000l;

    // ------------------------------------------------------------------ device and preferences

    /**
     * A random id made on first use and kept in "private_preferences" under "deviceid".
     */
    public synchronized String GetDeviceId(Context context) {
        SharedPreferences prefs = App.AppContext().getSharedPreferences(Const.Private_Pref_File, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(Const.Pref_DeviceId, "");
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(Const.Pref_DeviceId, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * Each field lives under its own key in the default preferences, so code that reads a single
     * key (acceptPushNotifications, QRClubAlertOn) sees the same value.
     */
    public UserPreferences GetUserPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        UserPreferences up = new UserPreferences();
        up.calendarId = prefs.getInt(Const.Pref_CalendarId, up.calendarId);
        up.calendarReminderTime = prefs.getInt("calendarReminderTime", up.calendarReminderTime);
        up.calendarReminderColor = prefs.getInt("calendarReminderColor", up.calendarReminderColor);
        up.addReminderForPT = prefs.getBoolean("addReminderForPT", up.addReminderForPT);
        up.addReminderForClass = prefs.getBoolean("addReminderForClass", up.addReminderForClass);
        up.addReminderForCourt = prefs.getBoolean("addReminderForCourt", up.addReminderForCourt);
        up.searchRadious = prefs.getInt("searchRadious", up.searchRadious);
        up.acceptPushNotifications = prefs.getBoolean(Const.Pref_AcceptPushNotifications, up.acceptPushNotifications);
        up.hideGPSPrompt = prefs.getBoolean("hideGPSPrompt", up.hideGPSPrompt);
        up.useGPS = prefs.getBoolean(Const.Pref_UseGPS, up.useGPS);
        up.promptWhenNearClub = prefs.getBoolean("promptWhenNearClub", up.promptWhenNearClub);
        up.qrClubAlertOn = prefs.getInt(Const.QRClubAlertOn, up.qrClubAlertOn);
        up.deviceId = GetDeviceId(context);
        return up;
    }

    public void SaveUserPreferences(Context context, UserPreferences up) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
        editor.putInt(Const.Pref_CalendarId, up.calendarId);
        editor.putInt("calendarReminderTime", up.calendarReminderTime);
        editor.putInt("calendarReminderColor", up.calendarReminderColor);
        editor.putBoolean("addReminderForPT", up.addReminderForPT);
        editor.putBoolean("addReminderForClass", up.addReminderForClass);
        editor.putBoolean("addReminderForCourt", up.addReminderForCourt);
        editor.putInt("searchRadious", up.searchRadious);
        editor.putBoolean(Const.Pref_AcceptPushNotifications, up.acceptPushNotifications);
        editor.putBoolean("hideGPSPrompt", up.hideGPSPrompt);
        editor.putBoolean(Const.Pref_UseGPS, up.useGPS);
        editor.putBoolean("promptWhenNearClub", up.promptWhenNearClub);
        editor.putInt(Const.QRClubAlertOn, up.qrClubAlertOn);
        editor.commit();
    }

    /**
     * Club search radius in miles, from the user preferences.
     */
    public int GetSearchRadious(Context context) {
        return GetUserPreferences(context).searchRadious;
    }

    public boolean HasPin(Context context) {
        return new Lib().getDigitalPin().DigitPin.length() > 0;
    }

    // ------------------------------------------------------------------ cached member data

    /**
     * Never null: a fresh CheckinValues2 comes back when none is stored.
     */
    public CheckinValues2 GetCheckinValues() {
        CheckinValues2 values = (CheckinValues2) new Util().LoadObject(App.AppContext(), Const.fileCheckinValues);
        if (values == null)
            values = new CheckinValues2();
        return values;
    }

    public void SaveCheckinValues(CheckinValues2 values) {
        new Util().SaveObject(App.AppContext(), Const.fileCheckinValues, values);
    }

    /**
     * Null when no status has been stored yet.
     */
    public MemberStatus GetMemberStatus(Context context) {
        return (MemberStatus) new Util().LoadObject(App.AppContext(), Const.memberstatus);
    }

    public void SaveMemberStatus(MemberStatus memberStatus) {
        new Util().SaveObject(App.AppContext(), Const.memberstatus, memberStatus);
    }

    /**
     * The MyZone part of the last profile download, or null.
     */
    public MyZone GetMyZone() {
        return (MyZone) new Util().LoadObject(App.AppContext(), Const.myzone);
    }

    /**
     * A guest pass can be made when none was made in the last Const.guestpasssCreationInterval
     * (180 days). The free pass screens keep the creation time in the default preferences under
     * Const.FREEPASS_CREATEDATE.
     */
    public boolean CanCreateGuestPass() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        long created = prefs.getLong(Const.FREEPASS_CREATEDATE, 0);
        return Calendar.getInstance().getTimeInMillis() - created > Const.guestpasssCreationInterval;
    }

    // ------------------------------------------------------------------ favorites

    public void AddFavoriteClub(String clubId) {
        Util util = new Util();
        FavoriteClubs2 favorites = (FavoriteClubs2) util.LoadObject(App.AppContext(), Const.fileFavoriteClubs);
        if (favorites == null)
            favorites = new FavoriteClubs2();
        if (favorites.containsId(clubId))
            return;
        FavoriteClub2 club = new FavoriteClub2(clubId);
        favorites.add(club);
        util.SaveObject(App.AppContext(), Const.fileFavoriteClubs, favorites);

        new FavoritesChangeQueueManager().Add("A", club);
        ServiceUtil.UpdateFavoritesService(false);
    }

    public void RemoveFavoriteClub(String clubId) {
        Util util = new Util();
        FavoriteClubs2 favorites = (FavoriteClubs2) util.LoadObject(App.AppContext(), Const.fileFavoriteClubs);
        if (favorites == null || !favorites.containsId(clubId))
            return;
        favorites.removeFavorite(clubId);
        util.SaveObject(App.AppContext(), Const.fileFavoriteClubs, favorites);

        new FavoritesChangeQueueManager().Add("D", new FavoriteClub2(clubId));
        ServiceUtil.UpdateFavoritesService(false);
    }

    /**
     * Adds a whole-class favorite (no day and time) for the club.
     */
    public void AddFavoriteClass(String clubId, String classId) {
        Util util = new Util();
        FavoriteClasses3 favorites = (FavoriteClasses3) util.LoadObject(App.AppContext(), Const.fileFavoriteClasses);
        if (favorites == null)
            favorites = new FavoriteClasses3();
        if (favorites.containsId(clubId, classId))
            return;
        FavoriteClass2 favoriteClass = new FavoriteClass2(clubId, classId);
        favorites.add(favoriteClass);
        util.SaveObject(App.AppContext(), Const.fileFavoriteClasses, favorites);

        new FavoritesChangeQueueManager().Add("A", favoriteClass);
        ServiceUtil.UpdateFavoritesService(false);
    }

    public void RemoveFavoriteClass(String clubId, String classId) {
        Util util = new Util();
        FavoriteClasses3 favorites = (FavoriteClasses3) util.LoadObject(App.AppContext(), Const.fileFavoriteClasses);
        if (favorites == null || !favorites.containsId(clubId, classId))
            return;
        favorites.removeFavorite(clubId, classId);
        util.SaveObject(App.AppContext(), Const.fileFavoriteClasses, favorites);

        new FavoritesChangeQueueManager().Add("D", new FavoriteClass2(clubId, classId));
        ServiceUtil.UpdateFavoritesService(false);
    }

    // ------------------------------------------------------------------ photos

    public void SaveMemberPhoto(byte[] photo, Context context) {
        if (photo == null)
            return;
        try {
            FileOutputStream fos = App.AppContext().openFileOutput(Const.memberPhoto, Context.MODE_PRIVATE);
            fos.write(photo);
            fos.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Null when no photo is stored.
     */
    public Bitmap LoadMemberPhoto(Context context) {
        File file = new File(App.AppContext().getFilesDir(), Const.memberPhoto);
        if (!file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * The picture DownloadClubPhotoService stored as ClubPhotos/<clubId>.jpg, or null.
     */
    public Bitmap LoadClubPhoto(Context context, String clubId) {
        File file = new File(context.getFilesDir().getPath() + "/" + Const.cachedClubPictures + "/" + clubId + ".jpg");
        if (!file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Employee photos are PNG files named employeePhoto<id>.
     */
    public void SaveEmployeePhoto(Context context, int employeeId, Bitmap photo) {
        if (photo == null)
            return;
        try {
            FileOutputStream fos = context.openFileOutput(Const.employeePhoto + employeeId, Context.MODE_PRIVATE);
            photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception ex) {
        }
    }

    public void DeleteEmployeePhoto(Context context, int employeeId) {
        context.deleteFile(Const.employeePhoto + employeeId);
    }

    // ------------------------------------------------------------------ club database

    /**
     * Starts the club database check on its own thread; forceDownload skips the version check.
     */
    public void DownloadClubDB(boolean forceDownload) {
        ServiceUtil.DownloadClubDb(forceDownload);
    }

    /**
     * Downloads the club database when the server file is newer than the one installed. Checks
     * at most every Const.DB_CHECKTIME_CLUB1 unless no download has succeeded yet. Returns "" when
     * the installed database is current or was replaced, otherwise the error message.
     */
    public String GetCurrentDB(Context context) {
        return CheckClubDB(context, false);
    }

    /**
     * Downloads and installs the club database whatever its version.
     */
    public String ForceGetCurrentDB(Context context) {
        return CheckClubDB(context, true);
    }

    /**
     * The time of the installed club data, as shown on the About screen.
     */
    public String GetDatabaseDataTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        long dataTime = prefs.getLong("db_version", 0);
        if (dataTime == 0)
            dataTime = ClubDBOpenHelper.getInstance(App.AppContext()).lastUpdateDate().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        return "Data: " + sdf.format(new Date(dataTime));
    }

    private static synchronized String CheckClubDB(Context context, boolean forceDownload) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        long dbVersion = prefs.getLong("db_version", 0);
        long lastChecked = prefs.getLong(Const.db_lastDownloaded, 0);
        long now = Calendar.getInstance().getTimeInMillis();

        if (!forceDownload && dbVersion > 0 && Math.abs(now - lastChecked) < Const.DB_CHECKTIME_CLUB1)
            return "";

        ApiCallResults version = new Lib().getCurrentDBVersionInfo();
        if (!version.Success)
            return version.CallMessage;
        long serverVersion = Long.parseLong((String) version.Data);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Const.db_lastDownloaded, now);
        editor.apply();

        if (!forceDownload && serverVersion <= dbVersion)
            return "";

        String result = InstallClubDB(context);
        if (result.length() == 0) {
            editor = prefs.edit();
            editor.putLong("db_version", serverVersion);
            editor.putString(Const.db_lastDownloadedString, Long.toString(serverVersion));
            editor.putLong(Const.db_updateTime, now);
            editor.apply();

            Intent intent = new Intent();
            intent.setAction(DownloadClubDBService.ACTION_RESP_DATABASE);
            LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(intent);

            UpdateImages(context);
        }
        return result;
    }

    /**
     * Downloads App.URL_ClubDB (a zip), takes the entry App.ClubDB_NameInDownloadZip, checks that
     * it opens as a club database and puts it in place of the installed one.
     */
    private static String InstallClubDB(Context context) {
        Util util = new Util();
        String folder = context.getFilesDir().getPath() + "/" + clubDBFolder;
        File newDb = new File(folder + "/" + App.ClubDB_NameInDownloadZip);
        try {
            G2Http http = new G2Http(context);
            G2HttpCallResults download = http.DownloadFile(App.URL_ClubDB, clubDBZip);
            if (!download.HttpSuccess)
                return download.HttpMessage;

            util.mkDir(folder);
            if (newDb.exists())
                newDb.delete();
            String unzipped = util.unzip(context, clubDBZip, folder);
            context.deleteFile(clubDBZip);
            if (unzipped.length() > 0)
                return unzipped;
            if (!newDb.exists())
                return "The download holds no " + App.ClubDB_NameInDownloadZip + ".";

            // the new file must open and hold clubs before the installed database is touched
            SQLiteDatabase check = SQLiteDatabase.openDatabase(newDb.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Cursor cursor = check.rawQuery("select count(*) from Club", null);
            cursor.moveToFirst();
            int clubs = cursor.getInt(0);
            cursor.close();
            check.close();
            if (clubs == 0)
                return "The downloaded club database is empty.";

            // the new tables replace the old ones inside the open database, so a screen reading
            // clubs meanwhile keeps a working handle instead of one closed under it
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(context);
            synchronized (db) {
                db.open();
                SQLiteDatabase live = db.DB();
                live.execSQL("attach database ? as fresh", new Object[]{newDb.getPath()});
                try {
                    live.beginTransaction();
                    try {
                        Cursor tables = live.rawQuery("select name, sql from fresh.sqlite_master where type = 'table' and name not like 'sqlite_%'", null);
                        while (tables.moveToNext()) {
                            live.execSQL("drop table if exists main.\"" + tables.getString(0) + "\"");
                            live.execSQL(tables.getString(1));
                            live.execSQL("insert into main.\"" + tables.getString(0) + "\" select * from fresh.\"" + tables.getString(0) + "\"");
                        }
                        tables.close();
                        live.setTransactionSuccessful();
                    } finally {
                        live.endTransaction();
                    }
                } finally {
                    live.execSQL("detach database fresh");
                }
                db.CleanUpClubDB();
            }
            return "";
        } catch (Exception ex) {
            return ex.getMessage() == null ? "Unable to install the club database." : ex.getMessage();
        } finally {
            newDb.delete();
        }
    }

    /**
     * Brings Images.db in line with the Images rows of the new club database, then tells the
     * screens showing them.
     */
    private static void UpdateImages(Context context) {
        try {
            ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);
            ImagesDBOpenHelper imagesDB = ImagesDBOpenHelper.getInstance(App.AppContext());
            Lib lib = new Lib();
            ArrayList<Image> images = clubDB.GetImagesOld();
            for (Image image : images) {
                if (imagesDB.needToDownload(image.ImageID, image.ImageFileName, image.ImageTypeID)) {
                    Image downloaded = lib.GetImage(context, image.ImageID, image.ImageFileName);
                    if (downloaded != null && downloaded.ImageByteArray != null)
                        imagesDB.save(image.ImageID, downloaded.ImageByteArray, image.ImageFileName, image.ImageTypeID);
                }
            }
            imagesDB.removeUnusedImages();

            Intent intent = new Intent();
            intent.setAction(DownloadClubDBService.ACTION_RESP_IMAGES);
            LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(intent);
        } catch (Exception ex) {
        }
    }

    // ------------------------------------------------------------------ app config

    /**
     * Asks the backend for the app's URL configuration (Public.svc/GetAppConfig) and saves it as
     * "urlConfig", which App reads at start. Without forceUpdate a config checked in the last day
     * is kept.
     */
    public void GetCurrentAppConfig(Context context, boolean forceUpdate) {
        Util util = new Util();
        URLConfig current = (URLConfig) util.LoadObject(App.AppContext(), Const.urlConfig);
        long now = Calendar.getInstance().getTimeInMillis();
        if (!forceUpdate && current != null && Math.abs(now - current.dateLastChecked) < configCheckInterval)
            return;

        try {
            Json json = new Json();
            ApiCallResults results = json.LafPost3("", "Public.svc/GetAppConfig");
            if (!results.Success || results.Data == null)
                return;
            URLConfig config = (URLConfig) json.ToObject((String) results.Data, URLConfig.class);
            // App copies these fields over its defaults, so a config without them is not kept
            if (config == null || isEmpty(config.URL_API) || isEmpty(config.URL_ClubDB) || isEmpty(config.ClubDB_Name) || isEmpty(config.URL_ClubPicture))
                return;
            config.dateLastChecked = now;
            util.SaveObject(App.AppContext(), Const.urlConfig, config);
        } catch (Exception ex) {
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
