package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garrorex.lib.Lib;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * SQLite cache of employee photos keyed by Id. Each row records when the image was stored, how
 * often and when it was last read, and whether it is a placeholder (DummyPhoto = 1). All times are
 * epoch milliseconds.
 */
public class EmployeePhotoDBOpenHelper extends SQLiteOpenHelper
{
	Context context;
	public static final String DATABASE_NAME = "EmployeePhotos.db";
	private static int DATABASE_VERSION = 1;
	private static final String Image_TABLE_CREATE =
	         "create table [Employee] ([Id] INT PRIMARY KEY, [DownloadDate] int, [AccessCount] int, [LastAccessed] int, [DummyPhoto] int, [Image] BLOB)";
	
	private static EmployeePhotoDBOpenHelper _instance;
	private SQLiteDatabase mDb;
	
    /**
     * Each product fits in an int before it is widened to long. For example, 10 days is
     * 1000*60*60*24*10 = 864,000,000 ms, below the int limit of 2,147,483,647.
     */
    private long expirationTime = 1000 * 60 * 60 * 24 * 10; // 10 days
    private long dummyImageRetryTime = 1000 * 60 * 60 * 24; // 1 day
    private long dummyImageRetryShortTime = 30000; // 30 seconds
    private long deleteUnusedTime = 1000 * 60 * 60 * 24 * 7; // 7 days
	
	public EmployeePhotoDBOpenHelper(Context context) {
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Create the employee photo table.
		db.execSQL(Image_TABLE_CREATE);
		
	}
	/**
	 * Any version change drops every cached photo and recreates an empty table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// If the versions are the same then don't do anything.
		if (oldVersion == newVersion)
			return;
		
		// If there is an older database get rid of it.
		db.execSQL("DROP TABLE IF EXISTS Employee");
		
		// Create the database with the newer schema.
		DATABASE_VERSION = newVersion;
		onCreate(db);
		
	}
	/**
	 * A downgrade is handled like an upgrade: the table is dropped and recreated empty.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// If the versions are the same then don't do anything.
		if (oldVersion == newVersion)
			return;
		
		// If there is an older database get rid of it.
		db.execSQL("DROP TABLE IF EXISTS Employee");
		
		// Create the database with the newer schema.
		DATABASE_VERSION = newVersion;
		onCreate(db);
		
	}
	
	/**
	 * The first Context passed is the one kept. Later calls ignore their argument.
	 */
	public static EmployeePhotoDBOpenHelper getInstance(Context context) {

		if (_instance == null) {
			_instance = new EmployeePhotoDBOpenHelper(context);
		}
		return _instance;
	}
	
	/**
	 * PNG is lossless, so Bitmap.compress ignores the quality argument of 0.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
	    return stream.toByteArray();
	}

	public static Bitmap getImage(byte[] image) {
	    return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
	
	/**
	 * Updates the row first and inserts only when no row matched. AccessCount is reset to 0 and
	 * both timestamps are set to now. Returns false on any exception.
	 */
	public boolean Insert(int id, Bitmap image, boolean dummyPhotoFlag) {

		ContentValues values;
		long rowID;

		try {
			SQLiteDatabase db2 = this.getWritableDatabase();

			values = new ContentValues();

			values.put("Id", id);
			values.put("Image", getBytes(image));
			values.put("DownloadDate", Calendar.getInstance().getTimeInMillis());
			values.put("AccessCount", 0);
			values.put("DummyPhoto", dummyPhotoFlag ? 1 : 0);
			values.put("LastAccessed", Calendar.getInstance().getTimeInMillis());

			// Update the row.
			rowID = db2.update("Employee", values, "Id=" + id, null);

			// Check if the update succeeded.
			if (rowID > 0)
				return true;

			// If the update did not work, then insert the row.
			rowID = db2.insert("Employee", null, values);
			if (rowID > 0)
				return true;

		} catch (Exception ex){}
		return false;

	}
	
	/**
	 * Stores the placeholder only when no row exists, so a stored photo is never replaced. Returns
	 * true only in that case. The result of Insert is not checked.
	 */
	public boolean InsertDummyPhoto(int id) {
		try {
			
			
			SQLiteDatabase db2 = getWritableDatabase();
			
			Cursor c = db2.rawQuery("select Id from Employee where Id = " + id, null);

			c.moveToFirst();

			boolean result = false;
			if (c.getCount() == 0){ // only insert a dummy there is no row for this id
				result = true;
				Bitmap img = Lib.getCroppedPlaceHolder(context);

				// result is true here, so the row is stored with DummyPhoto = 1.
				Insert(id, img,result);
			}
			
			c.close();

			return result;

		} catch (Exception ex) {
		}
		return false;

	}
	
