/*
 * Keeps a local SQLite cache of banners and their images in two tables: banner rows carry
 * category, priority, date window and ready/active flags, and image rows hold the image data keyed
 * by image ID. Each write is an upsert: Insert_Banner and the Insert_BannerImage overloads first
 * update by ID and insert only when no row matched. getBanners returns only ready, unexpired
 * banners of one category, ordered by priority. The delete methods prune banner rows, and
 * deleteImages then removes images no banner row still refers to, so it belongs after banner
 * pruning. The data methods catch any exception and fall back to a default result (-1, false,
 * null, or the list built so far).
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BannersOpenHelper extends SQLiteOpenHelper {
    /**
     * Shared helper created lazily by getInstance and returned on every later call.
     */
    private static BannersOpenHelper _instance;

    /**
     * Stored in the Category column as the constant's name, and getBanners filters on the same
     * text, so renaming a constant hides rows already stored under the old name.
     */
    public enum BannerCategory {
        homepage,
        profilepage
    }

    /**
     * The create statement spells this column as the literal "Category", so the two must stay
     * identical.
     */
    private final String colCategory = "Category";
    private static final String colBannerID = "BannerID";
    private static final String colImageID = "ImageID";
    private static final String colActionEndPoint = "ActionEndPoint";
    private static final String colActionTypeID = "BannerActionTypeID";
    private static final String colActionType = "BannerActionType";
    private static final String colButtonName = "ManualBannerButtonName";
    private static final String colDescription = "ManualBannerDescription";
    private static final String colBannerTitle = "ManualBannerTitle";
    private static final String colPriority = "Priority";
    private static final String colStartDate = "StartDate";
    private static final String colEndDate = "EndDate";
    private static final String colRotateInSeconds = "BannerRotateInSeconds";
    private static final String colRefreshInMinutes = "BannerRefreshInMinutes";
    private static final String colCustomerID = "CustomerID";
    private static final String colIsManualBanner = "IsManualBanner";
    private static final String colManualColorCode = "ManualColorCode";
    private static final String colIsActive = "IsActive";
    private static final String colIsReady = "IsReady";
    private static final String colBannerDescription = "BannerDescription";
    private static final String colImageFileName = "ImageFileName";

    private static final String Table_Banner = "Banner";

    private static final String Table_BannerImage = "BannerImage";
    private static final String colImageBinary = "ImageBinary";

    /**
     * ImageID has no key constraint; at most one row per image ID holds only as long as rows are
     * written through the Insert_BannerImage update-then-insert path.
     */
    private static final String BannerImage_TABLE_CREATE = "create table " + Table_BannerImage + " (" +
            colImageID + " integer, " +
            colImageBinary + " blob)";

    /**
     * StartDate and EndDate hold epoch milliseconds, and the boolean columns hold 0/1.
     * Insert_Banner writes neither IsActive nor IsReady, so a newly inserted row has both null,
     * and getBanners skips it until SetBannerReady runs.
     */
    private static final String Banner_TABLE_CREATE = "create table " + Table_Banner + " (" +
            colBannerID + " integer, " +
            "Category text, " +
            colImageID + " integer, " +
            colActionTypeID + " Integer," +
            colActionType + " text," +
            colActionEndPoint + " text," +
            colButtonName + " text," +
            colBannerTitle + " text," +
            colDescription + " text," +
            colPriority + " integer," +
            colRotateInSeconds + " integer," +
            colRefreshInMinutes + " integer, " +
            colStartDate + " integer, " +
            colEndDate + " integer, " +
            colCustomerID + " integer, " +
            colIsManualBanner + " boolean," +
            colManualColorCode + " text," +
            colIsActive + " boolean," +
            colIsReady + " boolean," +
            colBannerDescription + " text," +
            colImageFileName + " text)";

    private SQLiteDatabase mDb;
    /**
     * Passed to SQLiteOpenHelper; opening a database stored under a different version runs
     * onUpgrade or onDowngrade, which wipe both tables.
     */
    private static int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "Banners.db";

    public BannersOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Banner_TABLE_CREATE);
        db.execSQL(BannerImage_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions need no schema change, so existing rows are kept.
        if (oldVersion == newVersion) {
            return;
        }

        // Both tables are dropped rather than migrated, and onCreate recreates them empty, so
        // every cached banner and image is lost.
        db.execSQL("DROP TABLE IF EXISTS " + Table_Banner);
        db.execSQL("DROP TABLE IF EXISTS " + Table_BannerImage);
        DATABASE_VERSION = newVersion;
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }

        // A downgrade is handled exactly like an upgrade: drop both tables and recreate them
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + Table_Banner);
        db.execSQL("DROP TABLE IF EXISTS " + Table_BannerImage);
        DATABASE_VERSION = newVersion;
        onCreate(db);
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static BannersOpenHelper getInstance(Context ctx) {
        if (_instance == null)
            _instance = new BannersOpenHelper(ctx);
        return _instance;
    }

    /**
     * Removes banner rows only; their images stay in BannerImage until deleteImages runs.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + Table_Banner);

        }
        catch (Exception e) {
            // stub
        }
    }


    /**
     * Returns the new row ID only when a row was inserted. Both the update path and any exception
     * end at the final return -1, so -1 alone does not mean the write failed.
     */
    public long Insert_Banner(Banner banner, BannerCategory category) {
        long result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(colImageID, banner.ImageID);
            values.put(colActionEndPoint, banner.ActionEndPoint);
            values.put(colActionTypeID, banner.BannerActionTypeID);
            values.put(colActionType, banner.BannerActionType);
            values.put(colBannerTitle, banner.ManualBannerTitle);
            values.put(colButtonName, banner.ManualBannerButtonName);
            values.put(colDescription, banner.ManualBannerDescription);
            values.put(colPriority, banner.Priority);

            // StartDate and EndDate must be non-null, because a null throws here and the method
            // returns -1. getTime gives epoch milliseconds, which getBanners compares with the
            // current time, and an EndDate of 0 counts as no end date.
            Long startDateUnixTimestamp = banner.StartDate.getTime();
            Long endDateUnixTimestamp = banner.EndDate.getTime();
            values.put(colStartDate, startDateUnixTimestamp);
            values.put(colEndDate, endDateUnixTimestamp);
            values.put(colRotateInSeconds, banner.BannerRotateInSeconds);
            values.put(colRefreshInMinutes, banner.BannerRefreshInMinutes);
            values.put(colCustomerID, banner.CustomerID);
            values.put(colIsManualBanner, banner.IsManualBanner);
            values.put(colManualColorCode, banner.ManualColorCode);
            values.put(colManualColorCode, banner.ManualColorCode);
            values.put(colBannerDescription, banner.BannerDescription);
            values.put(colImageFileName, banner.ImageName);
            values.put(colCategory, category.toString());

            long count;
            // try to update first
            count = db.update(Table_Banner, values, colBannerID + "=" + "'" + String.valueOf(banner.BannerID) + "'", null);
            if (count == 0) {
                // The key is needed only for a new row, since the updated row already has it.
                values.put(colBannerID, banner.BannerID);
                result = db.insert(Table_Banner, null, values);
            } else {
                result = 0;
            }
            if (result > 0) {
                return result;
            }
        }
        catch (Exception e) {
            // stub
        }
        return -1;
    }

    /**
     * Same update-then-insert flow and return convention as the byte[] overload, but the value is
     * stored as text in the ImageBinary column.
     */
    public long Insert_BannerImage(int imageID, String imageBinary) {
        long result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(colImageBinary, imageBinary);

            long count;
            // try to update first
            count = db.update(Table_BannerImage, values, colImageID + "=" + "'" + String.valueOf(imageID) + "'", null);
            if (count == 0) {
                values.put(colImageID, imageID);
                result = db.insert(Table_BannerImage, null, values);
            } else {
                result = 0;
            }
            if (result > 0) {
                return result;
            }
        }
        catch (Exception e) {
            // stub
        }
        return -1;
    }

    /**
     * Upserts the raw bytes for one image ID. Returns the row ID on insert and -1 after an update
     * or an error.
     */
    public long Insert_BannerImage(int imageID, byte[] imageBinary) {
        long result;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(colImageBinary, imageBinary);

            long count;
            // try to update first
            count = db.update(Table_BannerImage, values, colImageID + "=" + String.valueOf(imageID), null);
            if (count == 0) {
                values.put(colImageID, imageID);
                result = db.insert(Table_BannerImage, null, values);
            } else {
                result = 0;
            }
            if (result > 0) {
                return result;
            }
        }
        catch (Exception e) {
            // stub
        }
        return -1;
    }

    /**
     * Filter: EndDate is 0 or later than now, IsReady = 1, and Category equals the enum name. Rows
     * come back in ascending Priority, so a banner with priority 1 precedes one with 3. An error
     * leaves whatever was read so far.
     */
    public ArrayList<Banner> getBanners(BannerCategory category) {
        // getTimeInMillis is epoch milliseconds whatever the locale, matching how Insert_Banner
        // stores EndDate.
        String query = " where (EndDate = 0 or EndDate > " + Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) + ")";
        query += " and IsReady = 1";
        query += " and Category = '" + category.toString() + "' ";
        query += " order by Priority asc";
        ArrayList<Banner> banners = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The select order fixes the cursor indices 0 to 15 read below. StartDate, EndDate and
            // Category are not selected, so those Banner fields are not filled here.
            Cursor cursor =
                    db.rawQuery("select " +
                            "BannerID, " +
                            "b.ImageID, " +
                            "BannerActionTypeID," +
                            "BannerActionType," +
                            "ActionEndPoint," +
                            "ManualBannerButtonName," +
                            "ManualBannerTitle," +
                            "ManualBannerDescription," +
                            "Priority," +
                            "BannerRotateInSeconds," +
                            "BannerRefreshInMinutes, " +
                            "IsManualBanner," +
                            "ManualColorCode," +
                            "CustomerID," +
                            "BannerDescription," +
                            "ImageFileName from Banner b " + query, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Banner banner = new Banner();
                banner.BannerID = cursor.getInt(0);
                banner.ImageID = cursor.getInt(1);
                banner.BannerActionTypeID = cursor.getInt(2);
                banner.BannerActionType = cursor.getString(3);
                banner.ActionEndPoint = cursor.getString(4);
                banner.ManualBannerButtonName = cursor.getString(5);
                banner.ManualBannerTitle = cursor.getString(6);
                banner.ManualBannerDescription = cursor.getString(7);
                banner.Priority = cursor.getInt(8);
                banner.BannerRotateInSeconds = cursor.getInt(9);
                banner.BannerRefreshInMinutes = cursor.getInt(10);

                // Booleans come back from SQLite as integers, so any positive value counts as
                // true.
                banner.IsManualBanner = cursor.getInt(11) > 0;
                banner.ManualColorCode = cursor.getString(12);

                banner.CustomerID = cursor.getInt(13);
                banner.BannerDescription = cursor.getString(14);
                banner.ImageName = cursor.getString(15);

                banners.add(banner);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.d("krg", e.getMessage());
        }
        return banners;
    }

    /**
     * True when at least one BannerImage row has this ID. The loop body runs at most once.
     */
    public boolean IsImageExist(int imageID) {
        boolean IsExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("select ImageID, ImageBinary from BannerImage where ImageID ='" + imageID + "'", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                IsExist = true;
                break;
            }
            cursor.close();
        }
        catch (Exception e) {
            // stub
        }
        return IsExist;
    }

    /**
     * Deletes banners whose EndDate is set (not 0) and earlier than now, or whose IsActive is 0. A
     * null IsActive does not satisfy IsActive=0, so rows never given that flag are kept unless
     * expired.
     */
    public void deleteExpired() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // delete the banners
            db.delete(Table_Banner, "((EndDate > 0 and EndDate < ?) or IsActive=0)",
                    new String[]{Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis())});

        }
        catch (Exception e) {
            // stub
        }
    }

    /**
     * Expects a comma-separated list of banner IDs such as "12,15", which yields "where BannerID
     * not in (12,15)" and deletes every other banner. An empty string drops the where clause and
     * deletes every banner, and a null list throws, which is caught, so nothing is deleted.
     */
    public void deleteExpired(String currentBannerIdList) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Calendar today = Calendar.getInstance(Locale.getDefault());
            int customerID = 0;

            Lib lib = new Lib();
            if (lib.IsUserLoggedIn(App.AppContext())) {
                CustomerBasic basicCustomer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
                customerID = basicCustomer.ID;
            }

            // delete ALL BANNERS NOT IN THE LIST
            db.execSQL(
                    "Delete from " + Table_Banner +
                            (!currentBannerIdList.isEmpty() ? " where BannerID not in (" + currentBannerIdList + ")" : ""));

        }
        catch (Exception e) {
            // stub
        }
    }

    public void deleteImages() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes every image whose ImageID appears in no Banner row, so it should run after
            // the banner deletions it is meant to follow.
            db.execSQL("delete from " + Table_BannerImage + "  where " + colImageID + " not in(select " + colImageID + " from " + Table_Banner + ")");

        }
        catch (Exception e) {
            // stub
        }
    }

    /**
     * Returns the data of the first row with this ID, or null when there is none or the query
     * fails.
     */
    public byte[] GetImageBinary(int imageID) {
        byte[] binary = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("select ImageBinary from BannerImage where ImageID ='" + imageID + "'", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                binary = cursor.getBlob(0);
                break;
            }
            cursor.close();
        }
        catch (Exception e) {
            // stub
        }
        return binary;
    }

    /**
     * Marks every banner row ready, including rows just inserted. Since IsReady is the gate in
     * getBanners, anything inserted before this call becomes visible at once.
     */
    public void SetBannerReady() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("Update Banner set IsReady = 1 ");

        }
        catch (Exception e) {
            // stub
        }
    }

    /**
     * Returns false only when some banner with this ImageID already has exactly this file name.
     * For a stored row (5, "a.png"), the call (5, "a.png") gives false and (5, "b.png") gives
     * true. No matching row or any error gives true.
     */
    public boolean needToUpdateImage(int imageID, String imageFileName) {
        boolean result = true;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("select ImageFileName from Banner where ImageID ='" + imageID + "'", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (imageFileName.equals(cursor.getString(0))) {
                    result = false;
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e) {
            // stub
        }
        return result;
    }
}
