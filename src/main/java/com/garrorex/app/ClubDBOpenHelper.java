/*
 * Opens one SQLite club database and answers read queries against it: clubs, classes and
 * schedules, opening and holiday hours, amenities, instructors, dynamic text, home page layout and
 * images. getInstance builds one shared helper, sets the folder that holds the file and calls
 * open(), which retries doOpen. The first open copies club.db out of the assets and prunes it with
 * CleanUpClubDB. Every query then reads the shared mDb field, and many of them return an empty
 * list, empty object or null while it is null. Rows become Club objects through the cursorToClub
 * variants and AerobicClass objects inline, and list results are often sorted by distance or start
 * time. The time helpers near the end map a club to a time zone to count the minutes until a class
 * starts.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.garrorex.achievement.AchievementCategory;
import com.garrorex.garrorex.achievement.AchievementType;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomePageSuggestedClasses;
import com.garrorex.lib.DistanceCalc;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Although the class extends SQLiteOpenHelper, the database it queries is opened by path with
 * SQLiteDatabase.openDatabase in doOpen and returnDB, not through getReadableDatabase. The
 * onCreate and onUpgrade callbacks only set flags.
 */
public class ClubDBOpenHelper extends SQLiteOpenHelper {

    /**
     * The same name serves as the asset file copied on first open and as the file name under
     * DATABASE_PATH. The super constructor also receives it, with version 1.
     */
    public static final String DATABASE_NAME = "club.db";

    /**
     * Folder that holds club.db, set by initializeDatabase. Every path here is built as
     * DATABASE_PATH + "/" + DATABASE_NAME, so the folder must be set before open(), returnDB(),
     * deleteDb() or lastUpdateDate() are used.
     */
    private String DATABASE_PATH = "";
    /**
     * Table name spliced into many class queries. Several queries name Class2 or BrandedClass
     * literally, so changing this field does not redirect all class reads.
     */
    public String TABLE_CLASS = "class2";
    public String TABLE_BrandedCLASS = "BrandedClass";

    private boolean mCreateDatabase = false;
    private boolean mUpdateDatabase = false;

    /**
     * Lazily created shared helper. It lives in a static field, so it persists for as long as the
     * class stays loaded.
     */
    private static ClubDBOpenHelper mInstance;

    /**
     * The one database handle used by every query method. It stays null until doOpen or returnDB
     * opens the file, and many methods then skip their query and return an empty result.
     */
    private SQLiteDatabase mDb;

    private Context _context;

    /**
     * Keeps the message of the last exception caught by the licensed-amenity lookups. Because the
     * field is static, one failure overwrites the previous message for all callers.
     */
    public static String _lastError = "";

    /**
     * Projection map for the SQLiteQueryBuilder in getLikeCityNames, built once when the class is
     * loaded.
     */
    private static final HashMap<String, String> mColumnMap = buildColumnMap();


