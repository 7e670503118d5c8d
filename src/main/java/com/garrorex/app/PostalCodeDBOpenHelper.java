/*
 * Looks up the coordinates of a postal code, and the nearest postal code for a position, in an
 * SQLite file bundled with the app. getInstance creates one shared helper and opens the database
 * at once. Each lookup calls open again, which copies postalcode.db from the assets when the file
 * is missing. open then opens the file with SQLiteDatabase directly, outside the helper's own
 * onCreate. Lookups return 0 or "" when the database cannot be opened or nothing matches.
 */
package com.garrorex.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves the bundled postal-code database. postalcode.db is copied from the app assets into the
 * database directory on first use and opened directly, like club.db.
 */
public class PostalCodeDBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "postalcode.db";

    /**
     * Set by initializeDatabase, and open builds the file path from it.
     */
    private String DATABASE_PATH = "";

    private static PostalCodeDBOpenHelper mInstance;

    private SQLiteDatabase mDb;

    private Context _context;

    public PostalCodeDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        _context = context;
    }

    public static synchronized PostalCodeDBOpenHelper getInstance(Context _context) {
        if (mInstance == null) {
            mInstance = new PostalCodeDBOpenHelper(_context);
            // The parent of any database path is the app's database directory.
            mInstance.initializeDatabase(_context.getDatabasePath("x").getParent());
        }
        return mInstance;
    }

    public void initializeDatabase(String databasePath) {
        DATABASE_PATH = databasePath;
        if (mDb == null) {
            open();
        }
    }

    public synchronized boolean open() {
        // Reuses an open connection, so repeated lookups do not reopen the file.
        if (mDb != null && mDb.isOpen())
            return true;
        String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
        try {
            // Copies only when the file is absent, and an existing file is kept as it is.
            if (!new File(dbPath).exists()) {
                new File(DATABASE_PATH).mkdirs();
                copyDatabase(dbPath);
            }
            // NO_LOCALIZED_COLLATORS opens the file without setting up the locale collators that
            // Android otherwise adds.
            mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception ex) {
            // Any failure to copy or open gives false, and the lookups then return their defaults.
            return false;
        }
        return mDb.isOpen();
    }

    @Override
    public synchronized void close() {
        // Closes the directly opened connection as well as any connection the base class opened.
        if (mDb != null)
            mDb.close();
        super.close();
    }

    private void copyDatabase(String outFileName) throws IOException {
        InputStream dbInput = _context.getAssets().open(DATABASE_NAME);
        OutputStream dbOutput = new FileOutputStream(outFileName);
        // Copies in 1 KB chunks until read returns no more bytes.
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = dbInput.read(buffer)) > 0) {
                dbOutput.write(buffer, 0, length);
            }
            dbOutput.flush();
        } catch (IOException e) {
            // A partial file would be opened as it is next time, so it is removed.
            dbOutput.close();
            dbInput.close();
            new File(outFileName).delete();
            throw e;
        }
        dbOutput.close();
        dbInput.close();
    }

    /**
     * 0 when the code is not in the table.
     */
    public double getLatitude(String postalCode) {
        return getCoordinate("LAT", postalCode);
    }

    public double getLongitude(String postalCode) {
        return getCoordinate("LON", postalCode);
    }

    private double getCoordinate(String column, String postalCode) {
        double value = 0;
        if (!open())
            return value;
        Cursor c = null;
        try {
            // column is concatenated into the SQL and comes only as "LAT" or "LON" from the two
            // callers; a null code throws inside the try and gives 0.
            c = mDb.rawQuery("select " + column + " from PostalCode where POSTALCODE = ?", new String[]{postalCode.trim()});
            if (c.moveToFirst())
                value = c.getDouble(0);
        } catch (Exception ex) {
        } finally {
            if (c != null)
                c.close();
        }
        return value;
    }

    /**
     * The code whose centre is nearest to the position, or "" when the table is empty.
     */
    public String getZipCode(double latitude, double longitude) {
        String zip = "";
        if (!open())
            return zip;
        Cursor c = null;
        try {
            String lat = String.valueOf(latitude);
            String lon = String.valueOf(longitude);
            // Orders by squared difference in raw degrees of latitude and longitude, so "nearest"
            // is measured on a flat grid rather than on the globe.
            c = mDb.rawQuery("select POSTALCODE from PostalCode order by ((LAT - ?) * (LAT - ?) + (LON - ?) * (LON - ?)) limit 1",
                    new String[]{lat, lat, lon, lon});
            if (c.moveToFirst())
                zip = c.getString(0);
        } catch (Exception ex) {
        } finally {
            if (c != null)
                c.close();
        }
        return zip;
    }

    /**
     * Left empty because the schema comes with the copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
