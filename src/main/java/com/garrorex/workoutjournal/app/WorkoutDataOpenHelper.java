/*
 * Keeps workouts and templates in four SQLite tables that form a tree by text ids (workout,
 * activity, set, response), plus a separate PTCalendar table of downloaded appointments.
 * saveWorkout writes a whole tree in one transaction, replacing rows by id, and getWorkout
 * rebuilds it with one query per level; deletion only clears IsActive. The Uploaded column drives
 * the exchange: local changes set it to 0, SelectWorkoutsToUpload gathers those workouts with
 * their children, and UpdateUploadFlag sets it back to 1. Rows from the server arrive through the
 * Insert methods already marked 1. Callers share one helper through getInstance.
 */
package com.garrorex.workoutjournal.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrorex.app.SyncData;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.api.Workout;
import com.garrorex.workoutjournal.api.WorkoutActivity;
import com.garrorex.workoutjournal.api.WorkoutResponse;
import com.garrorex.workoutjournal.api.WorkoutSet;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.data.WorkoutResponseData;
import com.garrorex.workoutjournal.data.WorkoutSetData;
import com.garrorex.workoutjournal.workout.WorkoutList;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Local store of the member's workouts and templates (Workout, WorkoutActivity, WorkoutSet,
 * WorkoutResponse, linked by their text ids) and of the PT appointments shown on the calendar
 * (PTCalendar). Rows with Uploaded=0 are sent by UploadService.
 */
