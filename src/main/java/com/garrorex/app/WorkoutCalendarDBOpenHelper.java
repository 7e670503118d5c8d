package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrorex.api.NewWorkoutCalendarEntry;
import com.garrorex.api.WorkoutCalendarDeletedEvent;
import com.garrorex.api.WorkoutCalendarNote;
import com.garrorex.lib.Lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Local copy of the member's calendar events (classes scanned at the club and workouts), kept in
 * step with the server by DownloadWorkoutCalendarService. An event is known to the server by
 * SourceId and SourceTableId: events made on this device use their local Id and table 1.
 * Pending changes are flagged: Uploaded=0 (to add), NoteChanged=1 (note to send) and Deleted=1
 * (to hide).
 */
public class WorkoutCalendarDBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "WorkoutCalendar.db";
    private static final int DATABASE_VERSION = 1;
    private static final String Table_WorkoutCalendar = "WorkoutCalendar";

    /**
     * SourceTableId of the events this table creates.
     */
    public static final int SourceTable_WorkoutCalendar = 1;

    private static final String CREATE_TABLE = "CREATE TABLE " + Table_WorkoutCalendar + "( "
            + "Id integer PRIMARY KEY AUTOINCREMENT, "
            + "ServerId int, "
            + "SourceId int, "
            + "SourceTableId int, "
            + "CustomerID int, "
            + "ClubID int, "
            + "ClubName text, "
            + "ClassSchedulesID int, "
            + "InstructorID int, "
            + "InstructorName text, "
            + "EventDescription text, "
            + "EventTypeID int, "
            + "WorkoutTime text, "
            + "StartTime integer, "
            + "EndTime integer, "
            + "Notes text, "
            + "Uploaded int, "
            + "NoteChanged int, "
            + "Deleted int)";

    private static WorkoutCalendarDBOpenHelper _instance;

    public WorkoutCalendarDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized WorkoutCalendarDBOpenHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new WorkoutCalendarDBOpenHelper(context.getApplicationContext());
        }
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutCalendar);
        onCreate(db);
    }

    /**
     * The row of the event the item describes: same member, class schedule, start and type.
     */
    private static final String ItemFilter = "CustomerID=? and ClassSchedulesID=? and StartTime=? and EventTypeID=?";

    private String[] itemArgs(WorkoutItem item) {
        return new String[]{String.valueOf(item.CustomerID), String.valueOf(item.ClassSchedulesID),
                String.valueOf(item.LongStartDate), String.valueOf(item.EventTypeID)};
    }

    /**
     * Adds the event for upload. An event already on the calendar is not added twice.
     */
    public long WorkoutCalendar_Save(WorkoutItem item) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select Id from " + Table_WorkoutCalendar + " where Deleted=0 and " + ItemFilter, itemArgs(item));
        boolean exists = c.moveToFirst();
        c.close();
        if (exists) return 0;

        ContentValues v = new ContentValues();
        v.put("ServerId", 0);
        v.put("SourceTableId", SourceTable_WorkoutCalendar);
        v.put("CustomerID", item.CustomerID);
        v.put("ClubID", item.ClubID);
        v.put("ClubName", item.ClubName);
        v.put("ClassSchedulesID", item.ClassSchedulesID);
        v.put("InstructorID", item.InstructorID);
        v.put("InstructorName", item.InstructorName);
        v.put("EventDescription", item.EventDescription);
        v.put("EventTypeID", item.EventTypeID);
        v.put("WorkoutTime", item.WorkoutTime);
        v.put("StartTime", item.LongStartDate);
        v.put("EndTime", item.LongEndDate);
        v.put("Notes", item.Notes == null ? "" : item.Notes);
        v.put("Uploaded", 0);
        v.put("NoteChanged", 0);
        v.put("Deleted", 0);
        long id = db.insert(Table_WorkoutCalendar, null, v);
        if (id > 0) {
            ContentValues source = new ContentValues();
            source.put("SourceId", id);
            db.update(Table_WorkoutCalendar, source, "Id=?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    /**
     * Removes the event from the calendar. One the server never received is dropped at once;
     * otherwise it is flagged until the server has hidden it.
     */
    public void WorkoutCalendar_Delete(WorkoutItem item, int sourceTableId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = itemArgs(item);
        String filter = ItemFilter + " and SourceTableId=" + sourceTableId;
        db.delete(Table_WorkoutCalendar, filter + " and ServerId=0", args);
        ContentValues v = new ContentValues();
        v.put("Deleted", 1);
        db.update(Table_WorkoutCalendar, v, filter, args);
    }

    /**
     * Sets the event's note, to be sent with the next "update".
     */
    public void WorkoutCalendar_UpdateNote(WorkoutItem item, String notes) {
        ContentValues v = new ContentValues();
        v.put("Notes", notes);
        v.put("NoteChanged", 1);
        getWritableDatabase().update(Table_WorkoutCalendar, v, ItemFilter, itemArgs(item));
    }

    /**
     * The member's events on the calendar, newest first.
     */
    public ArrayList<WorkoutItem> WorkoutCalendar_SelectAll(int customerId) {
        ArrayList<WorkoutItem> list = new ArrayList<WorkoutItem>();
        Cursor c = getReadableDatabase().rawQuery("select * from " + Table_WorkoutCalendar
                + " where CustomerID=? and Deleted=0 order by StartTime desc", new String[]{String.valueOf(customerId)});
        while (c.moveToNext()) {
            WorkoutItem item = new WorkoutItem();
            item.CustomerID = c.getInt(c.getColumnIndex("CustomerID"));
            item.ClubID = c.getInt(c.getColumnIndex("ClubID"));
            item.ClubName = c.getString(c.getColumnIndex("ClubName"));
            item.ClassSchedulesID = c.getInt(c.getColumnIndex("ClassSchedulesID"));
            item.InstructorID = c.getInt(c.getColumnIndex("InstructorID"));
            item.InstructorName = c.getString(c.getColumnIndex("InstructorName"));
            item.EventDescription = c.getString(c.getColumnIndex("EventDescription"));
            item.EventTypeID = c.getInt(c.getColumnIndex("EventTypeID"));
            item.WorkoutTime = c.getString(c.getColumnIndex("WorkoutTime"));
            item.LongStartDate = c.getLong(c.getColumnIndex("StartTime"));
            item.StartDate = new Date(item.LongStartDate);
            item.LongEndDate = c.getLong(c.getColumnIndex("EndTime"));
            item.EndDate = new Date(item.LongEndDate);
            item.Notes = c.getString(c.getColumnIndex("Notes"));
            list.add(item);
        }
        c.close();
        return list;
    }

    /**
     * Events added on this device and not yet accepted by the server.
     */
    public ArrayList<NewWorkoutCalendarEntry> WorkoutCalendar_AllToUpload(int customerId) {
        ArrayList<NewWorkoutCalendarEntry> list = new ArrayList<NewWorkoutCalendarEntry>();
        Cursor c = getReadableDatabase().rawQuery("select * from " + Table_WorkoutCalendar
                + " where CustomerID=? and Uploaded=0 and Deleted=0 order by Id", new String[]{String.valueOf(customerId)});
        while (c.moveToNext()) {
            NewWorkoutCalendarEntry e = new NewWorkoutCalendarEntry();
            e.SourceId = c.getInt(c.getColumnIndex("SourceId"));
            e.SourceTableId = c.getInt(c.getColumnIndex("SourceTableId"));
            e.CustomerID = c.getInt(c.getColumnIndex("CustomerID"));
            e.ClubID = c.getInt(c.getColumnIndex("ClubID"));
            e.ClubName = c.getString(c.getColumnIndex("ClubName"));
            e.ClassSchedulesID = c.getInt(c.getColumnIndex("ClassSchedulesID"));
            e.InstructorID = c.getInt(c.getColumnIndex("InstructorID"));
            e.InstructorName = c.getString(c.getColumnIndex("InstructorName"));
            e.EventDescription = c.getString(c.getColumnIndex("EventDescription"));
            e.EventTypeID = c.getInt(c.getColumnIndex("EventTypeID"));
            e.WorkoutTime = c.getString(c.getColumnIndex("WorkoutTime"));
            e.StartDate = Lib.formateDateForAPI(c.getLong(c.getColumnIndex("StartTime")));
            e.EndDate = Lib.formateDateForAPI(c.getLong(c.getColumnIndex("EndTime")));
            e.Notes = c.getString(c.getColumnIndex("Notes"));
            list.add(e);
        }
        c.close();
        return list;
    }

    /**
     * Records the upload state and the server's id of an added event.
     */
    public void WorkoutCalendar_Update(NewWorkoutCalendarEntry entry, int uploaded, int serverId) {
        ContentValues v = new ContentValues();
        v.put("Uploaded", uploaded);
        v.put("ServerId", serverId);
        // The note went up with the event.
        v.put("NoteChanged", 0);
        getWritableDatabase().update(Table_WorkoutCalendar, v, "SourceId=? and SourceTableId=?",
                new String[]{String.valueOf(entry.SourceId), String.valueOf(entry.SourceTableId)});
    }

    /**
     * Changed notes of events the server already has.
     */
    public ArrayList<WorkoutCalendarNote> WorkoutCalendar_UploadNotes(int customerId) {
        ArrayList<WorkoutCalendarNote> list = new ArrayList<WorkoutCalendarNote>();
        Cursor c = getReadableDatabase().rawQuery("select SourceId, SourceTableId, Notes from " + Table_WorkoutCalendar
                + " where CustomerID=? and NoteChanged=1 and Uploaded=1 and Deleted=0", new String[]{String.valueOf(customerId)});
        while (c.moveToNext()) {
            WorkoutCalendarNote note = new WorkoutCalendarNote();
            note.SourceId = c.getInt(0);
            note.SourceTableId = c.getInt(1);
            note.Notes = c.getString(2);
            list.add(note);
        }
        c.close();
        return list;
    }

    /**
     * Events removed on this device that the server has not hidden yet.
     */
    public ArrayList<WorkoutCalendarDeletedEvent> WorkOutCalendar_SelectAllDeleted(int customerId) {
        ArrayList<WorkoutCalendarDeletedEvent> list = new ArrayList<WorkoutCalendarDeletedEvent>();
        Cursor c = getReadableDatabase().rawQuery("select SourceId, SourceTableId from " + Table_WorkoutCalendar
                + " where CustomerID=? and Deleted=1", new String[]{String.valueOf(customerId)});
        while (c.moveToNext()) {
            WorkoutCalendarDeletedEvent event = new WorkoutCalendarDeletedEvent();
            event.SourceId = c.getInt(0);
            event.SourceTableId = c.getInt(1);
            list.add(event);
        }
        c.close();
        return list;
    }

    /**
     * The server took the pending change of the event: a hidden event is removed, a note is no
     * longer pending.
     */
    public void WokroutCalendar_UpdateFlag(int sourceId, int sourceTableId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[]{String.valueOf(sourceId), String.valueOf(sourceTableId)};
        db.delete(Table_WorkoutCalendar, "SourceId=? and SourceTableId=? and Deleted=1", args);
        ContentValues v = new ContentValues();
        v.put("NoteChanged", 0);
        db.update(Table_WorkoutCalendar, v, "SourceId=? and SourceTableId=?", args);
    }

    /**
     * Applies the server's calendar updates. Data is the event as stored on the server, with its
     * Id; action "D" means the event was hidden. An event is matched by server id, else (for one
     * added here) by SourceId and SourceTableId. A note still waiting for upload is kept.
     */
    public boolean DataSync(ArrayList<SyncData> syncData) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SyncData item : syncData) {
                JSONObject o = new JSONObject(item.data);
                int serverId = o.optInt("Id", 0);
                if (serverId <= 0) continue;
                String[] serverArgs = new String[]{String.valueOf(serverId)};

                if (item.action != null && item.action.equalsIgnoreCase("D")) {
                    db.delete(Table_WorkoutCalendar, "ServerId=?", serverArgs);
                    continue;
                }

                Date start = Lib.getDateFromAPIDate(o.optString("StartDate"));
                Date end = Lib.getDateFromAPIDate(o.optString("EndDate"));
                ContentValues v = new ContentValues();
                v.put("ServerId", serverId);
                v.put("SourceId", o.optInt("SourceId", 0));
                v.put("SourceTableId", o.optInt("SourceTableId", 0));
                v.put("CustomerID", o.optInt("CustomerID", 0));
                v.put("ClubID", o.optInt("ClubID", 0));
                v.put("ClubName", o.optString("ClubName"));
                v.put("ClassSchedulesID", o.optInt("ClassSchedulesID", 0));
                v.put("InstructorID", o.optInt("InstructorID", 0));
                v.put("InstructorName", o.optString("InstructorName"));
                v.put("EventDescription", o.optString("EventDescription"));
                v.put("EventTypeID", o.optInt("EventTypeID", 0));
                v.put("WorkoutTime", o.optString("WorkoutTime"));
                v.put("StartTime", start == null ? 0 : start.getTime());
                v.put("EndTime", end == null ? 0 : end.getTime());
                v.put("Uploaded", 1);

                int rows = db.update(Table_WorkoutCalendar, v, "ServerId=? and Deleted=0", serverArgs);
                if (rows == 0) {
                    rows = db.update(Table_WorkoutCalendar, v, "ServerId=0 and SourceId=? and SourceTableId=?",
                            new String[]{String.valueOf(o.optInt("SourceId", 0)), String.valueOf(o.optInt("SourceTableId", 0))});
                }
                // Notes from the server replace the local note unless a local change waits.
                ContentValues note = new ContentValues();
                note.put("Notes", o.optString("Notes"));
                db.update(Table_WorkoutCalendar, note, "ServerId=? and NoteChanged=0", serverArgs);

                if (rows == 0) {
                    // An event removed here is not brought back while its hide is pending.
                    Cursor c = db.rawQuery("select Id from " + Table_WorkoutCalendar + " where ServerId=?", serverArgs);
                    boolean known = c.moveToFirst();
                    c.close();
                    if (!known) {
                        v.put("Notes", o.optString("Notes"));
                        v.put("NoteChanged", 0);
                        v.put("Deleted", 0);
                        db.insert(Table_WorkoutCalendar, null, v);
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Log.d("la", "WorkoutCalendarDBOpenHelper: DataSync: " + ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