	/**
	 * Returns null when no row exists and records a placeholder row for that id. Every row that is
	 * found, placeholder or not, gets its AccessCount and LastAccessed updated. Any exception
	 * returns the cropped placeholder bitmap.
	 */
	public Bitmap GetPhoto(int id) {
		Bitmap image;
		byte[] imageByte = null;
		try {
			SQLiteDatabase db2 = getReadableDatabase();

			String sqlText = "select image from Employee where Id = " + id;

			Cursor c = db2.rawQuery(sqlText, null);

			c.moveToFirst();

			if (!c.isAfterLast()) {
				imageByte = c.getBlob(0);
				image = getImage(imageByte);
			} else {
				 image = null;
			}
			c.close();

			if (imageByte != null){ // this is not a dummy item so increment the hit counter
				db2.execSQL("update Employee set AccessCount = AccessCount+1, LastAccessed = " + Calendar.getInstance().getTimeInMillis() + " where Id = " + id);
			}else{
				InsertDummyPhoto(id);
			}
		} catch (Exception ex) {
			Log.d("krg",ex.getMessage());
			image = Lib.getCroppedPlaceHolder(context);
		}
		
		return image;
	}
	
	
	/**
	 * Selects ids with no image or an image older than 10 days, plus placeholder rows older than 1
	 * day. Returns an empty list on error.
	 */
	public ArrayList<Integer> GetRefreshList() {
		
		ArrayList<Integer> itemNumbers = new ArrayList<Integer>();
		
		try {
			SQLiteDatabase db3 = getWritableDatabase();

			db3 = getWritableDatabase();

			Cursor c = db3.rawQuery("select Id from Employee where (Image is null or DownloadDate < "
							+ (Calendar.getInstance().getTimeInMillis() - expirationTime)
							+ ") " +
							"   or (DummyPhoto = 1 and DownloadDate < " + (Calendar.getInstance().getTimeInMillis() - dummyImageRetryTime) + ")",
							null);

			c.moveToFirst();

			while (!c.isAfterLast()) {
				itemNumbers.add((c.getInt(0)));
				c.moveToNext();
			}
			c.close();

		} catch (Exception ex) {
		}
		
		return itemNumbers;

	}
	
	/**
	 * True only when at least one row was removed.
	 */
	public boolean delete(int id) {
		try {
			
			SQLiteDatabase db2 = this.getWritableDatabase();
			
			String sqlText = "delete from Employee where Id = " + id;
			int rowID = db2.delete("Employee","Id=" + id, null);
			
			
			if (rowID != 0)
				return true;
			return false;
			
		}
		catch (Exception ex) { return false; }
	}
	/**
	 * Deletes rows not read for 7 days. The ids are collected and the cursor is closed before any
	 * delete runs. Errors are swallowed.
	 */
	public void deleteUnused() {
		try {
			SQLiteDatabase db2 = getReadableDatabase();
			ArrayList<Integer> deleteIds = new ArrayList<Integer>();
			
			db2 = this.getWritableDatabase();
			
			String sqlText;

			Cursor c = db2.rawQuery("select id from Employee where LastAccessed < "
							+ (Calendar.getInstance().getTimeInMillis() - deleteUnusedTime) ,
							null);

			c.moveToFirst();

			while (!c.isAfterLast()) {
				deleteIds.add((c.getInt(0)));
				c.moveToNext();
			}
			c.close();
			if (deleteIds.size() > 0){
				for (int x = 0; x < deleteIds.size(); x++){
					sqlText = "delete from Employee where Id = " + deleteIds.get(x);
					db2.execSQL(sqlText);
				}
			}
			
		}
		catch (Exception ex) { }
	}

	public boolean IsExpired(int id) { 
		try {
			SQLiteDatabase db2 = getReadableDatabase();

			Cursor c = db2.rawQuery("select ImageFileName from Employee where Id ="
					+ id + " and DownloadDate < "
					+ (Calendar.getInstance().getTimeInMillis() - expirationTime), null);

			c.moveToFirst();

			if (!c.isAfterLast()) {

			}
			c.close();
		} catch (Exception ex) {
		}
		return true;
	}
	
	/**
	 * True when any row has this id. False on error.
	 */
	public boolean exists(int id) { 
		try {
			SQLiteDatabase db2 = getReadableDatabase();

			Cursor c = db2.rawQuery("select * from Employee where id =" + id, null);

			c.moveToFirst();
			boolean recordFound = !c.isAfterLast();
			c.close();
			return recordFound;
		} catch (Exception ex) {
		}
		return false;
	}
	
	
	/**
	 * A missing row or an error also returns true. Only a stored DummyPhoto of 0 returns false.
	 */
	public boolean isDummyPhoto(int id) { // return true if the specified record points to a bogus dummy image
		try {
			SQLiteDatabase db2 = getReadableDatabase();

			Cursor c = db2.rawQuery("select DummyPhoto from Employee where id =" + id, null);

			boolean result = true;
			c.moveToFirst();
			if (!c.isAfterLast()){
				if (c.getInt(0) == 0){
					result = false;
				}
			}
			c.close();
			return result;
		} catch (Exception ex) {
		}
		return true;
	}
	
	/**
	 * Any exception returns false.
	 */
	public boolean refreshDummyPhoto(int id) { // true when there is no record yet, or a dummy image was downloaded within the retry interval
		try {
			SQLiteDatabase db2 = getReadableDatabase();

			boolean result = false;
			Cursor c = db2.rawQuery("select DummyPhoto, AccessCount, DownloadDate from Employee where id =" + id, null);
			if (c.getCount() > 0) {  // only continue if we found a record, otherwise this is the first time to try so return true
				c.moveToFirst();
				if (c.getInt(0) != 0) { // and only continue if it actually is a dummy photo
					int accessConuntFlag = (c.getInt(1));
					long downloadDateFlag = (c.getLong(2));
	
					if (accessConuntFlag == 0) { // never accessed, so use the short retry interval
						// With the 30 s window, a placeholder stored 20 s ago returns true and one
						// stored 40 s ago returns false.
						if (Calendar.getInstance().getTimeInMillis() - dummyImageRetryShortTime < downloadDateFlag) {
							result = true;
						}
					} else {
						if (Calendar.getInstance().getTimeInMillis() - dummyImageRetryTime < downloadDateFlag) {
							result = true;
						}
					}
				}
			}else{
				result = true;
			}
			c.close();
			return result;
		} catch (Exception ex) {
		}
		return false;
	}
	
}
