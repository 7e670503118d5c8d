/*
 * The class opens one SQLite file holding two tables, Reservation and Achievement, and is shared
 * through getInstance. saveReservation writes a reservation and replaces any row with the same
 * type and id. The private select reads rows back, mapping each one by column position onto a
 * Reservation. getReservations and getHistories split the stored rows around the current time. The
 * achievement methods list rows not yet congratulated and then flag them. Most methods catch every
 * exception and answer false, an empty list or null instead of throwing.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrorex.garrorex.achievement.Congrat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Local copy of the member's reservations of every type (personal training, court, class,
 * pickleball), as shown on the my-schedule screens. Rows are keyed by reservation id and type.
 */
public class ReservationsDBOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Reservations.db";
    /**
     * Raising this number makes onUpgrade drop both tables, so stored reservations and
     * achievements are lost rather than migrated.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String Table_Reservation = "Reservation";

    /**
     * Stored in ReservationType; since the type is part of the primary key, the same id under two
     * types gives two separate rows.
     */
    public static final int typePT = 1;
    public static final int typeCourt = 2;
    public static final int typeClass = 3;
    public static final int typePickleball = 4;

    /**
     * The composite primary key is what lets CONFLICT_REPLACE in saveReservation replace a row
     * instead of adding a second one.
     */
    private static final String RESERVATION_TABLE_CREATE =
            "create table " + Table_Reservation + " (ReservationType int, ReservationId int, ClubId int, ClassId int, "
                    + "InstructorId int, InstructorName text, ClassScheduleId int, ClassName text, CourtId int, CourtName text, "
                    + "ReservationDate long, ReservationEndDate long, Duration int, AmenityType int, TrainingAppointmentID int, "
                    + "ClassCategoryID int, BookedSpotID int, SpotDisplayNumber text, IsWaitlisted int, StartDate text, Status text, "
                    + "ClubBrand int, ClubName text, ClubAddress text, ClubCity text, ClubState text, ClubZip text, ClubPhone text, "
                    + "ClubCountry text, ClubLatitude real, ClubLongitude real, primary key (ReservationType, ReservationId))";

    /**
     * There is no key or unique constraint, so one customer, category and type can sit on several
     * rows; setAchievementCongrated marks all of them at once.
     */
    private static final String ACHIEVEMENT_TABLE_CREATE =
            "create table Achievement (CustomerID int, CategoryID int, TypeID int, AchievedDate long, AchievedStatus int, ModifiedDate long, IsCongrated int, DisplayMessage text)";

    /**
     * This order fixes the positions select reads, 0 for ReservationType through 30 for
     * ClubLongitude, so a new column must be added here and read in select at the same position.
     */
    private static final String SELECT_ALL_FIELDS = "ReservationType, ReservationId, ClubId, ClassId, InstructorId, InstructorName, "
            + "ClassScheduleId, ClassName, CourtId, CourtName, ReservationDate, ReservationEndDate, Duration, AmenityType, "
            + "TrainingAppointmentID, ClassCategoryID, BookedSpotID, SpotDisplayNumber, IsWaitlisted, StartDate, Status, ClubBrand, "
            + "ClubName, ClubAddress, ClubCity, ClubState, ClubZip, ClubPhone, ClubCountry, ClubLatitude, ClubLongitude";

    private static ReservationsDBOpenHelper _instance;

    /**
     * synchronized so two threads calling at once still share one helper; keeping the application
     * context stops the long-lived instance from holding a short-lived one such as an activity.
     */
    public static synchronized ReservationsDBOpenHelper getInstance(Context context) {
        if (_instance == null)
            _instance = new ReservationsDBOpenHelper(context.getApplicationContext());
        return _instance;
    }

    public ReservationsDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RESERVATION_TABLE_CREATE);
        db.execSQL(ACHIEVEMENT_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion)
            return;
        // Nothing is copied across versions: both tables are recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + Table_Reservation);
        db.execSQL("DROP TABLE IF EXISTS Achievement");
        onCreate(db);
    }

    /**
     * One reservation, whatever its type. Fields a type does not use stay 0 or "".
     */
    public static class Reservation implements Serializable {
        /**
         * The fields match the table columns one to one. Strings start as "" so a new object saved
         * as is stores empty text, but objects read back by select carry null wherever the column
         * held NULL.
         */
        public int reservationType;
        public int reservationId;
        public int clubId;
        public int classId;
        public int instructorId;
        public String instructorName = "";
        public int classScheduleId;
        public String className = "";
        public int courtId;
        public String courtName = "";
        /**
         * Compared with the current time in milliseconds by getReservations and getHistories; a
         * reservationEndDate of 0 makes those queries use reservationDate instead.
         */
        public long reservationDate;
        public long reservationEndDate;
        public int duration;
        public int AmenityType;
        public int TrainingAppointmentID;
        public int ClassCategoryID;
        public int BookedSpotID;
        public String SpotDisplayNumber = "";
        public int isWaitlisted;
        public String startDate = "";
        public String Status = "";
        public int clubBrand;
        public String clubName = "";
        public String clubAddress = "";
        public String clubCity = "";
        public String clubState = "";
        public String clubZip = "";
        public String clubPhone = "";
        public String clubCountry = "";
        public double clubLatitude;
        public double clubLongitude;
    }

    public Reservation newReservationObject() {
        return new Reservation();
    }

    /**
     * Runs whatever statement it is given; unlike the reservation methods it catches nothing, so
     * SQL errors reach the caller.
     */
    public void CreateTable(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Inserts the reservation, or replaces the stored one with the same id and type.
     */
    public boolean saveReservation(Reservation r) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ReservationType", r.reservationType);
            values.put("ReservationId", r.reservationId);
            values.put("ClubId", r.clubId);
            values.put("ClassId", r.classId);
            values.put("InstructorId", r.instructorId);
            values.put("InstructorName", r.instructorName);
            values.put("ClassScheduleId", r.classScheduleId);
            values.put("ClassName", r.className);
            values.put("CourtId", r.courtId);
            values.put("CourtName", r.courtName);
            values.put("ReservationDate", r.reservationDate);
            values.put("ReservationEndDate", r.reservationEndDate);
            values.put("Duration", r.duration);
            values.put("AmenityType", r.AmenityType);
            values.put("TrainingAppointmentID", r.TrainingAppointmentID);
            values.put("ClassCategoryID", r.ClassCategoryID);
            values.put("BookedSpotID", r.BookedSpotID);
            values.put("SpotDisplayNumber", r.SpotDisplayNumber);
            values.put("IsWaitlisted", r.isWaitlisted);
            values.put("StartDate", r.startDate);
            values.put("Status", r.Status);
            values.put("ClubBrand", r.clubBrand);
            values.put("ClubName", r.clubName);
            values.put("ClubAddress", r.clubAddress);
            values.put("ClubCity", r.clubCity);
            values.put("ClubState", r.clubState);
            values.put("ClubZip", r.clubZip);
            values.put("ClubPhone", r.clubPhone);
            values.put("ClubCountry", r.clubCountry);
            values.put("ClubLatitude", r.clubLatitude);
            values.put("ClubLongitude", r.clubLongitude);
            // REPLACE removes the stored row with the same type and id before inserting, so every
            // column is rewritten, even ones left at 0 or "". Example: saving type 3, id 42 twice
            // leaves one row with the second save. A result of -1 means the insert failed and
            // becomes false.
            return db.insertWithOnConflict(Table_Reservation, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            // Any exception, such as the database failing to open, gives the same false as a
            // failed insert.
            return false;
        }
    }

    /**
     * Only the id and the type of the given reservation are used.
     */
    public boolean deleteReservation(Reservation r) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] whereArgs = {String.valueOf(r.reservationId), String.valueOf(r.reservationType)};
            // delete answers the number of removed rows, so a reservation never stored or already
            // gone gives false.
            return db.delete(Table_Reservation, "ReservationId = ? and ReservationType = ?", whereArgs) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reservations that have not ended yet, soonest first.
     */
    public ArrayList<Reservation> getReservations() {
        String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
        // Example with now = 1000: end 1500 is listed, end 0 with start 1200 is listed, end 0 with
        // start 800 is not; one that began at 900 and ends at 1500 is still listed, since only its
        // end counts.
        return select("ReservationEndDate >= ? or (ReservationEndDate = 0 and ReservationDate >= ?)",
                new String[]{now, now}, "ReservationDate asc");
    }

    /**
     * Reservations that have ended, latest first.
     */
    public ArrayList<Reservation> getHistories() {
        String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
        // For end dates of 0 or more this is the exact opposite of the getReservations condition,
        // so each row lands in one list; each method reads the clock itself, so two calls a moment
        // apart can move a row across.
        return select("(ReservationEndDate > 0 and ReservationEndDate < ?) or (ReservationEndDate = 0 and ReservationDate < ?)",
                new String[]{now, now}, "ReservationDate desc");
    }

    /**
     * The first stored reservation with this id, of any type, or null.
     */
    public Reservation getReservationByReservationID(int reservationId) {
        // No order is given, so when two types share this id, which row comes back is up to
        // SQLite.
        ArrayList<Reservation> list = select("ReservationId = ?", new String[]{String.valueOf(reservationId)}, null);
        if (list.size() == 0)
            return null;
        return list.get(0);
    }

    /**
     * The customer's reached achievements (AchievedStatus 1) not congratulated yet (IsCongrated 0),
     * with their category and type only.
     */
    public ArrayList<Congrat> getNewAchievements(int customerId) {
        ArrayList<Congrat> list = new ArrayList<Congrat>();
        try {
            Cursor cs = getReadableDatabase().rawQuery("select CategoryID, TypeID from Achievement where CustomerID = ? and AchievedStatus = 1 and IsCongrated = 0 order by CategoryID, TypeID",
                    new String[]{String.valueOf(customerId)});
            // On an empty result moveToFirst leaves the cursor after the last row, so the body
            // never runs and the list stays empty.
            for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                Congrat c = new Congrat();
                c.CategoryID = cs.getInt(0);
                c.TypeID = cs.getInt(1);
                list.add(c);
            }
            cs.close();
        } catch (Exception e) {
        }
        // A failure while reading is swallowed, so the list may hold only the rows read before it,
        // or none.
        return list;
    }

    /**
     * Marks the customer's achievement as congratulated (IsCongrated 1).
     */
    public void setAchievementCongrated(int customerId, Congrat c) {
        // Not wrapped in try, so a database error here reaches the caller.
        getWritableDatabase().execSQL("update Achievement set IsCongrated = 1 where CustomerID = ? and CategoryID = ? and TypeID = ?",
                new Object[]{customerId, c.CategoryID, c.TypeID});
    }

    /**
     * where and orderBy are pasted into the SQL text, so callers pass fixed text there and keep
     * values in whereArgs; a null orderBy leaves the order to SQLite.
     */
    private ArrayList<Reservation> select(String where, String[] whereArgs, String orderBy) {
        ArrayList<Reservation> list = new ArrayList<Reservation>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select " + SELECT_ALL_FIELDS + " from " + Table_Reservation + " where " + where;
            if (orderBy != null)
                sql += " order by " + orderBy;
            Cursor cs = db.rawQuery(sql, whereArgs);
            for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                Reservation r = new Reservation();
                // Positions 0 to 30 follow SELECT_ALL_FIELDS; reordering one without the other
                // puts values into the wrong fields.
                r.reservationType = cs.getInt(0);
                r.reservationId = cs.getInt(1);
                r.clubId = cs.getInt(2);
                r.classId = cs.getInt(3);
                r.instructorId = cs.getInt(4);
                r.instructorName = cs.getString(5);
                r.classScheduleId = cs.getInt(6);
                r.className = cs.getString(7);
                r.courtId = cs.getInt(8);
                r.courtName = cs.getString(9);
                r.reservationDate = cs.getLong(10);
                r.reservationEndDate = cs.getLong(11);
                r.duration = cs.getInt(12);
                r.AmenityType = cs.getInt(13);
                r.TrainingAppointmentID = cs.getInt(14);
                r.ClassCategoryID = cs.getInt(15);
                r.BookedSpotID = cs.getInt(16);
                r.SpotDisplayNumber = cs.getString(17);
                r.isWaitlisted = cs.getInt(18);
                r.startDate = cs.getString(19);
                r.Status = cs.getString(20);
                r.clubBrand = cs.getInt(21);
                r.clubName = cs.getString(22);
                r.clubAddress = cs.getString(23);
                r.clubCity = cs.getString(24);
                r.clubState = cs.getString(25);
                r.clubZip = cs.getString(26);
                r.clubPhone = cs.getString(27);
                r.clubCountry = cs.getString(28);
                r.clubLatitude = cs.getDouble(29);
                r.clubLongitude = cs.getDouble(30);
                list.add(r);
            }
            cs.close();
        } catch (Exception e) {
        }
        // An exception ends the loop early, and callers cannot tell the partial list from a short
        // or empty result.
        return list;
    }
}
