/*
 * Manages one SQLite file of home page layout data, which ships in the app assets and is copied
 * into the app's databases folder on first open. getInstance creates one shared helper and sets
 * the folder. open or returnDB must then make mDb usable, because every query method reads mDb
 * directly and returns empty results when it is null. Queries select rows for a brand, a customer
 * variant and the android platform, and map cursor columns into HomepageSections, WebLink and
 * HomePageParameter objects. doOpen and returnDB open the file with SQLiteDatabase.openDatabase,
 * not through the helper's own getters.
 */
package com.garrorex.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class HomepageDBOpenHelper extends SQLiteOpenHelper {
    /**
     * Shared instance handed out by getInstance, guarded by that method's class-level lock.
     */
    private static HomepageDBOpenHelper mInstance = null;

    /**
     * Folder holding the database file, with no trailing slash. Paths are built as this value plus
     * "/" plus DATABASE_NAME. It stays empty until initializeDatabase runs.
     */
    private String DATABASE_PATH = "";
    public static final String DATABASE_NAME = "DynamicHomePage.db";
    public static String _lastError = "";
    /**
     * Connection used by all queries. It may be null or closed, and doOpen, returnDB, deleteDb and
     * closeDb replace or close it.
     */
    private SQLiteDatabase mDb;

    private Context _context;

    private boolean mUpdateDatabase;
    private boolean mCreateDatabase;

    public HomepageDBOpenHelper(Context context) {

        // Version 1 is passed to the base helper, whose onCreate and onUpgrade here only set
        // flags.
        super(context, DATABASE_NAME, null, 1);
        _context = context;
    }

    public void initializeDatabase(String path){
        DATABASE_PATH = path;
    }

    /**
     * The context from the first call is kept for the life of the process, and later contexts are
     * ignored. The folder is the parent of getDatabasePath for a name, which is the app's
     * databases directory.
     */
    public static synchronized HomepageDBOpenHelper getInstance(Context context){
        if (mInstance == null) {
            mInstance = new HomepageDBOpenHelper(context);
            mInstance.initializeDatabase(context.getDatabasePath("x").getParent());
        }

        return mInstance;
    }

    /**
     * Tries doOpen up to 10 times and sleeps 62 ms after each failure, so a call that never
     * succeeds waits about 620 ms before returning false. Being synchronized, it keeps two threads
     * from copying or opening the file at the same time on this instance.
     */
    public synchronized boolean open(){
        //check if open already, if so move on, otherwise go ahead and attempt to open up to 10 tries
        boolean success = false;
        for (int i=0; i<10; i++){
            success = doOpen();

            if (!success){ //wait before trying again
                try {
                    Thread.sleep(62);
                } catch (Exception e){}
            }
            else{
                break;
            }
        }

        return success;
    }

    /**
     * Returns true at once when mDb is already open. If the file exists, it is opened but isOpen
     * stays false, so open sleeps once and its next attempt reports success. If the file is
     * missing, it is copied from assets and opened. After a failed copy, the isOpen check either
     * throws on a null mDb or reads the old connection's state, and any exception gives false.
     */
    private boolean doOpen(){
        boolean isOpen = true;
        String myPath = DATABASE_PATH+"/"+ DATABASE_NAME;

        if (mDb == null || !mDb.isOpen())
            isOpen = false;

        if (!isOpen){
            try {
                //if database is never created copy from the assets folder
                boolean checkDB = checkdatabase(myPath); //check if exists
                if (checkDB) {
                    // The flag opens read-write without the localized collator. Because
                    // CREATE_IF_NECESSARY is absent, the file must already exist.
                    mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS); //open properly
                } else {
                    try {
                        copyDatabase(); //copy from assets
                        mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS); //open after copy
                    } catch (Exception e ){
                    }
                    isOpen = mDb.isOpen();
                }
            } catch (Exception e) {
            }
        }
        return isOpen;
    }

    //checks to see if the database exists in the given path
    private boolean checkdatabase(String path) {
        boolean checkDB = false;
        try {
            File database = new File(path);
            checkDB = database.exists();
        } catch (SQLiteException e) {
            //do nothing, database does not exist, copy from assets
        }
        return checkDB;
    }

    //copy the database from the assets directory
    private void copyDatabase() throws IOException {

        // Copies the asset byte for byte, in 1 KB chunks, to DATABASE_PATH/DATABASE_NAME and
        // overwrites any file there. The folder must already exist, or FileOutputStream throws.
        InputStream externalDbStream =_context.getAssets().open(DATABASE_NAME);

        String outFileName = DATABASE_PATH + "/" + DATABASE_NAME;
        OutputStream localDbStream = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int bytesRead;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((bytesRead = externalDbStream.read(buffer)) > 0) {
            localDbStream.write(buffer, 0, bytesRead);
        }
        localDbStream.flush();
        localDbStream.close();
        externalDbStream.close();
    }

    /**
     * Closes the connection, then deletes the file together with SQLite's journal side files
     * through deleteDatabase. The result stays true if deleteDatabase throws. mDb keeps its closed
     * reference, so a later open finds it closed, sees no file and copies the asset again.
     */
    public boolean deleteDb(){
        try {
            if (mDb != null)
                mDb.close();
        }catch (Exception ex) {
        }

        String myPath = DATABASE_PATH + "/" + DATABASE_NAME;

        File database = new File(myPath);
        boolean success = true;
        try{
            success = SQLiteDatabase.deleteDatabase(database);
        }
        catch (Exception ex){
            //ignore
        }

        return success;
    }

    /**
     * A missing file has lastModified 0, which yields the Unix epoch.
     */
    public Date lastUpdateDate(){
        String myPath = DATABASE_PATH + "/" + DATABASE_NAME;
        File database = new File(myPath);
        return new Date(database.lastModified());
    }


    /**
     * Reopens mDb when it is null or closed, without copying from assets, and returns null if
     * opening throws SQLException. Unlike open, it never checks that the file exists.
     */
    public SQLiteDatabase returnDB() throws SQLException {

        String myPath = DATABASE_PATH + "/" + DATABASE_NAME;

        try {

            if (mDb != null) {
                if (!mDb.isOpen())
                    mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } else {
                mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        } catch (SQLException sqle) {
            return null;
        }
        return mDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The Android SQLite helper requires us to "create" a database, but we
        // don't need to do anything if it already exists
        mCreateDatabase = true;
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only records that an upgrade was requested
        mUpdateDatabase = true;
    }

       /**
        * Left empty so a call to the helper's close does not close mDb. closeDb does that instead.
        */
       @Override
       public void close() {

       }

    /**
     * Needs a non-null mDb, so it must follow a successful open or returnDB.
     */
    public void closeDb(){mDb.close();}

    /**
     * May return null, or a closed database, if nothing has been opened.
     */
    public SQLiteDatabase DB(){return mDb;}

    /**
     * Returns a page's sections in Seq order for rows whose BrandId is 0 or the given brand, whose
     * platform is blank or android, whose LoggedIn equals the argument, and whose version's
     * variant range covers customerVariant. For example, variant 5 matches a version spanning 1 to
     * 10. distinct drops repeats of the same name, id and layout.
     */
    public ArrayList<HomepageSections> getHomePageSections(int pageId, int brandId, int customerVariant, int loggedIn){
        ArrayList<HomepageSections> list = new ArrayList<HomepageSections>();
        try{

            String query =
                    "SELECT distinct  s.Name AS [SectionName], s.SectionId AS [SectionId], ps.LayoutType " +
                            "from HomePage_PageSection ps " +
                            "join HomePage_Section s on s.SectionId = ps.SectionId " +
                            "join HomePage_Version v on v.VersionId = ps.VersionId " +
                            "where ps.PageId = "+pageId+" and ps.BrandId in (0, "+brandId+") " +
                            "and (v.StartVariantId <= "+customerVariant+" and v.EndVariantId >= "+customerVariant+") and ps.Platform in ('', 'android') " +
                            "and ps.LoggedIn = "+loggedIn+" Order by ps.Seq";

            // Uses the current connection as it is, so callers must call open first or they get an
            // empty list.
            if (mDb != null) {
                Cursor c = mDb.rawQuery(query, null);

                if (c != null) {
                    // On an empty cursor, moveToFirst leaves the position after the last row, so
                    // the loop body never runs.
                    c.moveToFirst();

                    while (!c.isAfterLast()){
                        // A row that fails to map is logged and skipped, and the rest of the list
                        // still loads.
                        try {
                            HomepageSections temp = new HomepageSections();
                            temp.sectionName = c.getString(0);
                            temp.sectionId = c.getInt(1);
                            temp.layoutName = c.getString(2);
                            list.add(temp);
                        }catch (Exception ex){
                            Log.d("krg", "1: " + ex.getMessage());
                        }

                        c.moveToNext();
                    }

                    c.close();
                }
            }

        } catch (Exception e){
        }

        return list;
    }

    /**
     * Binds webLinkId as a query argument, while brand and variant are placed in the SQL text.
     * Each row overwrites the same object, so with several matches the last row read wins. With no
     * match, a fresh WebLink with unset fields is returned.
     */
    public WebLink getWebLink(String webLinkId, int brandId, int customerVariant){
        ArrayList<HomepageSections> list = new ArrayList<HomepageSections>();
        WebLink temp = new WebLink();
        try{

            String query =
                    "SELECT distinct w.Text, w.URL " +
                            "from HomePage_WebLinks w " +
                            "join HomePage_Version v on v.VersionId = w.VersionId " +
                            "where w.WebLinkId = ? and w.BrandId in (0, "+brandId+") " +
                            "and (v.StartVariantId <= "+customerVariant+" and v.EndVariantId >= "+customerVariant+") ";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(query, new String[]{webLinkId});

                if (c != null) {
                    c.moveToFirst();

                    while (!c.isAfterLast()){
                        try {
                            temp.webLinkId = webLinkId;
                            temp.text = c.getString(0);
                            temp.url = c.getString(1);
                        }catch (Exception ex){

                        }

                        c.moveToNext();
                    }

                    c.close();
                }
            }

        } catch (Exception e){
        }

        return temp;
    }

    /**
     * Returns the items with Status 0 in one section under one parent, ordered by row, then
     * column, then alternate. Brand, platform and variant are filtered as in getHomePageSections.
     */
    public ArrayList<HomePageParameter> getHomePageParameters(int sectionId, int brandId, int customerVariant, int parentItemId){
        ArrayList<HomePageParameter> list = new ArrayList<HomePageParameter>();

        try{
            String query = "SELECT distinct  i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, " +
                    "p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, " +
                    "p.IconColor, p.BackgroundColor, p.UrlId, ip.ItemId, ip.ParentId, ip.ItemParmId " +
                    "from HomePage_Item i " +
                    "join HomePage_ItemParm ip on ip.ItemId = i.ItemId " +
                    "join HomePage_Parm p on p.ParmId = ip.ParmId " +
                    "join HomePage_Version v on v.VersionId = ip.VersionId " +
                    "where ip.ParentId = "+parentItemId+"  and ip.SectionId = "+sectionId+" and ip.BrandId in (0, "+brandId+") " +
                    "and (v.StartVariantId <= "+customerVariant+" and v.EndVariantId >= "+customerVariant+") and ip.Platform in ('', 'android') " +
                    "and ip.Status = 0 Order by ip.Row, ip.Col, ip.Alternate";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(query, null);

                if (c != null) {
                    c.moveToFirst();

                    while (!c.isAfterLast()){
                        try {
                            HomePageParameter temp = new HomePageParameter();
                            temp.sectionId = sectionId;
                            temp.controlType = c.getString(0);
                            temp.row = c.getInt(1);
                            temp.col = c.getInt(2);
                            temp.alternate = c.getInt(3);
                            // Text fields become an empty string when null or empty. Color columns
                            // gain a leading #, so a stored FF0000 becomes #FF0000.
                            String p4 = c.getString(4);
                            if (p4 != null && !p4.isEmpty())
                                temp.iconName = p4;
                            else
                                temp.iconName = "";

                            p4 = c.getString(5);
                            if (p4 != null && !p4.isEmpty())
                                temp.textLine1 = p4;
                            else
                                temp.textLine1 = "";

                            p4 = c.getString(6);
                            if (p4 != null && !p4.isEmpty())
                                temp.text1Color = "#" + p4;
                            else
                                temp.text1Color = "";

                            p4 = c.getString(7);
                            if (p4 != null && !p4.isEmpty())
                                temp.textLine2 = p4;
                            else
                                temp.textLine2 = "";

                            p4 = c.getString(8);
                            if (p4 != null && !p4.isEmpty())
                                temp.text2Color = "#" + p4;
                            else
                                temp.text2Color = "";

                            // Border, icon and background colors fall back to #606060 when absent,
                            // whereas the two text colors fall back to an empty string.
                            p4 = c.getString(9);
                            if (p4 != null && !p4.isEmpty())
                                temp.borderColor = "#" + p4;
                            else
                                temp.borderColor = "#606060";

                            p4 = c.getString(10);
                            if (p4 != null && !p4.isEmpty())
                                temp.iconColor = "#" + p4;
                            else
                                temp.iconColor = "#606060";

                            p4 = c.getString(11);
                            if (p4 != null && !p4.isEmpty())
                                temp.backgroundColor = "#" + p4;
                            else
                                temp.backgroundColor = "#606060";

                            // Only null maps to an empty urlId, and an empty string is kept as it
                            // is.
                            if (c.getString(12) == null)
                                temp.urlId = "";
                            else
                                temp.urlId = c.getString(12);

                            temp.itemId = c.getInt(13);
                            temp.parentId = c.getInt(14);
                            temp.itemParmId = c.getInt(15);
                            list.add(temp);
                        }catch (Exception ex){

                        }

                        c.moveToNext();
                    }

                    c.close();
                }
            }

        } catch (Exception e){
            Log.d("lai", e.getMessage());
        }

        return list;
    }

    /**
     * Uses the same mapping as getHomePageParameters but narrows it to one alternate, one control
     * type bound as an argument, and a Status equal to position. It returns the first row that
     * maps without error. When nothing matches or every row fails, it returns a new default
     * HomePageParameter, never null.
     */
    public HomePageParameter getHomePageParameter(String controlName, int sectionId, int brandId, int customerVariant, int parentItemId, int alternateId, int position){
        ArrayList<HomePageParameter> list = new ArrayList<HomePageParameter>();

        try{
            String query = "SELECT distinct i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, " +
                    "p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, " +
                    "p.IconColor, p.BackgroundColor, p.UrlId, ip.ItemId, ip.ParentId, ip.ItemParmId " +
                    "from HomePage_Item i " +
                    "join HomePage_ItemParm ip on ip.ItemId = i.ItemId " +
                    "join HomePage_Parm p on p.ParmId = ip.ParmId " +
                    "join HomePage_Version v on v.VersionId = ip.VersionId " +
                    "where ip.ParentId = "+parentItemId+"  and ip.SectionId = "+sectionId+" " +
                    "and ip.Alternate = "+alternateId+" " +
                    "and ip.BrandId in (0, "+brandId+") " +
                    "and (v.StartVariantId <= "+customerVariant+" and v.EndVariantId >= "+customerVariant+") and ip.Platform in ('', 'android') " +
                    "and ip.Status = "+position+" and i.ControlType = ? Order by ip.Row, ip.Col, ip.Alternate";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(query, new String[]{controlName});

                if (c != null) {
                    c.moveToFirst();

                    while (!c.isAfterLast()){
                        try {
                            HomePageParameter temp = new HomePageParameter();
                            temp.sectionId = sectionId;
                            temp.controlType = c.getString(0);
                            temp.row = c.getInt(1);
                            temp.col = c.getInt(2);
                            temp.alternate = c.getInt(3);
                            String p4 = c.getString(4);
                            if (p4 != null && !p4.isEmpty())
                                temp.iconName = p4;
                            else
                                temp.iconName = "";

                            p4 = c.getString(5);
                            if (p4 != null && !p4.isEmpty())
                                temp.textLine1 = p4;
                            else
                                temp.textLine1 = "";

                            p4 = c.getString(6);
                            if (p4 != null && !p4.isEmpty())
                                temp.text1Color = "#" + p4;
                            else
                                temp.text1Color = "";

                            p4 = c.getString(7);
                            if (p4 != null && !p4.isEmpty())
                                temp.textLine2 = p4;
                            else
                                temp.textLine2 = "";

                            p4 = c.getString(8);
                            if (p4 != null && !p4.isEmpty())
                                temp.text2Color = "#" + p4;
                            else
                                temp.text2Color = "";

                            p4 = c.getString(9);
                            if (p4 != null && !p4.isEmpty())
                                temp.borderColor = "#" + p4;
                            else
                                temp.borderColor = "#606060";

                            p4 = c.getString(10);
                            if (p4 != null && !p4.isEmpty())
                                temp.iconColor = "#" + p4;
                            else
                                temp.iconColor = "#606060";

                            p4 = c.getString(11);
                            if (p4 != null && !p4.isEmpty())
                                temp.backgroundColor = "#" + p4;
                            else
                                temp.backgroundColor = "#606060";

                            if (c.getString(12) == null)
                                temp.urlId = "";
                            else
                                temp.urlId = c.getString(12);

                            temp.itemId = c.getInt(13);
                            temp.parentId = c.getInt(14);
                            temp.itemParmId = c.getInt(15);
                            // This close is needed because the return skips the close after the
                            // loop.
                            c.close();
                            return temp;
                        }catch (Exception ex){

                        }

                        c.moveToNext();
                    }

                    c.close();
                }
            }

        } catch (Exception e){
        }

        return new HomePageParameter();
    }
}
