/*
 * Keeps the training video catalogue in two SQLite tables, category and video, and applies the
 * server's sync rows to them in one transaction. DataSync writes the server's columns.
 * UpdateCategoryImage, UpdateCategoryIcon, UpdateVideoThumbnail and updateRating fill the local
 * columns afterwards, and DataSync leaves those columns alone. The readers turn rows into Category
 * and Video objects, ordered by Seq and then by name or title. Apart from DataSync, which reports
 * failure as false, database errors are passed on to the caller.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrorex.api.TrainingVideoRating;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Local copy of the training video catalogue kept by DownloadPTVideosService: categories and their
 * videos, as the server's sync rows give them (table "category" or "video", action "a"/"u" adds or
 * changes, "d" deletes), plus the paths of their downloaded images and the member's ratings.
 */
public class PTVideoDBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PTVideos.db";
    private static final int DATABASE_VERSION = 1;

    private static final String Table_Category = "category";
    private static final String Table_Video = "video";

    /**
     * Image and Icon hold what the server sends, while ImagePath and IconPath hold the locations
     * of the downloaded copies, written separately.
     */
    private static final String CREATE_TABLE_CATEGORY = "CREATE TABLE " + Table_Category + "( "
            + "CategoryID int PRIMARY KEY, "
            + "Name text, "
            + "Description text, "
            + "Seq int, "
            + "IsStudioZone int, "
            + "Image text, "
            + "Icon text, "
            + "ImagePath text, "
            + "IconPath text)";

    /**
     * ThumbnailPath and Rating are local columns that the sync never sets.
     */
    private static final String CREATE_TABLE_VIDEO = "CREATE TABLE " + Table_Video + "( "
            + "VideoID int PRIMARY KEY, "
            + "CategoryID int, "
            + "Title text, "
            + "Description text, "
            + "Seq int, "
            + "AudienceID int, "
            + "SDVideoLink text, "
            + "HDVideoLink text, "
            + "VideoThumbnail text, "
            + "ThumbnailPath text, "
            + "Rating int)";

    /**
     * This column order fixes the indices read in selectVideos.
     */
    private static final String SELECT_VIDEO = "select VideoID, CategoryID, Title, Description, SDVideoLink, HDVideoLink, ThumbnailPath, Rating from " + Table_Video;

    public static class Category {
        public int CategoryID;
        public String Name = "";
        public String Description = "";
        public String ImagePath = "";
        public String IconPath = "";
    }

    /**
     * ID is the server's video id; VideoID is the same id as text, the name of its downloaded file.
     */
    public static class Video extends PTVideo {
        public int CategoryID;
        public String Title = "";
        public String Description = "";
        public String ThumbnailPath = "";
        public int Rating;
    }

    private static PTVideoDBOpenHelper _instance;

    /**
     * Keeps the application context, so the shared helper holds no activity alive.
     */
    public static synchronized PTVideoDBOpenHelper getInstance(Context context) {
        if (_instance == null)
            _instance = new PTVideoDBOpenHelper(context.getApplicationContext());
        return _instance;
    }

    public PTVideoDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CATEGORY);
        db.execSQL(CREATE_TABLE_VIDEO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops both tables, along with the downloaded paths and ratings.
        db.execSQL("DROP TABLE IF EXISTS " + Table_Category);
        db.execSQL("DROP TABLE IF EXISTS " + Table_Video);
        onCreate(db);
    }

    public boolean HaveData() {
        // Adds both table counts in one query, so the result is true when either table has a row.
        Cursor c = getReadableDatabase().rawQuery("select (select count(*) from " + Table_Category + ") + (select count(*) from " + Table_Video + ")", null);
        boolean have = c.moveToFirst() && c.getInt(0) > 0;
        c.close();
        return have;
    }

    /**
     * Applies the server's changes. A changed row keeps its downloaded image paths and rating.
     */
    public boolean DataSync(ArrayList<SyncData> syncData) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows apply together, and one bad row rolls back the whole batch.
        db.beginTransaction();
        try {
            for (SyncData item : syncData) {
                // item.data holds one row as a JSON object.
                JSONObject o = new JSONObject(item.data);
                String table;
                String key;
                ContentValues v = new ContentValues();
                if (item.table.equalsIgnoreCase(Table_Category)) {
                    table = Table_Category;
                    key = "CategoryID";
                    // getInt throws when the id is missing, which fails the batch; the other
                    // fields fall back through opt to "", 0 or false.
                    v.put("CategoryID", o.getInt("CategoryID"));
                    v.put("Name", o.optString("Name"));
                    v.put("Description", o.optString("Description"));
                    v.put("Seq", o.optInt("Seq", 0));
                    // Stored as 1 or 0 to match the IsStudioZone filter in getCategories.
                    v.put("IsStudioZone", o.optBoolean("IsStudioZone") ? 1 : 0);
                    v.put("Image", o.optString("Image"));
                    v.put("Icon", o.optString("Icon"));
                } else if (item.table.equalsIgnoreCase(Table_Video)) {
                    table = Table_Video;
                    key = "VideoID";
                    v.put("VideoID", o.getInt("VideoID"));
                    v.put("CategoryID", o.optInt("CategoryID", 0));
                    v.put("Title", o.optString("Title"));
                    v.put("Description", o.optString("Description"));
                    v.put("Seq", o.optInt("Seq", 0));
                    v.put("AudienceID", o.optInt("AudienceID", 0));
                    v.put("SDVideoLink", o.optString("SDVideoLink"));
                    v.put("HDVideoLink", o.optString("HDVideoLink"));
                    v.put("VideoThumbnail", o.optString("VideoThumbnail"));
                } else {
                    // Rows for any other table are skipped.
                    continue;
                }
                // The key's value from v picks the row; for example, VideoID 12 gives "VideoID =
                // ?" with "12".
                String[] id = new String[]{v.getAsString(key)};
                // Any action other than "d" counts as an add or a change.
                if (item.action.equalsIgnoreCase("d")) {
                    db.delete(table, key + " = ?", id);
                } else if (db.update(table, v, key + " = ?", id) == 0) {
                    db.insert(table, null, v);
                }
            }
            // Without this mark, endTransaction rolls every change back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Log.d("krg", "PTVideoDBOpenHelper: DataSync: " + ex.getMessage());
            return false;
        } finally {
            // Runs on both paths, and it commits only when the transaction was marked successful.
            db.endTransaction();
        }
    }

    public void UpdateCategoryImage(int categoryId, String path) {
        update(Table_Category, "ImagePath", path, "CategoryID", categoryId);
    }

    public void UpdateCategoryIcon(int categoryId, String path) {
        update(Table_Category, "IconPath", path, "CategoryID", categoryId);
    }

    public void UpdateVideoThumbnail(int videoId, String path) {
        update(Table_Video, "ThumbnailPath", path, "VideoID", videoId);
    }

    /**
     * Ratings survive later syncs because DataSync never writes Rating.
     */
    public void updateRating(TrainingVideoRating rating) {
        ContentValues v = new ContentValues();
        v.put("Rating", rating.Rating);
        getWritableDatabase().update(Table_Video, v, "VideoID = ?", new String[]{String.valueOf(rating.VideoId)});
    }

    /**
     * Sets one text column of the row with this id; nothing happens when no row matches.
     */
    private void update(String table, String column, String value, String key, int id) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        getWritableDatabase().update(table, v, key + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The file names (VideoID) of the videos for the comma-separated audience ids; an empty list
     * of ids means every audience.
     */
    public ArrayList<String> getPTVideoIDs(String audienceIds) {
        ArrayList<String> list = new ArrayList<String>();
        String sql = "select VideoID from " + Table_Video;
        String[] args = null;
        // For example, "1, 3" becomes args {"1", "3"} and the clause "where AudienceID in (?, ?)".
        if (audienceIds != null && audienceIds.trim().length() > 0) {
            args = audienceIds.split(",");
            String marks = "";
            for (int i = 0; i < args.length; i++) {
                args[i] = args[i].trim();
                marks += (i == 0 ? "?" : ", ?");
            }
            sql += " where AudienceID in (" + marks + ")";
        }
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            // The int id is returned as text, the video's file name.
            list.add(String.valueOf(c.getInt(0)));
        }
        c.close();
        return list;
    }

    /**
     * The video with this id, or null.
     */
    public Video getPTVideoInfo(int videoId) {
        ArrayList<Video> list = selectVideos(" where VideoID = ?", new String[]{String.valueOf(videoId)});
        return list.size() > 0 ? list.get(0) : null;
    }

    public ArrayList<Video> getVideos(int categoryId) {
        // Ordered by Seq, with Title breaking ties.
        return selectVideos(" where CategoryID = ? order by Seq, Title", new String[]{String.valueOf(categoryId)});
    }

    /**
     * The studio zone's categories, or the other ones.
     */
    public ArrayList<Category> getCategories(boolean studioZone) {
        ArrayList<Category> list = new ArrayList<Category>();
        Cursor c = getReadableDatabase().rawQuery("select CategoryID, Name, Description, ImagePath, IconPath from " + Table_Category
                + " where IsStudioZone = ? order by Seq, Name", new String[]{studioZone ? "1" : "0"});
        while (c.moveToNext()) {
            Category category = new Category();
            category.CategoryID = c.getInt(0);
            category.Name = c.getString(1);
            category.Description = c.getString(2);
            category.ImagePath = c.getString(3);
            category.IconPath = c.getString(4);
            list.add(category);
        }
        c.close();
        return list;
    }

    /**
     * where is appended right after the table name, so it must start with a space, and args fill
     * its placeholders.
     */
    private ArrayList<Video> selectVideos(String where, String[] args) {
        ArrayList<Video> list = new ArrayList<Video>();
        Cursor c = getReadableDatabase().rawQuery(SELECT_VIDEO + where, args);
        while (c.moveToNext()) {
            Video video = new Video();
            video.ID = c.getInt(0);
            // VideoID is rebuilt from the numeric id rather than read from its own column.
            video.VideoID = String.valueOf(video.ID);
            video.CategoryID = c.getInt(1);
            video.Title = c.getString(2);
            video.Description = c.getString(3);
            video.SDVideoLink = c.getString(4);
            video.HDVideoLink = c.getString(5);
            video.ThumbnailPath = c.getString(6);
            video.Rating = c.getInt(7);
            list.add(video);
        }
        c.close();
        return list;
    }
}
