package com.garrorex.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.App;
import com.garrorex.garrorex.achievement.AchievementCategory;
import com.garrorex.garrorex.achievement.AchievementType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves the bundled club database. club.db is copied from the app assets into the databases
 * directory on first use and then opened directly with SQLiteDatabase.openDatabase, so the
 * SQLiteOpenHelper create and upgrade callbacks run only if its own get*Database methods are
 * called.
 */
public class ClubDBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "club.db";

    /**
     * Stays empty until initializeDatabase runs; with an empty value every path below resolves to
     * "/club.db".
     */
    private String DATABASE_PATH = "";
    public String TABLE_CLASS = "class2";
    public String TABLE_BrandedCLASS = "BrandedClass";

    /**
     * Set only by onCreate and onUpgrade.
     */
    private boolean mCreateDatabase = false;
    private boolean mUpdateDatabase = false;

    private static ClubDBOpenHelper mInstance;

    private SQLiteDatabase mDb;

    private Context _context;

    public static String _lastError = "";

    private static final HashMap<String, String> mColumnMap = buildColumnMap();


    public ClubDBOpenHelper(Context context) {
        // Version 1 matters only to the SQLiteOpenHelper callbacks; the copied file is opened here
        // without any version check.
        super(context, DATABASE_NAME, null, 1);
        _context = context;
    }

    /**
     * The path is replaced on every call, but the database is opened only while mDb is null; a
     * closed but non-null mDb is not reopened here.
     */
    public void initializeDatabase(String databasePath) {
        DATABASE_PATH = databasePath;
        if (mDb == null) {
            open();
        }
    }

    /**
     * The first caller's Context is kept for the life of the process; contexts passed later are
     * ignored.
     */
    public static synchronized ClubDBOpenHelper getInstance(Context _context) {
        if (mInstance == null) {
            mInstance = new ClubDBOpenHelper(_context);
            // Only the parent directory is used, so the file name passed is irrelevant; this
            // yields the app's databases directory.
            String databasePath = _context.getDatabasePath("x").getParent();
            mInstance.initializeDatabase(databasePath);
        }
        return mInstance;
    }

    /*
     * Opens the database, retrying up to ten times.
     */
    public synchronized boolean open() {
        // At most ten attempts, each failure followed by a 62 ms pause, so about 620 ms of waiting
        // before giving up with false.
        int retry = 10;
        for (int x = 0; x < retry; x++) {
            boolean isOpen = doOpen();
            if (isOpen == true)
                return true;
            else {
                // An interrupted sleep is swallowed and the next attempt starts at once.
                try {
                    Thread.sleep(62);
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    private boolean doOpen() {

        String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
        // An already open database counts as success without touching the file.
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
                        // A missing file is copied from assets first and only then opened;
                        // CleanUpClubDB runs only after such a fresh copy, never when an existing
                        // file is opened.
                        copyDatabase();
                        mDb = SQLiteDatabase.openDatabase(dbPath, null,
                                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                        CleanUpClubDB();
                    } catch (Exception ex) {
                    }

                    // If the copy or open threw, mDb may still be null; the exception this raises
                    // lands in the outer catch and the attempt returns false.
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
            File dbfile = new File(dbPath);
            // Only existence is tested; a file of any content counts as present.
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
     * Afterwards mDb is closed but still non-null; returnDB reopens it, while open() finds the
     * file gone and copies the asset again.
     */
    public boolean deleteDb() {
        try {
            if (mDb != null)
                mDb.close();
        } catch (Exception ex) {

        }

        String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
        File dbfile = new File(dbPath);
        // A missing file counts as deleted.
        boolean deleted = true;
        try {
            if (dbfile.exists())
                deleted = SQLiteDatabase.deleteDatabase(dbfile);
        } catch (Exception e) {
        }

        return deleted;

    }

    public Date lastUpdateDate() {
        String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
        File dbfile = new File(dbPath);
        // lastModified returns 0 for a missing file, giving a Date at the epoch.
        Date date = new Date(dbfile.lastModified());
        return date;

    }

    /**
     * Opens when mDb is null or closed; an SQLException comes back as a null return rather than
     * being thrown.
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

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only through SQLiteOpenHelper's own open path.
        mCreateDatabase = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mUpdateDatabase = true;
    }

    /**
     * Requires mDb to be non-null.
     */
    public void closeDb() {
        mDb.close();
    }

    /**
     * May be null or closed; the field is returned as is.
     */
    public SQLiteDatabase DB() {
        return mDb;
    }


    /**
     * Like the other query methods, returns an empty result when mDb is null rather than throwing.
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
                        // Indexes follow the SELECT list: Category, Name, Seq.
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
     * Rows come in category order, then type order.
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

                        // Indexes follow the SELECT list, so at.Seq is column 7, after the two
                        // badge ids at 5 and 6.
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
     * Only the first matching row is used; null when none matches or mDb is null.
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
            // Only clubs with CountryCode 'CAN'.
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
     * First matching row only; null when there is none or mDb is null.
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

    public ArrayList<ClassCategory> GetClassCategory(int ClubID) {
        ArrayList<ClassCategory> classes = new ArrayList<ClassCategory>();
        // Lists each category once, limited to classes scheduled at the given club; categories
        // with id 0 are left out.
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
        // Unlike the query methods, the count methods require mDb to be non-null and open.
        SQLiteStatement statement = mDb
                .compileStatement("SELECT COUNT(*) FROM Club");
        long count = statement.simpleQueryForLong();
        return count;
    }


    public long getClubCount(int BrandId) {
        SQLiteStatement statement = mDb
                .compileStatement("select count(*) from Club where brand_id = " + BrandId);
        long count = statement.simpleQueryForLong();
        return count;
    }

    public long getClubsWithClassesCount(int BrandId) {
        SQLiteStatement statement;
        // The join yields one row per schedule entry, so distinct makes each club count once.
        String s = "select count(distinct cs.club_id) from Club c join ClassSchedule2 cs on cs.CLUB_ID = c.CLUB_ID " +
                " where brand_id = " + BrandId;
        statement = mDb
                .compileStatement(s);
        long count = statement.simpleQueryForLong();
        return count;
    }


    /**
     * Keyed by Title with Name as value; managers sharing a Title collapse to the one read last.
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
        return getClubByClubID(Integer.toString(ClubID));
    }

    /*
     * Returns a club that matches the club ID.
     */
    public Club getClubByClubID(String ClubID) {
        // If several rows share the id, the last one read is kept; null when none matches.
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
                    // The trailing branded fields are set to empty strings and 0; if several rows
                    // match, the last one read is kept.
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

    public ClassInfo getBrandedClassByClassID(int ClassID, int BrandID) {
        ClassInfo classobj = null;
        // Rows for BrandId 0 and the given brand come in descending BrandId, and the loop keeps
        // the last one: for BrandID 5 with rows 5 and 0, the row with BrandId 0 is returned.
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

    public ClassInfo getBrandedClassByClassID(int ClassID, String club_ID) {
        ClassInfo classobj = null;
        if (mDb != null) {
            String c_sql = "select Brand_Id from Club where Club_Id = ?";
            SQLiteStatement brandStatement = mDb.compileStatement(c_sql);
            brandStatement.bindString(1, String.valueOf(club_ID));
            // simpleQueryForLong throws SQLiteDoneException when the club id has no row.
            long brandId = brandStatement.simpleQueryForLong();
            String sql = "SELECT classes_id, [name], [description], "
                    + "class_category_id, what_to_bring, calories, youtube_id, "
                    + "CardioEffort, BalanceEffort, ToneEffort, DanceEffort, GeneralGuidelines, StudioName, StudioIconId, ClassVideo, ClassVideoThumb "
                    + "FROM BrandedClass WHERE CLASSES_ID = '" + ClassID + "' "
                    + " and BrandId in (0, " + brandId + ") Order by BrandId desc";


            Cursor c = mDb.rawQuery(sql, null);
            if (c != null) {
                // Only the first row is read, which has the highest BrandId: for a club of brand 5
                // with rows 5 and 0, the brand 5 row is used. At least one row must match or the
                // getInt calls throw.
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
        new AppUtil();
        // Prefilter box of one degree each way around the point; lat 40.0 gives 39.0 to 41.0. One
        // degree of latitude is about 69 miles, so a larger radius adds no clubs beyond the box.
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
                    // Strictly less than the radius; a club exactly at the radius is excluded.
                    if (tmpclub.getDistance() < radiousInMiles) {
                        clubs.add(tmpclub);
                    }
                }

                // Ascending distance; ties keep query order because Collections.sort is stable.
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
        List<Club> clubs = new ArrayList<Club>();
        if (mDb != null) {
            // All clubs are scanned and sorted to take the first.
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
        // Returns an empty Club, never null, when nothing was found.
        if (clubs.size() > 0)
            return clubs.get(0);
        return new Club();

    }

    public Club getNearestClub(double lat, double lon, int BrandID) {
        new AppUtil();
        List<Club> clubs = new ArrayList<Club>();
        if (mDb != null) {
            String where = null;

            // A BrandID of 0 or below means no brand filter.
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
            // getPhone must not return null here.
            if (!club.getPhone().equals("")) {
                return club;
            }
        }

        // Empty Club when no club has a phone number.
        return new Club();

    }

    /**
     * The NW corner supplies the maximum latitude and minimum longitude, the SE corner the minimum
     * latitude and maximum longitude, so a box crossing the 180 degree meridian matches nothing.
     * Distances are measured from dLatitude and dLongitude, which need not lie inside the box.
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
                // 35 clubs in the box give the 20 nearest; 7 give all 7.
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


    public List<Club> getNearestClubsByDistance(double dlatitude,
                                                double dlongitude, int iFilterDistance) {
        return getNearestClubsByDistance(dlatitude, dlongitude,
                iFilterDistance, -1, "");
    }

    public List<Club> getNearestClubsByDistance(double dlatitude,
                                                double dlongitude, double iFilterDistance) {
        return getNearestClubsByDistance(dlatitude, dlongitude,
                iFilterDistance, -1);
    }

    public List<Club> getNearestClubsByDistance(double dlatitude,
                                                double dlongitude, int iFilterDistance, int BrandID) {
        new ArrayList<Club>();
        return getNearestClubsByDistance(dlatitude, dlongitude, iFilterDistance, BrandID, "");
    }

    public List<Club> getClubsWithPickleball(double dlatitude,
                                             double dlongitude, int iFilterDistance) {
        List<Club> clubs = new ArrayList<Club>();

        if (mDb != null) {
            // Only clubs with AmenityID 40 are considered; unlike getNearestClubs there is no box
            // prefilter and the result is not sorted.
            String qry = " select * from Club cl " +
                    "inner join ClubAmenity cm on cm.CLUB_ID= cl.CLUB_ID and cm.AmenityID = '40' ";
            Cursor co = mDb.rawQuery(qry, null);

            if (co != null) {
                for (co.moveToFirst(); !co.isAfterLast(); co.moveToNext()) {
                    Club tmpclub = cursorToClub(co, dlatitude, dlongitude);
                    // Strictly less than the filter distance, as in getNearestClubs.
                    if (tmpclub.getDistance() < iFilterDistance) {
                        clubs.add(tmpclub);
                    }
                }
                co.close();
            }

        }

        return clubs;
    }

    /**
     * Delegates to the String overload.
     */
    public boolean checkClubAmenity(int ClubID, int AmenityID) {
        return checkClubAmenity(Integer.toString(ClubID), AmenityID);

    }

}