    /**
     * Registers the name and version 1 with SQLiteOpenHelper and keeps the context for asset
     * access. Nothing is opened here, so initializeDatabase has to run before any query.
     */
    public ClubDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        _context = context;
    }

    /**
     * Stores the folder and opens the database only when no handle exists yet. A later call with a
     * different folder changes the path used by deleteDb and lastUpdateDate, but mDb stays on the
     * file opened first.
     */
    public void initializeDatabase(String databasePath) {
        DATABASE_PATH = databasePath;
        if (mDb == null) {
            open();
        }
    }

    /**
     * synchronized, so two threads cannot both see mInstance as null and build two helpers. The
     * folder is found by asking the context for the database path of the name "x" and keeping only
     * its parent directory. Only the first caller's context is kept; later calls ignore their
     * argument.
     */
    public static synchronized ClubDBOpenHelper getInstance(Context _context) {
        if (mInstance == null) {
            mInstance = new ClubDBOpenHelper(_context);
            String databasePath = _context.getDatabasePath("x").getParent();
            mInstance.initializeDatabase(databasePath);
        }
        return mInstance;
    }

    /*
     * Opens the database, retrying up to ten times.
     */
    public synchronized boolean open() {
        // Up to 10 attempts, with a 62 ms pause after each failed attempt, so a database that
        // never opens costs about 10 × 62 = 620 ms before false is returned. When the file already
        // exists, the first doOpen opens it but reports false, so a normal open takes two passes
        // and one pause.
        int retry = 10;
        for (int x = 0; x < retry; x++) {
            boolean isOpen = doOpen();
            if (isOpen == true)
                return true;
            else {
                try {
                    // An interrupt during the pause is swallowed, and the loop goes on to the next
                    // attempt.
                    Thread.sleep(62);
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * One open attempt. An already open mDb returns true at once. Otherwise an existing file is
     * opened. A missing file is first copied from the assets, then opened and pruned with
     * CleanUpClubDB, so the prune runs only for a fresh copy, such as the first launch or the
     * first open after deleteDb. Every exception is swallowed and shows up only as a false result.
     */
    private boolean doOpen() {

        String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
        boolean isSuccess = mDb != null && mDb.isOpen();

        if (!isSuccess) {
            try {
                if (checkdatabase(dbPath)) {
                    // Reported as not yet open; the next retry in open() sees the open database.
                    mDb = SQLiteDatabase.openDatabase(dbPath, null,
                            SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } else {

                    try {
                        _context.getAssets();
                        copyDatabase();
                        mDb = SQLiteDatabase.openDatabase(dbPath, null,
                                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                        // The prune runs inside the same try as the copy. If it throws, the catch
                        // swallows the error and the opened, unpruned database is kept.
                        CleanUpClubDB();
                    } catch (Exception ex) {
                    }

                    // When the copy or the open failed, mDb is still null here and the call
                    // throws. The outer catch then leaves isSuccess false.
                    isSuccess = mDb.isOpen();

                }
            } catch (Exception ex) {
            }
        }
        return isSuccess;
    }

    /* Check if DB exist */
    private boolean checkdatabase(String dbPath) {
        // this is where we check if the database exist
        boolean checkdb = false;
        try {
            // Existence of the file is the only test. An empty or partly written file counts as
            // present and is opened as it is.
            File dbfile = new File(dbPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
        }
        return checkdb;
    }

    // This is where we copy database form assets to local path
    private void copyDatabase() throws IOException {

        // Open the bundled db asset as the input stream
        InputStream dbInput = _context.getAssets().open(DATABASE_NAME);

        // Path of the local db file
        String outFileName = DATABASE_PATH + "/" + DATABASE_NAME;
        // this is the database we will copy the DB into
        OutputStream dbOutput = new FileOutputStream(outFileName);
        // transfer up to 1024 bytes at a time
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, which ends the loop. FileOutputStream opens
        // without append, so any earlier file at this path is overwritten from the start.
        int length;
        // as long as we have a length
        while ((length = dbInput.read(buffer)) > 0) {
            // write from the buffer, starting at 0 going for how many ever
            // bites read.
            dbOutput.write(buffer, 0, length);
        }
        // flush
        dbOutput.flush();
        // close close close
        dbOutput.close();
        dbInput.close();

    }

    /**
     * Closes the handle and removes club.db with SQLiteDatabase.deleteDatabase, which also removes
     * its journal files. Returns true when no file existed. mDb keeps the closed handle rather
     * than null, so a later open() sees it closed, finds no file and copies the asset again.
     */
    public boolean deleteDb() {
        try {
            if (mDb != null)
                mDb.close();
        } catch (Exception ex) {

        }

        String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
        File dbfile = new File(dbPath);
        boolean deleted = true;
        try {
            if (dbfile.exists())
                deleted = SQLiteDatabase.deleteDatabase(dbfile);
        } catch (Exception e) {
        }

        return deleted;

    }

    /**
     * Modification time of club.db on disk. File.lastModified returns 0 for a missing file, which
     * gives the epoch date.
     */
    public Date lastUpdateDate() {
        String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
        File dbfile = new File(dbPath);
        Date date = new Date(dbfile.lastModified());
        return date;

    }

    /**
     * Opens the file again when the handle is missing or closed, and returns the shared handle. An
     * SQLException from openDatabase, for example for a missing file, is caught and yields null.
     * Unlike doOpen, it never copies the asset.
     */
    public SQLiteDatabase returnDB() throws SQLException {
        String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;

        try {

            if (mDb != null) {
                if (!mDb.isOpen())
                    mDb = SQLiteDatabase.openDatabase(dbPath, null,
                            SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            } else
                mDb = SQLiteDatabase.openDatabase(dbPath, null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            return mDb;
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Only records the callback in a flag. No tables are created here; the schema comes with the
     * copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        mCreateDatabase = true;
    }

    /**
     * Only records the callback in a flag. No schema change is made here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mUpdateDatabase = true;
    }

    /**
     * Closes the shared handle but leaves mDb set. Query methods test only mDb != null, so after
     * this call they reach a closed database until returnDB or open() reopens it.
     */
    public void closeDb() {
        mDb.close();
    }

    /**
     * Hands out the shared handle itself. Every method here uses the same object, so a caller that
     * closes it affects all of them.
     */
    public SQLiteDatabase DB() {
        return mDb;
    }


    /**
     * Reads all achievement categories in Seq order and maps columns 0, 1 and 2 to the id, name
     * and sequence. DISTINCT removes rows repeated in all three columns. The list is empty when
     * mDb is null or the table has no rows.
     */
    public ArrayList<AchievementCategory> GetAchievementCategory() {
        ArrayList<AchievementCategory> Categories = new ArrayList<AchievementCategory>();
        String sql = "SELECT distinct " +
                "ac.Category, ac.Name, ac.Seq "
                + "FROM AchievementCategory ac  "
                + "order by ac.Seq asc";
        if (mDb != null) {
            Cursor c = mDb.rawQuery(sql, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    try {
                        AchievementCategory _mCategory = new AchievementCategory();
                        _mCategory.CategoryID = c.getInt(0);
                        _mCategory.CategoryName = c.getString(1);
                        _mCategory.CategorySeq = c.getInt(2);
                        Categories.add(_mCategory);
                        c.moveToNext();
                    } catch (Exception ex) {

                    }
                }
                c.close();
            }
        }
        return Categories;
    }

    /**
     * Joins each type to its category and filters on one category id, so every item repeats the
     * category fields. Rows are sorted by category Seq and then by type Seq. The column order
     * differs from the field order: type Seq is column 7, the badge ids are columns 5 and 6, and
     * the trophy description is column 8.
     */
    public ArrayList<AchievementType> GetAchievementTypes(int Category) {
        ArrayList<AchievementType> types = new ArrayList<AchievementType>();
        String sql = "SELECT distinct " +
                "ac.Category, ac.Name, ac.Seq, " +
                "at.Type,at.Name,at.AchievementBadgeId,at.DefaultBadgeID,at.Seq ,at.TrophyDescription "
                + "FROM AchievementCategory ac  "
                + "inner join AchievementType at on at.Category = ac.Category " +
                " where ac.Category = '" + Category + "'"
                + " order by ac.Seq asc, at.Seq asc";

        if (mDb != null) {
            Cursor c = mDb.rawQuery(sql, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    try {
                        AchievementType _mType = new AchievementType();
                        _mType.CategoryID = c.getInt(0);
                        _mType.CategoryName = c.getString(1);
                        _mType.CategorySeq = c.getInt(2);

                        _mType.TypeID = c.getInt(3);
                        _mType.TypeName = c.getString(4);
                        _mType.TypeSeq = c.getInt(7);
                        _mType.AchievementBadgeID = c.getInt(5);
                        _mType.DefaultBadgeID = c.getInt(6);
                        _mType.TrophyDescription = c.getString(8);
                        types.add(_mType);
                        c.moveToNext();
                    } catch (Exception ex) {

                    }
                }
                c.close();
            }
        }
        return types;
    }

    /**
     * Same join as GetAchievementTypes, narrowed to one category and one type. The first row is
     * returned at once. Returns null, not an empty object, when nothing matches or mDb is null.
     */
    public AchievementType GetAchievementType(int Category, int Type) {
        AchievementType mType = new AchievementType();
        String sql = "SELECT distinct " +
                "ac.Category, ac.Name, ac.Seq, " +
                "at.Type,at.Name,at.AchievementBadgeId,at.DefaultBadgeID,at.Seq,at.TrophyDescription "
                + "FROM AchievementCategory ac  "
                + "inner join AchievementType at on at.Category = ac.Category " +
                " where ac.Category = '" + Category + "'"
                + "  and at.Type = '" + Type + "'";

        if (mDb != null) {
            Cursor c = mDb.rawQuery(sql, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    try {
                        mType.CategoryID = c.getInt(0);
                        mType.CategoryName = c.getString(1);
                        mType.CategorySeq = c.getInt(2);

                        mType.TypeID = c.getInt(3);
                        mType.TypeName = c.getString(4);
                        mType.TypeSeq = c.getInt(7);
                        mType.AchievementBadgeID = c.getInt(5);
                        mType.DefaultBadgeID = c.getInt(6);
                        mType.TrophyDescription = c.getString(8);
                        return mType;
                    } catch (Exception ex) {

                    }
                }
                c.close();
            }
        }

        return null;
    }

    /*
     * Returns all the canadian clubs as a list.
     */
    public List<Club> getCanadianClubs() {
        List<Club> _clubs = new ArrayList<Club>();
        if (mDb != null) {
            // Keeps rows whose CountryCode equals the literal 'CAN'. Each row is built with the
            // one-argument cursorToClub, which gets no reference location.
            Cursor c = mDb.query("Club", null,
                    "CountryCode = 'CAN'", null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    try {
                        _clubs.add(cursorToClub(c));
                        c.moveToNext();
                    } catch (Exception ex) {

                    }
                }
                c.close();
            }
        }
        return _clubs;
    }

    /**
     * Looks up one search category, with the id bound as a text parameter. Returns the first row
     * as a ClassCategory, or null when no row matches or mDb is null.
     */
    public ClassCategory GetClassCategoryByID(String CategoryID) {


        String sql = "SELECT distinct " +
                "sc.CategoryId, sc.SearchCategoryName,sc.ReserveType  "
                + "FROM SearchClassCategory sc  "
                + "where sc.CategoryId = ?"
                + " order by sc.SearchCategoryName asc";

        if (mDb != null) {
            Cursor c = mDb.rawQuery(sql, new String[]{String.valueOf(CategoryID)});
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    try {
                        ClassCategory _mCategory = new ClassCategory();
                        _mCategory.ClassCategoryID = c.getInt(0);
                        _mCategory.ClassCategoryName = c.getString(1);
                        _mCategory.ReserveTypeID = c.getInt(2);
                        return _mCategory;
                    } catch (Exception ex) {

                    }
                }
                c.close();
            }
        }
        return null;
    }

    /**
     * Lists the search categories that have at least one class scheduled at the club. The chain is
     * SearchClassCategory to Class2 by UICategoryId, then to ClassSchedule2 by CLASSES_ID,
     * filtered by club, with UICategoryId 0 left out. DISTINCT folds the
     * one-row-per-schedule-entry result back to one row per category, sorted by name.
     */
    public ArrayList<ClassCategory> GetClassCategory(int ClubID) {
        ArrayList<ClassCategory> classes = new ArrayList<ClassCategory>();
        String sql = "SELECT distinct " +
                "sc.CategoryId, sc.SearchCategoryName,sc.ReserveType  "
                + "FROM SearchClassCategory sc  "
                + "inner join Class2 cl on cl.UICategoryId = sc.CategoryId  "
                + "inner join ClassSchedule2 c on c.CLASSES_ID  = cl.CLASSES_ID "
                + " where c.CLUB_ID = '" + ClubID + "'" +
                " and cl.UICategoryId != 0 " +
                " order by sc.SearchCategoryName asc ";

        if (mDb != null) {
            Cursor c = mDb.rawQuery(sql, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    try {
                        ClassCategory _mCategory = new ClassCategory();
                        _mCategory.ClassCategoryID = c.getInt(0);
                        _mCategory.ClassCategoryName = c.getString(1);
                        _mCategory.ReserveTypeID = c.getInt(2);
                        classes.add(_mCategory);
                        c.moveToNext();
                    } catch (Exception ex) {

                    }

                }
                c.close();
            }
        }
        return classes;
    }

    /*
     * Returns the number of clubs.
     */
    public long getCount() {
        // Counts every Club row. mDb is used without a null check, so the database must be open.
        SQLiteStatement statement = mDb
                .compileStatement("SELECT COUNT(*) FROM Club");
        long count = statement.simpleQueryForLong();
        return count;
    }


    /**
     * Number of clubs with the given brand id. Like getCount, it needs an open mDb.
     */
    public long getClubCount(int BrandId) {
        SQLiteStatement statement = mDb
                .compileStatement("select count(*) from Club where brand_id = " + BrandId);
        long count = statement.simpleQueryForLong();
        return count;
    }

    /**
     * Counts the brand's clubs that appear in ClassSchedule2. The inner join drops clubs with no
     * schedule rows, and COUNT(DISTINCT) counts each club once however many entries it has.
     */
    public long getClubsWithClassesCount(int BrandId) {
        SQLiteStatement statement;
        String s = "select count(distinct cs.club_id) from Club c join ClassSchedule2 cs on cs.CLUB_ID = c.CLUB_ID " +
                " where brand_id = " + BrandId;
        statement = mDb
                .compileStatement(s);
        long count = statement.simpleQueryForLong();
        return count;
    }


    /**
     * Builds a title-to-name map of the club's managers. The title is the key, so two managers
     * with the same title leave only the one read last. Iteration order follows HashMap, not the
     * ORDER BY on Title.
     */
    public HashMap<String, String> getClubManagers(String ClubID) {
        HashMap<String, String> s = new HashMap<String, String>();
        String query = "SELECT EmployeeId, Name, Title, Club_Id "
                + "FROM ClubManagers "
                + "WHERE Club_Id = ? order by Title asc";
        if (mDb != null) {
            Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(ClubID)});
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    try {
                        s.put(c.getString(2), c.getString(1));
                        c.moveToNext();
                    } catch (Exception ex) {

                    }

                }
                c.close();
            }
        }

        return s;
    }

    /*
     * Returns a club that matches the club ID.
     */
    public Club getClubByClubID(int ClubID) {
        // Passes the id on as decimal text; the lookup binds it as a string parameter.
        return getClubByClubID(Integer.toString(ClubID));
    }

    /*
     * Returns a club that matches the club ID.
     */
    public Club getClubByClubID(String ClubID) {
        // Returns the club with this id, or null when none matches or mDb is null. Each row
        // overwrites _club, so if several rows matched, the last one read is returned.
        Club _club = null;
        String query = "SELECT * "
                + "FROM Club " + "WHERE CLUB_ID = ?";
        if (mDb != null) {
            Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(ClubID)});
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    try {
                        _club = cursorToClub(c);
                        c.moveToNext();
                    } catch (Exception ex) {

                    }

                }
                c.close();
            }
        }

        return _club;
    }

    /**
     * Reads a class from TABLE_CLASS by id. Columns 0 to 10 go in order to the ClassInfo
     * constructor, and the five branded fields get empty strings and 0. Each row overwrites
     * classobj, so the last match wins. Returns null when nothing matches.
     */
    public ClassInfo getClassByClassID(int ClassID) {
        ClassInfo classobj = null;
        String sql = "SELECT classes_id, [name], [description], "
                + "class_category_id, what_to_bring, calories, youtube_id, "
                + "CardioEffort, BalanceEffort, ToneEffort, DanceEffort "
                + "FROM " + TABLE_CLASS + " WHERE CLASSES_ID = '" + ClassID + "'";

        if (mDb != null) {
            Cursor c = mDb.rawQuery(sql, null);
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    classobj = new ClassInfo(c.getInt(0), c.getString(1),
                            c.getString(2), c.getInt(3), c.getString(4),
                            c.getString(5), c.getString(6), c.getInt(7),
                            c.getInt(8), c.getInt(9), c.getInt(10), "", "", 0, "", "");
                }
                c.close();
            }
        }
        return classobj;
    }

    /**
     * Reads BrandedClass rows for BrandId 0 or the given brand, ordered by BrandId descending.
     * Each row overwrites classobj, so the row returned is the last one read in that order.
     * Returns null when no row matches.
     */
    public ClassInfo getBrandedClassByClassID(int ClassID, int BrandID) {
        ClassInfo classobj = null;
        String sql = "SELECT classes_id, [name], [description], "
                + "class_category_id, what_to_bring, calories, youtube_id, "
                + "CardioEffort, BalanceEffort, ToneEffort, DanceEffort, GeneralGuidelines, StudioName, StudioIconId, ClassVideo, ClassVideoThumb "
                + "FROM BrandedClass WHERE CLASSES_ID = '" + ClassID + "' "
                + " and BrandId in (0, " + BrandID + ") Order by BrandId desc";

        if (mDb != null) {
            Cursor c = mDb.rawQuery(sql, null);
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    classobj = new ClassInfo(c.getInt(0), c.getString(1),
                            c.getString(2), c.getInt(3), c.getString(4),
                            c.getString(5), c.getString(6), c.getInt(7),
                            c.getInt(8), c.getInt(9), c.getInt(10),
                            c.getString(11), c.getString(12), c.getInt(13), c.getString(14), c.getString(15)
                    );
                }
                c.close();
            }
        }
        return classobj;
    }

    /**
     * First looks up the club's brand with a single-value statement, then reads the first
     * BrandedClass row for BrandId 0 or that brand. Sorted descending, the first row is the
     * brand's own row when one exists; otherwise it is the shared BrandId 0 row.
     */
    public ClassInfo getBrandedClassByClassID(int ClassID, String club_ID) {
        ClassInfo classobj = null;
        if (mDb != null) {
            String c_sql = "select Brand_Id from Club where Club_Id = ?";
            SQLiteStatement brandStatement = mDb.compileStatement(c_sql);
            brandStatement.bindString(1, String.valueOf(club_ID));
            // simpleQueryForLong throws SQLiteDoneException when the club id matches no row, and
            // nothing here catches it.
            long brandId = brandStatement.simpleQueryForLong();
            String sql = "SELECT classes_id, [name], [description], "
                    + "class_category_id, what_to_bring, calories, youtube_id, "
                    + "CardioEffort, BalanceEffort, ToneEffort, DanceEffort, GeneralGuidelines, StudioName, StudioIconId, ClassVideo, ClassVideoThumb "
                    + "FROM BrandedClass WHERE CLASSES_ID = '" + ClassID + "' "
                    + " and BrandId in (0, " + brandId + ") Order by BrandId desc";


            Cursor c = mDb.rawQuery(sql, null);
            if (c != null) {
                c.moveToFirst();

                classobj = new ClassInfo(c.getInt(0), c.getString(1),
                        c.getString(2), c.getInt(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getInt(7),
                        c.getInt(8), c.getInt(9), c.getInt(10),
                        c.getString(11), c.getString(12), c.getInt(13), c.getString(14), c.getString(15)
                );

                c.close();
            }
        }
        return classobj;
    }


    /*
     * Returns the clubs within the given radius of a location, nearest first.
     */
    public List<Club> getNearestClubs(double lat, double lon,
                                      int radiousInMiles) {
        // Returns clubs strictly within the radius of the point, nearest first. A cheap SQL box
        // narrows the candidates before the exact distance test.
        new AppUtil();
        // The box is ±1 degree around the point. Example: at lat 40.0, lon -75.0 it keeps LAT
        // between 39.0 and 41.0 and LON between -76.0 and -74.0. One degree of latitude is about
        // 69 miles, so clubs within a radius larger than the box reaches are never read.
        double diff = 1;

        List<Club> clubs = new ArrayList<Club>();

        String latMinus = Double.toString(lat - diff);
        String latPlus = Double.toString(lat + diff);
        String lonMinus = Double.toString(lon - diff);
        String lonPlus = Double.toString(lon + diff);

        String where = "LAT <= '" + latPlus + "'" + " and LAT >= '" + latMinus
                + "' " + "AND LON >= '" + lonMinus + "'" + " and LON <= '"
                + lonPlus + "'";
        if (mDb != null) {
            Cursor c = mDb.query("Club", null, where, null, null, null, null);
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    Club tmpclub = cursorToClub(c, lat, lon);
                    // The test is strictly less than, so a club exactly at the radius is left out.
                    if (tmpclub.getDistance() < radiousInMiles) {
                        clubs.add(tmpclub);
                    }
                }

                // Sorts ascending by distance. Collections.sort is stable, so clubs at equal
                // distance keep their cursor order.
                Collections.sort(clubs, new Comparator<Club>() {
                    @Override
                    public int compare(Club first, Club second) {
                        return first.getDistance() < second.getDistance() ? -1
                                : first.getDistance() > second.getDistance() ? 1
                                : 0;
                    }
                });
                c.close();
            }
        }
        return clubs;

    }

    /**
     * Takes the radius from AppUtil.GetSearchRadious for the application context and delegates to
     * the three-argument search.
     */
    public List<Club> getNearestClubs(double lat, double lon) {

        AppUtil c = new AppUtil();
        int radiousInMiles = c.GetSearchRadious(App.AppContext());

        return getNearestClubs(lat, lon, radiousInMiles);

    }

    /*
     * Returns the club nearest to a location.
     */
    public Club getNearestClub(double lat, double lon) {
        new AppUtil();
        // Reads every club with no box prefilter, builds each against the point and sorts the
        // whole list by distance, so the cost grows with the full Club table.
        List<Club> clubs = new ArrayList<Club>();
        if (mDb != null) {
            Cursor co = mDb.query("Club", null, null, null, null, null, null);
            if (co != null) {
                for (co.moveToFirst(); !co.isAfterLast(); co.moveToNext()) {
                    Club tmpclub = cursorToClub(co, lat, lon);
                    clubs.add(tmpclub);
                }

                Collections.sort(clubs, new Comparator<Club>() {
                    @Override
                    public int compare(Club first, Club second) {
                        return first.getDistance() < second.getDistance() ? -1
                                : first.getDistance() > second.getDistance() ? 1
                                : 0;
                    }
                });
                co.close();
            }

        }
        // An empty table or a null mDb gives a new empty Club rather than null, so callers always
        // get an object.
        if (clubs.size() > 0)
            return clubs.get(0);
        return new Club();

    }

    /**
     * A BrandID of 0 or less drops the brand filter, and the brand id is bound as text when
     * present. After sorting by distance, the first club with a non-empty phone is returned. If no
     * club has a phone, or no club is found, a new empty Club comes back.
     */
    public Club getNearestClub(double lat, double lon, int BrandID) {
        new AppUtil();
        List<Club> clubs = new ArrayList<Club>();
        if (mDb != null) {
            String where = null;

            if (BrandID > 0)
                where = "BRAND_ID =?";
            Cursor co = mDb.query("Club", null, where, (BrandID > 0)
                    ? new String[] {
                    String.valueOf(
                            BrandID
                    )}
                    : null, null, null, null);

            if (co != null) {
                for (co.moveToFirst(); !co.isAfterLast(); co.moveToNext()) {
                    Club tmpclub = cursorToClub(co, lat, lon);
                    clubs.add(tmpclub);
                }

                Collections.sort(clubs, new Comparator<Club>() {
                    @Override
                    public int compare(Club first, Club second) {
                        return first.getDistance() < second.getDistance() ? -1
                                : first.getDistance() > second.getDistance() ? 1
                                : 0;
                    }
                });
                co.close();
            }

        }
        // Skip clubs that have no phone number.
        for (Club club : clubs) {
            if (!club.getPhone().equals("")) {
                return club;
            }
        }

        return new Club();

    }

    /**
     * Uses a map viewport instead of a radius. The north-west and south-east corners bound the SQL
     * box, distances are measured from the given centre, and only the 20 nearest clubs inside the
     * box are returned.
     */
    public List<Club> getNearestClubs(double dLatitude, double dLongitude,
                                      double dLatitudeNW, double dLongitudeNW, double dLatitudeSE,
                                      double dLongitudeSE) {

        List<Club> clubs = new ArrayList<Club>();
        List<Club> result = new ArrayList<Club>();

        String _LatPlus = String.valueOf(dLatitudeNW);
        String _LatMinus = String.valueOf(dLatitudeSE);
        String _LonPlus = String.valueOf(dLongitudeNW);
        String _LonMinus = String.valueOf(dLongitudeSE);
        // Example: NW (41, -76) and SE (39, -74) keep LAT from 39 to 41 and LON from -76 to -74.
        // Both ends are inclusive.
        String where = "LAT <= '" + _LatPlus + "'" + " and LAT >= '"
                + _LatMinus + "' " + "AND LON >= '" + _LonPlus + "'"
                + " and LON <= '" + _LonMinus + "'";
        if (mDb != null) {
            Cursor c = mDb.query("Club", null, where, null, null, null, null);
            if (c != null) {

                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    Club tmpclub = cursorToClub(c, dLatitude, dLongitude);
                    clubs.add(tmpclub);
                }

                Collections.sort(clubs, new Comparator<Club>() {
                    @Override
                    public int compare(Club first, Club second) {
                        return first.getDistance() < second.getDistance() ? -1
                                : first.getDistance() > second.getDistance() ? 1
                                : 0;
                    }
                });

                // at most the 20 nearest clubs
                int c_count = 20;
                // With fewer than 20 clubs, the copy stops at the list size, so no index passes
                // the end.
                if (clubs.size() < 20)
                    c_count = clubs.size();
                for (int i = 0; i < c_count; i++) {
                    result.add(clubs.get(i));
                }
                c.close();
            }
        }
        return result;
    }


    /**
     * Int-radius form with no brand filter and no zip code. The brand value -1 means any brand in
     * the five-argument method.
     */
    public List<Club> getNearestClubsByDistance(double dlatitude,
                                                double dlongitude, int iFilterDistance) {
        return getNearestClubsByDistance(dlatitude, dlongitude,
                iFilterDistance, -1, "");
    }

    /**
     * The double radius selects the box-prefiltered four-argument method below, not the zip-code
     * one. Passing an int literal instead picks the other overload, so the argument's type decides
     * which query runs.
     */
    public List<Club> getNearestClubsByDistance(double dlatitude,
                                                double dlongitude, double iFilterDistance) {
        return getNearestClubsByDistance(dlatitude, dlongitude,
                iFilterDistance, -1);
    }

    /**
     * Adds a brand filter to the int-radius search, with no zip code.
     */
    public List<Club> getNearestClubsByDistance(double dlatitude,
                                                double dlongitude, int iFilterDistance, int BrandID) {
        new ArrayList<Club>();
        return getNearestClubsByDistance(dlatitude, dlongitude, iFilterDistance, BrandID, "");
    }

    /**
     * Keeps clubs with a ClubAmenity row for amenity id '40' that lie strictly within the
     * distance. The whole joined set is scanned with no box prefilter, and the result is not
     * sorted. SELECT * lists Club's columns first in the joined row, so the index-based
     * cursorToClub still reads club fields.
     */
    public List<Club> getClubsWithPickleball(double dlatitude,
                                             double dlongitude, int iFilterDistance) {
        List<Club> clubs = new ArrayList<Club>();

        if (mDb != null) {
            String qry = " select * from Club cl " +
                    "inner join ClubAmenity cm on cm.CLUB_ID= cl.CLUB_ID and cm.AmenityID = '40' ";
            Cursor co = mDb.rawQuery(qry, null);

            if (co != null) {
                for (co.moveToFirst(); !co.isAfterLast(); co.moveToNext()) {
                    Club tmpclub = cursorToClub(co, dlatitude, dlongitude);
                    if (tmpclub.getDistance() < iFilterDistance) {
                        clubs.add(tmpclub);
                    }
                }
                co.close();
            }

        }

        return clubs;
    }

    public boolean checkClubAmenity(int ClubID, int AmenityID) {
        // Converts the id to decimal text and delegates.
        return checkClubAmenity(Integer.toString(ClubID), AmenityID);

    }

    /**
     * True when the club has a ClubAmenity row for the amenity. The SQL already filters on the
     * amenity, and the loop also checks that column 0 reads as the id's decimal text. The first
     * match closes the cursor and returns true.
     */
    public boolean checkClubAmenity(String club_id, int amenity) {
        String sql = " select AmenityId from ClubAmenity cm where cm."
                + "CLUB_ID = ? and cm."
                + "AmenityID = '" + amenity + "'";

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(club_id) });
            if (cursor == null) {
                return false;
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String i = cursor.getString(0);
                    if (i.equals(Integer.toString(amenity))) {
                        cursor.close();
                        return true;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Builds a list in two parts. First come the clubs in the given zip code, within the radius
     * and sorted by distance, from getClubByZipCode. Then come all other clubs within the radius,
     * also sorted by distance and limited to one brand unless preferredBrandId is -1. With an
     * empty zip code the first part is skipped, and the second keeps clubs whose ZIP is neither
     * empty nor NULL.
     */
    public List<Club> getNearestClubsByDistance(double latitude,
                                                double longitude, int radius, int preferredBrandId, String zipCode) {
        List<Club> clubs;
        List<Club> resultClubs = new ArrayList<Club>();
        clubs = new ArrayList<Club>();
        if (!zipCode.equalsIgnoreCase(""))
            clubs = getClubByZipCode(latitude, longitude, radius, zipCode);
        // The zip code is always bound, even when it is empty, because the placeholder is always
        // in the selection.
        String selection = " ZIP <> ?";
        if(preferredBrandId != -1)
            selection += " and Brand_ID = "+preferredBrandId;

        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, selection, new String[] { zipCode }, null,
                    null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    if (club.getDistance() < radius) {
                        resultClubs.add(club);
                    }
                    cursor.moveToNext();
                }
                Collections.sort(resultClubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }
        // add at index clubs.size() appends, so the zip-code matches stay ahead of the rest. The
        // brand filter applies only to this second part; the zip-code part includes every brand.
        for (Club club : resultClubs) {
            clubs.add(clubs.size(), club);
        }

        return clubs;
    }

    /**
     * Applies the same ±1 degree box as the three-argument getNearestClubs, adds an optional brand
     * filter, then keeps clubs strictly inside the radius, sorted nearest first.
     * getSuggestedClasses picks its clubs with this method.
     */
    public List<Club> getNearestClubsByDistance(double latitude,
                                                double longitude, double radius, int preferredBrandId) {
        List<Club> clubs = new ArrayList<Club>();
        double lat1 = latitude + 1;
        double lat2 = latitude - 1;
        double lon1 = longitude + 1;
        double lon2 = longitude - 1;
        String selection = "LAT <= '" + lat1 + "' and "
                + "LAT >= '" + lat2 + "' AND "
                + "LON <= '" + lon1 + "' and "
                + "LON >= '" + lon2 + "'";
        if(preferredBrandId != -1)
            selection += " and Brand_ID = "+preferredBrandId;
        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, selection, null, null,
                    null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    if (club.getDistance() < radius) {
                        clubs.add(club);
                    }
                    cursor.moveToNext();
                }
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }

        return clubs;
    }

    /**
     * A non-empty zip code limits the read to that zip. An empty one leaves the selection empty,
     * so every club is scanned and the result is all clubs within the radius, sorted by distance.
     */
    public List<Club> getClubByZipCode(double latitude,
                                       double longitude, double radius, String zipCode) {
        List<Club> clubs = new ArrayList<Club>();
        String selection = "";
        String[] selectionArgs = null;
        if (!zipCode.equalsIgnoreCase("")) {
            selection = " ZIP = ?";
            selectionArgs = new String[] { zipCode };
        }
        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, selection, selectionArgs, null,
                    null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    if (club.getDistance() < radius) {
                        clubs.add(club);
                    }
                    cursor.moveToNext();
                }
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }
        return clubs;
    }

    public ArrayList<HomePageSuggestedClasses> getSuggestedClasses(double lat, double lng, int preferredBrandId, FavoriteInstructors2 instructors, FavoriteClasses3 classes) {
        // Uses today's Calendar day of week (1 = Sunday to 7 = Saturday) as the day to suggest
        // for.
        return getSuggestedClasses(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), lat, lng, preferredBrandId, instructors, classes);
    }

    /**
     * Concatenates suggestions for consecutive days starting today. The count is capped at 7 so no
     * weekday repeats, and zero or a negative count returns an empty list. Example: on Friday (6)
     * with 3 days it asks for days 6 and 7 and then wraps to Sunday (1).
     */
    public ArrayList<HomePageSuggestedClasses> getSuggestedClassesMultiDays(int numberOfDays, double lat, double lng, int preferredBrandId, FavoriteInstructors2 instructors, FavoriteClasses3 classes) {
        ArrayList<HomePageSuggestedClasses> list = new ArrayList<HomePageSuggestedClasses>();
        Calendar calendar = Calendar.getInstance();
        int dayId = calendar.get(Calendar.DAY_OF_WEEK);
        if (numberOfDays > 7)
            numberOfDays = 7;
        for (int i = 0; i < numberOfDays; i++){
            for(HomePageSuggestedClasses item: getSuggestedClasses(dayId, lat, lng, preferredBrandId, instructors, classes)) {
                list.add(item);
            }

            if (dayId == Calendar.SATURDAY) {
                dayId = Calendar.SUNDAY;
            } else {
                dayId = dayId + 1;
            }
        }
        return list;
    }

    /**
     * Builds suggestions for one weekday from two sources: classes taught by favourite instructors
     * (type 1) and favourite classes at clubs near the point (type 2). A row is kept only if its
     * StartTime, in seconds, lies after the current instant. Items come ordered by source and then
     * by start time. Nothing is queried unless there are favourite instructors and either nearby
     * clubs or favourite classes.
     */
    public ArrayList<HomePageSuggestedClasses> getSuggestedClasses(int dayId, double lat, double lng, int preferredBrandId, FavoriteInstructors2 instructors, FavoriteClasses3 classes) {
        ArrayList<HomePageSuggestedClasses> list = new ArrayList<HomePageSuggestedClasses>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US);
        String startDate = dateFormat.format(new Date());

        Calendar now = Calendar.getInstance();
        int currentDoW = now.get(Calendar.DAY_OF_WEEK);
        // unixTime is read before the calendar is moved to the target day, so it stays the current
        // instant used as the cutoff below.
        long unixTime = now.getTimeInMillis();
        if(dayId > currentDoW) { //add to get next date
            now.add(Calendar.DATE, dayId - currentDoW);
        } else if(dayId < currentDoW) {
            int futureDoW = 7 - currentDoW;
            futureDoW = futureDoW + dayId;
            now.add(Calendar.DATE, futureDoW);
        }

        startDate = dateFormat.format(now.getTime());

        startDate = startDate.substring(0, 4 + 6);

        // An empty listForSql result turns off the part of the query that needs it, as the length
        // checks below show.
        String instructorIds = instructors.listForSql();
        String classIds = classes.listForSql();
        String clubIds = "";
        // Nearby clubs come from the box-prefiltered search with the app's search radius and the
        // preferred brand. Their ids are quoted and joined with commas, then the trailing comma is
        // cut. Example: ids 12 and 30 give '12','30'.
        List<Club> clubs = getNearestClubsByDistance(lat, lng, new AppUtil().GetSearchRadious(App.AppContext()), preferredBrandId);
        int clubsCount = clubs.size();
        if (clubsCount > 0) {
            for (Club club : clubs) {
                clubIds += "'" + club.club_id + "',";
            }

            clubIds = clubIds.substring(0, clubIds.length() - 1);
        }
        String sql = "";

        if (instructorIds.length() != 0 && (clubIds.length() != 0 || classIds.length() != 0)) {
            if (instructorIds.length() > 0) {
                sql = "select "
                        + "1 as type, "
                        + "ii.InstructorId as InstructorId, "
                        + "ii.InstructorName as InstructorName, "
                        + "sc.DAY_ID as DAY_ID, "
                        + "sc.START_TIME as START_TIME, "
                        + "sc.StartTime as StartTime, "
                        + "c.CLUB_ID as CLUB_ID, "
                        + "c.DESCRIPTION as DESCRIPTION, "
                        + "c.ADDRESS as ADDRESS, "
                        + "c.CITY as CITY, "
                        + "c.STATE as STATE, "
                        + "c.ZIP as ZIP, "
                        + "cl.CLASSES_ID as CLASSES_ID, "
                        + "cl.NAME as NAME "
                        + "from InstructorInfo ii "
                        + "join ClassSchedule2 sc on ii.InstructorId = sc.INSTRUCTOR_ID "
                        + "join Club c on c.CLUB_ID = sc.CLUB_ID "
                        + "join " + TABLE_CLASS + " cl on cl.CLASSES_ID = sc.CLASSES_ID "
                        + "where ii.InstructorId in (" + instructorIds + ") ";
            }
            // Type 2 rows need both nearby clubs and favourite classes. When the type 1 select was
            // built too, UNION merges the two and drops rows that repeat in every column.
            if (clubIds.length() > 0 && classIds.length() > 0) {
                if (sql.length() > 0)
                    sql += " union ";
                sql += "select "
                        + "2 as type, "
                        + "ii.InstructorId as InstructorId, "
                        + "ii.InstructorName as InstructorName, "
                        + "sc.DAY_ID as DAY_ID, "
                        + "sc.START_TIME as START_TIME, "
                        + "sc.StartTime as StartTime, "
                        + "c.CLUB_ID as CLUB_ID, "
                        + "c.DESCRIPTION as DESCRIPTION, "
                        + "c.ADDRESS as ADDRESS, "
                        + "c.CITY as CITY, "
                        + "c.STATE as STATE, "
                        + "c.ZIP as ZIP, "
                        + "cl.CLASSES_ID as CLASSES_ID, "
                        + "cl.NAME as NAME "
                        + "from InstructorInfo ii "
                        + "join ClassSchedule2 sc on ii.InstructorId = sc.INSTRUCTOR_ID "
                        + "join Club c on c.CLUB_ID = sc.CLUB_ID "
                        + "join " + TABLE_CLASS + " cl on cl.CLASSES_ID = sc.CLASSES_ID "
                        + "where cl.CLASSES_ID in (" + classIds + ")  "
                        + " and c.CLUB_ID in (" + clubIds + ") ";
            }

            sql += "and sc.DAY_ID = '" + dayId + "' ";
            // Sorting by the literal type first puts instructor matches (1) before class matches
            // (2), with StartTime ordering each group.
            sql += "order by type, StartTime ";
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            // StartTime is stored in seconds, so it is multiplied by 1000 before
                            // being compared with the millisecond cutoff, and classes that have
                            // already started are dropped. getColumnIndex finds each column
                            // because every column in the select carries an AS alias.
                            long startTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
                            if(startTime * 1000L > unixTime) {
                                HomePageSuggestedClasses item = new HomePageSuggestedClasses();

                                item.classId = cursor.getString(cursor.getColumnIndex("CLASSES_ID"));
                                item.className = cursor.getString(cursor.getColumnIndex("NAME"));
                                item.classTime = cursor.getString(cursor.getColumnIndex("START_TIME"));
                                // The start is written in the pattern yyyy-MM-dd HH:mm:ss.sss in
                                // UTC by formatToOldFormat.
                                item.startTime = formatToOldFormat(startTime * 1000L);
                                item.classDayId = cursor.getInt(cursor.getColumnIndex("DAY_ID"));
                                item.clubAddress = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                                item.clubCity = cursor.getString(cursor.getColumnIndex("CITY"));
                                item.clubId = cursor.getString(cursor.getColumnIndex("CLUB_ID"));
                                item.clubName = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                                item.clubState = cursor.getString(cursor.getColumnIndex("STATE"));
                                item.clubZip = cursor.getString(cursor.getColumnIndex("ZIP"));
                                item.instructorId = cursor.getString(cursor.getColumnIndex("InstructorId"));
                                item.instructorName = cursor.getString(cursor.getColumnIndex("InstructorName"));

                                list.add(item);
                            }
                        } catch(Exception ex) {
                        }
                        // a row that cannot be read is skipped
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Every club, measured against the point and sorted nearest first, with no radius or box
     * limit.
     */
    public List<Club> getAllClubs(double latitude,
                                  double longitude) {
        List<Club> clubs = new ArrayList<Club>();
        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, null, null, null, null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    clubs.add(club);
                    cursor.moveToNext();
                }
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }
        return clubs;
    }

    public List<Club> getNearestClubs(String query) {
        // Text search across all brands.
        return getNearestClubsByBrand(query, -1);
    }

    /**
     * Matches the upper-cased query in four ways: exactly as "City, State", exactly as the state
     * code, anywhere in the club description, or anywhere in the state name from States. The inner
     * join drops clubs whose STATE has no States row. Results are sorted by city, not by distance.
     * Example: 'dallas, tx' becomes 'DALLAS, TX' and is compared with City || ', ' || State.
     * SQLite's LIKE ignores ASCII case, so upper-casing matters only for the two equality tests.
     */
    public List<Club> getNearestClubsByBrand(String query, int preferredBrandId) {
        List<Club> clubs = new ArrayList<Club>();
        String upperQuery = query.toUpperCase();
        String sql = "select DISTINCT c.* from Club"
                + " c inner join States"
                + " st on st.STATE_ID = c.STATE "
                + "  where "
                + "("
                + "City || ', ' || c.State=?"
                + " or c.State = ?"
                + " or DESCRIPTION LIKE ? "
                + " or st.STATE LIKE ?"
                + ")"
                +(preferredBrandId != -1?" and BRAND_ID=" + preferredBrandId:"")
                + " order by CITY ASC";
        String[] args = new String[] { upperQuery, upperQuery, "%" + upperQuery + "%", "%" + upperQuery + "%" };
        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, args);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClubCity(cursor, query);
                    clubs.add(club);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return clubs;
    }

    /**
     * All clubs of one brand, or of every brand for -1, limited to clubs that have a States row.
     * DISTINCT c.* folds duplicates from the join. No ordering is requested.
     */
    public List<Club> getAllClubsByBrand(int preferredBrandId) {
        List<Club> clubs = new ArrayList<Club>();
        String sql = "select DISTINCT c.* from Club"
                + " c inner join States"
                + " st on st.STATE_ID = c.STATE "
                + (preferredBrandId != -1 ? " where BRAND_ID=" + preferredBrandId : "");
        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClubCity(cursor, "");
                    clubs.add(club);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return clubs;
    }

    public List<Club> getNearestClubsByCity(String query,
                                            double latitude, double longitude, int distance) {
        // City search with no brand filter.
        return getNearestClubsByCity(query, latitude, longitude, distance, -1);
    }

    /**
     * Same four-way text match as getNearestClubsByBrand, but rows are built against the reference
     * point and sorted by distance. No radius limit is applied.
     */
    public List<Club> getNearestClubsByCity(String query,
                                            double latitude, double longitude, int distance, int preferredBrandId) {
        List<Club> clubs = new ArrayList<Club>();
        query = query.toUpperCase();
        String sql = "select DISTINCT c.* from Club"
                + " c inner join States"
                + " st on st.STATE_ID = c.STATE "
                + "  where "
                + "("
                + "City || ', ' || c.State=?"
                + " or c.State = ?"
                + " or DESCRIPTION LIKE ? "
                + " or st.STATE LIKE ?"
                + ")"
                +(preferredBrandId != -1?" and BRAND_ID=" + preferredBrandId:"");
        String[] args = new String[] { query, query, "%" + query + "%", "%" + query + "%" };

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, args);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    clubs.add(club);
                    cursor.moveToNext();
                }
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }

        return clubs;
    }

    /**
     * Every club in table order, unsorted, built with the string form of cursorToClub.
     */
    public List<Club> getAllClubs(String query) {
        List<Club> clubs = new ArrayList<Club>();
        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, null, null, null, null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, query);
                    clubs.add(club);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return clubs;
    }

    /**
     * Distinct classes scheduled at any club returned by the two-argument getNearestClubs, sorted
     * by name. With no nearby club the id list is empty, and the SQL becomes IN (), which SQLite
     * accepts and which matches nothing.
     */
    public ArrayList<AerobicClass> getNearestClasses(double latitude,
                                                     double longitude) {
        ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

        List<Club> clubs = getNearestClubs(latitude, longitude);


        String clubIds = GetNearestClubIDs(clubs);

        String sql = "select DISTINCT c.[NAME],"
                + "c.[DESCRIPTION], " + "c.[CLASSES_ID"
                + "]" + " from " + TABLE_CLASS + " c " + "" + "inner join "
                + "ClassSchedule2 cs" + " on cs.[CLASSES_ID"
                + "] = c.[CLASSES_ID]" + "  where cs.["
                + "CLUB_ID] IN (" + clubIds + ") order by c.["
                + "NAME] asc";

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    classes.add(new AerobicClass(cursor.getString(0), cursor
                            .getString(1), cursor.getInt(2)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return classes;

    }

    /**
     * Quoted, comma-joined ids of the clubs within the int distance, ready for an IN list.
     */
    public String GetNearestClubIDs(double latitude,
                                    double longitude, int distance) {
        List<Club> clubs = new ArrayList<Club>();
        clubs = getNearestClubsByDistance(latitude, longitude, distance);

        return GetNearestClubIDs(clubs);
    }

    /**
     * A two-part UNION over the clubs within the distance. The first part lists classes scheduled
     * as themselves (SubstituteClassId 0). The second lists classes that stand in as substitutes
     * on entries that are not canceled, found by joining on SubstituteClassId. UNION drops rows
     * repeated across the parts. Results are sorted by class name and carry the UI category id.
     */
    public ArrayList<AerobicClass> getNearestClasses(double latitude, double longitude, int distance) {
        ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

        List<Club> clubs = getNearestClubsByDistance(latitude, longitude, distance);


        String clubIds = GetNearestClubIDs(clubs);

        String sql = "select DISTINCT c.name as className, "
                + "c.description, "
                + "c.classes_id ,"
                + "c.ClassTypeId,"
                + "c.UICategoryId "
                + " from " + TABLE_CLASS + " c"
                + " inner join ClassSchedule2 cs"
                + " on cs.[CLASSES_ID] = c.[CLASSES_ID]"
                + " where cs.[CLUB_ID] IN (" + clubIds + ")"
                + " and cs.SubstituteClassId = 0"
                + " union"
                + " select c.name as className, "
                + "c.description, "
                + "c.classes_id,"
                + "c.ClassTypeId, "
                + "c.UICategoryId"
                + " from " + TABLE_CLASS + " c"
                + " inner join ClassSchedule2 cs"
                + " on cs.[SubstituteClassId] = c.[CLASSES_ID]"
                + " where cs.[CLUB_ID] IN (" + clubIds + ")"
                + " and cs.SubstituteClassId != 0 and cs.ClassCanceled = 0";

        sql += " order by className asc ";

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int category = cursor.getInt(3);
                    AerobicClass ac = new AerobicClass(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
                    ac._UICategoryID = cursor.getInt(4);
                    classes.add(ac);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return classes;

    }

    /**
     * Quoted, comma-joined ids of the clubs found by the text search.
     */
    public String GetNearestClubIDs(String query) {
        List<Club> clubs = new ArrayList<Club>();
        clubs = getNearestClubs(query);

        return GetNearestClubIDs(clubs);
    }

    /**
     * Like the coordinate version, but the clubs come from the text search. When App.ClubBrandId
     * is 5 every class is kept; for any other brand only rows with ClassTypeId 1 are kept.
     */
    public ArrayList<AerobicClass> getNearestClasses(String query) {
        ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

        List<Club> clubs = getNearestClubs(query);


        String clubIds = GetNearestClubIDs(clubs);

        String sql = "select DISTINCT c.[NAME],"
                + "c.[DESCRIPTION], " + "c.[CLASSES_ID"
                + "]"
                + "," + "c.ClassTypeId"
                + " from " + TABLE_CLASS + " c "

                + "inner join "
                + "ClassSchedule2 cs" + " on cs.[CLASSES_ID"
                + "] = c.[CLASSES_ID]" + "  where cs.["
                + "CLUB_ID] IN (" + clubIds + ") order by c.["
                + "NAME] asc";

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int category = cursor.getInt(3);

                    if (App.ClubBrandId == 5) {
                        classes.add(new AerobicClass(cursor.getString(0), cursor
                                .getString(1), cursor.getInt(2)));
                    } else if (App.ClubBrandId != 5) {
                        if (category == 1) {
                            classes.add(new AerobicClass(cursor.getString(0), cursor
                                    .getString(1), cursor.getInt(2)));
                        }
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return classes;

    }

    /**
     * All amenities sorted by description. Columns 0 and 1 of SELECT * are read as id and
     * description, so the method depends on the table's column order.
     */
    public ArrayList<Amenity> getAllAmenities() {
        ArrayList<Amenity> amenities = new ArrayList<Amenity>();
        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(
                    "select * from Amenity order by ["
                            + "Description] asc", null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Amenity a = new Amenity(cursor.getInt(0), cursor
                            .getString(1));
                    amenities.add(a);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return amenities;
    }

	/**
	 * Turns each saved favourite class into a display row. Favourites without ClassHours become a
	 * simple club-and-class row with instructor "TBD", or an "Unknown class" row when nothing
	 * matches. Favourites with ClassHours are matched to a schedule entry by club, class, weekday
	 * and time of day, and any substitution or cancellation is summed up in the result text. An
	 * exception while building a timed favourite drops only that favourite.
	 */
	public ArrayList<FavoriteClassListItem> getFavoriteClasses(FavoriteClasses3 items)
	{
		ArrayList<FavoriteClassListItem> list = new ArrayList();
	    
		FavoriteClass2 item = null;
		String query ; 
		Calendar c = Calendar.getInstance(); 
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		String weekDay = Integer.toString(weekday); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		
	for (int i=0;i<items.size();i++)
		{
			if(items.get(i).ClassHours.equals(""))
			{ 
				// A cross join of class2 and club filtered on both ids gives a row only when both
				// exist. A missing class or club gives no row and the fallback item.
				query = "select club.club_id, club.description, club.address, class2.classes_id, class2.name from class2, club where class2.classes_id = ? and club.club_id = ?";
				Cursor cursor = mDb.rawQuery(query, new String[] { items.get(i).ClassId, items.get(i).ClubId });
					if(cursor.moveToFirst()){
						list.add(new FavoriteClassListItem(cursor.getString(0),		//clubID
								 cursor.getString(1),			//clubDesc
								 cursor.getString(2),			//clubAddress
								 cursor.getString(3),			//classID
								 cursor.getString(4), 			//eventname
								 " ", "TBD", 0,"",false,0));
						}
					else{
						list.add(new FavoriteClassListItem(items.get(i).ClubId,		//clubID
								 "",			//clubDesc
								 items.get(i).ClassId,			//clubAddress
								 "Unknown class",			//classID
								 "", 			//eventname
								 "", 			//desc2
								 "", 0,"",false,0));
					}
					
					cursor.close();	
			}
			else{
				try{
					item = items.get(i);
					String ClubId=item.ClubId;
					String ClassId=item.ClassId;
					String classDayStr=Integer.toString(item.ClassDay);
					String qStartTime = item.ClassHours;

								// time(cs.StartTime, 'unixepoch') turns the stored seconds into
								// HH:MM:SS in UTC, and time(?) normalises the saved ClassHours
								// text. The match therefore compares only the time of day on that
								// weekday. Example: a favourite saved as 18:30:00.000 matches an
								// entry whose StartTime falls at 18:30:00 UTC.
								query="select "+
										  "ii.instructorName ,c.NAME,cb.[description] as [ClubName],cb.[address],cb.[city] ,"+
										  "cs.[ClassCanceled] , cs.[CanceledDate] , cs.[SubstituteClassId] , cs.[SubstituteInstructorId]," +
										  "cs.[SubstituteDate], ii2.instructorName " +
										  "from "+
										  "ClassSchedule2 cs "+
										  "join "+TABLE_CLASS+" c on cs.[CLASSES_ID] = c.[CLASSES_ID] "+
										  "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "+
										  "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "+
										  "left join InstructorInfo ii2 on ii2.[InstructorId] = cs.[SubstituteInstructorId] "+
										  "where "+
										  "cs.CLUB_ID = ? "+
										  "  and cs.classes_id = ? "+
										  "  and cs.day_id = ? "+
										  "  and time(cs.StartTime, 'unixepoch') = time(?) "+
										  "order by day_id";
					Cursor sched = null,clubInfo=null; 
										
					String instructor="", eventname="",substituteClass="", sinstructor="", result="";
					String clubInfoStr="",clubAddress="";
					Boolean isCanceled=false;
					int substituteClassId=0;
					// schedCount stays -1 when the query throws. That skips both branches below,
					// so the favourite is shown with empty club text, not canceled and with no
					// status.
					int schedCount=-1;
					try {							
						  sched = mDb.rawQuery(query, new String[] { ClubId, ClassId, classDayStr, qStartTime });
						  if (sched != null)
							  schedCount = sched.getCount();
					} catch (Exception e) {
						// schedule could not be read; the entry stays empty and not canceled
					}
					if (schedCount > 0) {
						try {
						sched.moveToFirst();

						// Each matching entry overwrites these fields, so when several entries
						// match, the last one read decides what is shown.
						while (!sched.isAfterLast()) {	
							clubInfoStr=sched.getString(2);
							clubAddress=sched.getString(3)+" "+sched.getString(4);
							eventname=sched.getString(1);
							sinstructor=sched.getString(10);
							instructor=sched.getString(0);
							// A missing or empty instructor name is shown as TBD.
							if(instructor==null)
								instructor="";
							if(instructor.equals(""))
								instructor="TBD";
							//Class# is replaced!
							substituteClassId=sched.getInt(sched.getColumnIndex("SubstituteClassId"));
							// Only a positive substitute class id starts the name lookup;
							// otherwise substituteClass stays empty.
							if (substituteClassId>0) 
							{
								String clubInfoQuery = "select c.NAME from "+TABLE_CLASS+" c where c.classes_id = '"
										+ substituteClassId + "' ";
								
								try {	
									clubInfo = mDb.rawQuery(clubInfoQuery, null);
									if (clubInfo != null && clubInfo.getCount() > 0) {
											clubInfo.moveToFirst();
											substituteClass=clubInfo.getString(0);
									}
									clubInfo.close();
								} catch (Exception ex) {}
							}
							
							// Column 5 is ClassCanceled, and 1 marks the favourite canceled. A
							// cancel date more than six days ahead, parsed as MM-dd-yyyy, is shown
							// as "Class Canceled until" plus the date as MMM d. An empty, nearer
							// or past date shows plain "Class Canceled".
							if(sched.getInt(5)==1)
							{
								isCanceled=true;
								// an unreadable cancel date ends reading the schedule
								String cnDate=sched.getString(6);
								if(cnDate.length()==0)
								{
									result = "Class Canceled";
								}
								else{
									SimpleDateFormat tempDate = new SimpleDateFormat("MM-dd-yyyy");
									SimpleDateFormat tempDateToDisplay = new SimpleDateFormat("MMM d");
									Date now1 = new Date();
									Date checkThis = tempDate.parse(cnDate);
									// Six days is 1000 × 60 × 60 × 24 × 6 = 518,400,000 ms added
									// to the current instant. The L suffixes keep the product in
									// long arithmetic.
									if (checkThis.getTime() > now1.getTime() + (1000L * 60L * 60L * 24L * 6L)) 
											result = "Class Canceled until " + tempDateToDisplay.format(checkThis.getTime());
									else	result = "Class Canceled";
								}
							}
							else if(sched.getInt(8)>0) { 
									// Column 8 is SubstituteInstructorId; when it is positive,
									// column 9 holds the substitution date. The same six-day rule
									// chooses "Sub until <date> - <name>" for a far date and "Sub
									// <date> - <name>" otherwise. The substitute's name comes from
									// column 10.
									String cnDate=sched.getString(9);
									SimpleDateFormat tempDate = new SimpleDateFormat("MM-dd-yyyy");
									SimpleDateFormat tempDateToDisplay = new SimpleDateFormat("MMM d");
									Date now1 = new Date();
									Date checkThis = tempDate.parse(cnDate);
									if (checkThis.getTime() > now1.getTime() + (1000L * 60L * 60L * 24L * 6L)) 
											result = "Sub until " + tempDateToDisplay.format(checkThis.getTime())+" - "+sched.getString(10);
									else	result = "Sub "+ tempDateToDisplay.format(checkThis.getTime())+" - "+sched.getString(10);
								}
								sched.moveToNext();
							}
						sched.close();
						} catch (Exception e) {
							// keep whatever was read before the failure
						}
					}
					else if (schedCount == 0) {
						// Zero rows means the saved slot no longer exists. The favourite is
						// flagged canceled, and the class and club names are fetched separately so
						// the row can still be labelled.
						isCanceled=true;
						clubInfoStr="";
						clubAddress="";
						String ClassQuery = "select NAME from "+TABLE_CLASS+" where classes_id = ? ";
						result="This class is no longer offered in this time slot.";
						try {	
							clubInfo = mDb.rawQuery(ClassQuery, new String[] { ClassId });
							if (clubInfo != null && clubInfo.getCount() > 0) {
									clubInfo.moveToFirst();
									eventname=clubInfo.getString(0);
							}
							clubInfo.close();
						} catch (Exception ex) {}
						
						String clubInfoQuery = "select description, address, city " +
						" from Club where Club_Id = ? ";
						
						try {	
							clubInfo = mDb.rawQuery(clubInfoQuery, new String[] { ClubId });
							if (clubInfo == null) {
								clubInfoStr="";
								clubAddress="";
							} else if (clubInfo.getCount() <= 0) {
								// A club id with no Club row is shown as "Club Closed".
								clubInfoStr="Club Closed";
							} else {
								clubInfo.moveToFirst();
								clubInfoStr=clubInfo.getString(0);
								clubAddress=clubInfo.getString(1)+" "+clubInfo.getString(2);
							}
							clubInfo.close();
						} catch (Exception ex) {
							clubInfoStr="";
							clubAddress="";
						}
					}
					String datetostr = "";
					try {
				    	// Builds the display time from the saved ClassHours and the favourite's
				    	// weekday. The parsed time of day has a date part of 1 Jan 1970, and
				    	// setting DAY_OF_WEEK moves it to that weekday in the same week. Example:
				    	// 18:30:00.000 with ClassDay 2 formats as "Mon 6:30 PM" in an English
				    	// locale.
				    	String time = item.ClassHours;
						SimpleDateFormat fromFormat = new SimpleDateFormat("HH:mm:ss.sss");
						Date parse = fromFormat.parse(time);
						Calendar cal = Calendar.getInstance();
						cal.setTime(parse);
						cal.set(Calendar.DAY_OF_WEEK, item.ClassDay);
						SimpleDateFormat fomat = new SimpleDateFormat("EEE h:mm a");
						datetostr = fomat.format(cal.getTime());
				    	} catch (Exception e) 
						{
				    		// unparseable class time: shown without a day and time
				    	}
					// The result text and canceled flag chosen above go into the item. The
					// substitute class name and substitute instructor are set on it just after it
					// is built.
					FavoriteClassListItem favoritelist= new FavoriteClassListItem (item.ClubId,		//clubID
									 clubInfoStr,			//clubDesc
									 clubAddress,			//clubAddress
									 item.ClassId,			//classID
									 eventname, 			//eventname
									 "@"+datetostr, 			//desc2
									 instructor,0,result,isCanceled,substituteClassId);
					favoritelist.SubstituteClassName=substituteClass;
					favoritelist.SubstituteClassInstructor=sinstructor;
					list.add(favoritelist);
					}
						catch(Exception ex){
						}
			}			
		} 
		return list;
	}

	// THIS METHOD ACCEPTS CHECKED CLUB ID, AND RETURNS THE SAME LIST OF CHECKED CLUBS WITH THIER STUB INFORMATION
	public FavoriteClubs2 getFavoriteClubs(FavoriteClubs2 checkedItems) { 	
		// Builds one FavoriteClub2 per saved club, with today's opening text. Three shared cursors
		// run once for all clubs: regular hours (schedule type 1), kids hours (type 2) and today's
		// holiday rows for the clubs' countries. Each club then scans these cursors for its own
		// row. Any exception ends the whole method and returns the clubs built so far.
		FavoriteClubs2 result = new FavoriteClubs2();
		String currentClub, currentClubDescription = "", clubID, countryCode, currentPhone = "", hoursToday = "";
		Double latitude= 0.0, longitude = 0.0;
		Calendar c = Calendar.getInstance(); 
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		String weekDay = Integer.toString(weekday);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		
		currentClub = "";
		// One "?" per club id, joined with commas, so the IN list matches the bound array.
		// Example: three favourites give "?,?,?". An empty favourites list gives IN (), which
		// matches nothing.
		String[] clubIds = new String[checkedItems.size()];
		for (int i=0;i<checkedItems.size();i++)
		{
  		  clubIds[i] = checkedItems.get(i).ClubId;
  		  if(i<checkedItems.size()-1)
  			  currentClub += "?,";
  		  else currentClub = currentClub + "?";
		}
		// Holiday rows are those whose ObservedDate falls on today's local date. They join to Club
		// by country code, so one holiday row applies to every selected club in that country.
		String holidayQuery = "SELECT DISTINCT ch.Description, ch.CountryCode, t1.Time AS OPEN_TIME, "
				+ "t2.Time AS CLOSE_TIME, REGULAR_HOURS, CLOSED, t3.Time AS KK_OPEN_TIME, t4.Time AS KK_CLOSE_TIME, "
				+ "KK_CLOSED, KK_REGULAR_HOURS FROM ClubHoliday ch "
				+ "JOIN Club c ON ch.CountryCode = c.COUNTRYCODE "
				+ "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME "
				+ "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "JOIN Time t3 on t3.TimeID=ch.KK_OPEN_TIME "
				+ "JOIN Time t4 on t4.TimeID=ch.KK_CLOSE_TIME "
				+ "WHERE date(ObservedDate) = date('now', 'localtime') AND c.CLUB_ID IN (" + currentClub + ") ";
		// weekDay is today's Calendar day of week, 1 = Sunday, compared as text with DAY_ID.
		String openHoursQuery = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED "
				+ "FROM ClubHours ch "
				+ "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME "
				+ "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "WHERE CLUB_ID IN (" + currentClub + ") AND SCHEDULE_TYPE_ID = '1' AND DAY_ID = '" + weekDay + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";
		String kidsHoursQuery = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, "
				+ "OPEN24, CLOSED FROM ClubHours ch "
				+ "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME "
				+ "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "WHERE CLUB_ID IN (" + currentClub + ") AND SCHEDULE_TYPE_ID = '2' AND DAY_ID = '" + weekDay + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID";
		Cursor cursor1 = mDb.rawQuery(openHoursQuery, clubIds);
		Cursor cursor2 = mDb.rawQuery(kidsHoursQuery, clubIds);
		Cursor holidayCursor = mDb.rawQuery(holidayQuery, clubIds);
		try {
			for (int i=0;i<checkedItems.size();i++)
			{
				String basicQuery = "SELECT CLUB_ID, DESCRIPTION, PHONE, COUNTRYCODE, LAT, LON FROM Club WHERE CLUB_ID = ?" ;

				Cursor cursor = mDb.rawQuery(basicQuery, new String[] { checkedItems.get(i).ClubId });
				boolean todayDone = false;
				// A value of 1 means the regular or kids hours still have to be added after the
				// holiday step. The holiday branch sets them to 0 once it has written that part of
				// the text itself.
				int competeOpen = 1, kidsOpen = 1;

				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					clubID = cursor.getString(0);
					currentClubDescription = cursor.getString(1);
					currentPhone = cursor.getString(2);
					countryCode = cursor.getString(3);
					latitude = cursor.getDouble(4);
					longitude = cursor.getDouble(5);

					// Moves cursor1 to this club's regular-hours row. If the club has none, the
					// cursor ends past the last row, which later means "Closed".
					cursor1.moveToFirst();
					while (cursor1.isAfterLast() == false){
						if(cursor1.getString(0).equals(clubID)) {
							break;
						}
						cursor1.moveToNext();
					}

					holidayCursor.moveToFirst();
					// hol counts the rows scanned before the country match. Afterwards only
					// whether it is -1 matters.
					int hol = -1;

					while (holidayCursor.isAfterLast() == false){
						hol++;
						if(holidayCursor.getString(1).equals(countryCode)) {
							break;
						}
						holidayCursor.moveToNext();
					}
					// no holiday row for this club's country
					if (holidayCursor.isAfterLast())
						hol = -1;

					// Column 4 is REGULAR_HOURS, and '0' means the holiday has its own hours.
					// Column 5 is CLOSED, and '1' gives a fully closed day.
					if (hol > -1 && (holidayCursor.getString(4).equals("0"))) {
						competeOpen = 0;
						if ((holidayCursor.getString(5).equals("1"))) {
							hoursToday = "Closed\nKids Klub: Closed";
							todayDone = true;
							kidsOpen = 1;
						} else
							kidsOpen = 0;
						if (!todayDone) {
							// this placeholder time means the regular opening time applies
							if (holidayCursor.getString(2).equals("1900-01-01 01:00:00.000"))
								hoursToday = "Today's Hours:" + Lib.FormatTimeForSchedule(dateFormat.parse(cursor1.getString(1)));
							else
								hoursToday = "Today's Hours:" + Lib.FormatTimeForSchedule(dateFormat.parse(holidayCursor.getString(2)));
							// The holiday close time is added only when it is not the placeholder,
							// so the text may show just an opening time.
							if (!holidayCursor.getString(3).equals("1900-01-01 01:00:00.000")) {
								hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(holidayCursor.getString(3)));
							}

							// Column 8 is KK_CLOSED and column 9 is KK_REGULAR_HOURS. When the
							// kids club is open and follows its regular hours, kidsOpen becomes 1
							// so the regular kids hours are appended later. Otherwise the
							// holiday's own kids times are written here.
							if (!holidayCursor.getString(8).equals("1")) {
								if (!holidayCursor.getString(9).equals("0")) {
									kidsOpen = 1;
								} else {
									hoursToday += "\nKids Klub: " + Lib.FormatTimeForSchedule(dateFormat.parse(holidayCursor.getString(6)));
									hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(holidayCursor.getString(7)));
								}
							} else {
								hoursToday += "\nKids Klub: Closed";
								kidsOpen = 0;
							}
						}
					}

					// Days without holiday hours use the regular row, and a club with no row is
					// closed today. The assignment replaces hoursToday, so any holiday text is
					// overwritten whenever competeOpen is still 1.
					if (competeOpen == 1) {
						if (cursor1.isAfterLast()) {
							hoursToday = "Today's Hours: Closed";
						} else {
							hoursToday = "Today's Hours: " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor1.getString(1)));
							hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor1.getString(2)));
						}
					}

					// Appends the first kids-hours row for this club. If the next row belongs to
					// the same club, its range is added after a comma, for example "8:00 AM -
					// 12:00 PM, 4:00 PM - 8:00 PM". Only two ranges are shown.
					if (kidsOpen == 1) {
						// moveToFirst restarts the shared cursor for each club, because the
						// previous club's scan left it partway through.
						cursor2.moveToFirst();
						while (cursor2.isAfterLast() == false) {
							if ((cursor2.getString(0).equals(clubID))) {
								if (cursor2.getString(4).equals("1")) {
									hoursToday += "Kids Klub: Closed";
								} else {
									hoursToday += "Kids Klub: " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor2.getString(1)));
									hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor2.getString(2)));
								}
								cursor2.moveToNext();
								if (!cursor2.isAfterLast() && cursor2.getString(0).equals(clubID)) {
									hoursToday += ", " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor2.getString(1)));
									hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor2.getString(2)));
								}
								break;
							}
							cursor2.moveToNext();
						}
					}

					// Schedule type ids 3, 4 and 5 are each queried on their own, and their labels
					// come from ClubHourType.DESCRIPTION.
					int[] HOURTYPE = new int[]{3, 4, 5};

					ArrayList<String> otherHours = new ArrayList<>();

					for (int k = 0; k < HOURTYPE.length; k++) {
						String otherHoursQuery = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED, cht.DESCRIPTION " +
								"FROM ClubHours ch JOIN Time t1 on t1.TimeID=ch.OPEN_TIME JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME " +
								"JOIN ClubHourType cht on ch.Schedule_Type_ID = cht.ClubHourType WHERE CLUB_ID IN (" +
								"" + currentClub + ") AND SCHEDULE_TYPE_ID = '" + HOURTYPE[k] + "' AND DAY_ID = '" + weekDay + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID";

						Cursor cursorOtherHours = mDb.rawQuery(otherHoursQuery, clubIds);

						cursorOtherHours.moveToFirst();
						if (cursorOtherHours.isAfterLast() == false) {
							// The label is read from the first row, whatever club it belongs to.
							// All rows of this query share one schedule type and so one
							// ClubHourType description.
							String desc = cursorOtherHours.getString(5);
							while (cursorOtherHours.isAfterLast() == false) {
								if ((cursorOtherHours.getString(0).equals(clubID))) {
									String otherHoursToday;
									if (cursorOtherHours.getString(4).equals("1")) {
										otherHoursToday = desc + ": Closed";
									} else {
										otherHoursToday = desc + ": " + Lib.FormatTimeForSchedule(dateFormat.parse(cursorOtherHours.getString(1)));
										otherHoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursorOtherHours.getString(2)));
									}
									cursorOtherHours.moveToNext();
									if (!cursorOtherHours.isAfterLast() && cursorOtherHours.getString(0).equals(clubID)) {
										otherHoursToday += ", " + Lib.FormatTimeForSchedule(dateFormat.parse(cursorOtherHours.getString(1)));
										otherHoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursorOtherHours.getString(2)));
									}
									otherHours.add(otherHoursToday);
									break;
								}
								cursorOtherHours.moveToNext();
							}
						}
						cursorOtherHours.close();
					}

					// otherHours holds one entry for each extra hour type the club has today, in
					// type order 3, 4, 5.
					result.add(new FavoriteClub2(clubID,currentClubDescription, currentPhone, hoursToday, otherHours, latitude, longitude));
					cursor.moveToNext();
				}
				cursor.close();
			}
			cursor1.close();
			cursor2.close();
			holidayCursor.close();
			return result;
		}
		catch(Exception e) {return result;}
	}

	/**
	 * Loads the club's whole weekly schedule with class, club and instructor data. Each entry's
	 * substitute class name and substitute instructor name are filled in with one extra query
	 * each. The list is sorted by start time and then by distance. No date filter is applied, and
	 * past classes are not dropped.
	 */
	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitiveNew(String clubId) {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		
		Date currenDateTime = new Date();
	    Calendar cal = Calendar.getInstance();
	    Calendar localToday = Calendar.getInstance();
	    
	    int localDayOfWeek = localToday.get(Calendar.DAY_OF_WEEK);
	    int localHour = localToday.get(Calendar.HOUR_OF_DAY);
	    int localMin = localToday.get(Calendar.MINUTE);
	    int localSec = localToday.get(Calendar.SECOND);
	    int localMSec = localToday.get(Calendar.MILLISECOND);

	    long localUTCMSec = localToday.getTimeInMillis();
	    
	    ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();	

	    String query = "select DAY_ID, '' as INSTRUCTOR, cs.StartTime as [START_TIME], cs.EndTime as [END_TIME], "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, "
				+ "CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON],  "
				+ "cb.[description] as [ClubName], cb.[address], cb.[city], "
				+ "c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, "
				+ "cs.instructor_id, ii.instructorName, "
				+ " cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, cs.CanceledDate, cs.CanceledTime " 
				+ " from ClassSchedule2 cs join "+TABLE_CLASS+" c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "where cb.CLUB_ID = ?"
				+ " order by cs.StartTime";
		
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(clubId) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				try {
					while (!cursor.isAfterLast()) {
						int classId = cursor.getInt(0);
						// Start and end are stored in seconds and become milliseconds here.
						// FormatUTCTime renders both ends for the AerobicClass.
						long startTime = cursor.getLong(2);
						long endtime = cursor.getLong(3);
						long timeInMiliseconds = startTime * 1000;
						long timeInMilisecondsEnd = endtime * 1000;

						String nt =Lib.FormatLocalTime(timeInMiliseconds);
						String ts =Lib.FormatUTCTime(timeInMiliseconds);
						String et =Lib.FormatUTCTime(timeInMilisecondsEnd);
						
						String clubAdd = cursor.getString(15) + ", " + cursor.getString(16);
						int dayId = cursor.getInt(0);
						String originalClassName = "";
						
						// Column 27 is SubstituteClassId. A positive id looks up the replacing
						// class's name, which goes to the constructor as its last argument.
						int sClassId = cursor.getInt(27);
						if( sClassId > 0)
						{
							query = "select [Name] from "+TABLE_CLASS+" where classes_id = '"+ cursor.getString(27) + "'";
							Cursor cClassName = mDb.rawQuery(query, null);

							if (cursor != null && cClassName.getCount() > 0) 
							{
								cClassName.moveToFirst();
								originalClassName = cClassName.getString(0);
							}
							cClassName.close();
						}
						
						String SubstituteInstructor = "";
						// Column 26 is SubstituteInstructorId, and any positive id starts the name
						// lookup here.
						sClassId = cursor.getInt(26);
						if( sClassId > 0)
						{
							query = "select InstructorName from InstructorInfo where InstructorId = '"+ cursor.getString(26) + "'";
							Cursor cClassIns = mDb.rawQuery(query, null);

							if (cursor != null && cClassIns.getCount() > 0) 
							{
								cClassIns.moveToFirst();
								SubstituteInstructor = cClassIns.getString(0);
							}
							cClassIns.close();
						}
						
						AerobicClass ac =  new AerobicClass(cursor.getString(5), cursor.getString(6), 
							cursor.getInt(4), cursor.getString(14), dayId, null, ts, 
							cursor.getDouble(13), cursor.getDouble(12), 0.0, 0.0, cursor.getString(8), 
							cursor.getString(9), cursor.getString(10), clubAdd, et, 
							cursor.getString(1), cursor.getInt(21), cursor.getString(11), 
							timeInMiliseconds, cursor.getString(22),SubstituteInstructor, 
							cursor.getInt(23)==1,cursor.getInt(24),cursor.getInt(25), cursor.getInt(26), 
							cursor.getInt(27),cursor.getInt(29),cursor.getString(28), cursor.getString(30), originalClassName);
						
						// Minutes are counted from now until this class's start time.
						ac.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11),Lib.convertUTCtoLocalTime(timeInMiliseconds)); 
						
						classes.add(ac);
						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.close();
			}
		}
		
		
		// Orders ascending by getStartTm and then by getDistance. Collections.sort is stable, so
		// full ties keep cursor order.
		Collections.sort(classes, new Comparator<AerobicClass>() {
			@Override
			public int compare(final AerobicClass object1, final AerobicClass object2) {
				
				
				if (object1.getStartTm() < object2.getStartTm())
					return -1;
				if (object1.getStartTm() > object2.getStartTm())
					return 1;
				if (object1.getStartTm() < object2.getStartTm())
					return -1;
				if (object1.getDistance() < object2.getDistance())
					return -1;
				if (object1.getDistance() > object2.getDistance())
					return 1;
				return 0;

			}
			
		});
		return classes;
	}

	/**
	 * Answers only whether the club has at least one schedule row whose class has a matching
	 * SearchClassCategory row. The full column list is fetched, but only the count is used.
	 */
	public boolean getCSTClassesByClubId(String clubId) {
	
	    ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();	
		String query = "select DAY_ID, '' as  INSTRUCTOR, cs.StartTime as [START_TIME], cs.EndTime as [END_TIME], cs.CLASSES_ID, NAME, c.DESCRIPTION,"
				+ " CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], "
				+ "cb.[description] as [ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, "
				+ "cs.instructor_id, ii.instructorName, "
				+ "cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, cs.CanceledDate,"
				+ " c.UICategoryId, sc.ReserveType,cs.CanceledTime "
				+ " from ClassSchedule2 cs join Class2 c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "join SearchClassCategory sc on sc.CategoryId = c.UICategoryId "
				+ "where cb.CLUB_ID = ?";
		
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(clubId) });
			if (cursor != null) 
			{
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					if(!cursor.isAfterLast())
					{
						cursor.close();
						return true;
					}
				}
				cursor.close();
			}
			
		}
		return false;
	}

	/**
	 * One day's classes at one club. ClassDay, in MM/dd/yyyy, is parsed as UTC midnight and turned
	 * into epoch seconds, and ClassTime has to equal that value exactly. Categories 17, 18 and 19
	 * pass only when the matching flag in the saved MyZone object is 1.
	 */
	public ArrayList<AerobicClass> getClassesByClubIdByDateByCustomerID(String clubId, String ClassDay) {
		// The saved MyZone object is read without a null check, so it must have been saved before
		// this call.
		MyZone myz = (MyZone) new Util().LoadObject(App.AppContext(), "myzone");
		int IsPilatesAvailable = myz.IsPilatesAvailable;
		int IsHIITAvailable = myz.IsHIITAvailable;
		int IsHotYogaAvailable = myz.IsHotYogaAvailable;

		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date();
		long dt = 0;
		// An unparseable ClassDay leaves date at the current instant, so ClassTime is compared
		// with the current time in seconds.
		try {
			date = df.parse(ClassDay);
		} catch (Exception e) {
		}
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		dt = date.getTime() / 1000;
		
	    ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();	

	    String query = "select DAY_ID, '' as  INSTRUCTOR, cs.StartTime as [START_TIME], cs.EndTime as [END_TIME], cs.CLASSES_ID, NAME, c.DESCRIPTION,"
				+ " CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], "
				+ "cb.[description] as [ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, "
				+ "cs.instructor_id, ii.instructorName, "
				+ "cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, cs.CanceledDate,"
				+ " c.UICategoryId, sc.ReserveType,cs.CanceledTime "
				+ " from ClassSchedule2 cs join Class2 c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "join SearchClassCategory sc on sc.CategoryId = c.UICategoryId "
				+ "where cb.CLUB_ID = ?"
				+ " and  ClassTime=  '"+dt+"' "
				+ " order by cs.StartTime";
		
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(clubId) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				try {
					while (!cursor.isAfterLast()) {
						long startTime = cursor.getLong(2);
						long endtime = cursor.getLong(3);
						long timeInMiliseconds = startTime * 1000;
						long timeInMilisecondsEnd = endtime * 1000;
						
						String ts =Lib.FormatUTCTime(timeInMiliseconds);
						String et =Lib.FormatUTCTime(timeInMilisecondsEnd);
						
						String clubAdd = cursor.getString(15) + ", " + cursor.getString(16);
						String originalClassName = "";
						
						
						int sClassId = cursor.getInt(27);
						if( sClassId > 0)
						{
							query = "select [Name] from "+TABLE_CLASS+" where classes_id = '"+ cursor.getString(27) + "'";
							Cursor cClassName = mDb.rawQuery(query, null);

							if (cursor != null && cClassName.getCount() > 0) 
							{
								cClassName.moveToFirst();
								originalClassName = cClassName.getString(0);
							}
							cClassName.close();
						}
						
						String SubstituteInstructor = "";
						sClassId = cursor.getInt(26);
						if( sClassId > 0)
						{
							query = "select InstructorName from InstructorInfo where InstructorId = '"+ cursor.getString(26) + "'";
							Cursor cClassIns = mDb.rawQuery(query, null);

							if (cursor != null) 
							{
								if(cClassIns.getCount() > 0)
								{
									cClassIns.moveToFirst();
									SubstituteInstructor = cClassIns.getString(0);
								}
								cClassIns.close();
							}
							
						}
						
						AerobicClass ac = new AerobicClass(cursor.getString(5), cursor.getString(6), 
							cursor.getInt(4), cursor.getString(14), cursor.getInt(0), null, ts, 
							cursor.getDouble(13), cursor.getDouble(12), 0.0, 0.0, cursor.getString(8), 
							cursor.getString(9), cursor.getString(10), clubAdd, et, 
							cursor.getString(1), cursor.getInt(21), cursor.getString(11), 
							timeInMiliseconds, cursor.getString(22),SubstituteInstructor, 
							cursor.getInt(23)==1,cursor.getInt(24),cursor.getInt(25), cursor.getInt(26), 
							cursor.getInt(27),cursor.getInt(29),cursor.getString(28), cursor.getString(30), originalClassName);
						
						ac.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11),date.getTime()); 

						// Columns 31 and 32 are UICategoryId and ReserveType from the category
						// join.
						ac._classCategoryID = cursor.getInt(31);
						ac._reserveTypeID = cursor.getInt(32);
						
						// categories 17, 18 and 19 are listed only when the matching MyZone option is available
						int classCategory = ac._classCategoryID;

						if( (classCategory == 17 && IsPilatesAvailable==1)
							||(classCategory==18 && IsHIITAvailable==1)
							||(classCategory==19 && IsHotYogaAvailable==1)
							||(classCategory!=17 && classCategory!=18	&& classCategory!=19)
						  )
						{				
							classes.add(ac);
						}
						cursor.moveToNext();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.close();
			}
		}
		
		Collections.sort(classes, new Comparator<AerobicClass>() {
			@Override
			public int compare(final AerobicClass object1, final AerobicClass object2) {
				
				
				if (object1.getStartTm() < object2.getStartTm())
					return -1;
				if (object1.getStartTm() > object2.getStartTm())
					return 1;
				if (object1.getStartTm() < object2.getStartTm())
					return -1;
				if (object1.getDistance() < object2.getDistance())
					return -1;
				if (object1.getDistance() > object2.getDistance())
					return 1;
				return 0;

			}
			
		});
		return classes;
	}

	public ArrayList<AerobicClass> getClassesByClubIdByDateByCustomerID(
			String CustomerId, String clubId, String ClassDay) {
		return getClassesByClubIdByDateByCustomerID(CustomerId,
				clubId,
				 ClassDay, 0.0, 0.0,"");
	}

	/**
	 * Status row for the id. ORDER BY BrandId desc with LIMIT 1 keeps the row with the highest
	 * BrandId. A missing row leaves the default ClassScheduleStatus.
	 */
	public ClassScheduleStatus GetClassScheduleStatus(int StatusId)
	{
		ClassScheduleStatus css = new ClassScheduleStatus();

		String query = "select ButtonText,MessageText,TextIndicator, TextColor, UserInteractionEnable, Description from ClassScheduleStatus where StatusId = "
				+ StatusId +" order by BrandId desc limit 1";

		
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor != null) 
			{
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					css.ButtonText = cursor.getString(0);
					css.MessageText = cursor.getString(1);
					css.TextIndicator = cursor.getString(2);
					css.TextColor = cursor.getString(3);
					css.UserInteractionEnable = cursor.getInt(4);
				}
				cursor.close();
			}
		}
		return css;
	}

	/**
	 * Sets the class's distance from its club to a reference point. A non-empty cityState replaces
	 * the given point with the centre of that city's club bounding box. The club is fetched by id
	 * and has to exist, because its coordinates are read without a null check.
	 */
	public AerobicClass GetClassDistance(double lat, double longi, String cityState, AerobicClass oClass)
	{
		String strCityState = "";
		if(!cityState.equals(""))
		{
			strCityState = cityState;
			
			// the reference point becomes the centre of the clubs in the given city
			String query = "select min(lat) as minLat, max(lat) as maxLat, min(lon) as minLon, max(lon) as maxLon from club where City || ', ' || State = ?";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(query, new String[] { strCityState.toUpperCase() });
				if (cursor != null) 
				{
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						while(!cursor.isAfterLast())
						{
							try
							{
								double minLat = cursor.getDouble(0);
								double maxLat = cursor.getDouble(1);
								double minLon = cursor.getDouble(2);
								double maxLon = cursor.getDouble(3);
								lat = (minLat+maxLat)/2;
								longi = (minLon+maxLon)/2;
							}
							catch(Exception ex)
							{

							}
							try
							{
								cursor.moveToNext();
							}
							catch(Exception ex)
							{
								
							}
							
						}
					}
					cursor.close();
				}
			}
		}
		
		Club c = getClubByClubID(oClass.getClubID());
		c.distance = DistanceCalc.calculateDistance(
				c.getLatitude(), c.getLongitude(), lat,
				longi);
		oClass.setDistance(c.distance);
		return oClass;
	}

	/**
	 * Schedules for one date across one or more clubs, optionally limited to a list of class ids.
	 * A non-empty city replaces the reference point with the centre of that city's club bounding
	 * box. Each kept class gets its distance from that point, and the list is sorted by start time
	 * and then distance. The first row that throws stops the loop; rows already read are kept.
	 */
	public ArrayList<AerobicClass> getClassesByClubIdByDateByCustomerID(
			String clubIds, String classIds, String classDate, double latitude, double longitude,String city) {

		String sql = "";

		// The MIN/MAX query always returns one row. For an unknown city its values are NULL, which
		// getDouble reads as 0, putting the centre at 0,0.
		if(!city.equals(""))
		{
			//so need to change latitude and longitude based on center of text city input.
			sql = "select min(lat) as minLat, max(lat) as maxLat, min(lon) as minLon, max(lon) as maxLon from club where City || ', ' || State = ?";
			if (mDb != null){
				Cursor c = mDb.rawQuery(sql, new String[] { city.toUpperCase() });
				if (c != null){
					if(c.getCount() > 0){
						c.moveToFirst();
						while (c.isAfterLast() == false) {
							try{
								double minLat = c.getDouble(0);
								double maxLat = c.getDouble(1);
								double minLon = c.getDouble(2);
								double maxLon = c.getDouble(3);
								// Example: clubs between latitudes 30.1 and 30.5 and longitudes
								// -97.9 and -97.5 give a centre of 30.3, -97.7.
								latitude = (minLat + maxLat) / 2;
								longitude = (minLon + maxLon) / 2;
							}catch (Exception err){
								continue;
							}

							try{
								c.moveToNext();
							}
							catch (Exception err2)
							{

							}
						}
					}
					c.close();
				}
			}
		}

		Util util = new Util();
		MyZone localMyZone = (MyZone) util.LoadObject(App.AppContext(), "myzone");
		// A missing MyZone falls back to a new default object, so the flags below come from its
		// defaults.
		if (localMyZone == null) localMyZone = new MyZone();
		int pilates = localMyZone.IsPilatesAvailable;
		int hiit = localMyZone.IsHIITAvailable;
		int yoga = localMyZone.IsHotYogaAvailable;

		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
		sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date d = new Date();
		try {
			d = sdf2.parse(classDate);
		} catch (Exception err) {
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// tms is the chosen day's UTC midnight in epoch seconds. It is written straight into the
		// SQL, and ClassTime has to equal it.
		Long tms = d.getTime() / 1000;

		ArrayList<AerobicClass> c2 = new ArrayList<AerobicClass>();
		AerobicClass ab = null;

		ArrayList<String> args = new ArrayList<String>();

		sql = " where " +
				"ClassTime=  " + tms;

		// A single club id is bound directly. A comma list is expanded by bindList into one
		// placeholder per id, with the ids added to args in placeholder order. Example: "12, 30"
		// becomes ?,? with args "12" and "30".
		if (!clubIds.contains(",")) {
			sql = sql + " and  " + "cs.CLUB_ID = ?";
			args.add(clubIds.trim());
		} else {
			sql = sql + " and cs.CLUB_ID in ("+bindList(clubIds, args)+")";
		}

		// The select list and joins are put in front of the WHERE built above. Column 34 is
		// ClassTypeId.
		sql = "select DAY_ID, "
				+ "'' as  INSTRUCTOR,"
				+ "cs.StartTime as [START_TIME], "
				+ "cs.EndTime as [END_TIME]," +

				" cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID," +
				"  WHAT_TO_BRING, CALORIES, YOUTUBE_ID,  " +
				"cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], " +
				"c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, " +
				"cs.instructor_id, ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, " +
				"cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, " +
				"cs.CanceledDate, c.UICategoryId, sc.ReserveType,cs.CanceledTime,c.ClassTypeId  from ClassSchedule2 cs "
				+"join Class2 c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+"join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+"left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+"join SearchClassCategory sc on sc.CategoryId = c.UICategoryId "
				+ sql;

		// Class ids are bound after the club ids, matching their placeholders' position later in
		// the SQL.
		sql = ((classIds.equals("")) ? sql : sql + "  and cs.[CLASSES_ID] in (" + bindList(classIds, args) + ")");
		sql = sql + " order by cs.StartTime";

		if (mDb != null) {
			Cursor c = mDb.rawQuery(sql, args.toArray(new String[args.size()]));

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();

					while (c.isAfterLast() == false) {

						try {
							// Start and end are stored in seconds. s is the start in milliseconds
							// and is also passed to the constructor, where it serves as the sort
							// key.
							long s = c.getLong(2) * 1000;
							long e = c.getLong(3) * 1000;

							String startTime  = Lib.FormatUTCTime(s);
							String endTime = Lib.FormatUTCTime(e);

							String clubName = "";

							clubName = c.getString(15);

							String substituteClassName = "";
							if (c.getInt(27) > 0) {
								String clubSQL2 = "select [Name] from " + TABLE_CLASS
										+ " where classes_id = '" + c.getString(27)
										+ "'";
								Cursor c2Club = mDb.rawQuery(clubSQL2, null);
								if (c != null) {
									if (c2Club.getCount() > 0) {
										c2Club.moveToFirst();
										substituteClassName = c2Club.getString(0);
									}
								}
								c2Club.close();
							}

							String substituteInstructorName = "";
							if (c.getInt(26) > 0) {
								String clubSQ3L = "select InstructorName from InstructorInfo"
										+ " where InstructorId = '" + c.getString(26)
										+ "'";
								Cursor c3Club = mDb.rawQuery(clubSQ3L, null);
								if (c != null) {
									if (c3Club.getCount() > 0) {
										c3Club.moveToFirst();
										substituteInstructorName = c3Club
												.getString(0);
									}
								}
								c3Club.close();
							}

							ab = new AerobicClass(c.getString(5), //cName
									c.getString(6), //cDescritpion
									c.getInt(4),
									c.getString(14),
									c.getInt(0), //dayID
									null,
									startTime,
									c.getDouble(13), // Clonger,
									c.getDouble(12), // CLat,
									0,
									0,
									c.getString(8), // What2Bring,
									c.getString(9), // Culories,
									c.getString(10), // CYouTube,
									clubName,
									endTime, //  end time formated
									c.getString(1), // instrName
									c.getInt(21),
									c.getString(11),
									s,
									c.getString(22),
									substituteInstructorName,
									(c.getInt(23)) == 1 ? true : false,
									c.getInt(24),
									c.getInt(25),
									c.getInt(26),
									c.getInt(27),
									c.getInt(29),  // classCanceed
									c.getString(28),
									c.getString(30),
									substituteClassName
							);

							ab.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(c.getInt(11),d.getTime());

							ab._classCategoryID = c.getInt(31);
							ab._reserveTypeID = c.getInt(32);
							ab.ClassTypeId = c.getInt(34);

							// Categories 17, 18 and 19 are only listed when available in the user's zone
							boolean _b1 = ((ab._classCategoryID == 17) && (pilates == 1));
							boolean _b2 = ((ab._classCategoryID == 18) && (hiit == 1));
							boolean _b3 = ((ab._classCategoryID == 19) && (yoga == 1));
							boolean _b4 = !(ab._classCategoryID == 17);
							boolean _b5 = !(ab._classCategoryID == 18);
							boolean _b6 = !(ab._classCategoryID == 19);

							if (_b1 || _b2 || _b3 || (_b4 && _b5 && _b6)){

								// The distance needs the club's coordinates, so each kept class
								// triggers a Club lookup. DistanceCalc.calculateDistance gives the
								// value used as the second sort key.
								Club club = getClubByClubID(ab.getClubID());
								club.distance = DistanceCalc.calculateDistance(club.getLatitude() ,club.getLongitude(), latitude,longitude);
								ab.setDistance(club.distance);
								c2.add(ab);
							}
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

						c.moveToNext();
					}

				}
				c.close();
			}
		}
		Collections.sort(c2, new Comparator<AerobicClass>() {
			@Override
			public int compare(final AerobicClass object1, final AerobicClass object2) {
				long time1, time2;
				time1 = object1.getStartTm();
				time2 = object2.getStartTm();

				if (time1 < time2) {
					return -1;
				} else if (object1.getStartTm() > object2.getStartTm()) {
					return 1;
				} else if (object1.getStartTm() < object2.getStartTm()) {
					return -1;
				} else if (object1.getDistance() < object2.getDistance()) {
					return -1;
				} else if (object1.getDistance() > object2.getDistance()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		return c2;
	}

	/**
	 * Whole-week schedule for one club, ordered by day and start time in SQL and re-sorted by
	 * start time in Java. Start and end text come from the StartTime and EndTime seconds columns,
	 * found by name. The first failing row stops the loop.
	 */
	@Deprecated
	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitive2(
			String clubId) {
		String sql;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date d = new Date();

		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int currentHour24 = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMin = calendar.get(Calendar.MINUTE);
		int secondsNow = calendar.get(Calendar.SECOND);
		int millisecondsNow = calendar.get(Calendar.MILLISECOND);

		long timeNow = calendar.getTimeInMillis();

		ArrayList<AerobicClass> c2 = new ArrayList<AerobicClass>();

		AerobicClass ab = null;
		sql = "select DAY_ID, ii.InstructorName, cs.START_TIME, cs.END_TIME, "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, "
				+ "CALORIES, YOUTUBE_ID,  cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as "
				+ "[ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, cs.instructor_id, ii.instructorName, cs.Can_Reserve, "
				+ "cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, "
				+ "'' as [SubstituteDate], cs.ClassCanceled, cs.CanceledDate,"
				+ " c.CLASS_CATEGORY_ID, cs.StartTime, cs.EndTime "

				+ " from ClassSchedule2 cs " + "join " + TABLE_CLASS
				+ " c on cs.[CLASSES_ID] = c.[CLASSES_ID] "

				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "

				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ " where cb.CLUB_ID = ? " +
				" order by day_id, cs.StartTime";

		if (mDb != null) {
			Cursor c = mDb.rawQuery(sql, new String[] { clubId });

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();

					while (c.isAfterLast() == false) {

						try {
							int day = c.getInt(0);
							String cLocation = c.getString(15) + ", "
									+ c.getString(16);

							String substituteClassName = "";
							if (c.getInt(27) > 0) {
								String clubSQL2 = "select [Name] from " + TABLE_CLASS
										+ " where classes_id = '" + c.getString(27)
										+ "'";
								Cursor c2Club = mDb.rawQuery(clubSQL2, null);
								if (c != null) {
									if (c2Club.getCount() > 0) {
										c2Club.moveToFirst();
										substituteClassName = c2Club.getString(0);
									}
								}
								c2Club.close();
							}

							String substituteInstructorName = "";
							// The substitute instructor lookup needs an id above 1, so ids 0 and 1
							// leave the name empty.
							if (c.getInt(26) > 1) {
								String clubSQ3L = "select InstructorName from InstructorInfo"
										+ " where InstructorId = '" + c.getString(26)
										+ "'";
								Cursor c3Club = mDb.rawQuery(clubSQ3L, null);
								if (c != null) {
									if (c3Club.getCount() > 0) {
										c3Club.moveToFirst();
										substituteInstructorName = c3Club
												.getString(0);
									}
									c3Club.close();
								}
							}

							ab = new AerobicClass(c.getString(5), // cName
									c.getString(6), // cDescritpion
									c.getInt(4),
									c.getString(14),
									c.getInt(0), // dayID
									null,
									Lib.FormatUTCTime(c.getLong(c.getColumnIndex("StartTime")) * 1000),
									c.getDouble(13), // Clonger,
									c.getDouble(12), // CLat,
									0,
									0,
									c.getString(8), // What2Bring,
									c.getString(9), // Culories,
									c.getString(10), // CYouTube,
									cLocation,
									Lib.FormatUTCTime(c.getLong(c.getColumnIndex("EndTime")) * 1000),
									c.getString(1), // instrName
									c.getInt(21),
									c.getString(11),
									(c.getLong(c.getColumnIndex("StartTime")) * 1000),
									c.getString(22),
									substituteInstructorName,
									(c.getInt(23)) == 1 ? true : false,
									c.getInt(24),
									c.getInt(25),
									c.getInt(26),
									c.getInt(27), c.getInt(29),
									c.getString(28), c.getString(30),substituteClassName);

							ab._classCategoryID = c.getInt(31);

							ab.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(
									c.getInt(11), d.getTime());
							c2.add(ab);

						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

						c.moveToNext();
					}
				}
				c.close();
			}

		}
		Collections.sort(c2, new Comparator<AerobicClass>() {
			@Override
			public int compare(final AerobicClass object1, final AerobicClass object2) {
				long time1, time2;
				time1 = object1.getStartTm();
				time2 = object2.getStartTm();

				if (time1 < time2) {
					return -1;
				} else if (object1.getStartTm() > object2.getStartTm()) {
					return 1;
				} else if (object1.getStartTm() < object2.getStartTm()) {
					return -1;
				} else if (object1.getDistance() < object2.getDistance()) {
					return -1;
				} else if (object1.getDistance() > object2.getDistance()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		return c2;
	}

	/**
	 * Brand of the club that owns a schedule entry. The argument is matched against
	 * CLASS_SCHEDULES_ID. Returns 0 when nothing matches or mDb is null.
	 */
	public int getClubBrandForClass(int classId) {
		String clubSQL = "select c.BRAND_ID from ClassSchedule2 cs "
				+ "join Club c on c.CLUB_ID = cs.CLUB_ID  "
				+ "where cs.CLASS_SCHEDULES_ID = '" + classId + "'";
		int clubId = 0;
		if (mDb != null) {
			Cursor c = mDb.rawQuery(clubSQL, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					clubId = c.getInt(0);
				}
				c.close();
			}
		}
		return clubId;
	}

	/**
	 * Brand id of a club, or 0 when the club is unknown or mDb is null.
	 */
	public int getClubBrand(String clubId) {
		String clubSQL = "select c.BRAND_ID from Club c "
				+ "where c.CLUB_ID = ?";
		int brandId = 0;
		if (mDb != null) {
			Cursor c = mDb.rawQuery(clubSQL, new String[] { clubId });
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					brandId = c.getInt(0);
				}
				c.close();
			}
		}
		return brandId;
	}

	public AerobicClass getClassScheduleByClassScheduleID(int classScheduleID) {
		 // Delegates to getClassByClassScheduleID, which has no date.
		 return getClassByClassScheduleID(classScheduleID);
	}

	/**
	 * Adds one "?" per comma-separated piece and appends each trimmed piece to args, returning the
	 * placeholder list. Empty pieces are kept, so "a,,b" gives ?,?,? with an empty middle
	 * argument. splitIdList, by contrast, drops empty pieces.
	 */
	private static String bindList(String ids, ArrayList<String> args) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("?");
			args.add(id.trim());
		}
		return sb.toString();
	}

	/**
	 * Looks up the entry on the given MM/dd/yyyy date through the CST lookup.
	 */
	public AerobicClass getClassScheduleByClassScheduleID(
			int classScheduleID, String classDate) {
		getClubBrandForClass(classScheduleID);
		return getClassScheduleByClassScheduleIDCST(classScheduleID,
				classDate);
	}

	/**
	 * Formats the millisecond time as MM/dd/yyyy in the device's zone, then looks up the entry on
	 * that day.
	 */
	public AerobicClass getClassScheduleByClassScheduleID(
			int classScheduleID, long timelong) {
		getClubBrandForClass(classScheduleID);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date sampleDate = new Date();
		sampleDate.setTime(timelong);
		String classDate = sdf.format(sampleDate);
		return getClassScheduleByClassScheduleIDCST(classScheduleID,
				classDate);
	}

	/**
	 * Reads the first row for one schedule id and builds an AerobicClass from it, with 0 as the
	 * extra final constructor argument. Only when App.BrandId is 5 is the reserve type fetched
	 * from the class's search category. Returns null when no row matches or building the object
	 * throws.
	 */
	public AerobicClass getClassByClassScheduleID(int classID) {

		AerobicClass ab = null;

		String sql = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date d = new Date();

		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int currentHour24 = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMin = calendar.get(Calendar.MINUTE);
		int secondsNow = calendar.get(Calendar.SECOND);
		int millisecondsNow = calendar.get(Calendar.MILLISECOND);

		long timeNow = calendar.getTimeInMillis();

		sql = "select DAY_ID, ii.InstructorName, cs.START_TIME, cs.END_TIME, "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, "
				+ "CALORIES, YOUTUBE_ID,  cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as "
				+ "[ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, cs.instructor_id, ii.instructorName, cs.Can_Reserve, "
				+ "cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, "
				+ "'' as [SubstituteDate], cs.ClassCanceled, cs.CanceledDate,"
				+ " c.CLASS_CATEGORY_ID, cs.StartTime, cs.EndTime "

				+ " from ClassSchedule2 cs " + "join " + TABLE_CLASS
				+ " c on cs.[CLASSES_ID] = c.[CLASSES_ID] "

				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "

				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "where cs.CLASS_SCHEDULES_ID = '" + String.valueOf(classID)
				+ "' order by day_id, cs.StartTime";

		if (mDb != null) {
			Cursor c = mDb.rawQuery(sql, null);

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();

					// Only the first row is read
					if (c.isAfterLast() == false) {

						try {
							int day = c.getInt(0);
							String cLocation = c.getString(15) + ", "
									+ c.getString(16);

							String substituteClassName = "";
							if (c.getInt(27) > 0) {
								String clubSQL2 = "select [Name] from " + TABLE_CLASS
										+ " where classes_id = '" + c.getString(27)
										+ "'";
								Cursor c2Club = mDb.rawQuery(clubSQL2, null);
								if (c != null) {
									if (c2Club.getCount() > 0) {
										c2Club.moveToFirst();
										substituteClassName = c2Club.getString(0);
									}
								}
								c2Club.close();
							}

							String substituteInstructorName = "";
							if (c.getInt(26) > 1) {
								String clubSQ3L = "select InstructorName from InstructorInfo"
										+ " where InstructorId = '" + c.getString(26)
										+ "'";
								Cursor c3Club = mDb.rawQuery(clubSQ3L, null);
								if (c != null) {
									if (c3Club.getCount() > 0) {
										c3Club.moveToFirst();
										substituteInstructorName = c3Club
												.getString(0);
									}
									c3Club.close();
								}
							}

							ab = new AerobicClass(c.getString(5), // cName
									c.getString(6), // cDescritpion
									c.getInt(4),
									c.getString(14),
									c.getInt(0), // dayID
									null,
									Lib.FormatUTCTime(c.getLong(c.getColumnIndex("StartTime")) * 1000),
									c.getDouble(13), // Clonger,
									c.getDouble(12), // CLat,
									0,
									0,
									c.getString(8), // What2Bring,
									c.getString(9), // Culories,
									c.getString(10), // CYouTube,
									cLocation,
									Lib.FormatUTCTime(c.getLong(c.getColumnIndex("EndTime")) * 1000),
									c.getString(1), // instrName
									c.getInt(21),
									c.getString(11),
									(c.getLong(c.getColumnIndex("StartTime")) * 1000),
									c.getString(22),
									substituteInstructorName,
									(c.getInt(23)) == 1 ? true : false,
									c.getInt(24),
									c.getInt(25),
									c.getInt(26),
									c.getInt(27), c.getInt(29),
									c.getString(28), c.getString(30),
									substituteClassName, 0);

							ab.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(
									c.getInt(11), d.getTime());

							if (App.BrandId == 5){
								Cursor rtCursor = mDb.rawQuery("select sc.ReserveType from " + TABLE_CLASS
										+ " cl join SearchClassCategory sc on sc.CategoryId = cl.UICategoryId where cl.CLASSES_ID = ?",
										new String[] { c.getString(4) });
								if (rtCursor != null) {
									if (rtCursor.moveToFirst())
										ab._reserveTypeID = rtCursor.getInt(0);
									rtCursor.close();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				c.close();
			}

		}

		return ab;
	}

	/**
	 * Finds the entry for one schedule id on one date in BrandedClass. The date is parsed at UTC
	 * midnight, and its epoch seconds have to equal ClassTime. Branded rows qualify when their
	 * BrandId is 0 or the club's own brand. Sorting by BrandId descending with LIMIT 1 picks the
	 * club's own row over the shared one. The casts compare CLUB_ID and Instructor_Id with Club
	 * and InstructorInfo as text.
	 */
	public AerobicClass getClassScheduleByClassScheduleIDCST(int classScheduleId, String classDate)
	{
		Date selectedDate = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Appending " 12:00:00 AM" lets the hh:mm:ss a pattern parse to UTC midnight of that
			// day. On failure selectedDate stays at the current instant.
			selectedDate = fmt.parse(classDate + " 12:00:00 AM");
		} catch (Exception ex) {

		}

		String selectQuery = "select DAY_ID, ii.InstructorName as INSTRUCTOR, StartTime as [START_TIME], EndTime as [END_TIME], "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, "
				+ "WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], "
				+ "c.CardioEffort, c.BalanceEffort, c.ToneEffort,  c.DanceEffort, cs.instructor_id, ii.instructorName, "
				+ "cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, "
				+ " cs.ClassCanceled, cs.CanceledDate, c.UICategoryID, sc.ReserveType, c.ClassTypeId "
				+ "from ClassSchedule2 cs "
				+ "join BrandedClass c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cast(cs.CLUB_ID as text) "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cast(cs.[Instructor_Id] as text) "
				+ "join SearchClassCategory sc on sc.Categoryid = c.UICategoryID "
				+ "where cs.CLASS_SCHEDULES_ID = " + classScheduleId
				+ " and ClassTime = '" + selectedDate.getTime() / 1000
				+ "' " + " and (BrandId = 0 or c.BrandId = cb.BRAND_ID) "
				+ "order by c.BrandId desc, day_id, StartTime limit 1"; // some classes are in the database more than once, need to return only one row

		AerobicClass classSchedule = null;
		Cursor cursor = null;
		long _startTimeDate = selectedDate.getTime()/1000;

		String substituteInstructorName = "";
		String substituteClassName = "";
		int substituteClassId = 0;
		Calendar ClassCanceledDate = Calendar.getInstance();

		try {

			if (mDb != null) {
				cursor = mDb.rawQuery(selectQuery, null);

				// if TABLE has rows
				if (cursor != null && cursor.getCount() > 0)
				{
					// Move to first row
					cursor.moveToFirst();

					try {
						int DayID = cursor.getInt(0);
						long StartTime = cursor.getLong(2) * 1000;
						long EndTime = cursor.getLong(3) * 1000;
						ClassCanceledDate.setTimeInMillis(cursor.getLong(2));

						String _cst_Start = Lib.FormatUTCTime(StartTime);
						String _cst_End = Lib.FormatUTCTime(EndTime);

						// The local start from Lib.convertUTCtoLocalTime is the value the
						// minutes-until count uses below.
						long _clientStartTime = Lib.convertUTCtoLocalTime(StartTime);

						String _address = cursor.getString(15);

						int _hour = ClassCanceledDate.get(Calendar.HOUR_OF_DAY);
						int _minute = ClassCanceledDate.get(Calendar.MINUTE);
						int _second = ClassCanceledDate.get(Calendar.SECOND);

						substituteClassId = cursor.getInt(27);
						substituteClassName = "";

						// The substitute class name is looked up only for a positive id. Otherwise
						// substituteClassName stays empty.
						if (substituteClassId > 0)
						{
							String selectQuery2 = "select [Name] from "
									+ TABLE_CLASS + " where classes_id = '"
									+ cursor.getString(27) + "'";
							Cursor cursor2 = mDb.rawQuery(selectQuery2, null);

							if (cursor != null && cursor2.getCount() > 0)
							{
								cursor2.moveToFirst();
								substituteClassName = cursor2.getString(0);
							}
							cursor2.close();
						}

						substituteInstructorName = "";

						// The substitute instructor name is looked up only when the id is above 1.
						// Otherwise substituteInstructorName stays empty.
						if (cursor.getInt(26) > 1) {
							// get instructor name instead id
							String selectQuery2 = "select InstructorName from InstructorInfo where InstructorId = '"
									+ cursor.getString(26) + "'";
							Cursor cursor2 = mDb.rawQuery(selectQuery2, null);

							if (cursor != null) {
								if (cursor2.getCount() > 0) {
									cursor2.moveToFirst();
									substituteInstructorName = cursor2.getString(0);
								}
								cursor2.close();
							}
						}

						classSchedule = new AerobicClass(cursor.getString(5),
								cursor.getString(6), cursor.getInt(4),
								cursor.getString(14), cursor.getInt(0), null,
								_cst_Start,
								cursor.getDouble(13), cursor.getDouble(12),
								0.0, 0.0,
								cursor.getString(8),// bring
								cursor.getString(9), // calories
								cursor.getString(10), // youtubeId
								_address, _cst_End,
								cursor.getString(1),
								cursor.getInt(21), cursor.getString(11), StartTime,
								cursor.getString(22),
								substituteInstructorName,
								cursor.getInt(23) == 1,// can reserve
								cursor.getInt(24), cursor.getInt(25),// value,
																		// minutes
																		// in
																		// advance
								cursor.getInt(26), cursor.getInt(27),// substitueinstuctorid,
																		// substituteclassid
								cursor.getInt(29),
								cursor.getString(28),
								cursor.getString(30),
								substituteClassName, cursor.getInt(31));

						classSchedule.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11), _clientStartTime);

						// Columns 31 to 33 are UICategoryID, ReserveType and ClassTypeId.
						classSchedule._reserveTypeID = cursor.getInt(32);

						classSchedule.ClassTypeId = cursor.getInt(33);

					} catch (Exception e) {
					}
					cursor.close();

				}
			}
		} catch (Exception ex) {
			// An exception outside the row-building block, such as a query error, closes the
			// cursor and returns null.
			if (cursor != null)
				cursor.close();
			classSchedule = null;
		}
		cursor = null;

		return classSchedule;
	}

	/**
	 * Looks up several schedule ids at once. splitIdList drops blanks, and each id is bound
	 * through cast(? as integer). GROUP BY folds duplicate rows for one schedule id, and HAVING
	 * StartTime = MIN(StartTime) keeps a group only when its chosen row is the earliest. The loop
	 * stops at the first failing row.
	 */
	public ArrayList<AerobicClass> getClassScheduleByClassScheduleIDByCST(String sClassScheduleIDList) {
		SimpleDateFormat UTCformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		Date date = new Date();
		Calendar	currentTime = Calendar.getInstance();

			  Calendar mCalendar = Calendar.getInstance();
			    int currentDay = mCalendar.get(Calendar.DAY_OF_WEEK); 
				int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
				int currentMinutes = mCalendar.get(Calendar.MINUTE);
				int currentsecond = mCalendar.get(Calendar.SECOND);
				int currentMilliSeconds = mCalendar.get(Calendar.MILLISECOND);
				 long systemTime = mCalendar.getTimeInMillis();


		ArrayList<AerobicClass> classList = new ArrayList<AerobicClass>();

		// A null or blank list gives no ids and an empty IN (), so no rows come back.
		String[] classScheduleIds = splitIdList(sClassScheduleIDList);
		StringBuilder idPlaceholders = new StringBuilder();
		// Example: "101, 202," gives two ids and the text "cast(? as integer), cast(? as
		// integer)".
		for (int i = 0; i < classScheduleIds.length; i++) {
			if (i > 0)
				idPlaceholders.append(", ");
			idPlaceholders.append("cast(? as integer)");
		}

		String selectQuery = "select DAY_ID, ii.InstructorName as INSTRUCTOR, cs.StartTime as [START_TIME], "
				+ "cs.EndTime as [END_TIME], cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, "
				+ "WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, "
				+ "cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], "
				+ "c.CardioEffort, c.BalanceEffort, c.ToneEffort,  c.DanceEffort, cs.instructor_id, "
				+ "ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, "
				+ "cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, "
				+ " cs.ClassCanceled, cs.CanceledDate, c.UICategoryID, sc.ReserveType "
				+ "from ClassSchedule2 cs "
				+ "join Class2 c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "join SearchClassCategory sc on sc.Categoryid = c.UICategoryID "
				+ "where cs.CLASS_SCHEDULES_ID in (" + idPlaceholders.toString()
				+ ")  group by cs.CLASS_SCHEDULES_ID " // some classes are in the
										// database more than once, need to
										// return only one row
				+ " HAVING StartTime = MIN(StartTime) "

				+ "order by day_id, StartTime";

		Cursor cursor = null;
		long StartTime = 0;
		long EndTime = 0;
		long _startTimeDate = 0;
		String substituteInstructorName = "";
		String substituteClassName = "";
		int substituteClassId = 0;

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, classScheduleIds);
			// if TABLE has rows
			if (cursor != null && cursor.getCount() > 0) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					try {

						StartTime = cursor.getLong(2) * 1000;
						EndTime = cursor.getLong(3) * 1000;

						 String _cst_Start = Lib.FormatUTCTime(StartTime);
						 String _cst_End = Lib.FormatUTCTime(EndTime);
						 
						 //Convert the start date time to Date object
						 Date start_date=new Date(StartTime);
						 // The start is printed in UTC and parsed back in the device zone, so
						 // _startTimeDate holds the same wall-clock time read as device-local, to
						 // the minute, since the pattern has no seconds. Example: 18:30 UTC
						 // becomes 18:30 device time.
						 SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a",Locale.US);
						 sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						 String parsedate = sdf.format(start_date);
						 sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a",Locale.US);
						 Date newDate = sdf.parse(parsedate);  //Parsing the string to Date object
						 _startTimeDate =  newDate.getTime();
						 String _address = cursor.getString(15) + ", " + cursor.getString(16);
						 substituteClassId = cursor.getInt(27);
							substituteClassName = "";
							
							if (substituteClassId > 0)
							{
								String selectQuery2 = "select [Name] from "
										+ TABLE_CLASS + " where classes_id = '"
										+ cursor.getString(27) + "'";
								Cursor cursor2 = mDb.rawQuery(selectQuery2, null);
					
								if (cursor != null && cursor2.getCount() > 0)
								{
									cursor2.moveToFirst();
									substituteClassName = cursor2.getString(0);
								}
								cursor2.close();
							}
						 substituteInstructorName = "";
						  // selectQuery is reused for the instructor lookup. The main cursor
						  // already holds its rows, so replacing the text does not affect it.
						  if(cursor.getInt(26) > 1){
								// get instructor name instead id
								selectQuery = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(26) + "'";
								Cursor cursor2 = mDb.rawQuery(selectQuery, null);
								
								if (cursor != null)
								{
									 if(cursor2.getCount() > 0){
										cursor2.moveToFirst();
										substituteInstructorName = cursor2.getString(0);
									 }
									 cursor2.close();
								}
							}
						  //now setup the class.
						  
						  AerobicClass classSchedule = new AerobicClass(cursor.getString(5), 
								      cursor.getString(6), 
								      cursor.getInt(4), 
								      cursor.getString(14), 
								      cursor.getInt(0), 
								      null, 
								      _cst_Start,							      
								      cursor.getDouble(13), 
								      cursor.getDouble(12), 
										0.0, 
										0.0, 
										cursor.getString(8), 
										cursor.getString(9), 
										cursor.getString(10), 
										_address, 
										_cst_End, 
										cursor.getString(1), 
										cursor.getInt(21), 
										cursor.getString(11), 
										_startTimeDate, 
										cursor.getString(22),
										substituteInstructorName,
										cursor.getInt(23)==1, 
									cursor.getInt(24), 
									cursor.getInt(25),// value,
								// minutes
								// in
								// advance
									cursor.getInt(26), 
									cursor.getInt(27),// substitueinstuctorid,
								// substituteclassid
									cursor.getInt(29),
									cursor.getString(28),
									cursor.getString(30),
									substituteClassName, cursor.getInt(31));
						  
									 classSchedule.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11), date.getTime());
							// The reserve type is set only when App.BrandId is 5.
							if(App.BrandId == 5)
								classSchedule._reserveTypeID = cursor.getInt(32);
									 classList.add(classSchedule);

						cursor.moveToNext();
					} catch (Exception ex) {
						ex.printStackTrace();
						// stop reading rows after the first failing one
						break;
					}
				}
				cursor.close();

			}
		}

		cursor = null;
		return classList;
	}

	/**
	 * Splits on commas, trims each piece and drops empty ones. A null input gives an empty array.
	 */
	private static String[] splitIdList(String idList) {
		List<String> ids = new ArrayList<String>();
		if (idList != null) {
			for (String id : idList.split(",")) {
				String trimmed = id.trim();
				if (trimmed.length() > 0)
					ids.add(trimmed);
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Builds a one-club list from the club id and asks the schedule builder for the class there,
	 * with the club's own location as the reference point. HOURS_AWAY is passed as the id
	 * argument. getClubByClubID returns null for an unknown club, and reading its latitude then
	 * throws.
	 */
	public ArrayList<AerobicClass> getClassScheduleforClubClassTimeSensitive(String clubID, int classID) {
		final int HOURS_AWAY = 5;
		
		List<Club> dlcList = new ArrayList<Club>();

		// get the club info of the selected clubID
		Club selectedclub = getClubByClubID(clubID);
		dlcList.add(selectedclub);

		return getNearestClubsClassScheduleTimeSensitive2( dlcList, selectedclub.latitude, selectedclub.longitude, classID, HOURS_AWAY);
	}

	public List<Club> getNearestClubs(double latitude, double longitude, int classId, int maxClubs)
	{
		// Finds clubs that schedule the class directly or as a substitute, among the clubs within
		// a distance of maxClubs; the last argument is used as an int distance, not as a count.
		// Each match is reloaded with getClubByClubID, given its distance from
		// DistanceCalc.calculateDistance2 and sorted nearest first.
		String nearestClubs = GetNearestClubIDs(getNearestClubsByDistance(latitude, longitude, maxClubs));

		String selectQuery = "select  DISTINCT CLUB_ID "
				+ "from ClassSchedule2 cs "
				+ "where  (cs.[CLASSES_ID] = '"
				+ String.valueOf(classId) 
				+ "' or cs.substituteClassId = '"
				+ String.valueOf(classId) 
				+ "') and cs.[CLUB_ID] in ("
				+ nearestClubs
				+ ") ";
		Cursor cursor = null;
		List<Club> clubList = new ArrayList<Club>();

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, null);

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					final Club _club = getClubByClubID(cursor
							.getString(0));
					_club.distance = DistanceCalc.calculateDistance2(_club.getLatitude(), _club.getLongitude(), latitude, longitude);
					clubList.add(_club);
					cursor.moveToNext();
				}
				
				
				Collections.sort(clubList, new Comparator<Club>() {
					@Override
					public int compare(Club club1, Club club2) {
						// / club1<club2
						if ((club1.getDistance() < club2.getDistance()))
							return -1;

						// / club1>club2
						if ((club1.getDistance() > club2.getDistance()))
							return 1;

						return 0;
					}
				});
				
				cursor.close();
			}
		}
		cursor = null;

		return clubList;
	}

	public List<Club> getNearestClubs(String clubId, int classId){
		// Same class-at-club filter over the clubs found by the text search; the first argument is
		// used as search text for city, state or description. Every distance is set to 0.0, so the
		// stable sort keeps query order.
		String nearestClubs = GetNearestClubIDs(getNearestClubs(clubId));
		String selectQuery = "select  DISTINCT CLUB_ID "
				+ "from ClassSchedule2 cs "
				+ "where (cs.[CLASSES_ID] = '"
				+ String.valueOf(classId) 
				+ "' or cs.substituteClassId = '"
				+ String.valueOf(classId) 
				+ "') and cs.[CLUB_ID] in ("
				+ nearestClubs
				+ ") ";
		Cursor cursor = null;
		List<Club> clubList = new ArrayList<Club>();

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, null);

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					final Club _club = getClubByClubID(cursor.getString(0));
					_club.distance = 0.0;	
					clubList.add(_club);
					cursor.moveToNext();
				}
				
				
				Collections.sort(clubList, new Comparator<Club>() {
					@Override
					public int compare(Club club1, Club club2) {
						// / club1<club2
						if ((club1.getDistance() < club2.getDistance()))
							return -1;

						// / club1>club2
						if ((club1.getDistance() > club2.getDistance()))
							return 1;

						return 0;
					}
				});
				
				cursor.close();
			}
		}
		cursor = null;

		return clubList;
	}

	/****** Amenities **********/

	public List<Club> getNearestClubsWithCourts(double latitude, double longitude) {
		// Runs one query per nearby club that returns the club only if it has amenity 1 or 2, then
		// sorts the matches by distance.
		List<Club> nearestClubs = getNearestClubs(latitude, longitude);
		List<Club> courtClubs = new ArrayList<Club>();
		
		for (Club _club : nearestClubs) {
			// The club condition sits in the join's ON clause, so only this club's amenity rows
			// join. DISTINCT keeps one row even when the club has both amenities.
			String query = "select  DISTINCT c.* "
					+ "from ClubAmenity ca join Amenity a on ca.[AmenityID] = a.[AmenityID] join Club c on c.[CLUB_ID] = ca.[CLUB_ID] "
					+ "AND ca.[CLUB_ID] = '" + _club.getClubId() + "'"
					+ " where a.[amenityId] in ('1', '2')"
					+ " order by c.[DESCRIPTION] asc";

			Cursor cursor = null;

			if (mDb != null) {
				cursor = mDb.rawQuery(query, null);

				// if TABLE has rows
				if (cursor != null) {
					// Move to first row
					cursor.moveToFirst();

					while (cursor.isAfterLast() == false) {
						final Club club = cursorToClub(cursor, latitude, longitude);
						courtClubs.add(club);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			cursor = null;

		}

		Collections.sort(courtClubs, new Comparator<Club>() {
			@Override
			public int compare(Club club1, Club club2) {
				// / club1<club2
				if ((club1.getDistance() < club2.getDistance()))
					return -1;

				// / club1>club2
				if ((club1.getDistance() > club2.getDistance()))
					return 1;

				return 0;
			}
		});
		
		return courtClubs;
	}

	public List<Club> getNearestClubsWithCourts(String clubId) {
		// Text-search form. Matching clubs are built with the string cursorToClub, with no
		// reference point, before the distance sort.
		List<Club> nearestClubs = getNearestClubs(clubId);
		List<Club> courtClubs = new ArrayList<Club>();
		
		for (Club _club : nearestClubs) {
			String query = "select  DISTINCT c.* "
					+ "from ClubAmenity ca join Amenity a on ca.[AmenityID] = a.[AmenityID] join Club c on c.[CLUB_ID] = ca.[CLUB_ID] "
					+ "AND ca.[CLUB_ID] = '" + _club.getClubId() + "'"
					+ " where a.[amenityId] in ('1', '2')"
					+ " order by c.[DESCRIPTION] asc";

			Cursor cursor = null;

			if (mDb != null) {
				cursor = mDb.rawQuery(query, null);

				// if TABLE has rows
				if (cursor != null) {
					// Move to first row
					cursor.moveToFirst();

					while (cursor.isAfterLast() == false) {
						final Club club = cursorToClub(cursor, clubId);
						courtClubs.add(club);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			cursor = null;

		}

		Collections.sort(courtClubs, new Comparator<Club>() {
			@Override
			public int compare(Club club1, Club club2) {
				// / club1<club2
				if ((club1.getDistance() < club2.getDistance()))
					return -1;

				// / club1>club2
				if ((club1.getDistance() > club2.getDistance()))
					return 1;

				return 0;
			}
		});
		
		return courtClubs;
	}

	/**
	 * Example: clubs 12 and 30 give '12','30'. An empty list gives an empty string, which makes an
	 * IN () that matches nothing.
	 */
	public String GetNearestClubIDs(List<Club> nearestClubs)
	{
		String commaSeperatedClubs = "";

		if( nearestClubs.size() > 0 )
		{
			for (int i = 0; i < nearestClubs.size(); i++) {

				// need to enclose club ids in quotes because database stores
				// the clubs as strings
				commaSeperatedClubs = commaSeperatedClubs + "'"
						+ nearestClubs.get(i).club_id + "'";

				if (i < nearestClubs.size() - 1)
					commaSeperatedClubs = commaSeperatedClubs + ",";
			}
		}
		
		return commaSeperatedClubs;
	}

	/**
	 * Returns only amenities whose PublicSiteBrandID equals the club's own brand, sorted by
	 * description, with link, tracking and image fields filled in.
	 */
	public ArrayList<Amenity> getClubAmenities(String club_id) {
		ArrayList<Amenity> amenities = new ArrayList<Amenity>();

		String selectQuery = "select distinct a.AmenityId, a.Description, a.PublicSiteURL, a.TrackingIdLoggedIn, a.TrackingIdNotLoggedIn, a.ImageId "
				+ " from ClubAmenity ca join Amenity a on a.[AmenityID] = ca.AmenityID "
				+ " join Club cl on cl.CLUB_ID = ca.CLUB_ID "
				+ " where ca.Club_Id = ? "
				+ " AND a.PublicSiteBrandID =  cl.Brand_Id order by a.Description";

		Cursor cursor = null;

		if (mDb != null) {
			// club id is bound as a text parameter
			cursor = mDb.rawQuery(selectQuery, new String[] { String.valueOf(club_id) });

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					final Amenity _amenity = new Amenity(
							cursor.getInt(0), cursor.getString(1));
					_amenity.PublicSiteURL = cursor.getString(2);
					_amenity.TrackingIdLoggedIn = cursor.getString(3);
					_amenity.TrackingIdNotLoggedIn = cursor
							.getString(4);
					_amenity.ImageId = cursor.getInt(5);

					amenities.add(_amenity);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		cursor = null;

		return amenities;
	}

	/**
	 * The inner join with Images drops licensed amenities whose ImageId has no Images row. Club_Id
	 * is compared after the bound text is cast to integer. Errors are stored in _lastError, and
	 * the amenities read so far are returned.
	 */
	public ArrayList<Amenity> getClubLicensedAmenities(String club_id) {

		ArrayList<Amenity> amenities = new ArrayList<Amenity>();

		
		try {
		String selectQuery = "select distinct AmenityId, Description, AmenityEmail, AmenityHours, AmenityManagerName, "
				+ "AmenityName, AmenityPhone, MoreInfoUrl, AmenityShortDescription, AmenityLongDescription, "
				+ "AmenityIconId, LicensedAmenityId, AmenityServiceId, ShowDetail, l.ImageId  from LicensedAmenity l "
				+ "inner join Images img on img.ImageId =  l.ImageId "
				+ "where Club_Id = cast(? as integer) order by Description";

		Cursor cursor =null;

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, new String[] { String.valueOf(club_id) });

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					final Amenity _amenity = new Amenity(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getInt(10),
							cursor.getInt(11), cursor.getInt(12),
							cursor.getInt(13));

					_amenity.ImageId = cursor.getInt(14);
					amenities.add(_amenity);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		
		} catch (Exception e) {
			ClubDBOpenHelper._lastError = e.getMessage();
		}

		return amenities;
	}

	/**
	 * Returns the first licensed amenity with this id, with its club's description as ClubName.
	 * Returns null when none is found or on an error, and the error message is kept in _lastError.
	 */
	public Amenity getClubLicensedAmenity(String licensedAmenity_id) {

		ArrayList<Amenity> amenities = new ArrayList<Amenity>();

		try {
			String selectQuery = "select AmenityId, "
					+ "l.Description, "
					+ "AmenityEmail, AmenityHours, AmenityManagerName, "
					+ "AmenityName, AmenityPhone, MoreInfoUrl, "
					+ "AmenityShortDescription, AmenityLongDescription, "
					+ "AmenityIconId, LicensedAmenityId, AmenityServiceId, ShowDetail, c.DESCRIPTION, l.ImageId  from LicensedAmenity l "
					+ "inner join Club c on c.CLUB_ID=l.Club_Id "
					+ "where LicensedAmenityId = cast(? as integer)";
			mDb.compileStatement(selectQuery);


		Cursor cursor = null;

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, new String[] { String.valueOf(licensedAmenity_id) });

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				if (cursor.isAfterLast() == false) {
					final Amenity _amenity = new Amenity(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getInt(10),
							cursor.getInt(11), cursor.getInt(12),
							cursor.getInt(13));

					_amenity.ClubName = cursor.getString(14);
					_amenity.ImageId = cursor.getInt(15);

					return _amenity;
				}
				cursor.close();
			}
		}
		
		} catch (Exception e) {
			ClubDBOpenHelper._lastError = e.getMessage();
		}

		return null;
	}

	/**
	 * Returns the ICON text of the last matching row, or an empty string.
	 */
	public String getClubLicensedAmenitiesIcon(int icon_id) {
		String selectQuery = "select ICON from AmenityIcon where AmenityIconId = "
				+ icon_id;
		mDb.compileStatement(selectQuery);


		String _image_url = "";
		Cursor cursor = null;

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, null);

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					_image_url = cursor.getString(0);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		cursor = null;

		return _image_url;
	}

    /**
     * Chains the class-at-club search with the older schedule builder; maxClubs is passed on as a
     * distance.
     */
    @Deprecated
    public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(double latitude, double longitude, int classId, int maxClubs){
        List<Club> clubs;
        clubs = getNearestClubs(latitude, longitude, classId, maxClubs);
        return getNearestClubsClassScheduleTimeSensitive(clubs, classId);
    }

    /**
     * Builds one ClubClassSchedule per club from the older ClassSchedule table, whose times are
     * text values from the Time table. Each club's entries are split into two groups: "late" holds
     * entries on earlier weekdays, or today up to 30 minutes from now, and "early" holds the rest.
     * A day-title item comes before the first entry of each weekday in a group, and early entries
     * are listed before late ones.
     */
    @Deprecated
    public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(List<Club> clubs, int classId){
        ArrayList<ClubClassSchedule> clubSchedule = new ArrayList<ClubClassSchedule>();
        String query;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

        Calendar cToday = Calendar.getInstance();
        Calendar cClass = Calendar.getInstance();


        ArrayList<AerobicClass> items;
        Cursor cursor, classCursor;
        int nCounter = 0;

        int nRightDay;
        int nLatestDay;
        ArrayList<AerobicClass> lateList = new ArrayList<AerobicClass>();
        ArrayList<AerobicClass> earlyList = new ArrayList<AerobicClass>();

        int currentDay = cToday.get(Calendar.DAY_OF_WEEK);
        int currentMin = 60*cToday.get(Calendar.HOUR_OF_DAY) + cToday.get(Calendar.MINUTE);
        int classMin;

        AerobicClass currentClass;
        for (Club club: clubs){
            clubSchedule.add(new ClubClassSchedule(club));

            items = new ArrayList<AerobicClass>();

            lateList.clear();
            earlyList.clear();
            query = "select Day_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate  from ClassSchedule cs " +
                    " JOIN Time t1 on t1.[TimeID] = cs.[START_TIME] " +
                    " JOIN Time t2 on t2.[TimeID] = cs.[END_TIME] " +
                    " WHERE  cs.[CLASSES_ID] = '" + String.valueOf(classId) + "' and cs.[CLUB_ID] = ? and cs.SubstituteClassId = 0 order by cs.DAY_ID, t1.Time ASC";

            cursor = mDb.rawQuery(query, new String[]{String.valueOf(club.getClubId())});
            if (cursor != null) {
                // Get the class detail
                cursor.moveToFirst();
                lateList.clear();
                earlyList.clear();
                nRightDay = 0;
                nLatestDay = 0;
                while (!cursor.isAfterLast()) {

                    // Populate with classes more than 30 minutes from present as earlyList
                    // Populate classes less than or up to 30 minutes from present as lateList
                    try{
                        // Class details are fetched once per schedule row, and the inner loop runs
                        // once per matching class row.
                        query = "select NAME, DESCRIPTION, WHAT_TO_BRING, YOUTUBE_ID  from " + TABLE_CLASS + " cl  where CLASSES_ID = '" + cursor.getInt(4) + "'";
                        classCursor = mDb.rawQuery(query, null);
                        classCursor.moveToFirst();
                        while (!classCursor.isAfterLast()) {
                            // Get start (and end) time
                            cClass.setTime(simpleDateFormat.parse(cursor.getString(2)));
                            String curStartTime = Lib.FormatLocalTime(cClass.getTime());
                            String curEndTime = Lib.FormatLocalTime(simpleDateFormat.parse(cursor.getString(3)));
                            // Example: on Wednesday (4) at 10:00 (600 minutes), a Wednesday 10:20
                            // class (620 ≤ 630) goes to the late list. A Wednesday 11:00 class and
                            // any Thursday class go to early, and a Monday class goes to late.
                            classMin = 60*cClass.get(Calendar.HOUR_OF_DAY) + cClass.get(Calendar.MINUTE);
                            // Split into early and late lists
                            if((cursor.getInt(0) <= currentDay) && ((cursor.getInt(0) != currentDay) || (classMin <= currentMin + 30))){
                                // Add day of the week if not yet added
                                if(nLatestDay != cursor.getInt(0)){
                                    nLatestDay = cursor.getInt(0);
                                    Calendar cDay = Calendar.getInstance();
                                    // Late-list titles count days ahead with wrapping at ≤ 0, so
                                    // today's past classes take next week's day. Example: Monday
                                    // (2) seen on Wednesday (4) gives 2 − 4 = −2, plus 7 = 5 days
                                    // ahead.
                                    int nDayCount = cursor.getInt(0) - currentDay;
                                    if(nDayCount <= 0){
                                        nDayCount = 7 + nDayCount;
                                    }
                                    cDay.add(Calendar.DATE, nDayCount);
                                    String dayTitle = cDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);

                                    lateList.add(new AerobicClass(dayTitle));
                                }

                                currentClass = new AerobicClass(cursor.getInt(0), null, cursor.getString(1), curStartTime, curEndTime,
                                        cursor.getInt(4), classCursor.getString(0), classCursor.getString(1),
                                        classCursor.getString(2), classCursor.getString(3), (cursor.getInt(5)==1)?true:false, cursor.getInt(6),
                                        cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(11), cursor.getString(10), cursor.getString(12));

                                lateList.add(currentClass);
                            } else {
                                // Add day of the week if not yet added
                                if(nRightDay != cursor.getInt(0)){
                                    nRightDay = cursor.getInt(0);
                                    Calendar cDay = Calendar.getInstance();
                                    // The early list wraps only below 0, so today's remaining
                                    // classes keep today's day name.
                                    int nDayCount = cursor.getInt(0) - currentDay;
                                    if(nDayCount < 0){
                                        nDayCount = 7 + nDayCount;
                                    }
                                    cDay.add(Calendar.DATE, nDayCount);
                                    String dayTitle = cDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);

                                    earlyList.add(new AerobicClass(dayTitle));
                                }
                                currentClass = new AerobicClass(cursor.getInt(0), null, cursor.getString(1), curStartTime, curEndTime,
                                        cursor.getInt(4), classCursor.getString(0), classCursor.getString(1),
                                        classCursor.getString(2), classCursor.getString(3), (cursor.getInt(5)==1)?true:false, cursor.getInt(6),
                                        cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(11), cursor.getString(10), cursor.getString(12));

                                earlyList.add(currentClass);
                            } //end of if-else
                            classCursor.moveToNext();
                        }
                        classCursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();

                }
                // Make sure to close the cursor
                cursor.close();
            }
            for(int i = 0; i < earlyList.size(); i++){
                items.add(earlyList.get(i));
            }
            for(int i = 0; i < lateList.size(); i++){
                items.add(lateList.get(i));
            }

            // nCounter is the index of the ClubClassSchedule added at the top of this iteration;
            // one is added per club, in the same order.
            clubSchedule.get(nCounter).setClasses(items);
            nCounter++;
        }

        return clubSchedule;
    }

    /**
     * Queries hours day by day from 1 to 7 and passes each row to cursorToHoursDetail. That method
     * adds a new day entry for schedule type 1 and attaches every other type to an earlier entry
     * by index.
     */
    public ArrayList<ClubHours> getClubHours(String clubId){
        ArrayList<ClubHours> hoursList = new ArrayList<ClubHours>();
        for(int nDay = 1; nDay <= 7; nDay++){
            // mDb.query takes the joined tables as its table argument, so the columns here can be
            // qualified with the aliases t1, t2 and cht.
            String[] columns = {"Schedule_type_id","day_id", "open24", "closed", "t1.Time", "t2.Time", "cht.Description"};
            String whereClause, query;
            whereClause = "Club_ID = ? and Day_ID = '" + nDay + "'";
            if(mDb != null) {
                query = "ClubHours ch join Time t1 on ch.[OPEN_TIME] = t1.TimeID join Time t2 on ch.[CLOSE_TIME] = t2.TimeID join ClubHourType cht on ch.Schedule_Type_ID = cht.ClubHourType";
                Cursor cursor = mDb.query(query, columns, whereClause, new String[]{String.valueOf(clubId)}, null, null, null);
                if(cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        cursorToHoursDetail(cursor, hoursList);
                        cursor.moveToNext();
                    }
                    // Make sure to close the cursor
                    cursor.close();
                }
            }
        }
        return hoursList;
    }

    /**
     * A type 1 row creates a day entry. A type 2 or higher row finds its day at index DAY_ID − 1,
     * which matches only when each earlier day, starting from Sunday, added exactly one type 1 row
     * before it. Example: a Monday (2) row updates gridList.get(1).
     */
    private void cursorToHoursDetail(Cursor cursor, ArrayList<ClubHours> gridList) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        Date openDate, closeDate;
        String hours, open, close, nType, dayName;
        int nDay;
        nType = cursor.getString(6);
        nDay = cursor.getInt(1);
        switch(nDay){
            case 1:
                dayName = "Sun";
                break;
            case 2:
                dayName = "Mon";
                break;
            case 3:
                dayName = "Tue";
                break;
            case 4:
                dayName = "Wed";
                break;
            case 5:
                dayName = "Thu";
                break;
            case 6:
                dayName = "Fri";
                break;
            case 7:
                dayName = "Sat";
                break;
            default:
                dayName = "";
                break;
        }

        if(cursor.getInt(0) == 1){
            try {
                openDate = simpleDateFormat.parse(cursor.getString(4));
                closeDate = simpleDateFormat.parse(cursor.getString(5));
                // applyPattern changes the formatter, so both parses must come first. The
                // formatter is created per call, so the change does not carry over to the next
                // row.
                simpleDateFormat.applyPattern("h:mm a");
                open = simpleDateFormat.format(openDate);
                close = simpleDateFormat.format(closeDate);
            } catch (ParseException p) {
                open = close = "";
            }
            // CLOSED = 1 replaces the times with "Closed". A parse failure leaves the text " - ".
            hours =  (cursor.getInt(3) == 1)?"Closed":open + " - " + close;
            ClubHours hour = new ClubHours(dayName, hours);
            gridList.add(hour);
        } else if(cursor.getInt(0) == 2){
            try {
                openDate = simpleDateFormat.parse(cursor.getString(4));
                closeDate = simpleDateFormat.parse(cursor.getString(5));
                simpleDateFormat.applyPattern("h:mm a");
                open = simpleDateFormat.format(openDate);
                close = simpleDateFormat.format(closeDate);
            } catch (ParseException p) {
                open = close = "";
            }
            hours =  (cursor.getInt(3) == 1)?"Closed":open + " - " + close;
            gridList.get(cursor.getInt(1) -1).setKidsKlub(hours);
        } else {
            try {
                openDate = simpleDateFormat.parse(cursor.getString(4));
                closeDate = simpleDateFormat.parse(cursor.getString(5));
                simpleDateFormat.applyPattern("h:mm a");
                open = simpleDateFormat.format(openDate);
                close = simpleDateFormat.format(closeDate);
            } catch (ParseException p) {
                open = close = "";
            }
            hours =  (cursor.getInt(3) == 1)?"Closed":open + " - " + close;
            // Extra hour types are stored as a list of description, hours text and type id.
            gridList.get(cursor.getInt(1) -1).setExtraHours(createExtraHours(nType, hours, cursor.getInt(0)));
        }
    }

    /**
     * Packs the three values as strings in a fixed order: type label, hours, then the schedule
     * type id.
     */
    private ArrayList<String> createExtraHours(String type, String hours, int index){
        ArrayList<String> strings = new ArrayList<String>();
        strings.add(type);
        strings.add(hours);
        strings.add(Integer.toString(index));
        return strings;
    }

    /**
     * Lists holidays for the club's country observed in the coming 15 days as text blocks. For
     * open holidays, the holiday's club and kids times are clamped to the regular hours of that
     * weekday. A row whose times cannot be parsed is skipped.
     */
    public String getClubHolidayHours(String clubCountryCode, String clubId){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String firstDateStr = dateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        Date d = new Date();
        calendar.setTime(d);

        // Example: run on the 1st of a month, the window runs from the 1st to the 16th, as
        // yyyy-MM-dd strings compared with ObservedDate.
        calendar.add(Calendar.DATE, 15);
        d = calendar.getTime();
        String lastDateStr = dateFormat.format(d);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        Date openDate, closeDate, kkOpenDate, kkCloseDate, obsDate;
        Date regOpenDate, regCloseDate, regKkOpenDate, regKkCloseDate;
        String query;
        Cursor cursor, hoursCursor, kkCursor;
        String dayStatus = "";

        boolean isClosed, isKkClosed;

        query = "select ObservedDate, CountryCode, Description, " +
                "t1.Time as [OpenTime], t2.Time as [CloseTime], Regular_Hours, Closed, " +
                "t3.Time as [KK_OpenTime], t4.Time as [KK_CloseTime], KK_Regular_Hours, KK_Closed, KK_REGULAR_HOURS " +
                "from ClubHoliday ch " +
                "join Time t1 on ch.[OPEN_TIME] = t1.[TimeID] " +
                "join Time t2 on ch.[CLOSE_TIME] = t2.[TimeID] " +
                "join Time t3 on ch.[KK_OPEN_TIME] = t3.[TimeID] " +
                "join Time t4 on ch.[KK_CLOSE_TIME] = t4.[TimeID] " +
                "where ObservedDate between '" + firstDateStr + "' and '" + lastDateStr + "' and CountryCode =?";

        if(mDb != null) {
            cursor = mDb.rawQuery(query, new String[]{String.valueOf(clubCountryCode)});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try{
                        isClosed = (cursor.getInt(6) == 1)?true:false;
                        isKkClosed = (cursor.getInt(10) == 1)?true:false;
                        openDate = simpleDateFormat.parse(cursor.getString(3));
                        closeDate = simpleDateFormat.parse(cursor.getString(4));
                        kkOpenDate = simpleDateFormat.parse(cursor.getString(7));
                        kkCloseDate = simpleDateFormat.parse(cursor.getString(8));
                        obsDate = simpleDateFormat.parse(cursor.getString(0));
                        dayStatus = dayStatus + cursor.getString(2) + " : " + Lib.FormatDate(obsDate) + "\n";
                        if(isClosed){
                            dayStatus = dayStatus + "Club Hours: Closed\n";
                        } else {
                            // Find normal hours to compare...
                            Calendar calObservedDate = Calendar.getInstance();
                            calObservedDate.setTime(obsDate);
                            int nDay = calObservedDate.get(Calendar.DAY_OF_WEEK);
                            query = "SELECT t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME FROM ClubHours ch " +
                                    "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME WHERE CLUB_ID = ? AND SCHEDULE_TYPE_ID = '1' AND DAY_ID = '" + Integer.toString(nDay) + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";

                            hoursCursor = mDb.rawQuery(query, new String[]{String.valueOf(clubId)});
                            if(hoursCursor != null) {
                                // get the open hours
                                hoursCursor.moveToFirst();
                                regOpenDate = simpleDateFormat.parse(hoursCursor.getString(0));
                                regCloseDate = simpleDateFormat.parse(hoursCursor.getString(1));
                                hoursCursor.close();
                                regKkOpenDate = new Date();
                                regKkCloseDate = new Date();
                                // Regular kids hours use the earliest opening and latest closing
                                // among that day's type 2 rows, so split sessions count as one
                                // span.
                                if(!isKkClosed){
                                    query = "SELECT min(t3.Time) as [KK_OpenTime], max(t4.Time) as [KK_CloseTime] FROM ClubHours ch " +
                                            "JOIN Time t3 on t3.TimeID=ch.OPEN_TIME JOIN Time t4 on t4.TimeID=ch.CLOSE_TIME WHERE CLUB_ID = ? AND SCHEDULE_TYPE_ID = '2' AND DAY_ID = '" + Integer.toString(nDay) + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";

                                    kkCursor = mDb.rawQuery(query, new String[]{String.valueOf(clubId)});
                                    if(kkCursor != null) {
                                        // get the kids klub hours
                                        kkCursor.moveToFirst();
                                        regKkOpenDate = simpleDateFormat.parse(kkCursor.getString(0));
                                        regKkCloseDate = simpleDateFormat.parse(kkCursor.getString(1));
                                    } else {
                                        regKkOpenDate.setTime(0);
                                        regKkCloseDate.setTime(0);
                                    }
                                }
                                // Keep the holiday hours within the regular hours
                                if(openDate.getTime() < regOpenDate.getTime()) openDate.setTime(regOpenDate.getTime());
                                // A regular close equal to the opening time is treated as a
                                // 24-hour day and moved one day later (86,400,000 ms), so the
                                // clamp below does not shrink the holiday hours to nothing.
                                if(regCloseDate.getTime() == regOpenDate.getTime()) regCloseDate.setTime(regCloseDate.getTime() + 24*60*60*1000);
                                if(regCloseDate.getTime() < closeDate.getTime()) closeDate.setTime(regCloseDate.getTime());
                                if(!isKkClosed){
                                    if(kkOpenDate.getTime() < regKkOpenDate.getTime()) kkOpenDate.setTime(regKkOpenDate.getTime());
                                    if(regKkCloseDate.getTime() < kkCloseDate.getTime()) kkCloseDate.setTime(regKkCloseDate.getTime());
                                }
                            }

                            dayStatus += "Club Hours: " + Lib.FormatLocalTime(openDate) + " to " + Lib.FormatLocalTime(closeDate) + "\n";

                            if(isKkClosed){
                                dayStatus += "Kids Klub Hours: Closed";
                            } else{
                                dayStatus += "Kids Klub Hours: " + Lib.FormatLocalTime(kkOpenDate) + " to " + Lib.FormatLocalTime(kkCloseDate);
                            }

                            // A blank line follows each open holiday whenever more than one
                            // holiday was found.
                            if(cursor.getCount()>1) dayStatus+="\n\n";

                        }

                    }catch(ParseException p){
                        ;
                    }
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            }
        }
        return dayStatus;
    }

    /**
     * Builds a Club from columns 0 to 9, 13 and 14. Every cursorToClub variant reads by index, so
     * the query must select Club's columns first and in table order.
     */
    private Club cursorToClub(Cursor cursor, String strExtra) {
        return new Club(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getString(9), cursor.getInt(13), cursor.getString(14));
    }

    /**
     * Also passes columns 15 to 17 and sets BrandID from column 12.
     */
    private Club cursorToClub(Cursor cursor) {
        Club oClub = new Club(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getString(9), cursor.getInt(13), cursor.getString(14), cursor.getString(15),
                cursor.getString(16), cursor.getString(17));
        oClub.BrandID = cursor.getInt(12);
        return oClub;
    }

    /**
     * Passes -1.00 where the other variants pass coordinates, and reads column 15 as an int.
     * BrandID comes from column 12.
     */
    private Club cursorToClubCity(Cursor cursor, String cityName) {
        Club oClub = new Club(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getString(9), -1.00, cursor.getInt(13), cursor.getString(14),cursor.getInt(15));
        oClub.BrandID = cursor.getInt(12);
        return oClub;
    }

    /**
     * Passes the reference point to the Club constructor. getDistance on the result is what the
     * nearest-club methods compare and sort by.
     */
    private Club cursorToClub(Cursor cursor, double nLat, double nLng) {
        Club oClub = new Club(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getString(9), nLat, nLng, cursor.getInt(13), cursor.getString(14));
        oClub.BrandID = cursor.getInt(12);
        return oClub;

    }

	/**
	 * Finds the clubs that hold the class among the text-search results for cityState, then uses
	 * the centre of that city's club bounding box as the reference point. For an unknown city the
	 * aggregate returns NULLs, which read as 0, so the centre is 0,0.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(String cityState, int classId, int id)
	{
		List<Club>clubs = getNearestClubs(cityState, classId);
		double centerLat = 0, centerLon = 0;
		
		// center of the bounding box of all clubs in the city
		String selectQuery = "select min(lat) as minLat, max(lat) as maxLat, "
				+ "min(lon) as minLon, max(lon) as maxLon from club "
				+ "where City || ', ' || State = ?";		
		if(mDb != null)
		{
			Cursor cursor = mDb.rawQuery(selectQuery, new String[] {cityState.toUpperCase()});
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) 
					{
						try
						{
						
							double minLat = cursor.getDouble(0);
							double maxLat = cursor.getDouble(1);
							double minLon = cursor.getDouble(2);
							double maxLon = cursor.getDouble(3);
							centerLat = (minLat + maxLat) / 2;
							centerLon = (minLon + maxLon) / 2;
						}
						catch(Exception ex)
						{
							continue;
						}
						try
						{
							cursor.moveToNext();
						}
						catch(Exception ex)
						{
						}
					}
				}
				cursor.close();
			}
			
		}
		
		return getNearestClubsClassScheduleTimeSensitive2(clubs, centerLat, centerLon, classId, id);
		
	}

	 /**
	  * Whole-week schedule of one or more instructors across all clubs. instructorId is a comma
	  * list: blanks are skipped and each id becomes cast(? as int) with its own argument. Example:
	  * "7, 9" gives (cast(? as int),cast(? as int)) with "7" and "9". An empty list gives () and
	  * no rows.
	  */
	 public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double lat, double lon, String instructorId, int id) {
			
		 	SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
	        Date currentDate = new Date();
	        Calendar c = Calendar.getInstance();
	        c = Calendar.getInstance();
	        int dow = c.get(Calendar.DAY_OF_WEEK);
	        int hh = c.get(Calendar.HOUR_OF_DAY);
	        int mm = c.get(Calendar.MINUTE);
	        int ss = c.get(Calendar.SECOND);
	        int ms = c.get(Calendar.MILLISECOND);
	        long currentTimeMilliseconds = c.getTimeInMillis();
			
			ArrayList<String> instructorArgs = new ArrayList<String>();
			StringBuilder instructorList = new StringBuilder("(");
			if(instructorId != null)
			{
				for(String part : instructorId.split(","))
				{
					String value = part.trim();
					if(value.length() == 0)
						continue;
					if(instructorArgs.size() > 0)
						instructorList.append(",");
					instructorList.append("cast(? as int)");
					instructorArgs.add(value);
				}
			}
			instructorList.append(")");
			String instructors = instructorList.toString();
			
			ArrayList<AerobicClass>classes = new ArrayList<AerobicClass>();
			
			String selectQuery = "select DAY_ID, " +					//0
				   "ii.InstructorName, " +							//1
				   "cs.START_TIME, " +								//2
				   "cs.END_TIME, " +								//3
				   "cs.CLASSES_ID, " +								//4
				   "NAME, " +										//5
				   "c.DESCRIPTION, "+								//6
				   "CLASS_CATEGORY_ID, "+							//7
				   "WHAT_TO_BRING, " +								//8
				   "CALORIES, " +									//9
				   "YOUTUBE_ID, " +									//10
				   "cb.CLUB_ID, " +									//11
				   "cb.[LAT], " +									//12
				   "cb.[LON], " +									//13
				   "cb.[description] as [ClubName], " +				//14
				   "cb.[address], " +
				   "cb.[city], " +
				   "c.CardioEffort, " +
				   "c.BalanceEffort, " +
				   "c.ToneEffort, " +
				   "c.DanceEffort, " +
				   "cs.instructor_id, " + 
				   "ii.instructorName, " +							//22
				   "cs.Can_Reserve, " +	
				   "cs.class_schedules_id, " +
				   "cs.Minutes_In_Advance, " +						//25
				   "cs.SubstituteInstructorId, " +
				   "cs.SubstituteClassId, " +
				   "cs.SubstituteDate, " +
				   "cs.ClassCanceled, " +
				   "cs.CanceledDate, " +
				   "cs.StartTime, " +
				   "cs.EndTime " +
				   " from ClassSchedule2 cs join " + TABLE_CLASS + " c on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
				   " join Club  cb on cb.CLUB_ID = cs.CLUB_ID " + 
				   " left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id]" +
				   " where cast(cs.instructor_id as int) in " + instructors +
				   " order by day_id, cs.StartTime";
			
			if(mDb != null)
			{
				Cursor cursor = mDb.rawQuery(selectQuery, instructorArgs.toArray(new String[instructorArgs.size()])); 
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) 
					{
						try{
						AerobicClass aerobicClass;
							int day_id = cursor.getInt(0);
							String clubAddress = cursor.getString(15) + ", " + cursor.getString(16);
							String substituteName = "";
							if(cursor.getInt(27) > 0)
							{
								String selectsubquery = "select [Name] from " + TABLE_CLASS + " where classes_id = '" + cursor.getString(27) + "'";
								Cursor suc = mDb.rawQuery(selectsubquery,null);
								if(cursor != null && suc.getCount() > 0)
								{
									suc.moveToFirst();
									substituteName =suc.getString(0); 
								}
								suc.close();
							}
							String substituteInstructorName = "";
							if(cursor.getInt(26) > 1)
							{
								String selectsubquery = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(26) + "'";
								Cursor suc = mDb.rawQuery(selectsubquery,null);
								if(cursor != null)
								{
									if(suc.getCount() > 0)
									{
									suc.moveToFirst();
										substituteInstructorName =suc.getString(0); 
									}
									suc.close();
								}
							}
							aerobicClass = new AerobicClass(cursor.getString(5), cursor.getString(6), 
							    cursor.getInt(4),cursor.getString(14), cursor.getInt(0),
					        	null, Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("StartTime"))*1000), cursor.getDouble(13), cursor.getDouble(12),
					        	lon, lat,  cursor.getString(8), cursor.getString(9),cursor.getString(10), clubAddress,
					        	Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("EndTime"))*1000),cursor.getString(1), cursor.getInt(21), cursor.getString(11),
					        	cursor.getLong(cursor.getColumnIndex("StartTime")) * 1000, cursor.getString(22), substituteInstructorName, cursor.getInt(23) == 1,
					        	cursor.getInt(24), cursor.getInt(25),  cursor.getInt(26),  cursor.getInt(27),
					        	cursor.getInt(29), cursor.getString(28),cursor.getString(30),substituteName);
							
							
							aerobicClass.MinutesUntilClassStart
							
								= MinutesUntilClassStartsAtClub(cursor.getInt(11), currentDate.getTime());
							classes.add(aerobicClass);
						
						cursor.moveToNext();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							break;
						}
							
					}
					cursor.close();		
				}
			}
			Collections.sort(classes, new Comparator<AerobicClass>() {
	            public int compare(AerobicClass con1, AerobicClass con2) {
	                
	                long retVal = 0;
	              	                                
	                	if (con1.getStartTm() < con2.getStartTm()) retVal = -1; 
	                	else if (con1.getStartTm() > con2.getStartTm()) retVal = 1;
	                	else {
	                		if (con1.getStartTm() < con2.getStartTm()) retVal = -1; 
	                		else if (con1.getStartTm() > con2.getStartTm()) retVal = 1;
	                		else {
	                			if (con1.getDistance() < con2.getDistance()) retVal = -1;
	                			else if (con1.getDistance() > con2.getDistance()) retVal = 1; 
	                		}
	                	}	                	
                return (int) retVal;
	            }
	        });
			return classes;	
		}

	 /**
	  * Finds the clubs that hold the class within a distance of id, then builds their schedule for
	  * it.
	  */
	 public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double lat, double lon, int classId, int id) {
			
		 List<Club>clubs = getNearestClubs(lat, lon, classId, id);
		 return getNearestClubsClassScheduleTimeSensitive2(clubs, lat, lon, classId, id);
	 }

		/**
		 * Collects the schedule of one class at the given clubs. A row qualifies when it is the
		 * class and not replaced, when it is another class replaced by this one and not canceled,
		 * or when it is the class and canceled, so canceled slots still show. Club ids are quoted
		 * and joined; an empty club list yields IN () and nothing is returned.
		 */
		public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(List<Club>clubs,  double lat, double lon, int classId, int id) {
			
		 	SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
	        Date currentDate = new Date();		 
	        Calendar c = Calendar.getInstance();
	        c = Calendar.getInstance();
	        int dow = c.get(Calendar.DAY_OF_WEEK);
	        int hh = c.get(Calendar.HOUR_OF_DAY);
	        int mm = c.get(Calendar.MINUTE);
	        int ss = c.get(Calendar.SECOND);
	        int ms = c.get(Calendar.MILLISECOND);
	        long currentTimeMilliseconds = c.getTimeInMillis();
			String clubIds = "(", selectQuery;
			ArrayList<AerobicClass>classes = new ArrayList<AerobicClass>();
			AerobicClass  aerobicClass ;
			boolean first = true;
			for(Club cb : clubs)
			{
				if(first)
				{
					clubIds += "'" + cb.getClubId() + "'";
					first = false;
				}
				else
					clubIds += ",'" + cb.getClubId() + "'";
			}
			clubIds += ")";
			
			selectQuery = "select DAY_ID, " +					//0
				   "ii.InstructorName, " +							//1
				   "cs.START_TIME, " +								//2
				   "cs.END_TIME, " +								//3
				   "cs.CLASSES_ID, " +								//4
				   "NAME, " +										//5
				   "c.DESCRIPTION, "+								//6
				   "CLASS_CATEGORY_ID, "+							//7
				   "WHAT_TO_BRING, " +								//8
				   "CALORIES, " +									//9
				   "YOUTUBE_ID, " +									//10
				   "cb.CLUB_ID, " +									//11
				   "cb.[LAT], " +									//12
				   "cb.[LON], " +									//13
				   "cb.[description] as [ClubName], " +				//14
				   "cb.[address], " +
				   "cb.[city], " +
				   "c.CardioEffort, " +
				   "c.BalanceEffort, " +
				   "c.ToneEffort, " +
				   "c.DanceEffort, " +
				   "cs.instructor_id, " + 
				   "ii.instructorName, " +							//22
				   "cs.Can_Reserve, " +							//23
				   "cs.class_schedules_id, " +
				   "cs.Minutes_In_Advance, " +						//25
				   "cs.SubstituteInstructorId, " +
				   "cs.SubstituteClassId, " +
				   "'' as SubstituteDate, " +
				   "cs.ClassCanceled, " +
				   "cs.CanceledDate, " +
				   "cs.StartTime, " +
				   "cs.EndTime " +
				   " from ClassSchedule2 cs join " + TABLE_CLASS + " c on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
				   " join Club  cb on cb.CLUB_ID = cs.CLUB_ID " + 
				   " left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id]" +
				   " where cb.CLUB_ID in " + clubIds +
				   "   and ((c.classes_id = '" + Integer.toString(classId) + "' and cs.SubstituteClassId = 0)" +
				   "     or (cs.SubstituteClassId = '" + Integer.toString(classId) + "' and cs.ClassCanceled = 0)" +
				   "     or (c.classes_id = '" + Integer.toString(classId) + "' and cs.ClassCanceled = 1)) " +
				   " order by day_id, cs.StartTime";
			
			if(mDb != null)
			{
				Cursor cursor = mDb.rawQuery(selectQuery,null); 
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) 
					{
						try{
						
							int day_id = cursor.getInt(0);
							String clubAddress = cursor.getString(15) + ", " + cursor.getString(16);
							String substituteName = "";
							if(cursor.getInt(27) > 0)
							{
								String selectsubquery = "select [Name] from " + TABLE_CLASS + " where classes_id = '" + cursor.getString(27) + "'";
								Cursor suc = mDb.rawQuery(selectsubquery,null);
								if(cursor != null && suc.getCount() > 0)
								{
									suc.moveToFirst();
									substituteName =suc.getString(0); 
								}
								suc.close();
							}
							String substituteInstructorName = "";
							if(cursor.getInt(26) > 1)
							{
								String selectsubquery = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(26) + "'";
								Cursor suc = mDb.rawQuery(selectsubquery,null);
								if(cursor != null)
								{
									if(suc.getCount() > 0)
									{
									suc.moveToFirst();
										substituteInstructorName =suc.getString(0); 
									}
									suc.close();
								}
							}
							aerobicClass = new AerobicClass(cursor.getString(5), cursor.getString(6), 
							    cursor.getInt(4),cursor.getString(14), cursor.getInt(0),
					        	null, Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("StartTime"))*1000), cursor.getDouble(13), cursor.getDouble(12),
					        	lon, lat,  cursor.getString(8), cursor.getString(9),cursor.getString(10), clubAddress,
					        	Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("EndTime"))*1000),cursor.getString(1), cursor.getInt(21), cursor.getString(11),
					        	cursor.getLong(cursor.getColumnIndex("StartTime")) * 1000, cursor.getString(22), substituteInstructorName, cursor.getInt(23) == 1,
					        	cursor.getInt(24), cursor.getInt(25),  cursor.getInt(26),  cursor.getInt(27),
					        	cursor.getInt(29), cursor.getString(28),cursor.getString(30),substituteName);
							
							
							aerobicClass.MinutesUntilClassStart
							
								= MinutesUntilClassStartsAtClub(cursor.getInt(11), currentDate.getTime());
							classes.add(aerobicClass);
						
						cursor.moveToNext();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							break;
						}
							
					}
					cursor.close();		
				}
			}
			Collections.sort(classes, new Comparator<AerobicClass>() {
	            public int compare(AerobicClass con1, AerobicClass con2) {
	                
	                long retVal = 0;
	                     
	                	if (con1.getStartTm() < con2.getStartTm()) retVal = -1; 
	                	else if (con1.getStartTm() > con2.getStartTm()) retVal = 1;
	                	else {
	                		if (con1.getStartTm() < con2.getStartTm()) retVal = -1; 
	                		else if (con1.getStartTm() > con2.getStartTm()) retVal = 1;
	                		else {
	                			if (con1.getDistance() < con2.getDistance()) retVal = -1;
	                			else if (con1.getDistance() > con2.getDistance()) retVal = 1; 
	                			
	                		}
	                	}	        
                return (int) retVal;
	            }
	        });
			return classes;	

		}

    /**
     * Distinct "City, State" strings, sorted by city.
     */
    public ArrayList<String> getAllCityNames()
    {
    	ArrayList<String>cityNames = new ArrayList<String>();
        String selectQuery = "SELECT DISTINCT " + "City || ', ' || State" + " FROM Club cs ORDER BY City";
       
        if(mDb != null)
        {
        	Cursor cursor = mDb.rawQuery(selectQuery,null); 
	        
	        if(cursor != null)
	        {
		        cursor.moveToFirst();
		        while (!cursor.isAfterLast()) 
	            {
		        	
		            cityNames.add(cursor.getString(0));
	                cursor.moveToNext();
	            }		
		        cursor.close();
	        }
        }
        return cityNames;
    }

    /**
     * Union of "City, State" and "Description - City, State" strings, deduplicated and sorted as
     * one list by DisplayName.
     */
    public ArrayList<String> getAllCityAndClubNames()
    {
    	ArrayList<String>cityNames = new ArrayList<String>();
        String selectQuery = "SELECT DISTINCT " + "City || ', ' || State" + 
        					" as DisplayName FROM Club union " + 
        					"select distinct Description || ' - ' || City || ', ' || State as DisplayName from Club order by DisplayName";
       
        
        if(mDb != null)
        {
        	Cursor cursor = mDb.rawQuery(selectQuery,null); 
	        
	        if(cursor != null)
	        {
		        cursor.moveToFirst();
		        while (!cursor.isAfterLast()) 
	            {
		        	
		            cityNames.add(cursor.getString(0));
	                cursor.moveToNext();
	            }		
		        cursor.close();
	        }
        }
        return cityNames;
    }

	/**
     * Returns a Cursor over all cities that match the given selection
     *
     * @param selection The where clause to apply
     * @param selectionArgs The arguments bound to the selection
     * @param columns The columns to include, if null then all are included
     * @return Cursor over all cities that match, or null if none found.
     */
    public Cursor getLikeCityNames(String selection, String[] selectionArgs, String[] columns) {
        /* The SQLiteBuilder provides a map for all possible columns requested to
         * actual columns in the database, creating a simple column alias mechanism
         * by which the caller does not need to know the real column names
         */
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("Club");
        builder.setProjectionMap(mColumnMap);

        // Grouping by City || ', ' || State leaves one row per pair. The cursor returned is
        // already on its first row.
        Cursor cursor = builder.query(mDb,
                columns, selection, selectionArgs, "City || ', ' || State", null, null);


        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        return cursor;
    }

    /**
     * Returns a Cursor over the cities whose name starts with the given query
     *
     * @param query The start of the city name to find
     * @param columns The columns to include, if null then all are included
     * @return Cursor over matching cities, or null if none found.
     */
    public Cursor getCityMatches(String query, String[] columns) {
        // Appending % makes a prefix match. SQLite's LIKE ignores ASCII case.
        String selection =  "City Like ?";
        String[] selectionArgs = new String[] {query+"%"};
        return getLikeCityNames(selection, selectionArgs, columns);
    }

    /**
     * Returns a Cursor positioned at the city specified by rowId
     *
     * @param rowId The id of the cityState to retrieve
     * @param columns The columns to include, if null then all are included
     * @return Cursor positioned to matching cityState, or null if not found.
     */
    public Cursor getCity(String rowId, String[] columns) {
    	String comparison = "rowid = ?";
        String[] selectionArgs = new String[] {rowId};
        return getLikeCityNames(comparison, selectionArgs, columns);
    }

    public Cursor FindClubSearchCursor(String cityNameToFind) {
        return FindClubSearchCursorByBrand(cityNameToFind, 0);
    }

    /**
     * Builds search suggestions into a MatrixCursor with the columns _id and suggest_text_1. A
     * query shorter than 3 characters matches the exact state code or a city prefix. A longer one
     * matches substrings of city, club description or state name, merged by UNION. A brand above 0
     * adds a Brand_Id condition.
     */
    public Cursor FindClubSearchCursorByBrand(String cityNameToFind, int brandId) {
    	String sql_div_brand = "";
    	if(brandId > 0)
    		sql_div_brand = " and Brand_Id = " + brandId + " ";
    	
    	String query = "";
    	String[] queryArgs;
    	// Example: "tx" compares "TX" with State and "tx%" with City.
    	if(cityNameToFind.length() < 3)
    	{
    		query = "select distinct City || ', ' || State  "
        		   + "AS suggest_text_1 from Club where State = ?"
        		   + " or City like ? " +
        		   		sql_div_brand + "order by suggest_text_1"; 
    		queryArgs = new String[] {cityNameToFind.toUpperCase(), cityNameToFind + "%"};
    	}
    	else 
    	{
    		query = "select distinct City || ', ' || State  "
     		   + "AS suggest_text_1 from Club where City like ? "
     		   + sql_div_brand + 
     		   " union select distinct Description AS suggest_text_1 from club where "
 			   + "Description like ? "
			   + sql_div_brand + 
    		   "union select distinct State AS suggest_text_1 from States where State like ? order by suggest_text_1";
    		String pattern = "%" + cityNameToFind + "%";
    		queryArgs = new String[] {pattern, pattern, pattern};
    	}
        
        Cursor c = mDb.rawQuery(query, queryArgs); 
        
        if (c == null) {
            return null;
        } else if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        
        // Rows are copied with their position as _id, starting at 0. The capacity of 1 is only an
        // initial size.
        MatrixCursor cursor = new MatrixCursor(new String [] {"_id", "suggest_text_1"}, 1);
        
        for(int i = 0; i < c.getCount(); i++)
        {
        	try 
        	{
	        	MatrixCursor.RowBuilder rb = cursor.newRow();
	        	rb.add(i);
	        	rb.add(c.getString(0));
        	}
        	catch(Exception ex)
        	{
        		
        	}
        	c.moveToNext();
        	if(c.isAfterLast())        	
        		break;
        }
        
        return cursor;
    }

    /**
     * Returns a cursor on the "City, State" of the Club row with this rowid, already on that row.
     * Returns null for a null id or no match.
     */
    public Cursor FindClubWordCursor(String memberId) {
       
    	if (memberId == null) {
    		return null;
    	}
    	String query = "select distinct City || ', ' || State  "
    		   + "AS suggest_text_1 from Club where rowid = ? ";
        
        Cursor cursor = mDb.rawQuery(query, new String[] {memberId}); 
        
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        
        
        return cursor;
    }

    /**
     * Maps requested column names to SQL expressions. With a projection map set,
     * SQLiteQueryBuilder throws for a requested column that is not listed here.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("City || ', ' || State", "City || ', ' || State");

        // rowid serves as the row id and as the search suggestion ids
        map.put("_id", "rowid AS _id");
        map.put("suggest_intent_data_id", "rowid AS suggest_intent_data_id");
        map.put("suggest_shortcut_id", "rowid AS suggest_shortcut_id");

        return map;
    }

	/**
	 * Keeps the clubs that have every requested amenity. For each club it reads ClubAmenity ids
	 * shorter than four characters, plus its licensed amenity ids. Example: requesting amenities 1
	 * and 5 removes a club whose ids are 1 and 3. An empty amenity list keeps every club, and kept
	 * clubs stay in their original order.
	 */
	public ArrayList<ClubExtended> filterOutClubs(ArrayList<Amenity> amenities,
			ArrayList<ClubExtended> clubs) {
		ArrayList<Object> clubIds = new ArrayList<Object>();
		
		for(ClubExtended clubExtended : clubs) {
			ArrayList<Integer> amenityIds = new ArrayList<Integer>();
			String selectQuery = "select AmenityId FROM ClubAmenity WHERE Club_ID = '" +
					clubExtended.club.getClubId() + "' and length(AmenityID) < 4 " + 
					"union select AmenityId FROM LicensedAmenity WHERE Club_ID in ('" + clubExtended.club.getClubId() + "')";
				    
			if(mDb != null)
			{
				Cursor cursor = mDb.rawQuery(selectQuery,null); 
				
				if(cursor != null)
				{
					cursor.moveToFirst();
			        while (!cursor.isAfterLast()) 
		            {
			        	amenityIds.add(cursor.getInt(0));
			            cursor.moveToNext();
		            }		
			        cursor.close();
	
			        // clubs missing any of the requested amenities are filtered out
			        boolean hasAllAmenities = true;
                    for(Amenity a : amenities) {
                        if(!amenityIds.contains(a.AmenityID)) {
                            hasAllAmenities = false;
                            break;
                        }
                    }
                    
                    if(!hasAllAmenities) {
                    	clubIds.add(clubExtended.club.getClubId());
                    }			        
				}
			}
		}
		
		ArrayList<ClubExtended> validClubs = new ArrayList<ClubExtended>();
		for(ClubExtended ce : clubs) {
			if(!clubIds.contains(ce.club.getClubId())) {
				validClubs.add(ce);
			}
		}
		
		return validClubs;
	}

	/**
	 * Finds one entry by club, class, weekday and UTC time of day, builds an AerobicClass from the
	 * first match and stops. Returns null when none matches, mDb is null, or a failure occurs
	 * before the object is built.
	 */
	public AerobicClass getClassDetail(String clubId, String classId, int dayId, String StartTime) {
		String instructorSubstituteName = "";
		String substituteClassName = "";
		String address = "";
		AerobicClass classObj = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		Date today = new Date();

		Calendar c = Calendar.getInstance();

		int todayInt = c.get(Calendar.DAY_OF_WEEK);
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		int milliseconds = c.get(Calendar.MILLISECOND);
		long msCurrentTime = c.getTimeInMillis();

		String query = "select DAY_ID, ii.InstructorName, cs.START_TIME, cs.END_TIME, cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort,"
				+ " c.ToneEffort, c.DanceEffort, cs.instructor_id, ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance,"
				+ " cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, cs.CanceledDate, cs.StartTime, cs.EndTime "
				+ " from ClassSchedule2 cs "
				+ "join "
				+ TABLE_CLASS
				+ " c on cs.[CLASSES_ID] = c.[CLASSES_ID] join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "where cb.CLUB_ID = ? " + "  and c.classes_id = ? "
				+ "  and day_id = '" + Integer.toString(dayId) + "' " +
				"  and time(cs.StartTime, 'unixepoch') = time(?)" + " order by day_id, cs.StartTime";
		Cursor cursor = null;
		try {

			if (this.mDb == null) {
				return classObj;
			}

			cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(clubId), String.valueOf(classId),
					String.valueOf(StartTime) });

			if (cursor == null || cursor.getCount() <= 0) {
				return classObj;
			}
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				address = cursor.getString(15) + ", " + cursor.getString(16);

				// Check to see if there is a substitute class
				if (cursor.getInt(27) > 0) {
					String query2;
					query2 = "select [Name] from " + TABLE_CLASS + " where classes_id = '" + cursor.getString(27)
							+ "'";

					Cursor cursor2 = null;
					cursor2 = this.mDb.rawQuery(query2, null);

					if (cursor != null) {
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();
							substituteClassName = cursor2.getString(0);
						}
						cursor2.close();
					}
				}

				if (cursor.getInt(26) > 1) {
					String query2;
					query2 = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(26)
							+ "'";

					Cursor cursor2 = null;
					cursor2 = this.mDb.rawQuery(query2, null);

					if (cursor != null) {
						if (cursor2.getCount() > 0) {
							// This is the correct instructor
							cursor2.moveToFirst();
							instructorSubstituteName = cursor2.getString(0);
						}
						cursor2.close();
					}
				}

				classObj = new AerobicClass(cursor.getString(5), cursor.getString(6), cursor.getInt(4),
						cursor.getString(14), cursor.getInt(0), null, Lib.FormatUTCTime(cursor.getLong(cursor
								.getColumnIndex("StartTime")) * 1000), cursor.getDouble(13), cursor.getDouble(12), 0, 0,
						cursor.getString(8), cursor.getString(9), cursor.getString(10), address,
						Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("EndTime")) * 1000), cursor.getString(1), cursor.getInt(21),
						cursor.getString(11), cursor.getLong(cursor.getColumnIndex("StartTime")) * 1000,
						cursor.getString(22),
						instructorSubstituteName, cursor.getInt(23) == 1 ? true : false, cursor.getInt(24),
						cursor.getInt(25), cursor.getInt(26), cursor.getInt(27), cursor.getInt(29),
						cursor.getString(28), cursor.getString(30), substituteClassName);

				try {
					classObj.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11), today.getTime());
				} catch (Exception e) {
				}

				break;
			}

			cursor.close();

		} catch (Exception ex) {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return classObj;
	}

	/**
	 * Returns null when the instructor has no row. A name that is empty or " ." becomes TBD, and
	 * an empty title becomes "Instructor". With several rows the last one wins. With mDb null it
	 * returns the object with empty fields.
	 */
	public Instructor getInstructorInfo(int InstructorId) {
		Instructor instructor = new Instructor(InstructorId, "", "", "");

		instructor.Id = InstructorId;
		// See if a descripition already exists for this instructor
		String query = "select instructorBio, instructorTitle, instructorName from instructorInfo where instructorId = '"
				+ Integer.toString(InstructorId) + "'";

		if (this.mDb != null) {
			Cursor cursor = null;

			cursor = this.mDb.rawQuery(query, null);

			if (cursor == null) {
				return null;
			}

			cursor.moveToFirst();

			if (cursor.isAfterLast()) {
				cursor.close();
				return null;
			}

			while (!cursor.isAfterLast()) {
				instructor.Bio = cursor.getString(0);

				if (cursor.getString(2).equals("") || cursor.getString(2).equals(" .")) {
					instructor.Name = "TBD";
				} else {
					instructor.Name = cursor.getString(2);
				}

				instructor.Title = cursor.getString(1);

				cursor.moveToNext();
			}

			cursor.close();

			if(instructor.Name.length() == 0)
				instructor.Name = "TBD";

			if(instructor.Title.length() == 0)
				instructor.Title = "Instructor";
		}

		return instructor;
	}

	/**
	 * Instructors without a row are left out, so the result can be shorter than faves.
	 */
	public ArrayList<Instructor> getFavoriteInstructorsInfo(FavoriteInstructors2 faves) {

		ArrayList<Instructor> instructors = new ArrayList<Instructor>();
		Instructor insTr = null;
		int InstructorId = 0;

		for (int x = 0; x < faves.size(); x++) {

			InstructorId = faves.get(x).InstructorId;

			insTr = getInstructorInfo(InstructorId);
			if (insTr != null)
				instructors.add(insTr);
		}

		return instructors;
	}

	/**
	 * Entries an instructor teaches or covers: their own slots that are not replaced by another
	 * class or that are canceled, plus slots where they are the substitute and the class is not
	 * canceled. The inner join with InstructorInfo on INSTRUCTOR_ID drops entries whose regular
	 * instructor has no row. Sorted by StartTime.
	 */
	public ArrayList<AerobicClass> getInstructorClassList(int instructorId) {

		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

		String query = "select DISTINCT c.classes_id, c.name, cs.club_id, cs.day_id, cs.START_TIME,"
				+ " cb.description, ii.InstructorName, cs.Can_Reserve, cs.class_schedules_id,"
				+ "  cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, "
				+ "cs.CanceledDate, cs.instructor_id, cb.[address], cb.[city], cs.StartTime, cs.EndTime from " + TABLE_CLASS
				+ " c inner join ClassSchedule2 cs on cs.classes_id = c.classes_id "
				+ "join club cb on cs.club_id = cb.club_id "
				+ "join InstructorInfo ii on ii.InstructorId = cs.INSTRUCTOR_ID "
				+ "where (cs.instructor_id = '"
				+ Integer.toString(instructorId)
				+ "'" + " and (cs.SubstituteClassId = 0 or cs.ClassCanceled = 1))  " + " or  (cs.SubstituteInstructorId = '" + Integer.toString(instructorId)
				+ "' and cs.ClassCanceled = 0)" + "  order by cs.StartTime";

		Cursor cursor = null;
		if (this.mDb != null) {
			String instructorSubstituteName = "";
			String substituteClassName = "";
			String clubAddress = "";
			long msStartTime = 0;

			cursor = this.mDb.rawQuery(query, null);

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					// Reset for next instance of class
					substituteClassName = "";
					instructorSubstituteName = "";

					// Check to see if there is a substitute class
					if (cursor.getInt(11) > 0) {
						
						String query2;
						query2 = "select [Name] from " + TABLE_CLASS + " where classes_id = '" + cursor.getString(11)
								+ "'";

						Cursor cursor2 = null;
						cursor2 = this.mDb.rawQuery(query2, null);

						if (cursor != null) {
							if (cursor2.getCount() > 0) {
								cursor2.moveToFirst();
								substituteClassName = cursor2.getString(0);
							}
							cursor2.close();
						}
					}
					
					if(cursor.getInt(10) > 1) {
						String query2;
						query2 = "select InstructorName from InstructorInfo where InstructorId = '"
								+ cursor.getString(10) + "'";

						Cursor cursor2 = null;
						cursor2 = this.mDb.rawQuery(query2, null);

						if (cursor != null) {
							if (cursor2.getCount() > 0) {
								// This is the correct instructor
								cursor2.moveToFirst();
								instructorSubstituteName = cursor2.getString(0);
							}
							cursor2.close();
						}
					}
					

					// Columns 16 and 17 are address and city, joined with a space.
					clubAddress = cursor.getString(16) + " " + cursor.getString(17);

					// 0 classes_id, 1 name, 2 club_id, 3 day_id, 4 START_TIME, 5 description, 6 InstructorName,
					// 7 Can_Reserve, 8 class_schedules_id,
					// 9 Minutes_In_Advance, 10 SubstituteInstructorId, 11 SubstituteClassId, 12 SubstituteDate, 13
					// ClassCanceled, 14 CanceledDate, 15 Instructor_id
					
					msStartTime = cursor.getLong(cursor.getColumnIndex("StartTime"))*1000;
					// StartTime in seconds became milliseconds above. It serves as the sort value
					// and, here, as a UTC yyyy-MM-dd HH:mm:ss.sss string for display.
					String StartTime = formatToOldFormat(msStartTime);
					
					AerobicClass sc = new AerobicClass(cursor.getInt(0), cursor.getInt(2), cursor.getString(1),
							cursor.getString(5), cursor.getInt(3), StartTime, cursor.getInt(15),
							cursor.getString(6), instructorSubstituteName, (cursor.getInt(7) == 1 ? true : false),
							(cursor.getInt(8)), cursor.getInt(9), (cursor.getInt(10)), (cursor.getInt(11)),
							(cursor.getInt(13)), cursor.getString(12), cursor.getString(14), substituteClassName, msStartTime);
					sc.setclubAddress(clubAddress);

					classes.add(sc);

					cursor.moveToNext();
				}
				cursor.close();
			}
		}

		return classes;
	}

	/**
	 * Reads column 1 of the DynamicText row for TextId among rows for brand 1 and the current
	 * brand. Sorting by PublicSiteBrandID descending takes the row with the higher brand id.
	 * Returns an empty string when no row is found.
	 */
	public String GetURL(String TextId) {
		String Description = "";
		String query;

		query = "select * from DynamicText where TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
		
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });

			if (cursor != null) {

				cursor.moveToFirst();

				if (cursor.getCount() > 0) {
					Description = cursor.getString(1);
				}
				cursor.close();
			}

		}
		return Description;
	}

	/**
	 * Same lookup as GetURL with every exception swallowed, so a failure returns an empty string.
	 */
	public String GetDynamic(String TextId) {
		String Description = "";
		String query;

		try 
		{
			query = "select * from DynamicText where TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
			 
			if (this.mDb != null) {
	
				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });
	
				if (cursor != null) {
	
					cursor.moveToFirst();
	
					if (cursor.getCount() > 0) {
						Description = cursor.getString(1);
					}
					cursor.close();
				}
	
			}
		}
		catch(Exception ex){}
		return Description;
	}

	/**
	 * Looks up "ClassBookingWindow_" plus the VIPGold value, and falls back to plain
	 * "ClassBookingWindow" when that gives an empty text. Example: VIPGold 2 tries
	 * ClassBookingWindow_2 first.
	 */
	public String GetClassBookintWindow(int VIPGold) {
		String Description = "";
		String query;
		String classWindowId = "ClassBookingWindow_" + VIPGold;
		
		
		try 
		{
			query = "select * from DynamicText where TextId='" + classWindowId + "' and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
			 
			if (this.mDb != null) {
	
				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, null);
	
				if (cursor != null) {
	
					cursor.moveToFirst();
	
					if (cursor.getCount() > 0) {
						Description = cursor.getString(1);
					}
					cursor.close();
				}
	
				if(Description.length()==0)
				{
					classWindowId = "ClassBookingWindow";
					query = "select * from DynamicText where TextId='" + classWindowId + "' and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
							+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
						 
					cursor = null;
					cursor = this.mDb.rawQuery(query, null);
		
					if (cursor != null) {
		
						cursor.moveToFirst();
		
						if (cursor.getCount() > 0) {
							Description = cursor.getString(1);
						}
						cursor.close();
					}

				}
			}
		}
		catch(Exception ex){}
		return Description;
	}

	/**
	 * Links for a screen, filtered by the user's logged-in state as 1 or 0, by brand 1 or the
	 * current brand, and optionally by category, sorted by Sequence. Rows of both brands are
	 * returned; neither is preferred.
	 */
	public ArrayList<MobileAppLink> GetMobileLinks(String Category, String Screen) {
		
		ArrayList<MobileAppLink> Links = new ArrayList<MobileAppLink>();
		ArrayList<String> args = new ArrayList<String>();
		
		String query = "select Name,Sequence,Text, URL from MobileAppLinks where  Screen=? and IsLoggedin=" + (new com.garrorex.api.Lib().IsUserLoggedIn(App.AppContext())?1:0) + " and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + " )";
		args.add(String.valueOf(Screen));
				
		if(!Category.equals("")) {
			query += " and Category=?";
			args.add(Category);
		}
		
		query += " order by Sequence ASC";
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, args.toArray(new String[0]));

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
				
				MobileAppLink Link = new MobileAppLink();
				
				Link.Name = cursor.getString(0);
				Link.Sequence = cursor.getInt(1);
				Link.Text = cursor.getString(2);
				Link.URL = cursor.getString(3);
			
				Links.add(Link);
					
				cursor.moveToNext();
				}
				cursor.close();
			}
		}
		
		return Links;
	}

	/**
	 * First link with this name under the same filters. A missing link gives an empty
	 * MobileAppLink, not null.
	 */
	public MobileAppLink GetMobileLink(String LinkName) {
		
		MobileAppLink Link = new MobileAppLink();
		
		String query = "select Name,Sequence,Text, URL from MobileAppLinks where  Name=? and IsLoggedin=" + (new com.garrorex.api.Lib().IsUserLoggedIn(App.AppContext())?1:0) + " and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + " )";
						
		query += " order by Sequence ASC";
		if (this.mDb != null) {

			Cursor cursor = null;
			try {
				cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(LinkName) });

				if (cursor != null) {

					cursor.moveToFirst();

					if (!cursor.isAfterLast()) {
					
					Link.Name = cursor.getString(0);
					Link.Sequence = cursor.getInt(1);
					Link.Text = cursor.getString(2);
					Link.URL = cursor.getString(3);
					}
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		
		return Link;
	}

	/**
	 * Reads the risk-assumption text. moveToFirst on an empty result leaves getString to throw, so
	 * the row has to exist.
	 */
	public String GetGuestPassDocument() {
		String Description = "";
		String query;

		query = "select * from DynamicText where  TextId='GuestPass-AssumptionOfRisk'and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";	
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, null);

			if (cursor != null) {

				cursor.moveToFirst();

				Description = cursor.getString(1);

				cursor.close();
			}

		}
		return Description;
	}

	/**
	 * Same pattern for the guest pass rules text; the row has to exist.
	 */
	public String GetGuestPassRules() {
		String Description = "";
		String query;

		query = "select * from DynamicText where  TextId='GuestPass-Rules'and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";	
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, null);

			if (cursor != null) {

				cursor.moveToFirst();

				Description = cursor.getString(1);

				cursor.close();
			}

		}
		return Description;
	}

	/**
	 * Same pattern for any TextId, bound as a parameter; the row has to exist.
	 */
	public String GetGuestPassInfo(String TextId) {
		String Description = "";
		String query;

		query = "select * from DynamicText where  TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";	
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });

			if (cursor != null) {

				cursor.moveToFirst();

				Description = cursor.getString(1);

				cursor.close();
			}

		}
		return Description;
	}

	/**
	 * Collects every TextId that contains the argument and fills fields by exact id. Rows come
	 * with the higher PublicSiteBrandID first, and a field is set only while still empty, so the
	 * first row read for each id wins. Unknown ids are ignored.
	 */
	public VIPDynamicText GetVIPDynamicText(String TextId) {

		VIPDynamicText vipDynamicText = new VIPDynamicText(); //Create the object.

		String query = "";

		query = "select distinct TextId, Description from DynamicText where  TextId like '%' || ? || '%' and (PublicSiteBrandID = 1  or PublicSiteBrandID = "
				+ App.ClubBrandId  + ") order by PublicSiteBrandID desc ";


		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });

			if (cursor != null) {

				cursor.moveToFirst();
				String textId = "";
				String textDescription = "";

				while (!cursor.isAfterLast()) {
					try 
					{
						textId = cursor.getString(0).trim();
						textDescription = cursor.getString(1).trim();

						if (textId.equals("VIPGuestPass-TitleText")) 
						{
							if (vipDynamicText.VipGuestPass_TitleText.isEmpty()) 
							{
								vipDynamicText.VipGuestPass_TitleText = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg1Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1Text.isEmpty())
								vipDynamicText.VipGuestPass_Msg1Text = textDescription;
						} 
						else if (textId.equals("VIPGuestPass-Msg1URL1")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1URL1.isEmpty())
								vipDynamicText.VipGuestPass_Msg1URL1 = textDescription;
						} 
						else if (textId.equals("VIPGuestPass-Msg1URL1Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1URL1Text.isEmpty())
								vipDynamicText.VipGuestPass_Msg1URL1Text = textDescription;
						}
						else if (textId.equals("VIPGuestPass-Msg1URL2")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1URL2.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg1URL2 = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg1URL2Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1URL2Text.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg1URL2Text = textDescription;
							}
						}
						else if (textId.equals("VIPGuestPass-Msg2Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2Text.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg2Text = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg2URL1")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2URL1.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg2URL1 = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg2URL2")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2URL2.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg2URL2 = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg2URL1Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2URL1Text.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg2URL1Text = textDescription;
							}
						}
						else if (textId.equals("VIPGuestPass-Msg2URL2Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2URL2Text.isEmpty())
								vipDynamicText.VipGuestPass_Msg2URL2Text = textDescription;
						} 
					}
					catch (Exception ex) {
					}

					cursor.moveToNext();
				}

				cursor.close();
			}
		}

		return vipDynamicText;
	}

	/**
	 * Fills the flag, text and URL by TextId; the flag is true only for "1". Later rows overwrite
	 * earlier ones, so the row read last for each id wins.
	 */
	public PauseCallDynamicText GetPauseCallDynamicText(String TextId) {

		PauseCallDynamicText pauseCallDynamicText = new PauseCallDynamicText();

		try 
		{

			String query = "";

			query = "select TextId, Description from DynamicText where  TextId like '%' || ? || '%' and PublicSiteBrandID = 1 or PublicSiteBrandID = "
					+ App.ClubBrandId + " order by PublicSiteBrandID desc";

			if (this.mDb != null) 
			{
				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });

				if (cursor != null) 
				{
					cursor.moveToFirst();
					String textId = "";
					String textDescription = "";

					while (!cursor.isAfterLast()) 
					{
						try 
						{
							textId = cursor.getString(0).trim();
							textDescription = cursor.getString(1).trim();

							if (textId.equals("PauseCalls-Flag")) 
							{
								pauseCallDynamicText.Flag = textDescription.equals("1") ? true : false;
							} 
							else if (textId.equals("PauseCalls-Text")) 
							{
								pauseCallDynamicText.DisplayText = textDescription;
							} 
							else if (textId.equals("PauseCalls-URL")) 
							{
								pauseCallDynamicText.Url = textDescription;
							}
						}
						catch (Exception ex) {
						}

						cursor.moveToNext();
					}

					cursor.close();
				}
			}
		}
		catch (Exception ex) {
		}

		return pauseCallDynamicText;
	}

	/**
	 * Integer value of TrainingVideoRefreshTime from the row with the higher PublicSiteBrandID, or
	 * 360 when it is missing or not a number.
	 */
	public int GetPTVideoRefreshtime() {
		String TrainingVideoRefreshTime = "";
		int refreshtime = 360;
		String query;
		
		try 
		{
			query = "select * from DynamicText where TextId='TrainingVideoRefreshTime'and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
			if (this.mDb != null) {

				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, null);

				if (cursor != null) {

					cursor.moveToFirst();
					if (cursor.getCount() > 0) 
					{
						TrainingVideoRefreshTime = cursor.getString(1);
						try 
						{
							refreshtime = Integer.parseInt(TrainingVideoRefreshTime);
						} 
						catch (Exception et) {refreshtime = 360 ; }
					}
					cursor.close();
				}
			}
		}
		catch(Exception ex){}
		return refreshtime;
	}

	/**
	 * Same pattern with no brand filter and a default of 5. With several rows, the first in cursor
	 * order is used.
	 */
	public int GetFrequencyRefreshtime(String refreshTimeVariableName) {
		String RefreshTime = "";
		int refreshtime = 5;
		String query = "select * from DynamicText where TextId=?";
		
		if (this.mDb != null) 
			{
				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(refreshTimeVariableName) });
				
				if (cursor != null) 
				{
					cursor.moveToFirst();
					if (cursor.getCount() > 0) 
					{
						RefreshTime = cursor.getString(1);
						try 
						{
							refreshtime = Integer.parseInt(RefreshTime);
						} 
						catch (Exception et) { refreshtime = 5 ; }
					}
					cursor.close();
				}
			}
		
		return refreshtime;
		
	}

    /**
     * Converts the id to text and delegates.
     */
    public long GetClassTimeAtClubUTC(int btcClubId, long classTimeUTC){
        return GetClassTimeAtClubUTC(Integer.toString(btcClubId), classTimeUTC);
    }

    /**
     * Reads the wall-clock fields of classTimeUTC in the device zone and rebuilds the same fields
     * in the club's zone, returning the instant when the club shows that time. Example: 6:00 PM on
     * a device in US/Central, for a club in US/Eastern, returns the instant of 6:00 PM Eastern,
     * one hour earlier.
     */
    public long GetClassTimeAtClubUTC(String btcClubId, long classTimeUTC){
        Calendar myCal = Calendar.getInstance();
        Calendar clubCal = Calendar.getInstance();
        myCal.setTimeInMillis(classTimeUTC);
        clubCal.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(btcClubId)));
        // setTimeInMillis(0) clears the millisecond field, which set() would otherwise keep from
        // the current time.
        clubCal.setTimeInMillis(0);
        clubCal.set(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH), myCal.get(Calendar.HOUR_OF_DAY), myCal.get(Calendar.MINUTE), myCal.get(Calendar.SECOND));
        return clubCal.getTimeInMillis();
    }

    public Calendar CurrentTimeAtClub(int btcClubId){
        return CurrentTimeAtClub(Integer.toString(btcClubId));
    }

    public Calendar CurrentTimeAtClub(String btcClubId){
        Calendar clubCal = Calendar.getInstance();
        clubCal.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(btcClubId)));
        long localUTCTime = Calendar.getInstance().getTimeInMillis();
        // The signed gap between the club's and the device's UTC offsets is used. For example, a
        // device at -6h and a club at -5h give 1h; -5h and -6h give -1h.
        long myOffset = Calendar.getInstance().getTimeZone().getOffset(localUTCTime);
        long clubOffset = GetClubTimeOffset(btcClubId);
        long Offset = clubOffset - myOffset;

        clubCal.setTimeInMillis(clubCal.getTimeInMillis() + Offset);
        return  clubCal;
    }

    public String GetClubTimeZone(int btcClubId){
        return GetClubTimeZone(Integer.toString(btcClubId));
    }

    // Maps the club's state, or else its UTC offset, to a time zone ID.
    public String GetClubTimeZone(String btcClubId){
        // Without an open database, the device's own zone ID is returned.
        if(mDb != null) {
            // With several rows, the last one read decides. With none, utc stays 0 and state stays
            // empty, which falls through to the device's zone.
            String sSQL = "SELECT utc, dst, state FROM Club WHERE CLUB_ID = ?";
            int utc = 0;
            int dst = 0;
            String state = "";
            Cursor c = mDb.rawQuery(sSQL, new String[]{String.valueOf(btcClubId)});
            if (c != null) {
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    utc = c.getInt(0);
                    dst = c.getInt(1);
                    state = c.getString(2).toLowerCase();
                    c.moveToNext();
                }
                c.close();
            }

            // The listed state codes get their own zone ids before the UTC offset is checked.
            // Example: state "AZ" with utc -7 gets US/Arizona, while "TX" with utc -6 gets
            // US/Central.
            if (state.equals("ak")) {
                return "US/Alaska";
            } else if (state.equals("az")) {
                return "US/Arizona";
            } else if (state.equals("hi")) {
                return "US/Hawaii";
            } else if (state.equals("mi")) {
                return "US/Michigan";
            } else if (state.equals("as")) {
                return "US/Samoa";
            } else if (utc == -5) {
                return "US/Eastern";
            } else if (utc == -6) {
                return "US/Central";
            } else if (utc == -7) {
                return "US/Mountain";
            } else if (utc == -8) {
                return "US/Pacific";
            } else {
                return Calendar.getInstance().getTimeZone().getID();
            }
        }
        else{
            return Calendar.getInstance().getTimeZone().getID();
        }
    }

    public long GetClubTimeOffset(int btcClubId){
        return GetClubTimeOffset(Integer.toString(btcClubId));
    }

    /**
     * UTC offset in milliseconds of the club's zone at the current instant, daylight saving
     * included. Example: US/Eastern in summer gives -14,400,000.
     */
    public long GetClubTimeOffset(String btcClubId){
        Calendar clubCal = Calendar.getInstance();
        clubCal.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(btcClubId)));
        return clubCal.getTimeZone().getOffset(clubCal.getTimeInMillis());
    }

    public int MinutesUntilClassStartsAtClub(int btcClubId, long classTimeUTC){
        return MinutesUntilClassStartsAtClub(Integer.toString(btcClubId), classTimeUTC);
    }

    public int MinutesUntilClassStartsAtClub(String btcClubId, long classTimeUTC) {
        // classTimeUTC is the club's wall-clock time read in the device's zone, so the signed gap
        // between the device's and the club's UTC offsets is taken off the time left.
        long clubOffset = GetClubTimeOffset(btcClubId);
        long localUTCTime = Calendar.getInstance().getTimeInMillis();
        long myOffset = Calendar.getInstance().getTimeZone().getOffset(localUTCTime);
        long Offset = clubOffset - myOffset;

        // Example: a device in US/Central (-6 h) and a club in US/Eastern (-5 h) give an Offset of
        // 3,600,000 ms. A class time two hours past now then leaves one hour, or 60 minutes. The
        // division truncates toward zero, so 30 seconds either way gives 0, and classes further in
        // the past give negative values.
        long msUntilClass = classTimeUTC - localUTCTime - Offset;
        return (int) (msUntilClass / 60000);
    }

    /**
     * Lists today's non-canceled entries at the club from the older ClassSchedule table whose
     * start falls within the given minutes before or after now. They become WorkoutItems tagged
     * with the event type and the saved customer's id. Each Time value's time of day is moved onto
     * today's date before the window test. Example: minutes 30 at 10:00 keeps classes starting
     * from 9:30 to 10:30, both ends included.
     */
    public ArrayList<WorkoutItem> MyCal_GetAvailableClassesToScan(
            String clubid,
            int minutes,
            int EventTypeID
    ) {
        Util u = new Util();
        // A saved CustomerBasic has to exist, because b is used without a null check.
        CustomerBasic b = (CustomerBasic)u.LoadObject(App.AppContext(), "CustomerBasic");
        int CustomerID = b.ID;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.sss");
        ArrayList<WorkoutItem> Events = new ArrayList<WorkoutItem>();

        Calendar calStart = Calendar.getInstance();
        Date StartDate = new Date();
        Date EndDate = new Date();

        int myDOW = calStart.get(Calendar.DAY_OF_WEEK);
        int year = calStart.get(Calendar.YEAR);
        int month = calStart.get(Calendar.MONTH);
        int day = calStart.get(Calendar.DAY_OF_MONTH);

        calStart.add(Calendar.MINUTE, -minutes);
        Date searchStartDate = calStart.getTime();
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(new Date());
        calEnd.add(Calendar.MINUTE, minutes);

        Date searchEndDate = calEnd.getTime();

        Calendar foundEvent = Calendar.getInstance();
        Calendar foundEventEnd = Calendar.getInstance();

        String dow = "";
        switch (myDOW) {
            case 1:
                dow = "Sun";
                break;
            case 2:
                dow = "Mon";
                break;
            case 3:
                dow = "Tue";
                break;
            case 4:
                dow = "Wed";
                break;
            case 5:
                dow = "Thu";
                break;
            case 6:
                dow = "Fri";
                break;
            case 7:
                dow = "Sat";
                break;

        }

        String sSQL = "";

        sSQL += "select cs.DAY_ID, cs.INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, c.NAME, c.DESCRIPTION, ";
        sSQL += " cb.[description] as [ClubName], cb.[address], cb.[city], cs.instructor_id, ii.instructorName, cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate, cs.CLASS_SCHEDULES_ID from ClassSchedule cs ";
        sSQL += "join " + TABLE_CLASS + " c on cs.[CLASSES_ID] = c.[CLASSES_ID] ";
        sSQL += "join Club  cb on cb.CLUB_ID = cs.CLUB_ID ";
        sSQL += "join Time t1 on t1.[TimeID] = cs.[START_TIME] ";
        sSQL += "join Time t2 on t2.[TimeID] = cs.[END_TIME] ";
        sSQL += "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] ";
        sSQL += "where cb.CLUB_ID = ? and ";
        sSQL += " DAY_ID = " + "'" + myDOW + "'" + " and  cs.ClassCanceled = 0 ";
        sSQL += " order by day_id, t1.Time, c.NAME asc ";
        if(mDb != null) {
            Cursor c = mDb.rawQuery(sSQL, new String[]{String.valueOf(clubid)});

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                while (c.isAfterLast() == false) {
                    try {
                        Date tmpStartDate = sdf.parse(c.getString(2));
                        Date tmpEndDate = sdf.parse(c.getString(3));
                        // Move the scheduled times onto today's date
                        foundEvent.setTime(tmpStartDate);
                        foundEvent.set(Calendar.YEAR, year);
                        foundEvent.set(Calendar.MONTH, month);
                        foundEvent.set(Calendar.DAY_OF_MONTH, day);
                        StartDate = foundEvent.getTime();
                        long offsetStartDate = foundEvent.getTimeInMillis();

                        foundEventEnd.setTime(tmpEndDate);
                        foundEventEnd.set(Calendar.YEAR, year);
                        foundEventEnd.set(Calendar.MONTH, month);
                        foundEventEnd.set(Calendar.DAY_OF_MONTH, day);
                        EndDate = foundEventEnd.getTime();
                        long offsetEndDate = foundEventEnd.getTimeInMillis();

                        WorkoutItem tmpEvent;

                        SimpleDateFormat Time_df = new SimpleDateFormat(
                                "h:mm a");

                        String timestring = Time_df.format(tmpStartDate);
                        if (StartDate.compareTo(searchStartDate) >= 0
                                && StartDate.compareTo(searchEndDate) <= 0
                                ) {
                            tmpEvent = new WorkoutItem();
                            tmpEvent.InstructorName = c.getString(1);
                            tmpEvent.ClubName = c.getString(7);
                            tmpEvent.WorkoutTime = dow + "-" + timestring;
                            tmpEvent.ClassSchedulesID = c.getInt(17);
                            tmpEvent.InstructorID = c.getInt(10);
                            // clubid has to be numeric text, since it is parsed into ClubID; a
                            // parse failure skips the row through the catch.
                            tmpEvent.ClubID = Integer.parseInt(clubid);
                            tmpEvent.StartDate = StartDate;
                            tmpEvent.LongStartDate = offsetStartDate;
                            tmpEvent.EndDate = EndDate;
                            tmpEvent.LongEndDate = offsetEndDate;
                            tmpEvent.EventDescription = c.getString(5);
                            tmpEvent.EventTypeID = EventTypeID;
                            tmpEvent.CustomerID = CustomerID;
                            Events.add(tmpEvent);

                        }

                    } catch (Exception e) {

                    }
                    try {
                        c.moveToNext();
                    } catch (Exception e) {

                    }
                }
                c.close();
            }
        }
        return Events;
    }

    /**
     * Prunes a freshly copied database. It deletes clubs whose BRAND_ID is not in the saved comma
     * list BrandList. Unless App.BrandId is 5, it then appends each other brand's OutOfBrandSuffix
     * to its clubs' descriptions. An empty BrandList gives NOT IN (), which deletes every club.
     * Running it twice would add the suffix twice; doOpen calls it only right after a copy.
     */
    public void CleanUpClubDB(){
        com.garrorex.api.Lib appLib = new com.garrorex.api.Lib();
        Context con = App.AppContext();
        SharedPreferences myPreference =  con.getSharedPreferences("private_preferences", con.MODE_PRIVATE);
        String brands = "0";
        brands =  myPreference.getString("BrandList", "");

        String sSQL = "";
        sSQL = "delete from Club where BRAND_ID not in (";
        sSQL += brands + ")";
        mDb.execSQL(sSQL);

        if(App.BrandId != 5) {
            // ifnull turns a NULL suffix into an empty string, since concatenating NULL would set
            // the description to NULL. The EXISTS limits the update to clubs of another brand that
            // has a BrandInfo row.
            sSQL = "UPDATE Club SET DESCRIPTION = " +
                    "DESCRIPTION " +
                    "||" +
                    "(SELECT ifnull(OutOfBrandSuffix ,'') FROM BrandInfo WHERE PublicSiteBrandID = Club.BRAND_ID and PublicSiteBrandID <>" + App.ClubBrandId + ")" +
                    " where exists(" +
                    "SELECT *  FROM  BrandInfo  WHERE PublicSiteBrandID = Club.BRAND_ID   and PublicSiteBrandID <> " + App.ClubBrandId + ")";
            mDb.execSQL(sSQL);
        }
    }

    /**
     * Maps the saved ServiceList ids to display names for the current brand, sorted by Sequence
     * and skipping names already added. A trailing comma is removed first so the IN list stays
     * valid. Example: "3,7," becomes "3,7".
     */
    public ArrayList<Service> getMemberServices(){
        ArrayList<Service> Services = new ArrayList<Service>();

        Context con = App.AppContext();
        SharedPreferences myPreference =  con.getSharedPreferences("private_preferences", con.MODE_PRIVATE);
        String sFlags = "";
        sFlags =  myPreference.getString("ServiceList", "");
        sFlags = sFlags.endsWith(",") ? (sFlags.substring(0, sFlags.length() - 1)) : (sFlags);

        String sSQL = "";
        sSQL += "select RefID as ServiceID, UIDescription as ServiceName from MemberFlags ";
        sSQL += "where RefID in (" + sFlags + " ) ";
        sSQL += "and UIDisplayFlag = 1 ";
        sSQL += "AND PublicSiteBrandID =" + App.ClubBrandId + " ";
        sSQL += "order by Sequence, UIDescription";
        if(mDb != null) {
            Cursor c = mDb.rawQuery(sSQL, null);
            if (c != null) {
                c.moveToFirst();
                // Service names already added, separated by '|'
                String serviceIds = "|";
                while (c.isAfterLast() == false) {
                    String cServiceName = c.getString(1);
                    if (!serviceIds.contains("|" + cServiceName + "|")) {
                        Service NewService = new Service();
                        NewService.ServiceID = c.getInt(0);
                        NewService.ServiceName = c.getString(1);
                        Services.add(NewService);
                        serviceIds += cServiceName + "|";
                    }
                    c.moveToNext();
                }
                c.close();
            }
        }
        return Services;

    }

    /**
     * Reads one section's name, type and flags. A missing row leaves a default HomepageSections,
     * because the failing reads are caught.
     */
    public HomepageSections getHomePageSection(int SectionId){

        HomepageSections section = new HomepageSections();
        try {
            String sSQL = "select Name, Type, UserIsLoggedIn, UserCanCustomize from HomePage_Section where SectionId = " + SectionId;

            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, null);
                if (c != null) {
                    c.moveToFirst();
                    try {
                        section.sectionName = c.getString(0);
                        section.sectionId = SectionId;
                        section.layoutName = "";
                        section.type = c.getString(1);
                        section.loggedIn = c.getInt(2) == 1 ? true : false;
                        section.UserCanCustomize =  c.getInt(3) == 1 ? true : false;
                    } catch (Exception e) {

                    }
                    c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return section;
    }

    /**
     * First section of the page for the given type. The filters are page, brand 0 or the given
     * brand, an android version whose variant range includes VersionCode, an empty or android
     * platform, and the logged-in state; rows are sorted by ps.Seq. Colours get a "#" prefix
     * through formatColorString.
     */
    public HomepageSections getSectionForPage(int PageId, int BrandId, int VersionCode, String _Type, int loggedIn){

        HomepageSections section = new HomepageSections();
        try {
            String sSQL = "SELECT s.Name AS [SectionName], s.SectionId AS [SectionId], ps.LayoutType, s.Type, s.UserIsLoggedIn, s.UserCanCustomize, ps.backgroundColorStart, ps.backgroundColorEnd, ps.Rows, ps.Columns ";
            sSQL += "from HomePage_PageSection ps ";
            sSQL += "join HomePage_Section s on s.SectionId = ps.SectionId ";
            sSQL += "join HomePage_Version v on v.VersionId = ps.VersionId ";
            sSQL += "where ps.PageId = " + PageId + " ";
            sSQL +=  "and ps.BrandId in (0, " + BrandId + ") ";
            sSQL +=  "and (v.StartVariantId <= " + VersionCode + " and v.EndVariantId >= " + VersionCode + " and v.Platform = 'android') ";
            sSQL +=  "and ps.Platform in ('', 'android') ";
            sSQL += "and ps.LoggedIn = " + loggedIn + " ";
            sSQL += "and s.Type = ? ";
            sSQL += "Order by ps.Seq";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, new String[]{String.valueOf(_Type)});
                if (c != null) {
                    c.moveToFirst();
                    try {
                        section.sectionName = c.getString(0);
                        section.sectionId = c.getInt(1);
                        section.layoutName = c.getString(2);
                        section.type = c.getString(3);
                        section.loggedIn = c.getInt(4) == 1 ? true : false;
                        section.UserCanCustomize =  c.getInt(5) == 1 ? true : false;
                        section.backgroundStartColor = formatColorString(c.getString(6));
                        section.backgroundEndColor = formatColorString(c.getString(7));
                        section.rows = c.getInt(8);
                        section.columns = c.getInt(9);
                    } catch (Exception e) {

                    }
                  c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return section;
    }

    /**
     * All sections matching the same filters, in Seq order. A row that fails to map is skipped.
     */
    public ArrayList<HomepageSections> getHomePageSections(int PageId, int BrandId, int VersionCode, int loggedIn){

        ArrayList<HomepageSections> Sections = new ArrayList<HomepageSections>();
        try {
            String sSQL = "SELECT s.Name AS [SectionName], s.SectionId AS [SectionId], ps.LayoutType, s.Type, s.UserIsLoggedIn, s.UserCanCustomize, ps.backgroundColorStart, ps.backgroundColorEnd, ps.Rows, ps.Columns ";
            sSQL += "from HomePage_PageSection ps ";
            sSQL += "join HomePage_Section s on s.SectionId = ps.SectionId ";
            sSQL += "join HomePage_Version v on v.VersionId = ps.VersionId ";
            sSQL += "where ps.PageId = " + PageId + " ";
            sSQL +=  "and ps.BrandId in (0, " + BrandId + ") ";
            sSQL +=  "and (v.StartVariantId <= " + VersionCode + " and v.EndVariantId >= " + VersionCode + " and v.Platform = 'android') ";
            sSQL +=  "and ps.Platform in ('', 'android') ";
            sSQL +=  "and ps.LoggedIn = " + loggedIn + " ";
            sSQL += "Order by ps.Seq";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, null);
                if (c != null) {
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        try {
                            HomepageSections section = new HomepageSections();
                            section.sectionName = c.getString(0);
                            section.sectionId = c.getInt(1);
                            section.layoutName = c.getString(2);
                            section.type = c.getString(3);
                            section.loggedIn = c.getInt(4) == 1 ? true : false;
                            section.UserCanCustomize =  c.getInt(5) == 1 ? true : false;
                            section.backgroundStartColor = formatColorString(c.getString(6));
                            section.backgroundEndColor = formatColorString(c.getString(7));
                            section.rows = c.getInt(8);
                            section.columns = c.getInt(9);
                            Sections.add(section);
                        } catch (Exception e) {

                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return Sections;
    }

    /**
     * Example: "FF0000" becomes "#FF0000". Null or empty text gives "".
     */
    private String formatColorString(String _color){
        return (_color == null || _color.isEmpty()) ? "" : "#" + _color;
    }

    /**
     * Each row overwrites the link, so the last row read wins. The query has no ORDER BY, so which
     * row that is among several in range is not fixed.
     */
    public WebLink getWebLink(String WebLinkId, int BrandId, int VersionId){
        ArrayList<HomePageParameter> Parameters = new ArrayList<HomePageParameter>();
        WebLink link = new WebLink();
        try {
            String sSQL = "SELECT w.Text, w.URL ";
            sSQL += "from HomePage_WebLinks w ";
            sSQL += "join HomePage_Version v on v.VersionId = w.VersionId ";
            sSQL += "where w.WebLinkId = ? ";
            sSQL +=  "and w.BrandId in (0, " + BrandId + ") ";
            sSQL +=  "and (v.StartVariantId <= " + VersionId + " and v.EndVariantId >= " + VersionId + " and v.Platform = 'android') ";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, new String[]{String.valueOf(WebLinkId)});
                if (c != null) {
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        try {
                            link.webLinkId = WebLinkId;
                            link.text = c.getString(0);
                            link.url = c.getString(1);

                        } catch (Exception e) {

                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return link;
    }

    public ArrayList<HomePageParameter> getHomePageParameters(int Section, int BrandId, int VersionId, int ParentId){
        return getHomePageParameters(Section, BrandId, VersionId, ParentId, false);
    }

    public ArrayList<HomePageParameter> getHomePageParametersByName(int Section, int BrandId, int VersionId, int ParentId){
        return getHomePageParameters(Section, BrandId, VersionId, ParentId, true);
    }

    /**
     * Item parameters under one parent in a section, for brand 0 or the given brand, the android
     * version range, an empty or android platform, and Status 0. They are sorted by text when
     * IsSortByName is set, else by row, column, newest VersionId and alternate. Colours get a "#"
     * prefix, missing border and icon colours fall back to #606060, and a null web link id becomes
     * "".
     */
    public ArrayList<HomePageParameter> getHomePageParameters(int Section, int BrandId, int VersionId, int ParentId, boolean IsSortByName){
        ArrayList<HomePageParameter> Parameters = new ArrayList<HomePageParameter>();
        try {
            String sSQL = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, p.IconColor, p.BackgroundColor, p.WebLinkId, ip.ItemId, ip.ParentId, ip.ItemParmId,ip.ParmId, p.AllowedForService, ip.ImageId, p.Data ";
            sSQL += "from HomePage_Item i ";
            sSQL += "join HomePage_ItemParm ip on ip.ItemId = i.ItemId ";
            sSQL += "join HomePage_Parm p on p.ParmId = ip.ParmId ";
            sSQL += "join HomePage_Version v on v.VersionId = ip.VersionId ";
            sSQL += "where ip.ParentId = " + ParentId + " ";
            sSQL +=  "and ip.SectionId = " + Section + " ";
            sSQL +=  "and ip.BrandId in (0, " + BrandId + ") ";
            sSQL +=  "and (v.StartVariantId <= " + VersionId + " and v.EndVariantId >= " + VersionId + " and v.Platform = 'android') ";
            sSQL +=  "and ip.Platform in ('', 'android') ";
            sSQL +=  "and ip.Status = 0 ";
            if(IsSortByName)
                sSQL +=  "Order by p.TextLine1, p.TextLine2";
            else
                sSQL += "Order by ip.Row, ip.Col, ip.VersionId desc, ip.Alternate";


            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, null);
                if (c != null) {
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        try {
                            HomePageParameter parameter = new HomePageParameter();
                            parameter.sectionId = Section;
                            parameter.controlType = c.getString(0);
                            parameter.row = c.getInt(1);
                            parameter.col = c.getInt(2);
                            parameter.alternate = c.getInt(3);
                            String iconName = c.getString(4);
                            if(iconName != null && !iconName.isEmpty())
                                parameter.iconName = iconName;
                            else
                                parameter.iconName = "";
                            String text1 = c.getString(5);
                            if(text1 != null && !text1.isEmpty())
                                parameter.textLine1 = text1;
                            else
                                parameter.textLine1 = "";
                            String text1Color = c.getString(6);

                            if(text1Color != null && !text1Color.isEmpty())
                                parameter.text1Color = "#" + text1Color;
                            else
                                parameter.text1Color = "";
                            String text2 = c.getString(7);
                            if(text2 != null && !text2.isEmpty())
                                parameter.textLine2 = text2;
                            else
                                parameter.textLine2 = "";
                            String text2Color = c.getString(8);
                            if(text2Color != null && !text2Color.isEmpty())
                                parameter.text2Color = "#" + text2Color;
                            else
                                parameter.text2Color = "";
                            String borderColor = c.getString(9);
                            if(borderColor != null && !borderColor.isEmpty())
                                parameter.borderColor = "#"+ borderColor;
                            else
                                parameter.borderColor = "#606060";
                            String iconColor = c.getString(10);
                            if(iconColor != null && !iconColor.isEmpty()) {
                                parameter.iconColor = "#" + iconColor;
                            }
                            else
                                parameter.iconColor = "#606060";
                            String backgroundColor = c.getString(11);
                            if(backgroundColor != null && !backgroundColor.isEmpty())
                                parameter.backgroundColor = "#"+ backgroundColor;
                            else
                                parameter.backgroundColor = "";
                            if(c.getString(12) == null)
                                parameter.urlId = "";
                            else
                                parameter.urlId = c.getString(12);
                            parameter.itemId = c.getInt(13);
                            parameter.parentId = c.getInt(14);
                            parameter.itemParmId = c.getInt(15);
                            parameter.paramId = c.getInt(16);
                            parameter.allowedForService = c.getString(17);
                            parameter.imageId = c.getInt(18);
                            parameter.data = c.getString(19);

                            Parameters.add(parameter);
                        } catch (Exception e) {

                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return Parameters;
    }

    /**
     * Same mapping for one control type, alternate and status. Returns the first row, or an empty
     * HomePageParameter when none matches.
     */
    public HomePageParameter getHomePageParameter ( String controlType,
                                                   int sectionId,
                                                   int brandId,
                                                   int versionId,
                                                   int parentId,
                                                   int alternate, int status) {
        ArrayList homePageParm = new ArrayList();
        try {

            // the control type is bound as a query argument
            String sql = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, " +
                "p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, " +
                "p.IconColor, p.BackgroundColor, p.WebLinkId, "+
                "ip.ItemId, ip.ParentId, ip.ItemParmId ," +
                "ip.ParmId, p.AllowedForService, ip.ImageId, p.Data " +
                "from HomePage_Item i " +
                "join HomePage_ItemParm ip on ip.ItemId = i.ItemId " +
                "join HomePage_Parm p on p.ParmId = ip.ParmId " +
                "join HomePage_Version v on v.VersionId = ip.VersionId " +
                "where ip.ParentId = " + parentId + "  " +
                "and ip.SectionId = " + sectionId + " " +
                "and ip.Alternate = " + alternate + " " +
                "and ip.BrandId in (0, " + brandId + ") " +
                "and (v.StartVariantId <= " + versionId + " and v.EndVariantId >= " + versionId + " and v.Platform = 'android') " +
                "and ip.Platform in ('', 'android') " +
                "and ip.Status = " + status + " " +
                "and i.ControlType = ? " +
                "Order by ip.Row, ip.Col, ip.Alternate";


            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, new String[]{controlType});
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            HomePageParameter item = new HomePageParameter();
                            item.sectionId = sectionId;
                            item.controlType = cursor.getString(0);
                            item.row = cursor.getInt(1);
                            item.col = cursor.getInt(2);
                            item.alternate = cursor.getInt(3);
                            String temp = cursor.getString(4);
                            if (temp != null && !temp.isEmpty()) {
                                item.iconName = temp;
                            } else {
                                item.iconName = "";
                            }

                            temp = cursor.getString(5);
                            if (temp != null && !temp.isEmpty()) {
                                item.textLine1 = temp;
                            } else {
                                item.textLine1 = "";
                            }

                            temp = cursor.getString(6);
                            if (temp != null && !temp.isEmpty()) {
                                item.text1Color = "#" + temp;
                            } else {
                                item.text1Color = "";
                            }

                            temp = cursor.getString(7);
                            if (temp != null && !temp.isEmpty()) {
                                item.textLine2 = temp;
                            } else {
                                item.textLine2 = "";
                            }

                            temp = cursor.getString(8);
                            if (temp != null && !temp.isEmpty()) {
                                item.text2Color = "#" + temp;
                            } else {
                                item.text2Color = "";
                            }

                            temp = cursor.getString(9);
                            if (temp != null && !temp.isEmpty()) {
                                item.borderColor = "#" + temp;
                            } else {
                                item.borderColor = "#606060";
                            }

                            temp = cursor.getString(10);
                            if (temp != null && !temp.isEmpty()) {
                                item.iconColor = "#" + temp;
                            } else {
                                item.iconColor = "#606060";
                            }

                            temp = cursor.getString(11);
                            if (temp != null && !temp.isEmpty()) {
                                item.backgroundColor = "#" + temp;
                            } else {
                                item.backgroundColor = "";
                            }
                            String cstemp;
                            if (cursor.getString(12) == null) {
                                cstemp = "";
                            } else {
                                cstemp = cursor.getString(12);
                            }
                            item.urlId = cstemp;
                            item.itemId = cursor.getInt(13);
                            item.parentId = cursor.getInt(14);
                            item.itemParmId = cursor.getInt(15);
                            item.paramId = cursor.getInt(16);
                            item.allowedForService = cursor.getString(17);
                            item.imageId = cursor.getInt(18);
                            item.data = cursor.getString(19);
                            return  item;
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }


        } catch (Exception ex) {

        }
        return new HomePageParameter();
    }

    /**
     * Parameters listed in HomePage_SectionItems for the section, with the same filters and
     * mapping as getHomePageParameters, returned as an ArrayList.
     */
    public ArrayList<HomePageParameter> getSectionChoices ( int sectionId,

                                                           int brandId,
                                                           int versionId,
                                                           int parentId) {
        ArrayList homePageParm = new ArrayList();

        try {

            String sql = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, " +
                "p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, " +
                "p.IconColor, p.BackgroundColor, p.WebLinkId, "+
                "ip.ItemId, ip.ParentId, ip.ItemParmId,ip.ParmId, p.AllowedForService, ip.ImageId, p.Data " +
                "from HomePage_SectionItems si " +
                "join HomePage_ItemParm ip on ip.ItemParmId = si.ItemParmId " +
                "join HomePage_Parm p on p.ParmId = ip.ParmId " +
                "join HomePage_Version v on v.VersionId = ip.VersionId " +
                "join HomePage_Item i on i.ItemId = ip.ItemId " +
                "where ip.ParentId = " + parentId + "  " +
                "and ip.SectionId = " + sectionId + " " +
                "and ip.BrandId in (0, " + brandId + ") " +
                "and (v.StartVariantId <= " + versionId + " and v.EndVariantId >= " + versionId + " and v.Platform = 'android') " +
                "and ip.Platform in ('', 'android') " +
                "and ip.Status = 0 " +
                "Order by ip.Row, ip.Col, ip.Alternate";


            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            HomePageParameter item = new HomePageParameter();
                            item.sectionId = sectionId;

                            item.controlType = cursor.getString(0);
                            item.row = cursor.getInt(1);
                            item.col = cursor.getInt(2);
                            item.alternate = cursor.getInt(3);
                            String temp = cursor.getString(4);
                            if (temp != null && !temp.isEmpty()) {
                                item.iconName = temp;
                            } else {
                                item.iconName = "";
                            }

                            temp = cursor.getString(5);
                            if (temp != null && !temp.isEmpty()) {
                                item.textLine1 = temp;
                            } else {
                                item.textLine1 = "";
                            }

                            temp = cursor.getString(6);
                            if (temp != null && !temp.isEmpty()) {
                                item.text1Color = "#" + temp;
                            } else {
                                item.text1Color = "";
                            }

                            temp = cursor.getString(7);
                            if (temp != null && !temp.isEmpty()) {
                                item.textLine2 = temp;
                            } else {
                                item.textLine2 = "";
                            }

                            temp = cursor.getString(8);
                            if (temp != null && !temp.isEmpty()) {
                                item.text2Color = "#" + temp;
                            } else {
                                item.text2Color = "";
                            }

                            temp = cursor.getString(9);
                            if (temp != null && !temp.isEmpty()) {
                                item.borderColor = "#" + temp;
                            } else {
                                item.borderColor = "#606060";
                            }

                            temp = cursor.getString(10);
                            if (temp != null && !temp.isEmpty()) {
                                item.iconColor = "#" + temp;
                            } else {
                                item.iconColor = "#606060";
                            }

                            temp = cursor.getString(11);
                            if (temp != null && !temp.isEmpty()) {
                                item.backgroundColor = "#" + temp;
                            } else {
                                item.backgroundColor = "";
                            }
                            String cstemp;
                            if (cursor.getString(12) == null) {
                                cstemp = "";
                            } else {
                                cstemp = cursor.getString(12);
                            }
                            item.urlId = cstemp;
                            item.itemId = cursor.getInt(13);
                            item.parentId = cursor.getInt(14);
                            item.itemParmId = cursor.getInt(15);
                            item.paramId = cursor.getInt(16);
                            item.allowedForService = cursor.getString(17);
                            item.imageId = cursor.getInt(18);
                            item.data = cursor.getString(19);
                            homePageParm.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }


        } catch (Exception ex) {

        }
        return homePageParm;
    }

    /**
     * Gallery images of the current brand in Sequence order. Image names are lower-cased and
     * trimmed.
     */
    public ArrayList <GalleryImage> GetGalleryImages() {
        ArrayList<GalleryImage> _return = new ArrayList<GalleryImage>();

        try {
            String sql = "select ImageName, ImageDescription," +
                "GalleryID, ImageId from Gallery where BrandID =" +  App.ClubBrandId +
                "  order by Sequence asc";
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            GalleryImage item = new GalleryImage();
                            item.ImageName = cursor.getString(0).toLowerCase().trim();
                            item.ImageDescription = cursor.getString(1);
                            item.GalleryID = cursor.getInt(2);
                            item.ImageId = cursor.getInt(3);
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (Exception ex) {

        }
        return _return;
    }

    /**
     * Picks the id source by type: 1 reads home page items and 2 the gallery, both for brand 0 or
     * the current brand; 3 reads amenities; 4 and 5 read licensed amenity service ids; any other
     * type reads the Images table for that type.
     */
    public ArrayList<Integer> GetImageIDs ( int type ) {
        ArrayList<Integer> _return = new ArrayList<Integer>();
        String sql;
        String where = " where BrandID in (0, " + App.ClubBrandId + ")";
        try {
            if (type == 1) {
                sql = "select distinct ImageId from HomePage_ItemParm " + where;
            }
            else if (type == 2) {
                sql = "select distinct GalleryID from Gallery " + where;
            }
            else if (type == 3) {
                sql = "select distinct  AmenityID from Amenity ";
            }
            else if (type == 4 || type == 5) {
                sql = "select distinct AmenityServiceId  from LicensedAmenity ";
            }
            else {
                sql = "select distinct ImageId from Images where Type = " + type;
            }
            // result is int
            if (mDb !=  null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            _return.add( cursor.getInt(0));
                        } catch ( Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

        } catch ( Exception ex) {

        }


        return _return;
    }

    /**
     * Gathers image descriptors from six queries in a fixed order: Images of types 10 and 11, home
     * page item images for brand 0 or the current brand, gallery images of type 2 for the current
     * brand, amenity images of type 3, licensed amenity images of type 4, and Images of types 8
     * and 9. Duplicates across the queries are not removed.
     */
    public ArrayList<Image> GetImages() {
        ArrayList<Image> _return = new ArrayList<Image>();

        String sql;
        String where1 = " and BrandId = " +  App.ClubBrandId;
        String where2 = " and PublicSiteBrandID =" + App.ClubBrandId;
        String where3;

        try {
            Cursor cursor;
            sql = "select distinct ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific from Images  "+
                " where BaseURL <>'' and type in (10, 11)  order by Type, ImageId";
            if (mDb != null) {
                cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            // The path is BaseURL, then the lower-cased brand abbreviation and "/"
                            // for branded images, then "android/" for platform-specific ones, then
                            // the Android file name. Example: base "img/", branded and
                            // platform-specific, name "a.png" gives "img/" + abbreviation +
                            // "/android/a.png".
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }
                            if (platformspecific == 1) {
                                fileName += "android/";
                            }
                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            where3 = " where img.BaseURL <>'' and BrandId in (0, " + App.ClubBrandId + ")" ;

            sql = "select distinct h.ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific  from  HomePage_ItemParm h "+
                "inner join Images img on img.ImageId = h.ImageId " + where3 + "  order by Type, h.ImageId";
            if (mDb != null) {
                cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }
                            if (platformspecific == 1) {
                                fileName += "android/";
                            }
                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            sql = "select distinct g.ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific " +
                "from Gallery g inner join Images img on img.ImageId = g.ImageId  " +
                "where BaseURL <>'' and BrandID = " + App.ClubBrandId + " and Type = 2  order by Type, g.ImageId";
            if (mDb != null) {
                cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }
                            if (platformspecific == 1) {
                                fileName += "android/";
                            }
                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            if (mDb != null) {
                cursor = mDb.rawQuery("select distinct a.ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific " +
                    "from Amenity a  inner join Images img on img.ImageId = a.ImageId  where img.BaseURL <>'' and Type = 3 order by Type, a.ImageId", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }

                            if (platformspecific == 1) {
                                fileName += "android/";
                            }

                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            if (mDb != null) {
                cursor = mDb.rawQuery("select distinct l.ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific " +
                    "from LicensedAmenity l inner join Images img on img.ImageId = l.ImageId " +
                    " where img.BaseURL <>'' and Type = 4  order by Type, l.ImageId", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }

                            if (platformspecific == 1) {
                                fileName += "android/";
                            }

                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            if (mDb != null) {
                cursor = mDb.rawQuery("select distinct ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific " +
                    "from Images  "+
                    "where BaseURL <>''" +
                    " and Type in(8,9)  order by Type, ImageId", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            try {
                                int platformspecific = cursor.getInt(5);

                                String fileName = cursor.getString(1).trim();
                                if (branded == 1) {
                                    fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                                }

                                if (platformspecific == 1) {
                                    fileName += "android/";
                                }

                                item.ImageFileName = fileName + cursor.getString(2).trim();
                                _return.add(item);
                            } catch (Exception ex4) {

                            }
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

        } catch (Exception ex) {

        }

        return _return;

    }

    /**
     * Same path rule over every Images row, with the columns selected in a different order.
     */
    public ArrayList<Image> GetImagesOld() {
        ArrayList<Image> _return = new ArrayList<Image>();

        try {
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery("select distinct Type,ImageId, BaseURL,ImageNameAndroid, Branded, PlatformSpecific from Images", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageTypeID = cursor.getInt(0);
                            item.ImageID = cursor.getInt(1);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(2).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }
                            if (platformspecific == 1) {
                                fileName += "android/";
                            }
                            item.ImageFileName = fileName + cursor.getString(3).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (Exception ex) {

        }

        return _return;
    }

    /**
     * Parses MM/dd/yyyy HH:mm:ss a text as UTC and writes it in the yyyy-MM-dd HH:mm:ss.sss
     * pattern. Unparseable text gives the fixed fallback string.
     */
    private String convertNewDateFormatToOldFormat ( String theNewStringDate) {

        String NewFormat ="MM/dd/yyyy HH:mm:ss a";
        String OldFormat ="yyyy-MM-dd HH:mm:ss.sss";

        SimpleDateFormat newFormat = new SimpleDateFormat(NewFormat);
        SimpleDateFormat oldFormat = new SimpleDateFormat(OldFormat);
        newFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        oldFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date myDate = newFormat.parse(theNewStringDate);

            return oldFormat.format(myDate);
        } catch (Exception ex) {

        }

        return "1900-01-01 00:00:00.000";

    }

    /**
     * Formats milliseconds in UTC with yyyy-MM-dd HH:mm:ss.sss. In SimpleDateFormat "s" is
     * seconds, so the part after the dot repeats the seconds padded to three digits. Example:
     * 18:30:05 prints as 18:30:05.005.
     */
    private String formatToOldFormat ( long theMiliseconds) {

        String OldFormat ="yyyy-MM-dd HH:mm:ss.sss";

        SimpleDateFormat oldFormat = new SimpleDateFormat(OldFormat);
        oldFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date myDate = new Date(theMiliseconds);

            return oldFormat.format(myDate);
        } catch (Exception ex) {

        }

        return "1900-01-01 00:00:00.000";

    }

    /**
     * Reads the status row for the id. An empty result leaves getString to throw, so the id has to
     * exist.
     */
    public ClassScheduleStatus GetClassStatus ( int statusId) {
        ClassScheduleStatus _return = new ClassScheduleStatus();
        String sql = " select ButtonText,MessageText,TextIndicator, TextColor, UserInteractionEnable " +
            "from ClassScheduleStatus where StatusId = '" + statusId + "'";
        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                _return.ButtonText = cursor.getString(0).trim();
                _return.MessageText = cursor.getString(1).trim();
                _return.TextIndicator = cursor.getString(2).trim();
                _return.TextColor = cursor.getString(3).trim();
                _return.UserInteractionEnable = cursor.getInt(4);
                cursor.close();
            }
        }
        return _return;
    }

    /**
     * Overrides SQLiteOpenHelper.close with no action, so closing the helper keeps the shared mDb
     * open for every other caller. closeDb and deleteDb are the methods that close it.
     */
    @Override
    public void close() {
        // intentionally left empty
    }

}
