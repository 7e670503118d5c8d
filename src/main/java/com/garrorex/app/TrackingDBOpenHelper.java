/*
 * Keeps tracking records in one SQLite table with an auto-assigned id, a record type and a text
 * payload. Insert stores the type as an enum ordinal. GetAll and Get read rows back into
 * TrackingActivityRecord objects, and Delete removes a row by id. Any version change, up or down,
 * drops and recreates the table and discards all stored records.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

//Database table for storing active tracking points
//Return lists of tracking records or provide an ID for delete
//Manages a database table of locally generated messages
public class TrackingDBOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "Tracking.db";
	/**
	 * Not final: onUpgrade and onDowngrade overwrite it with the new version, which affects only
	 * helpers constructed afterward.
	 */
	private static int DATABASE_VERSION = 4;
	private static final String Table_AppTracking = "AppTracking";
	private static final String id = "_id";
	private static final String recordType = "RecordType";
	private static final String recordData = "Data";

	/**
	 * Column order matters, because the readers fetch values by index 0, 1 and 2.
	 */
	private static final String SELECT_ALL_FIELDS = id + ", " + recordType + "," + recordData;

	private static final String ACTIVETRACKING_TABLE_CREATE =
			// Active Tracking history
			"create table AppTracking (" + id + " INTEGER PRIMARY KEY, "
					+recordType+" text, "+recordData+" text) ";
					

	/**
	 * Rows store the ordinal (AppActivity 0, MessageStatus 1, AppError 2), so reordering these
	 * constants changes the meaning of existing rows.
	 */
	public enum RecordType { AppActivity, MessageStatus, AppError }
	private static TrackingDBOpenHelper _instance;

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static TrackingDBOpenHelper getInstance(Context context){
        if (_instance == null)
            _instance = new TrackingDBOpenHelper(context);

        return _instance;
    }


    public TrackingDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ACTIVETRACKING_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Equal versions return early; any real change wipes the table.
		if (oldVersion == newVersion)
			return;
		
		db.execSQL("DROP TABLE IF EXISTS " + Table_AppTracking);
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion)
			return;
		
		db.execSQL("DROP TABLE IF EXISTS " + Table_AppTracking);
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}
	
	/***
	 * Delete a record by ID
	 * @param id
	 * @return true if a record was deleted
	 */
	public boolean Delete(long id)
	{
		// Returns true only if at least one row matched the id; any exception yields false.
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String table = Table_AppTracking;
			String whereClause=TrackingDBOpenHelper.id+" =?";
			String[] whereArgs={String.valueOf(id)};
			long retval=db.delete(table, whereClause, whereArgs);
			if (retval>0) {
				return true;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}
	
	public ArrayList<TrackingActivityRecord> GetAll()
	{
		ArrayList<TrackingActivityRecord> list=new ArrayList<TrackingActivityRecord>();
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cs=db.rawQuery("select "+SELECT_ALL_FIELDS+" from "+ Table_AppTracking,null);
			// An empty table gives an empty list. If an exception occurs mid-read, the rows
			// collected so far are returned. The type column is read with getInt to match the
			// ordinal written by Insert.
			for(cs.moveToFirst(); !cs.isAfterLast();cs.moveToNext())
			{
				list.add(new TrackingActivityRecord(cs.getLong(0),cs.getInt(1),cs.getString(2)));
			}
			cs.close();
		}
		catch (Exception e)
		{
			
		}
		return list;
	}
	
	/**
	 * Never returns null: a missing id or a failed query returns a default-constructed record.
	 * Since _id is the primary key, at most one row matches.
	 */
	public TrackingActivityRecord Get(long id)
	{
		TrackingActivityRecord retval = new TrackingActivityRecord();
		try
		{
			SQLiteDatabase db=getReadableDatabase();
			Cursor cs=db.rawQuery("select "+SELECT_ALL_FIELDS+" from "+ Table_AppTracking+" where _id = "+ Long.toString(id),null);
			for(cs.moveToFirst(); !cs.isAfterLast();cs.moveToNext())
			{
				retval = new TrackingActivityRecord(cs.getLong(0),cs.getInt(1),cs.getString(2));
			}
			cs.close();
		}
		catch (Exception e)
		{
			
		}
		return retval;
	}
		
	public long Insert(RecordType recordtype, String data)
	{
			long insertedRowNumber=-1;
			// Unlike the other methods, this is not wrapped in a try block, so failures opening
			// the database propagate to the caller.
			SQLiteDatabase db=this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(recordType, recordtype.ordinal());
			// A null payload is stored as an empty string rather than SQL NULL.
			if (data == null) data = "";
			values.put(recordData, data); 
			long retVal=db.insert(Table_AppTracking, null, values);
			// SQLiteDatabase.insert returns -1 on failure; only a positive row id replaces the -1
			// default.
			if(retVal>0)
			{
				insertedRowNumber=retVal;
			}
			return insertedRowNumber;
	}
	
}