public class WorkoutDataOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "WorkoutData.db";
    /**
     * Any raise of this number runs onUpgrade, which drops and recreates every table, so all local
     * rows are lost, including ones not yet uploaded.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String Table_Workout = "Workout";
    private static final String Table_Activity = "WorkoutActivity";
    private static final String Table_Set = "WorkoutSet";
    private static final String Table_Response = "WorkoutResponse";
    private static final String Table_PTCalendar = "PTCalendar";

    /**
     * Dates are kept twice: StartDate/EndDate as API text, and StartTime as milliseconds taken
     * from StartDate for sorting and range queries. IsActive 0 marks a deleted row and Uploaded 0
     * a row still to send; the child tables use both columns the same way.
     */
    private static final String CREATE_TABLE_WORKOUT = "CREATE TABLE " + Table_Workout + "( "
            + "WorkoutID text PRIMARY KEY, "
            + "CustomerID int, "
            + "ClubID int, "
            + "AppointmentId int, "
            + "ParentWorkoutID text, "
            + "ParentAppointmentID int, "
            + "SourceID int, "
            + "WorkoutTypeID int, "
            + "Name text, "
            + "WorkoutMinutes int, "
            + "CardioMinutes int, "
            + "LocationLatitude float, "
            + "LocationLongitude float, "
            + "LocationName text, "
            + "Notes text, "
            + "IsShared int, "
            + "IsFeatured int, "
            + "StartDate text, "
            + "EndDate text, "
            + "StartTime integer, "
            + "DeviceCreateDate datetime, "
            + "DeviceModifiedDate datetime, "
            + "IsActive int, "
            + "Uploaded int)";

    /**
     * Each activity points to its workout through WorkoutID; ParentWorkoutActivityID holds the id
     * of the activity it was copied from, or "".
     */
    private static final String CREATE_TABLE_ACTIVITY = "CREATE TABLE " + Table_Activity + "( "
            + "WorkoutActivityID text PRIMARY KEY, "
            + "WorkoutID text, "
            + "ParentWorkoutActivityID text, "
            + "SeqNo int, "
            + "ActivityID int, "
            + "Description text, "
            + "Notes text, "
            + "DeviceCreateDate datetime, "
            + "DeviceModifiedDate datetime, "
            + "IsActive int, "
            + "Uploaded int)";

    /**
     * Sets point to their activity; SetNo orders them within it.
     */
    private static final String CREATE_TABLE_SET = "CREATE TABLE " + Table_Set + "( "
            + "WorkoutActivitySetID text PRIMARY KEY, "
            + "WorkoutActivityID text, "
            + "ParentWorkoutActivitySetID text, "
            + "SetNo int, "
            + "Notes text, "
            + "DeviceCreateDate datetime, "
            + "DeviceModifiedDate datetime, "
            + "IsActive int, "
            + "Uploaded int)";

    // TextValue is declared text so entered values read back exactly as typed.
    private static final String CREATE_TABLE_RESPONSE = "CREATE TABLE " + Table_Response + "( "
            + "WorkoutActivityResponseID text PRIMARY KEY, "
            + "WorkoutActivitySetID text, "
            + "ParentWorkoutActivityResponseID text, "
            + "QuestionID int, "
            + "NumericValue float, "
            + "TextValue text, "
            + "UnitOfMeasure text, "
            + "ResponseSetId int, "
            + "ResponseSetDescription text, "
            + "ResponseDataTypeId int, "
            + "DeviceCreateDate datetime, "
            + "DeviceModifiedDate datetime, "
            + "IsActive int, "
            + "Uploaded int)";

    /**
     * Keyed by the server's appointment id, so a repeated download replaces the row. Unlike the
     * workout tables, it has no Uploaded or IsActive column, and no method here sends it back.
     */
    private static final String CREATE_TABLE_PTCALENDAR = "CREATE TABLE " + Table_PTCalendar + "( "
            + "AppointmentID int PRIMARY KEY, "
            + "StartDate text, "
            + "EndDate text, "
            + "StartTime integer, "
            + "EndTime integer, "
            + "Duration int, "
            + "TrainerName text, "
            + "ClubID int, "
            + "ClubDescription text)";

    /**
     * Cover the child-to-parent lookups of getWorkout and the subqueries of deleteWorkout.
     */
    private static final String[] CREATE_INDEXES = {
            "CREATE INDEX [ixActivityWorkoutID] ON [" + Table_Activity + "]([WorkoutID]);",
            "CREATE INDEX [ixSetActivityID] ON [" + Table_Set + "]([WorkoutActivityID]);",
            "CREATE INDEX [ixResponseSetID] ON [" + Table_Response + "]([WorkoutActivitySetID]);"
    };

    /**
     * Shared by getInstance; null until the first call.
     */
    private static WorkoutDataOpenHelper _instance;
    /**
     * Used by cursorToResponse to reach the workout log database.
     */
    private Context context;

    /**
     * Direct construction keeps the given context as passed; only getInstance converts it to the
     * application context.
     */
    public WorkoutDataOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One instance for the app; the application context of the first caller is kept.
     */
    public static synchronized WorkoutDataOpenHelper getInstance(Context context) {
        if (_instance == null) {
            // Keeping the application context means the helper holds no Activity for the life of
            // the process; later callers' contexts are ignored.
            _instance = new WorkoutDataOpenHelper(context.getApplicationContext());
        }
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file is new; the tables come before
        // the indexes that reference them.
        db.execSQL(CREATE_TABLE_WORKOUT);
        db.execSQL(CREATE_TABLE_ACTIVITY);
        db.execSQL(CREATE_TABLE_SET);
        db.execSQL(CREATE_TABLE_RESPONSE);
        db.execSQL(CREATE_TABLE_PTCALENDAR);
        for (String index : CREATE_INDEXES) {
            db.execSQL(index);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: every table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + Table_Workout);
        db.execSQL("DROP TABLE IF EXISTS " + Table_Activity);
        db.execSQL("DROP TABLE IF EXISTS " + Table_Set);
        db.execSQL("DROP TABLE IF EXISTS " + Table_Response);
        db.execSQL("DROP TABLE IF EXISTS " + Table_PTCalendar);
        onCreate(db);
    }

    //
    //   Saving the open workout
    //

    /**
     * Writes the workout with all its activities, sets and responses in one transaction. With
     * forUpload the rows are flagged Uploaded=0 so the next upload sends them.
     */
    public boolean saveWorkout(WorkoutData workout, boolean forUpload) {
        SQLiteDatabase db = getWritableDatabase();
        // With forUpload false, the rows are stored as already sent, so they never reach
        // SelectWorkoutsToUpload.
        int uploaded = forUpload ? 0 : 1;
        // One timestamp serves the whole tree: every row gets the same DeviceModifiedDate, which
        // UpdateUploadFlag later compares on the workout row.
        String now = Lib.currentDateTime();
        db.beginTransaction();
        try {
            // Runs before any insert, so the SeqNo values written are the ones it leaves.
            workout.resequenceActivities();
            // CONFLICT_REPLACE turns a second save of the same ids into an overwrite rather than a
            // constraint failure.
            db.insertWithOnConflict(Table_Workout, null, workoutValues(workout, uploaded, now), SQLiteDatabase.CONFLICT_REPLACE);
            for (WorkoutActivityData activity : workout.WorkoutActivities) {
                // Parent ids are pushed down just before each child is written, so every row
                // points at its current parent. These assignments stay on the objects even if the
                // transaction later rolls back.
                activity.WorkoutID = workout.WorkoutID;
                db.insertWithOnConflict(Table_Activity, null, activityValues(activity, uploaded, now), SQLiteDatabase.CONFLICT_REPLACE);
                for (WorkoutSetData set : activity.WorkoutSets) {
                    set.WorkoutActivityID = activity.WorkoutActivityID;
                    db.insertWithOnConflict(Table_Set, null, setValues(set, uploaded, now), SQLiteDatabase.CONFLICT_REPLACE);
                    for (WorkoutResponseData response : set.WorkoutResponses) {
                        response.WorkoutActivitySetID = set.WorkoutActivitySetID;
                        db.insertWithOnConflict(Table_Response, null, responseValues(response, uploaded, now), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Log.d("krg", "WorkoutDataOpenHelper: saveWorkout: " + ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each mapper fills every column of its table, so a replaced row keeps nothing from its
     * previous version.
     */
    private ContentValues workoutValues(WorkoutData w, int uploaded, String now) {
        ContentValues v = new ContentValues();
        v.put("WorkoutID", w.WorkoutID);
        v.put("CustomerID", w.CustomerID);
        v.put("ClubID", w.ClubID);
        v.put("AppointmentId", w.AppointmentId);
        // Null texts are stored as "" so they read back the same as an empty value.
        v.put("ParentWorkoutID", w.ParentWorkoutID == null ? "" : w.ParentWorkoutID);
        v.put("ParentAppointmentID", w.ParentAppointmentId);
        v.put("SourceID", w.SourceID);
        v.put("WorkoutTypeID", w.WorkoutType);
        v.put("Name", w.Name);
        v.put("WorkoutMinutes", w.WorkoutMinutes);
        v.put("CardioMinutes", w.CardioMinutes);
        v.put("LocationLatitude", w.LocationLatitude);
        v.put("LocationLongitude", w.LocationLongitude);
        v.put("LocationName", w.LocationName);
        v.put("Notes", w.Notes);
        // A local save always writes 0 here; other values come only from InsertWorkouts and are
        // overwritten by the next local save.
        v.put("IsShared", 0);
        v.put("IsFeatured", 0);
        v.put("StartDate", w.StartDate == null ? "" : w.StartDate);
        v.put("EndDate", w.EndDate == null ? "" : w.EndDate);
        // Derived from StartDate on every save, so editing the date moves the workout in date
        // queries and sorting; an empty date gives 0.
        v.put("StartTime", toTime(w.StartDate));
        // The creation date is kept once set; only the modified date moves to now.
        v.put("DeviceCreateDate", w.DeviceCreateDate == null ? now : w.DeviceCreateDate);
        v.put("DeviceModifiedDate", now);
        v.put("IsActive", w.IsActive);
        v.put("Uploaded", uploaded);
        return v;
    }

    private ContentValues activityValues(WorkoutActivityData a, int uploaded, String now) {
        ContentValues v = new ContentValues();
        v.put("WorkoutActivityID", a.WorkoutActivityID);
        v.put("WorkoutID", a.WorkoutID);
        v.put("ParentWorkoutActivityID", a.ParentWorkoutActivityID == null ? "" : a.ParentWorkoutActivityID);
        v.put("SeqNo", a.SeqNo);
        v.put("ActivityID", a.ActivityID);
        v.put("Description", a.Description);
        v.put("Notes", a.Notes);
        // Keeps the first creation date across saves; now is used only for a row that has none.
        v.put("DeviceCreateDate", a.DeviceCreateDate == null ? now : a.DeviceCreateDate);
        v.put("DeviceModifiedDate", now);
        v.put("IsActive", a.IsActive);
        v.put("Uploaded", uploaded);
        return v;
    }

    private ContentValues setValues(WorkoutSetData s, int uploaded, String now) {
        ContentValues v = new ContentValues();
        v.put("WorkoutActivitySetID", s.WorkoutActivitySetID);
        v.put("WorkoutActivityID", s.WorkoutActivityID);
        v.put("ParentWorkoutActivitySetID", s.ParentWorkoutActivitySetID == null ? "" : s.ParentWorkoutActivitySetID);
        v.put("SetNo", s.SetNo);
        v.put("Notes", s.Notes);
        v.put("DeviceCreateDate", s.DeviceCreateDate == null ? now : s.DeviceCreateDate);
        v.put("DeviceModifiedDate", now);
        v.put("IsActive", s.IsActive);
        v.put("Uploaded", uploaded);
        return v;
    }

    private ContentValues responseValues(WorkoutResponseData r, int uploaded, String now) {
        ContentValues v = new ContentValues();
        v.put("WorkoutActivityResponseID", r.WorkoutActivityResponseID);
        v.put("WorkoutActivitySetID", r.WorkoutActivitySetID);
        v.put("ParentWorkoutActivityResponseID", r.ParentWorkoutActivityResponseID == null ? "" : r.ParentWorkoutActivityResponseID);
        v.put("QuestionID", r.QuestionID);
        // Taken from TextValue, not from the object's NumericValue: "12.5" stores 12.5, while
        // "Hard", blank or null stores 0.
        v.put("NumericValue", toNumber(r.TextValue));
        v.put("TextValue", r.TextValue == null ? "" : r.TextValue);
        v.put("UnitOfMeasure", r.UnitOfMeasure == null ? "" : r.UnitOfMeasure);
        v.put("ResponseSetId", r.ResponseSetId);
        v.put("ResponseSetDescription", r.ResponseSetDescription);
        v.put("ResponseDataTypeId", r.ResponseDataTypeId);
        v.put("DeviceCreateDate", r.DeviceCreateDate == null ? now : r.DeviceCreateDate);
        v.put("DeviceModifiedDate", now);
        // Responses of a new set start with IsActive 0 in WorkoutResponseData; a saved response is
        // active.
        v.put("IsActive", 1);
        v.put("Uploaded", uploaded);
        return v;
    }

    /**
     * The API date as milliseconds, or 0 when it is empty or unparseable.
     */
    private long toTime(String apiDate) {
        if (apiDate == null || apiDate.length() == 0) return 0;
        Date d = Lib.getDateFromAPIDate(apiDate);
        return d == null ? 0 : d.getTime();
    }

    private float toNumber(String text) {
        try {
            // Null text throws inside the try and ends as 0 like any other unparseable value; " 7
            // " gives 7.
            return Float.parseFloat(text.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    //
    //   Reading workouts
    //

    /**
     * The workout with its activities in SeqNo order, sets in SetNo order and their responses.
     * Without includeInactive, deleted rows are left out. Returns null when the id is unknown.
     */
    public WorkoutData getWorkout(String workoutId, boolean includeInactive) {
        SQLiteDatabase db = getReadableDatabase();
        WorkoutData workout = null;
        // The same filter is appended to all four queries, so a deleted activity also hides its
        // sets and responses even when those are still active.
        String active = includeInactive ? "" : " and IsActive=1";
        // A missing workout, or without includeInactive a deleted one, returns null before any
        // child query runs.
        Cursor c = db.rawQuery("select * from " + Table_Workout + " where WorkoutID=?" + active, new String[]{workoutId});
        if (c.moveToFirst()) {
            workout = cursorToWorkout(c);
        }
        c.close();
        if (workout == null) return null;

        // Nested cursors: one set query per activity and one response query per set, each closed
        // before moving on.
        Cursor ca = db.rawQuery("select * from " + Table_Activity + " where WorkoutID=?" + active + " order by SeqNo", new String[]{workoutId});
        while (ca.moveToNext()) {
            WorkoutActivityData activity = new WorkoutActivityData();
            activity.WorkoutActivityID = ca.getString(ca.getColumnIndex("WorkoutActivityID"));
            // Parent ids come from the loop rather than the columns, matching what the where
            // clause already checked.
            activity.WorkoutID = workoutId;
            activity.ParentWorkoutActivityID = notNull(ca.getString(ca.getColumnIndex("ParentWorkoutActivityID")));
            activity.SeqNo = ca.getInt(ca.getColumnIndex("SeqNo"));
            activity.ActivityID = ca.getInt(ca.getColumnIndex("ActivityID"));
            activity.Description = ca.getString(ca.getColumnIndex("Description"));
            activity.Notes = notNull(ca.getString(ca.getColumnIndex("Notes")));
            activity.DeviceCreateDate = ca.getString(ca.getColumnIndex("DeviceCreateDate"));
            activity.DeviceModifiedDate = ca.getString(ca.getColumnIndex("DeviceModifiedDate"));
            activity.IsActive = ca.getInt(ca.getColumnIndex("IsActive"));
            activity.Uploaded = ca.getInt(ca.getColumnIndex("Uploaded"));
            activity.newInWorkout = false;

            Cursor cs = db.rawQuery("select * from " + Table_Set + " where WorkoutActivityID=?" + active + " order by SetNo", new String[]{activity.WorkoutActivityID});
            while (cs.moveToNext()) {
                WorkoutSetData set = new WorkoutSetData();
                set.WorkoutActivitySetID = cs.getString(cs.getColumnIndex("WorkoutActivitySetID"));
                set.WorkoutActivityID = activity.WorkoutActivityID;
                set.ParentWorkoutActivitySetID = notNull(cs.getString(cs.getColumnIndex("ParentWorkoutActivitySetID")));
                set.SetNo = cs.getInt(cs.getColumnIndex("SetNo"));
                set.Notes = notNull(cs.getString(cs.getColumnIndex("Notes")));
                set.DeviceCreateDate = cs.getString(cs.getColumnIndex("DeviceCreateDate"));
                set.DeviceModifiedDate = cs.getString(cs.getColumnIndex("DeviceModifiedDate"));
                set.IsActive = cs.getInt(cs.getColumnIndex("IsActive"));
                set.Uploaded = cs.getInt(cs.getColumnIndex("Uploaded"));
                set.newInWorkout = false;

                // Responses have no order clause and come back in whatever order SQLite returns
                // them.
                Cursor cr = db.rawQuery("select * from " + Table_Response + " where WorkoutActivitySetID=?" + active, new String[]{set.WorkoutActivitySetID});
                while (cr.moveToNext()) {
                    set.WorkoutResponses.add(cursorToResponse(cr));
                }
                cr.close();
                activity.WorkoutSets.add(set);
            }
            cs.close();
            workout.WorkoutActivities.add(activity);
        }
        ca.close();
        return workout;
    }

    /**
     * Shared by getWorkout and selectAllWorkoutsByDate; nullable text columns go through notNull,
     * while Name and the device dates are read as stored and may be null.
     */
    private WorkoutData cursorToWorkout(Cursor c) {
        WorkoutData w = new WorkoutData();
        w.WorkoutID = c.getString(c.getColumnIndex("WorkoutID"));
        w.CustomerID = c.getInt(c.getColumnIndex("CustomerID"));
        w.ClubID = c.getInt(c.getColumnIndex("ClubID"));
        w.AppointmentId = c.getInt(c.getColumnIndex("AppointmentId"));
        w.ParentWorkoutID = notNull(c.getString(c.getColumnIndex("ParentWorkoutID")));
        w.ParentAppointmentId = c.getInt(c.getColumnIndex("ParentAppointmentID"));
        w.SourceID = c.getInt(c.getColumnIndex("SourceID"));
        w.WorkoutType = c.getInt(c.getColumnIndex("WorkoutTypeID"));
        w.Name = c.getString(c.getColumnIndex("Name"));
        w.WorkoutMinutes = c.getInt(c.getColumnIndex("WorkoutMinutes"));
        w.CardioMinutes = c.getInt(c.getColumnIndex("CardioMinutes"));
        w.LocationLatitude = c.getFloat(c.getColumnIndex("LocationLatitude"));
        w.LocationLongitude = c.getFloat(c.getColumnIndex("LocationLongitude"));
        w.LocationName = notNull(c.getString(c.getColumnIndex("LocationName")));
        w.Notes = notNull(c.getString(c.getColumnIndex("Notes")));
        w.StartDate = notNull(c.getString(c.getColumnIndex("StartDate")));
        w.EndDate = notNull(c.getString(c.getColumnIndex("EndDate")));
        w.StartTime = c.getLong(c.getColumnIndex("StartTime"));
        // EndTime is not a column, so it is computed from EndDate on each read; StartTime is read
        // as stored.
        w.EndTime = toTime(w.EndDate);
        w.DeviceCreateDate = c.getString(c.getColumnIndex("DeviceCreateDate"));
        w.DeviceModifiedDate = c.getString(c.getColumnIndex("DeviceModifiedDate"));
        w.IsActive = c.getInt(c.getColumnIndex("IsActive"));
        w.Uploaded = c.getInt(c.getColumnIndex("Uploaded"));
        // Any positive AppointmentId marks the workout as made for an appointment, and every row
        // read back counts as saved by the user.
        w.createdForAppointment = w.AppointmentId > 0;
        w.userSaved = true;
        return w;
    }

    /**
     * A response downloaded from the server carries no question text; it is then taken from the
     * workout log database.
     */
    private WorkoutResponseData cursorToResponse(Cursor c) {
        WorkoutResponseData r = new WorkoutResponseData();
        r.WorkoutActivityResponseID = c.getString(c.getColumnIndex("WorkoutActivityResponseID"));
        r.WorkoutActivitySetID = c.getString(c.getColumnIndex("WorkoutActivitySetID"));
        r.ParentWorkoutActivityResponseID = notNull(c.getString(c.getColumnIndex("ParentWorkoutActivityResponseID")));
        r.QuestionID = c.getInt(c.getColumnIndex("QuestionID"));
        r.NumericValue = c.getFloat(c.getColumnIndex("NumericValue"));
        r.TextValue = notNull(c.getString(c.getColumnIndex("TextValue")));
        r.UnitOfMeasure = notNull(c.getString(c.getColumnIndex("UnitOfMeasure")));
        r.ResponseSetId = c.getInt(c.getColumnIndex("ResponseSetId"));
        r.ResponseSetDescription = c.getString(c.getColumnIndex("ResponseSetDescription"));
        r.ResponseDataTypeId = c.getInt(c.getColumnIndex("ResponseDataTypeId"));
        r.DeviceCreateDate = c.getString(c.getColumnIndex("DeviceCreateDate"));
        r.DeviceModifiedDate = c.getString(c.getColumnIndex("DeviceModifiedDate"));
        r.IsActive = c.getInt(c.getColumnIndex("IsActive"));
        r.Uploaded = c.getInt(c.getColumnIndex("Uploaded"));
        r.newInWorkout = false;
        if (r.ResponseSetDescription == null || r.ResponseSetDescription.length() == 0) {
            // The lookup repeats on every read of such a response, since the text is not written
            // back to the table here.
            r.ResponseSetDescription = WorkoutLogDBOpenHelper.getInstance(context).getQuestionText(r.QuestionID);
        }
        return r;
    }

    /**
     * Lets rows stored with null read back like "".
     */
    private String notNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * A copy of the saved workout or template to perform again. Every row gets a new id and keeps
     * the id it was copied from as its parent; the earlier values become the previous values shown
     * beside each entry.
     */
    public WorkoutData getNewWorkoutFromTemplate(String parentId) {
        // Only active rows are copied; an unknown or deleted id yields an empty new workout rather
        // than null.
        WorkoutData parent = getWorkout(parentId, false);
        WorkoutData workout = new WorkoutData();
        if (parent == null) return workout;

        // Dates, appointment and workout type are not copied, so the new workout keeps whatever
        // WorkoutData sets by default.
        workout.Name = parent.Name;
        workout.Notes = parent.Notes;
        workout.ClubID = parent.ClubID;
        workout.ParentWorkoutID = parent.WorkoutID;
        workout.fromTemplate = true;

        for (WorkoutActivityData pa : parent.WorkoutActivities) {
            // The new activity and set ids are not assigned here; the code reads whatever ids the
            // new objects already hold and links the children through them.
            WorkoutActivityData activity = new WorkoutActivityData();
            activity.ParentWorkoutActivityID = pa.WorkoutActivityID;
            activity.WorkoutID = workout.WorkoutID;
            activity.ActivityID = pa.ActivityID;
            activity.Description = pa.Description;
            activity.Notes = pa.Notes;
            activity.SeqNo = pa.SeqNo;
            activity.DeviceCreateDate = Lib.currentDateTime();
            activity.newInWorkout = false;

            for (WorkoutSetData ps : pa.WorkoutSets) {
                WorkoutSetData set = new WorkoutSetData();
                set.ParentWorkoutActivitySetID = ps.WorkoutActivitySetID;
                set.WorkoutActivityID = activity.WorkoutActivityID;
                set.SetNo = ps.SetNo;
                set.Notes = ps.Notes;
                set.DeviceCreateDate = activity.DeviceCreateDate;
                set.newInWorkout = false;

                for (WorkoutResponseData pr : ps.WorkoutResponses) {
                    // Each response starts as a clone of the earlier one and gets a fresh random
                    // id; IsActive is forced to 1 because the copy is meant to be saved as active.
                    WorkoutResponseData response = (WorkoutResponseData) pr.clone();
                    response.WorkoutActivityResponseID = UUID.randomUUID().toString();
                    response.ParentWorkoutActivityResponseID = pr.WorkoutActivityResponseID;
                    response.WorkoutActivitySetID = set.WorkoutActivitySetID;
                    response.prevTextValue = pr.TextValue;
                    response.prevNumericValue = pr.NumericValue;
                    response.prevUnitOfMeasure = pr.UnitOfMeasure;
                    response.IsActive = 1;
                    response.Uploaded = 0;
                    response.newInWorkout = false;
                    // An activity, its sets and their responses share one creation timestamp.
                    response.DeviceCreateDate = activity.DeviceCreateDate;
                    set.WorkoutResponses.add(response);
                }
                activity.WorkoutSets.add(set);
            }
            workout.WorkoutActivities.add(activity);
        }
        return workout;
    }

    public String getWorkoutName(String workoutId) {
        String name = "";
        // No IsActive filter, so a deleted workout still gives its name; an unknown id gives "".
        Cursor c = getReadableDatabase().rawQuery("select Name from " + Table_Workout + " where WorkoutID=?", new String[]{workoutId});
        if (c.moveToFirst()) {
            name = notNull(c.getString(0));
        }
        c.close();
        return name;
    }

    public void renameWorkout(String workoutId, String name) {
        ContentValues v = new ContentValues();
        v.put("Name", name);
        v.put("DeviceModifiedDate", Lib.currentDateTime());
        // Only the workout row is flagged; that is enough because SelectWorkoutsToUpload starts
        // from workout rows and sends the full tree.
        v.put("Uploaded", 0);
        getWritableDatabase().update(Table_Workout, v, "WorkoutID=?", new String[]{workoutId});
    }

    /**
     * Saves a template (WorkoutType 2) copied from the saved workout, with the given name and no
     * dates, ready for upload.
     */
    public void createTemplate(String workoutId, String name) {
        WorkoutData source = getWorkout(workoutId, false);
        if (source == null) return;
        // The copy comes from getNewWorkoutFromTemplate, so every row has a new id; the loops
        // below then clear the parent links, leaving the template unlinked from its source.
        WorkoutData template = getNewWorkoutFromTemplate(workoutId);
        template.WorkoutType = 2;
        template.Name = name;
        // With StartDate cleared, saveWorkout gives the template StartTime 0.
        template.ParentWorkoutID = "";
        template.StartDate = "";
        template.EndDate = "";
        template.DeviceCreateDate = Lib.currentDateTime();
        for (WorkoutActivityData activity : template.WorkoutActivities) {
            activity.ParentWorkoutActivityID = "";
            for (WorkoutSetData set : activity.WorkoutSets) {
                set.ParentWorkoutActivitySetID = "";
                for (WorkoutResponseData response : set.WorkoutResponses) {
                    response.ParentWorkoutActivityResponseID = "";
                }
            }
        }
        saveWorkout(template, true);
    }

    /**
     * Marks the workout and its rows deleted; the change is uploaded like any other.
     */
    public boolean deleteWorkout(String workoutId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("IsActive", 0);
        v.put("Uploaded", 0);
        v.put("DeviceModifiedDate", Lib.currentDateTime());
        db.beginTransaction();
        try {
            // Only the workout row count decides the result: an unknown id gives false, and the
            // other updates simply match nothing.
            int rows = db.update(Table_Workout, v, "WorkoutID=?", new String[]{workoutId});
            db.update(Table_Activity, v, "WorkoutID=?", new String[]{workoutId});
            // Sets and responses are reached through subqueries on the activity table; they get
            // only IsActive and Uploaded, so their DeviceModifiedDate stays as it was.
            db.execSQL("update " + Table_Set + " set IsActive=0, Uploaded=0 where WorkoutActivityID in (select WorkoutActivityID from " + Table_Activity + " where WorkoutID=?)", new Object[]{workoutId});
            db.execSQL("update " + Table_Response + " set IsActive=0, Uploaded=0 where WorkoutActivitySetID in (select s.WorkoutActivitySetID from " + Table_Set + " s join " + Table_Activity + " a on a.WorkoutActivityID=s.WorkoutActivityID where a.WorkoutID=?)", new Object[]{workoutId});
            db.setTransactionSuccessful();
            return rows > 0;
        } catch (Exception ex) {
            Log.d("krg", "WorkoutDataOpenHelper: deleteWorkout: " + ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Workouts (listType 1) or templates (listType 2), ordered by name (sort 0), creation date
     * (sort 1) or completion date (sort 2), newest first for the dates.
     */
    public ArrayList<WorkoutList> getSavedWorkouts(int listType, int sortOption) {
        ArrayList<WorkoutList> list = new ArrayList<WorkoutList>();
        String order;
        // Any sortOption other than 1 or 2 falls back to name order, compared without case.
        switch (sortOption) {
            case 1:
                order = " order by DeviceCreateDate desc";
                break;
            case 2:
                // Ties on StartTime fall back to EndDate, for example among templates saved by
                // createTemplate, which all have StartTime 0.
                order = " order by StartTime desc, EndDate desc";
                break;
            default:
                order = " order by Name collate nocase";
                break;
        }
        // Only active rows of the requested type are listed; deleted workouts stay in the table
        // but never appear.
        Cursor c = getReadableDatabase().rawQuery("select WorkoutID, Name, StartDate, EndDate, DeviceCreateDate, IsShared, IsFeatured from " + Table_Workout
                + " where WorkoutTypeID=? and IsActive=1" + order, new String[]{String.valueOf(listType)});
        while (c.moveToNext()) {
            String endDate = notNull(c.getString(3));
            // Column numbers follow the select list. The date shown is StartDate for workouts and
            // the creation date for templates, and the second constructor argument is true once
            // EndDate is set.
            String date = listType == 1 ? notNull(c.getString(2)) : notNull(c.getString(4));
            WorkoutList item = new WorkoutList(c.getString(0), endDate.length() > 0, date, c.getString(1));
            item.IsShared = c.getInt(5) == 1;
            item.IsFeatured = c.getInt(6) == 1;
            list.add(item);
        }
        c.close();
        return list;
    }

    /**
     * Workouts (type 1) starting in the range, both ends included.
     */
    public ArrayList<WorkoutData> selectAllWorkoutsByDate(long start, long end) {
        ArrayList<WorkoutData> list = new ArrayList<WorkoutData>();
        // Compares against the StartTime derived at save, so a workout with no StartDate has 0 and
        // appears only when start is 0.
        Cursor c = getReadableDatabase().rawQuery("select * from " + Table_Workout
                + " where WorkoutTypeID=1 and IsActive=1 and StartTime>=? and StartTime<=? order by StartTime",
                new String[]{String.valueOf(start), String.valueOf(end)});
        while (c.moveToNext()) {
            list.add(cursorToWorkout(c));
        }
        c.close();
        return list;
    }

    /**
     * PT appointments in the range as calendar entries of type 3, with the appointment id in
     * SourceID.
     */
    public ArrayList<WorkoutData> selectPTCalendarsByDate(long start, long end) {
        ArrayList<WorkoutData> list = new ArrayList<WorkoutData>();
        Cursor c = getReadableDatabase().rawQuery("select * from " + Table_PTCalendar
                + " where StartTime>=? and StartTime<=? order by StartTime",
                new String[]{String.valueOf(start), String.valueOf(end)});
        while (c.moveToNext()) {
            // Each appointment becomes an in-memory WorkoutData; nothing here writes it to the
            // workout tables.
            WorkoutData w = new WorkoutData();
            int appointmentId = c.getInt(c.getColumnIndex("AppointmentID"));
            // Builds a text id from the appointment: appointment 42 becomes "PT42".
            w.WorkoutID = "PT" + appointmentId;
            w.WorkoutType = 3;
            w.SourceID = appointmentId;
            w.Name = "Personal Training";
            w.StartDate = notNull(c.getString(c.getColumnIndex("StartDate")));
            w.EndDate = notNull(c.getString(c.getColumnIndex("EndDate")));
            w.StartTime = c.getLong(c.getColumnIndex("StartTime"));
            // EndTime and Duration come straight from the table rather than being derived as in
            // cursorToWorkout.
            w.EndTime = c.getLong(c.getColumnIndex("EndTime"));
            w.WorkoutMinutes = c.getInt(c.getColumnIndex("Duration"));
            w.InstructorName = c.getString(c.getColumnIndex("TrainerName"));
            w.ClubID = c.getInt(c.getColumnIndex("ClubID"));
            w.LocationName = notNull(c.getString(c.getColumnIndex("ClubDescription")));
            list.add(w);
        }
        c.close();
        return list;
    }

    /**
     * Id of the first active workout recorded for the appointment, or "" when there is none.
     */
    public String SelectWorkoutIDForPT(int appointmentId) {
        String id = "";
        // If several workouts share the appointment, the earliest created one wins.
        Cursor c = getReadableDatabase().rawQuery("select WorkoutID from " + Table_Workout
                + " where AppointmentId=? and WorkoutTypeID=1 and IsActive=1 order by DeviceCreateDate",
                new String[]{String.valueOf(appointmentId)});
        if (c.moveToFirst()) {
            id = notNull(c.getString(0));
        }
        c.close();
        return id;
    }

    //
    //   PT calendar
    //

    /**
     * Removes the PT appointments that have not started yet; the next download brings back the
     * ones still booked.
     */
    public void DeleteFuturePT() {
        // Compares StartTime with the current time in milliseconds, so appointments that have
        // begun or are past stay.
        getWritableDatabase().delete(Table_PTCalendar, "StartTime>?", new String[]{String.valueOf(new Date().getTime())});
    }

    /**
     * Applies PT appointment updates: action "D" removes the appointment, any other action adds or
     * replaces it. Data is the appointment as JSON (ID, StartDateTime, EndDateTime, Durration,
     * TrainerName, ClubID, ClubDescription).
     */
    public boolean DataSync(ArrayList<SyncData> syncData) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // One transaction for the batch: an exception in any item, such as data that is not JSON,
        // rolls back every change and returns false.
        try {
            for (SyncData item : syncData) {
                JSONObject o = new JSONObject(item.data);
                // Reads ID, falling back to AppointmentID; an item with neither, or with a
                // non-positive id, is skipped.
                int appointmentId = o.optInt("ID", o.optInt("AppointmentID", 0));
                if (appointmentId <= 0) continue;
                // The delete action is matched ignoring case; a null action counts as
                // add-or-replace.
                if (item.action != null && item.action.equalsIgnoreCase("D")) {
                    db.delete(Table_PTCalendar, "AppointmentID=?", new String[]{String.valueOf(appointmentId)});
                    continue;
                }
                Date start = Lib.parseISODate(o.optString("StartDateTime"));
                Date end = Lib.parseISODate(o.optString("EndDateTime"));
                // An appointment without a parseable start is skipped; a missing end is stored as
                // "" and 0.
                if (start == null) continue;
                ContentValues v = new ContentValues();
                v.put("AppointmentID", appointmentId);
                // The start is re-formatted into the API date form used by the workout table, with
                // milliseconds beside it for the range queries.
                v.put("StartDate", Lib.formateDateForAPI(start));
                v.put("StartTime", start.getTime());
                v.put("EndDate", end == null ? "" : Lib.formateDateForAPI(end));
                v.put("EndTime", end == null ? 0 : end.getTime());
                v.put("Duration", o.optInt("Durration", 0));
                v.put("TrainerName", o.optString("TrainerName"));
                v.put("ClubID", o.optInt("ClubID", 0));
                v.put("ClubDescription", o.optString("ClubDescription"));
                // Replacing on the appointment id lets a changed appointment overwrite its old
                // row.
                db.insertWithOnConflict(Table_PTCalendar, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Log.d("krg", "WorkoutDataOpenHelper: DataSync: " + ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    //
    //   Server exchange
    //

    /**
     * Workouts saved from the server. They are stored as uploaded; a local row with the same id is
     * replaced.
     */
    public void InsertWorkouts(ArrayList<Workout> workouts) {
        // No transaction: rows already written stay if a later one fails. CONFLICT_REPLACE
        // overwrites a local row with the same id, including changes not yet sent.
        SQLiteDatabase db = getWritableDatabase();
        for (Workout w : workouts) {
            ContentValues v = new ContentValues();
            v.put("WorkoutID", w.WorkoutID);
            v.put("CustomerID", w.CustomerID);
            v.put("AppointmentId", w.AppointmentId);
            v.put("ParentWorkoutID", notNull(w.ParentWorkoutID));
            v.put("ParentAppointmentID", w.ParentAppointmentID);
            v.put("SourceID", w.AppointmentId);
            v.put("WorkoutTypeID", w.WorkoutTypeID);
            v.put("Name", w.Name);
            v.put("WorkoutMinutes", w.WorkoutMinutes);
            v.put("CardioMinutes", w.CardioMinutes);
            v.put("LocationLatitude", w.LocationLatitude);
            v.put("LocationLongitude", w.LocationLongitude);
            v.put("LocationName", w.LocationName);
            v.put("Notes", w.Notes);
            v.put("IsShared", w.IsShared);
            v.put("IsFeatured", w.IsFeatured);
            v.put("StartDate", notNull(w.StartDate));
            v.put("EndDate", notNull(w.EndDate));
            // StartTime is derived locally from StartDate, as in saveWorkout.
            v.put("StartTime", toTime(w.StartDate));
            v.put("DeviceCreateDate", w.DeviceCreateDate);
            v.put("DeviceModifiedDate", w.DeviceModifiedDate);
            v.put("IsActive", w.IsActive ? 1 : 0);
            // Stored as already sent, so server rows are not uploaded back.
            v.put("Uploaded", 1);
            db.insertWithOnConflict(Table_Workout, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Same pattern as InsertWorkouts: each row is replaced by id and stored as sent, without a
     * transaction.
     */
    public void InsertWorkoutActivities(ArrayList<WorkoutActivity> activities) {
        SQLiteDatabase db = getWritableDatabase();
        for (WorkoutActivity a : activities) {
            ContentValues v = new ContentValues();
            v.put("WorkoutActivityID", a.WorkoutActivityID);
            v.put("WorkoutID", a.WorkoutID);
            v.put("ParentWorkoutActivityID", notNull(a.ParentWorkoutActivityID));
            v.put("SeqNo", a.SeqNo);
            v.put("ActivityID", a.ActivityID);
            v.put("Description", a.Description);
            v.put("Notes", a.Notes);
            v.put("DeviceCreateDate", a.DeviceCreateDate);
            v.put("DeviceModifiedDate", a.DeviceModifiedDate);
            v.put("IsActive", a.IsActive ? 1 : 0);
            v.put("Uploaded", 1);
            db.insertWithOnConflict(Table_Activity, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Same pattern again for sets.
     */
    public void InsertWorkoutSets(ArrayList<WorkoutSet> sets) {
        SQLiteDatabase db = getWritableDatabase();
        for (WorkoutSet s : sets) {
            ContentValues v = new ContentValues();
            v.put("WorkoutActivitySetID", s.WorkoutActivitySetID);
            v.put("WorkoutActivityID", s.WorkoutActivityID);
            v.put("ParentWorkoutActivitySetID", notNull(s.ParentWorkoutActivitySetID));
            v.put("SetNo", s.SetNo);
            v.put("Notes", s.Notes);
            v.put("DeviceCreateDate", s.DeviceCreateDate);
            v.put("DeviceModifiedDate", s.DeviceModifiedDate);
            v.put("IsActive", s.IsActive ? 1 : 0);
            v.put("Uploaded", 1);
            db.insertWithOnConflict(Table_Set, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Question text and data type are not sent by the server; a local row keeps the ones it has.
     */
    public void InsertWorkoutResponse(ArrayList<WorkoutResponse> responses) {
        SQLiteDatabase db = getWritableDatabase();
        for (WorkoutResponse r : responses) {
            ContentValues v = new ContentValues();
            v.put("WorkoutActivitySetID", r.WorkoutActivitySetID);
            v.put("ParentWorkoutActivityResponseID", notNull(r.ParentWorkoutActivityResponseID));
            v.put("QuestionID", r.QuestionID);
            // The server's NumericValue is stored as given, unlike saveWorkout, which derives it
            // from TextValue.
            v.put("NumericValue", r.NumericValue);
            v.put("TextValue", notNull(r.TextValue));
            v.put("UnitOfMeasure", notNull(r.UnitOfMeasure));
            v.put("DeviceCreateDate", r.DeviceCreateDate);
            v.put("DeviceModifiedDate", r.DeviceModifiedDate);
            v.put("IsActive", r.IsActive ? 1 : 0);
            v.put("Uploaded", 1);
            // Update first and insert only when no row matched. An existing row keeps the columns
            // this method does not set; a new row leaves them null, and cursorToResponse then
            // looks up the question text.
            int rows = db.update(Table_Response, v, "WorkoutActivityResponseID=?", new String[]{r.WorkoutActivityResponseID});
            if (rows == 0) {
                v.put("WorkoutActivityResponseID", r.WorkoutActivityResponseID);
                db.insert(Table_Response, null, v);
            }
        }
    }

    /**
     * Workouts with Uploaded=0, each carrying its activities, sets and responses (deleted ones
     * included, so deletions reach the server).
     */
    public ArrayList<Workout> SelectWorkoutsToUpload() {
        ArrayList<Workout> list = new ArrayList<Workout>();
        SQLiteDatabase db = getReadableDatabase();
        // Upload is driven by the workout row alone: a child row with Uploaded 0 under a workout
        // marked 1 is not picked up.
        Cursor c = db.rawQuery("select WorkoutID from " + Table_Workout + " where Uploaded=0 order by DeviceCreateDate", null);
        ArrayList<String> ids = new ArrayList<String>();
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        // The ids are collected and the cursor closed before getWorkout opens its own nested
        // queries.
        c.close();

        for (String id : ids) {
            // includeInactive is true, so deleted rows go up with IsActive false; a workout that
            // has gone missing by now is skipped.
            WorkoutData data = getWorkout(id, true);
            if (data == null) continue;
            Workout w = new Workout();
            w.WorkoutID = data.WorkoutID;
            w.CustomerID = data.CustomerID;
            w.AppointmentId = data.AppointmentId;
            w.ParentWorkoutID = data.ParentWorkoutID;
            w.ParentAppointmentID = data.ParentAppointmentId;
            w.WorkoutTypeID = data.WorkoutType;
            w.Name = data.Name;
            w.WorkoutMinutes = data.WorkoutMinutes;
            w.CardioMinutes = data.CardioMinutes;
            w.LocationLatitude = data.LocationLatitude;
            w.LocationLongitude = data.LocationLongitude;
            w.LocationName = data.LocationName;
            w.Notes = data.Notes;
            w.DeviceCreateDate = data.DeviceCreateDate;
            w.DeviceModifiedDate = data.DeviceModifiedDate;
            // The int flags become booleans for the API objects: 1 is true, anything else false.
            w.IsActive = data.IsActive == 1;
            w.StartDate = data.StartDate;
            w.EndDate = data.EndDate;
            // Activities keep the SeqNo order and sets the SetNo order given by getWorkout.
            for (WorkoutActivityData ad : data.WorkoutActivities) {
                WorkoutActivity a = new WorkoutActivity();
                a.WorkoutActivityID = ad.WorkoutActivityID;
                a.WorkoutID = data.WorkoutID;
                a.ParentWorkoutActivityID = ad.ParentWorkoutActivityID;
                a.SeqNo = ad.SeqNo;
                a.ActivityID = ad.ActivityID;
                a.Description = ad.Description;
                a.Notes = ad.Notes;
                a.DeviceCreateDate = ad.DeviceCreateDate;
                a.DeviceModifiedDate = ad.DeviceModifiedDate;
                a.IsActive = ad.IsActive == 1;
                for (WorkoutSetData sd : ad.WorkoutSets) {
                    WorkoutSet s = new WorkoutSet();
                    s.WorkoutActivitySetID = sd.WorkoutActivitySetID;
                    s.WorkoutActivityID = ad.WorkoutActivityID;
                    s.ParentWorkoutActivitySetID = sd.ParentWorkoutActivitySetID;
                    s.SetNo = sd.SetNo;
                    s.Notes = sd.Notes;
                    s.DeviceCreateDate = sd.DeviceCreateDate;
                    s.DeviceModifiedDate = sd.DeviceModifiedDate;
                    s.IsActive = sd.IsActive == 1;
                    for (WorkoutResponseData rd : sd.WorkoutResponses) {
                        WorkoutResponse r = new WorkoutResponse();
                        r.WorkoutActivityResponseID = rd.WorkoutActivityResponseID;
                        r.WorkoutActivitySetID = sd.WorkoutActivitySetID;
                        r.ParentWorkoutActivityResponseID = rd.ParentWorkoutActivityResponseID;
                        r.QuestionID = rd.QuestionID;
                        r.NumericValue = rd.NumericValue;
                        r.TextValue = rd.TextValue;
                        r.UnitOfMeasure = rd.UnitOfMeasure;
                        r.DeviceCreateDate = rd.DeviceCreateDate;
                        r.DeviceModifiedDate = rd.DeviceModifiedDate;
                        r.IsActive = rd.IsActive == 1;
                        s.WorkoutResponses.add(r);
                    }
                    a.WorkoutSets.add(s);
                }
                w.WorkoutActivities.add(a);
            }
            list.add(w);
        }
        return list;
    }

    /**
     * Marks the uploaded workout and every row sent with it as uploaded.
     */
    public void UpdateUploadFlag(Workout workout) {
        // The workout's DeviceModifiedDate must be the one read by SelectWorkoutsToUpload, or the
        // workout row stays at 0.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("Uploaded", 1);
        db.beginTransaction();
        try {
            // The workout is marked only while its DeviceModifiedDate still equals the uploaded
            // one. A save during the upload gives it a new date and keeps Uploaded 0, so it goes
            // again next time.
            db.update(Table_Workout, v, "WorkoutID=? and DeviceModifiedDate=?", new String[]{workout.WorkoutID, workout.DeviceModifiedDate});
            for (WorkoutActivity a : workout.WorkoutActivities) {
                // Child rows are marked by id alone, without the date check.
                db.update(Table_Activity, v, "WorkoutActivityID=?", new String[]{a.WorkoutActivityID});
                for (WorkoutSet s : a.WorkoutSets) {
                    db.update(Table_Set, v, "WorkoutActivitySetID=?", new String[]{s.WorkoutActivitySetID});
                    for (WorkoutResponse r : s.WorkoutResponses) {
                        db.update(Table_Response, v, "WorkoutActivityResponseID=?", new String[]{r.WorkoutActivityResponseID});
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
