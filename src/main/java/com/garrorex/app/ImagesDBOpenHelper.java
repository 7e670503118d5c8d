/*
 * Caches downloaded images in SQLite, in rows keyed by image id and image type id that hold the
 * bytes, file name and save time. Callers ask needToDownload whether a fresh copy is needed, store
 * it with save, and read it back as bytes or a decoded Bitmap. The pruning methods drop rows whose
 * ids ClubDBOpenHelper no longer lists for a type. Every read, write and delete catches its own
 * exceptions and falls back to -1, null, false or no change.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.App;

import java.util.ArrayList;
import java.util.Calendar;

public class ImagesDBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Created lazily by getInstance with the first Context passed; later contexts are not used.
	 */
	private static ImagesDBOpenHelper _instance;
    Context context;
	
	public static final String DATABASE_NAME = "Images.db";
	private static int DATABASE_VERSION = 3;

	private static final String Table_Image= "Image";
	private static final String colImageID= "ImageID";
	private static final String colImageTypeID= "ImageTypeID";
	private static final String colImageBinary= "ImageBinary";
	private static final String colImageFileName= "ImageFileName";
	private static final String colDownloadDate= "DownloadDate";
	
	private SQLiteDatabase mDb;
	
	private static final String Image_TABLE_CREATE =
			    "create table "+ Table_Image + " ("+               
			    colImageID+ " integer, " +
			    colImageTypeID+ " integer, " +
			    colImageBinary + " blob,"+
			    colImageFileName + " text,"+
			    colDownloadDate + " long )";


	private int oneDay = 1000 *60 * 60 * 24; //milliseconds
	/**
	 * Maximum age of a cached image, indexed by imageType ordinal. Thirty days is 2,592,000,000
	 * ms, which wraps to a negative int, while ten days, 864,000,000 ms, fits as it is.
	 */
	private int[] refreshTimes = new int[]{0, //Unknown
											oneDay * 30, //Home Page
											oneDay * 35, // Gallery
											oneDay * 30, //Amenity
											oneDay * 30, //Club Icons
											oneDay * 35, //Club logos
											oneDay * 40, //Class
											oneDay * 10, //spotbooking
											oneDay * 10 //Achievements
	};

	public ImagesDBOpenHelper(Context context) {
		        super(context, DATABASE_NAME, null, DATABASE_VERSION);
				this.context = context;
		    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		        db.execSQL(Image_TABLE_CREATE);
		}
	
	/**
	 * Any version change drops and recreates the table, discarding every cached image, and stores
	 * the new version in the static DATABASE_VERSION used by later constructor calls.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == newVersion){return;}
		db.execSQL("DROP TABLE IF EXISTS " + Table_Image);
        DATABASE_VERSION = newVersion;
        onCreate(db);
    }

    /**
     * Treats a downgrade like an upgrade instead of letting SQLiteOpenHelper fail on it.
     */
    @Override
     public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion == newVersion){return;}
        db.execSQL("DROP TABLE IF EXISTS " + Table_Image);
        DATABASE_VERSION = newVersion;
        onCreate(db);
    }

	
	public static ImagesDBOpenHelper getInstance(Context myContext)
	{
		if(_instance == null)
		{
			_instance = new ImagesDBOpenHelper(myContext);
		}
		return  _instance;
	}
	
	/**
	 * Updates the row matching both ids with new bytes, name and download time, and only when none
	 * matched adds the two id columns and inserts. Returns the inserted row id, or -1 after an
	 * update, a failed insert or an exception.
	 */
	public long save(int imageID, byte[] mByteArray, String imageFileName, int ImageTypeID)
	{
		long result = -1;
		try 
		{
			mDb = getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put(colImageBinary, mByteArray);
			value.put(colImageFileName, imageFileName);
			value.put(colDownloadDate, java.util.Calendar.getInstance().getTimeInMillis());


		
			long retVal =  mDb.update(Table_Image, 
							value, 
							colImageID +"=" + imageID + " and " + colImageTypeID + " = " + ImageTypeID, null);
			if(retVal == 0)
			{
				value.put(colImageID, imageID);
				value.put(colImageTypeID, ImageTypeID);
				retVal =  mDb.insert(Table_Image, null, value);

			}
			else
			{
				// an update of an existing row is reported as -1
				retVal = 0;
			}
			if(retVal > 0)
				result = retVal;
		}
		catch (Exception e) {
			result = -1;
		}
		return result;
	}
	/**
	 * Returns the bytes of the first row matching both ids, or null when none matches or the query
	 * fails.
	 */
	public byte[] GetImageBinary(int ImageID,int ImageTypeID) 
	{
		byte[] result = null;
		try
		{
			mDb = getReadableDatabase();
			String query = "select " + colImageBinary +
							" from " + Table_Image + 
							" where " + colImageID + " =" + ImageID +
							" and " + colImageTypeID + "=" + ImageTypeID;

			Cursor cursor = mDb.rawQuery( query, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				result = cursor.getBlob(0);
			}	
		    cursor.close();
		}
		catch (Exception e) {
			Log.d("lai", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Same lookup as GetImageBinary; BitmapFactory gives null for bytes it cannot decode, as does
	 * a missing row.
	 */
	public Bitmap GetImage(int ImageID,int ImageTypeID) 
	{
		Bitmap result = null;
		try
		{
			mDb = getReadableDatabase();
			String query = "select " + colImageBinary + 
							" from " + Table_Image + 
							" where " + colImageID + " =" + ImageID + 
							" and " + colImageTypeID + "=" + ImageTypeID;
			
			Cursor cursor = mDb.rawQuery( query, null);
			
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				byte[] ImageByte = cursor.getBlob(0);
				result = BitmapFactory.decodeByteArray(ImageByte, 0, ImageByte.length);
			}
		    cursor.close();
		}
		catch (Exception e) {
			Log.d("lai", e.getMessage());
		}
		return result;
	}

	public void deleteAllImages()
	{
		try {

			mDb = getWritableDatabase();
			mDb.execSQL("delete from " + Table_Image );
		}
		catch (Exception e){}
	}
	/**
	 * Deletes images of this type whose ids are not in the list from ClubDBOpenHelper. An empty
	 * list makes the clause not in(), which SQLite treats as true, so every image of the type
	 * goes.
	 */
	public void deleteImages(int ImageTypeId)
	{
		try {
            ClubDBOpenHelper clubHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            ArrayList<Integer> toKeep = clubHelper.GetImageIDs(ImageTypeId);

            mDb = getWritableDatabase();
			mDb.execSQL("delete from " + Table_Image + " where " + colImageTypeID + " = " + ImageTypeId+" and "+colImageID+" not in("+ TextUtils.join(",", toKeep)+")"  );
	     }
		catch (Exception e){}
	}

	/**
	 * Prunes types 1 to 8, the ones with refreshTimes entries; rows of other, AchievmentBadge,
	 * ClassBanner and ClassCategory stay.
	 */
	public void removeUnusedImages()
	{
		deleteUnused(imageType.HomePage.ordinal());		
		deleteUnused(imageType.Gallery.ordinal());		
		deleteUnused(imageType.Amenity.ordinal());		
		deleteUnused(imageType.LicensedAmenityIcon.ordinal());		
		deleteUnused(imageType.LicensedAmenityLogo.ordinal());		
		deleteUnused(imageType.Class.ordinal());		
		deleteUnused(imageType.SpotBooking.ordinal());		
		deleteUnused(imageType.Achievements.ordinal());
	}
	
	/**
	 * Same pruning as deleteImages, keeping only ids ClubDBOpenHelper still lists for the type.
	 */
	public void deleteUnused(int ImageTypeId)
	{
		try 
		{
            ClubDBOpenHelper clubHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            ArrayList<Integer> imageIDs = clubHelper.GetImageIDs(ImageTypeId);

            mDb = getWritableDatabase();
            //Delete images that are not in imageIDs
            mDb.execSQL("delete from " + Table_Image + " where " + colImageTypeID + " = " + ImageTypeId+" and "+colImageID+" not in("+ TextUtils.join(",", imageIDs)+")"  );
        }
        catch (Exception e){}
    }

    /**
     * True when no row matches, or any matching row has a different file name ignoring case, or a
     * DownloadDate older than now minus the type's refresh time; e.g. a SpotBooking image, type 7
     * with ten days, saved eleven days ago gives true. After an exception it returns whatever
     * result held then.
     */
    public boolean needToDownload(int ImageID, String ImageFileName, int ImageTypeID)
    {
        boolean result = false;
        try
        {
            mDb = getReadableDatabase();
            String query = "select " + colImageFileName + "," + colDownloadDate +
                        " from " + Table_Image +
                        " where " + colImageID + " =" + ImageID +
                        " and " + colImageTypeID + "=" + ImageTypeID;

                Cursor cursor = mDb.rawQuery( query, null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    result = false;
                    while (!cursor.isAfterLast())
                    {

                        if (!ImageFileName.equalsIgnoreCase(cursor.getString(0))) {
                            result = true;
                        }
                        // refresh times above Integer.MAX_VALUE are read as unsigned
                        if (cursor.getLong(1) < java.util.Calendar.getInstance().getTimeInMillis() - (refreshTimes[ImageTypeID] & 0xFFFFFFFFL) )
                        {
                            result = true;
                        }
                        cursor.moveToNext();
                    }
                }
                else
                {
                    result = true;
                }
                cursor.close();
            }
            catch (Exception e) {
        }
        return result;
    }

	/**
	 * True when a row matches both ids; any error gives false.
	 */
	public boolean IsImageExist(int ImageID,int ImageTypeID) 
	{
		boolean result = false;
		try
		{
			mDb = getReadableDatabase();
			String query = "select " + colImageID + 
							" from " + Table_Image + 
							" where " + colImageID + " ='" + ImageID + 
							"' and " + colImageTypeID + " =" + ImageTypeID;
			
			
			Cursor cursor = mDb.rawQuery( query, null);
			cursor.moveToFirst();
			result = !cursor.isAfterLast();
		    cursor.close();
		}
		catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Ordinals are stored as ImageTypeID and index refreshTimes, so reordering or inserting
	 * constants changes which rows and refresh times each type maps to.
	 */
	public enum imageType
	{
		other,
		HomePage,
		Gallery,
		Amenity,
		LicensedAmenityIcon,
		LicensedAmenityLogo,
		Class,
		SpotBooking ,
		Achievements,
		AchievmentBadge,
		ClassBanner,
		ClassCategory
	}

}
