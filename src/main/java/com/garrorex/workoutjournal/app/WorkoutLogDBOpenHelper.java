/*
 * Reads a bundled SQLite database of workout activities, body areas, navigation items, learning
 * content and questionnaire forms, and turns query rows into the app's data classes. Most query
 * methods first call open(), which copies the asset file into the database folder and then opens
 * it, or open(true), which opens the existing file without copying. Both paths store the
 * connection in one static SQLiteDatabase, so the first successful open decides the connection
 * every instance uses until it is closed. Most methods catch exceptions and return an empty or
 * partly filled result. The questionnaire methods combine form structure read here with saved
 * answers from QuestionResponseDBOpenHelper.
 */
package com.garrorex.workoutjournal.app;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.HomePageParameter;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.LearnData;
import com.garrorex.workoutjournal.data.NavBarItem;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.Section;
import com.garrorex.workoutjournal.data.WlqResponse;
import com.garrorex.workoutjournal.data.WlqResponseData;
import com.garrorex.workoutjournal.data.WorkoutActivity;
import com.garrorex.workoutjournal.data.WorkoutType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The shown methods never call the SQLiteOpenHelper getters; they open mDb directly from
 * DATABASE_PATH, so the helper's name and version only reach the superclass.
 */
public class WorkoutLogDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Passed to the superclass in every constructor, including the one that takes DbName, so the
     * superclass name can differ from the file this class actually opens.
     */
    public static  String xDATABASE_NAME = "workoutlog.db";
    /**
     * Directory that copyDatabase writes into, and the base of DATABASE_PATH.
     */
    public String DATABASE_FOLDER;
    /**
     * Always DATABASE_FOLDER + "/" + DATABASE_NAME, set once in the constructor; doOpen opens this
     * file, and dbExists, deleteDb and lastUpdateDate inspect it.
     */
    public String DATABASE_PATH;
    /**
     * Serves both as the asset file name copyDatabase reads from and as the file name inside
     * DATABASE_FOLDER, so the three-argument constructor changes both at once.
     */
    public String DATABASE_NAME = "workoutlog.db";
    private Context context;

    /**
     * Static, so one connection is shared by every instance whatever its DATABASE_PATH. If mDb is
     * already open, doOpen returns true without checking this instance's path, and closeDb or
     * deleteDb on any instance closes it for all of them.
     */
    private static SQLiteDatabase mDb ;
    private static WorkoutLogDBOpenHelper mInstance = null;

    /**
     * Lazily creates the single instance under the class lock; the context given on the first call
     * is kept, and later contexts are ignored.
     */
    public static synchronized WorkoutLogDBOpenHelper getInstance(Context context){
        if (null == mInstance){
            mInstance = new WorkoutLogDBOpenHelper(context);
        }
        return mInstance;
    }

    public WorkoutLogDBOpenHelper(Context context) {
        super(context, xDATABASE_NAME, null, 1);
        this.context =context;

        // getDatabasePath resolves a file name inside the app's database directory, and taking its
        // parent yields that directory; the name "x" only builds the path, and no file is created.
        this.DATABASE_FOLDER =context.getDatabasePath("x").getParent();
        this.DATABASE_PATH = DATABASE_FOLDER +"/"+ DATABASE_NAME;
    }

    public WorkoutLogDBOpenHelper(Context context, String DbFolder) {
        super(context, xDATABASE_NAME, null, 1);
        this.context = context;
        this.DATABASE_FOLDER =DbFolder;
        this.DATABASE_PATH = DATABASE_FOLDER +"/"+ DATABASE_NAME;
    }

    public WorkoutLogDBOpenHelper(Context context, String DbFolder, String DbName) {
        super(context, xDATABASE_NAME, null, 1);
        this.context = context;
        this.DATABASE_FOLDER =DbFolder;
        this.DATABASE_NAME =DbName;
        this.DATABASE_PATH = DATABASE_FOLDER +"/"+ DATABASE_NAME;
    }

    /**
     * In the SQL of getActivities and SearchCursorFindActivity, exercise maps to TypeId 2, cardio
     * to TypeId 1, bodyPart also to TypeId 2, and all adds no type filter.
     */
    public enum activityType {all,exercise,cardio,bodyPart}

    /**
     * No tables are built here; the schema comes from the asset file that doOpen copies.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Every constructor passes version 1, and nothing migrates here; a changed schema reaches the
     * device only when open() recopies the asset.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns false when the file is missing, when open() fails, or when any exception is thrown,
     * including one from the probe query. open() here is open(false), so unless mDb is already
     * open, the asset is copied over the existing file before the check.
     */
    public boolean dbExists(Context source_context) {
        try {
            File file = new File(DATABASE_PATH);
            if (!file.exists()) {
                return false;
            } else {
                open();
                if (mDb == null) {
                    return false;
                } else {
                    // dumb query to try to reach a table
                    String sql = "select Op enDate from Club limit 1";
                    // The cursor is never read; getting past this call without an exception counts
                    // as success.
                    Cursor cursor = mDb.rawQuery(sql, null);
                    return true;
                }
            }
        }
        catch (Exception e){}
        return false;
    }

    public boolean open(){
        return open(false);
    }

    /**
     * Calls doOpen up to ten times with a 62 ms sleep after each failure, so a database that never
     * opens blocks the caller for about 620 ms plus the attempts themselves before false is
     * returned. With open_existing true, no attempt copies the asset.
     */
    public boolean open(boolean open_existing){
        final int maxAttempts = 10;
        int attempt = 1;
        for(attempt=1;attempt <= maxAttempts; attempt ++){

            boolean result = doOpen(open_existing);
            if(result){return true;}

            try{
                Thread.sleep(62);
            }
            catch(Exception ex){} // wait a short moment before trying again, up to ten times
        }

        return false;
    }

    /**
     * Reports only whether a file exists at dbfile; it neither opens nor checks the file's
     * contents.
     */
    private boolean checkdatabase(String dbfile)
    {
        boolean checkdb_status =false;
        try
        {
            File dbfile1 = new File(dbfile);
            checkdb_status = dbfile1.exists();
        }
        catch (SQLiteException ex)
        {
            checkdb_status = false;
        }
        return checkdb_status;
    }

    /**
     * Overwrites whatever is at DATABASE_PATH with the asset of the same name, streaming 2048-byte
     * chunks until read returns 0 or -1. An IOException, such as a missing asset, propagates to
     * doOpen, which turns it into false. If mkDir returns false, nothing is written.
     */
    private void copyDatabase() throws IOException
    {
        InputStream myinput = context.getAssets().open(DATABASE_NAME);
        if (mkDir(DATABASE_FOLDER)) {
            OutputStream myoutput = new FileOutputStream(DATABASE_PATH);
            byte[] buffer = new byte[2048];
            int length;
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
            myoutput.close();
            myinput.close();
        }
    }

    /**
     * Returns true whenever no exception is thrown. The result of mkdirs is not checked, so a
     * folder that could not be created still reports true, and the failure surfaces later when
     * FileOutputStream opens the path.
     */
    private boolean mkDir(String path){
        boolean result = false;
        try {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            result = true;
        } catch(Exception ex){}
    return result;
    }

    /**
     * Returns true at once when the shared mDb is already open, with no copy and no path check.
     * Otherwise, with open_existing_db_only false, it recopies the asset and then opens the file;
     * with true, it opens whatever file is already there. Any exception gives false.
     */
    private boolean doOpen(boolean open_existing_db_only){
        boolean myopen = false;

        myopen = (mDb == null ? false : mDb.isOpen());

        if (!myopen) try
        {
            myopen = false;
            if (!open_existing_db_only) {
                context.getAssets();

                // copy the bundled database from the assets before opening it
                copyDatabase();
                myopen = true;
                // The two flags are distinct bits, so adding them equals OR-ing them. The file
                // opens read-write without the create flag, so a missing file makes openDatabase
                // throw, and the catch returns false.
                mDb = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                myopen = mDb.isOpen();
            }
            else {
                mDb = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                myopen = (mDb.isOpen());
            }
        }
        catch (Exception e)
        {
            try{
                myopen = false;
            }
            catch (Exception ex){
                myopen = false;
            }
        }
        return myopen;
    }

     /**
      * Closes the shared connection but keeps the reference; the next doOpen sees isOpen() false
      * and reopens, and through open() that also means recopying the asset.
      */
     public void closeDb(){
        if (mDb!=null){
            mDb.close();
        }
    }

    /**
     * Closes the shared connection for every instance, then returns delete's result if the file
     * exists. It returns true when there was no file, and also when delete threw.
     */
    public boolean deleteDb(){

        try{ if (mDb!=null){mDb.close();} } catch(Exception ex){}

        File file = new File(DATABASE_PATH);
        if(file.exists()) try{return file.delete();}catch(Exception ex2){}
        return true;
    }

    /**
     * File.lastModified returns 0 for a missing file, so without a database this gives the epoch
     * date rather than null.
     */
    public Date lastUpdateDate(){
        File file = new File(DATABASE_PATH);

        Date dt = new Date(file.lastModified());

        return dt;
    }

    /**
     * Uses open(true), so it never copies the asset. Only the first joined row is read, and the
     * result stays WorkoutType(0, "") when the activity has no type row, the database is not open,
     * or a query error occurs.
     */
    public WorkoutType getActivityType(int activityId){
        WorkoutType x = new WorkoutType(0, "");

        try {
            if (this.open(true)){
                if (mDb != null) {
                    String sql = "select at.TypeId, at.TypeName from WL_ActivityType at join WL_Activity a on a.TypeId = at.TypeID where a.ActivityId = " + activityId;

                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {
                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            x.id = c.getInt(0);
                            x.name = c.getString(1);
                        }
                        c.close();
                    }
                }

            }

        } catch (Exception e) {
        }

        return x;
    }

    /**
     * Returns one body area description for the activity, or "" when it has none. The SQL has no
     * order by, so with several areas SQLite decides which one comes back.
     */
    public String getBodyPart(int activityId){
        String bodyParts = "";

        try {
            if (this.open(true)){
                if (mDb != null) {
                    String sql =
                            "select ba.Description " +
                                    "from WL_ActivityBodyArea aba " +
                                    "join WL_BodyArea ba on ba.BodyAreaID = aba.BodyAreaID where aba.ActivityId = " + activityId + " limit 1";

                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {
                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            bodyParts = c.getString(0);

                        }
                        c.close();
                    }
                }

            }

        } catch (Exception e) {
        }

        return bodyParts;
    }

    /**
     * Joins the activity's body area descriptions with ", ". count only counts rows after the
     * first, so limit is the number of extra names allowed before ", ..." is added and the loop
     * stops. For rows A, B, C, D with limit 2 the result is "A, B, C, ..."; with limit 0 and rows
     * A, B it is "A, ...".
     */
    public String getBodyParts(int activityId, int limit){
        String bodyParts = "";

        try {
            if (this.open(true)){
                if (mDb != null) {
                    String sql =
                            "select ba.Description " +
                                    "from WL_ActivityBodyArea aba " +
                                    "join WL_BodyArea ba on ba.BodyAreaID = aba.BodyAreaID where aba.ActivityId = " + activityId ;
                    int count =0;
                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {
                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            while (c.isAfterLast() == false) {
                                {
                                    // An empty first description leaves bodyParts empty, so the
                                    // next row is treated as the first and does not advance count.
                                    if (bodyParts.length()==0){bodyParts = c.getString(0);}
                                    else if (++count>limit) {bodyParts +=", ..."; break;}
                                    else {bodyParts +=", "+ c.getString(0);}
                                }
                                c.moveToNext();
                            }


                        }
                        c.close();
                    }
                }

            }

        } catch (Exception e) {
        }

        return bodyParts;
    }

    /**
     * True only when the existing file opens without a copy and Learn_Category holds at least one
     * row. count(*) always yields one row, so the result depends on the count itself. Exceptions
     * are logged and give false.
     */
    public boolean validate(){
        try {

            if (this.open(true)){
                if (mDb != null) {
                    String sql = "select count(*) from Learn_Category ";
                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {
                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            int cnt = c.getInt(0);

                            if (cnt>0) {return true;}
                        }
                        c.close();
                        return false;
                    }
                }

            }

        } catch (Exception e) {
            Log.d("krg", "WrokoutLogDBOpenHelper: validate: "+ e);
        }

        return false;

    }

    /**
     * Uses open(), which recopies the asset when the connection is closed. It keeps items of the
     * group for platform codes 2 or 10 whose inclusive variant range contains version. For
     * example, version 3 matches StartVariant 1 and EndVariant 3, but not a row starting at 4. The
     * list follows the seq column.
     */
    public ArrayList<NavBarItem> getNavBarData(int navGroupId, int version){

        ArrayList<NavBarItem> list = new ArrayList<NavBarItem>();

        try {
            if (this.open()){
                if (mDb != null) {
                    String sql =
                            "select Text, Action, IconName " +
                                    "from Nav_Item " +
                                    "Where NavGroupId = " + navGroupId + " " +
                                    "  and Platform in (2, 10) " +
                                    "  and StartVariant <= "+ version + " and EndVariant >= "+ version + " " +
                                    "order by seq";

                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {
                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            while (c.isAfterLast() == false) {
                                NavBarItem data = new NavBarItem();
                                data.text = c.getString(0);
                                data.action = c.getString(1);
                                data.iconName = c.getString(2);
                                list.add(data);
                                c.moveToNext();
                            }
                        }
                        c.close();
                    }
                }

            }

        } catch (Exception e) {


        }

        return list;
    }

    /**
     * Reads the same rows as getNavBarData but keys them by trimmed text. A later row with the
     * same text replaces an earlier one, and the HashMap does not keep the order by Text. All
     * colors are fixed to one gray.
     */
    public HashMap<String,HomePageParameter> getHomePageParameters(int groupId, int version)
    {
        HashMap<String,HomePageParameter> list = new HashMap<>();

        try {

            if (this.open()){
                if (mDb != null) {

                    String sql =
                            "select Text, Action, IconName " +
                                    "from Nav_Item " +
                                    "Where NavGroupId = " + groupId + " " +
                                    "  and Platform in (2, 10) " +
                                    "  and StartVariant <= "+ version + " and EndVariant >= "+ version + " " +
                                    "order by Text";

                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {
                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            while (c.isAfterLast() == false) {
                                HomePageParameter data = new HomePageParameter();
                                // A null Text, Action or IconName throws in trim or toLowerCase;
                                // the catch then returns only the entries added before that row.
                                data.textLine1 = c.getString(0).trim(); // ItemText
                                data.action				= c.getString(1).trim();	// Action
                                data.borderColor = "#606060";
                                data.text1Color = "#606060";
                                data.iconColor = "#606060";
                                data.iconName = c.getString(2).toLowerCase();
                                list.put(data.textLine1, data);

                                c.moveToNext();
                            }
                        }
                        c.close();
                    }
                }

            }

        } catch (Exception e) {



        }

        return list;
    }

    /**
     * For a category id other than 0, the first query returns the category's direct child
     * categories and the content items linked to it through Learn_CategoryContent. Each row
     * carries its parent category's id and name, with children ordered by their Seq and content by
     * link Seq.
     */
    public ArrayList<LearnData> getLearnData(int categoryId){
        ArrayList<LearnData> list = new ArrayList<LearnData>();
        String sql =
                "select  " +
                "cat2.CategoryID as ParentCategporyID, " +
                "cat2.CategoryName as ParentCategoryName,  " +
                "cat.CategoryID, " +
                "cat.CategoryName, " +
                "cat.Description, " +
                "cat.IsSectionHeader, " +
                "cat.StartNewPage, " +
                "cat.Icon, " +
                "cat.Image, " +
                " co.IconName, " +
                "co.Title, " +
                "co.Text " +
                "from Learn_Category cat " +
                "LEFT JOIN Learn_Category cat2 " +
                " ON cat.ParentCategoryID = cat2.CategoryID " +
                "left join Learn_CategoryContent cc on cc.CategoryID = cat.CategoryID " +
                "left join Learn_Content co on co.ContentID = cc.ContentID " +
                "where cat.ParentCategoryID = " + categoryId +
                "  or cc.CategoryID=" + categoryId +
                " order by cat.Seq, cc.Seq";

        // For id 0 the query is replaced. Each top-level category (ParentCategoryID 0) is
        // left-joined to its children, the top-level category fills the Parent columns and the
        // child fills the category columns, and no content columns are selected.
        if(categoryId == 0){
                sql=" select " +
                        "cat.CategoryID as ParentCategporyID, " +
                        "cat.CategoryName as ParentCategoryName,  " +
                        "cat.Seq ," +
                        "cat2.CategoryID, " +
                        "cat2.CategoryName, " +
                        "cat2.Description," +
                        "cat2.Seq,  " +
                        "cat2.IsSectionHeader, " +
                        "cat2.StartNewPage, " +
                        "cat2.Icon, " +
                        "cat2.Image " +
                        "from Learn_Category cat " +
                "LEFT JOIN Learn_Category cat2 " +
                " ON cat2.ParentCategoryID = cat.CategoryID " +
                "where cat.ParentCategoryID= "+ categoryId + " " +
                "order by cat.Seq asc, cat2.Seq";
        }

        try {
            if (this.open())
            {
                if (mDb != null) {

                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {

                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            while (c.isAfterLast() == false) {
                                LearnData data = new LearnData();
                                // Columns are looked up by name, so the two queries' different
                                // column orders give the same mapping.
                                data.ParentcategoryId = c.getInt(c.getColumnIndex("ParentCategporyID"));
                                data.ParentcategoryName = c.getString(c.getColumnIndex("ParentCategoryName"));
                                data.categoryId = c.getInt(c.getColumnIndex("CategoryID"));
                                data.categoryName = c.getString(c.getColumnIndex("CategoryName"));
                                data.description = c.getString(c.getColumnIndex("Description"));
                                data.isSectionHeader = c.getInt(c.getColumnIndex("IsSectionHeader")) == 1;
                                data.startNewPage = c.getInt(c.getColumnIndex("StartNewPage")) == 1;
                                data.categoryIcon = c.getString(c.getColumnIndex("Icon"));
                                data.categoryImage = c.getString(c.getColumnIndex("Image"));
                                // The content columns exist only in the first query, where
                                // getColumnIndex finds them. Because the test is greater than 0, a
                                // negative id runs the first query but skips the content fields.
                                if(categoryId>0) {
                                    data.iconName = c.getString(c.getColumnIndex("IconName"));
                                    data.title = c.getString(c.getColumnIndex("Title"));
                                    data.text = c.getString(c.getColumnIndex("Text"));
                                }
                                list.add(data);
                                c.moveToNext();
                            }
                        }
                        c.close();
                    }
                }

            }

        } catch (Exception e) {
            Log.d("krg", "WorkoutLogDBOpenHelper: getLearnData: Error: "+ e.getMessage());
        }

        return list;

    }

    /**
     * The left joins yield one row per body area, and only the first row is read, so bodyPart
     * holds a single area or "" through ifnull. activityId is copied from the argument; with no
     * matching row, x keeps the values WorkoutActivity's constructor gave it.
     */
    public WorkoutActivity getActivity(int activityId) {
        WorkoutActivity x = new WorkoutActivity();

        String sql =
        "select a.ActivityId, a.Description, a.TypeId, a.FormId, ifnull(ba.Description, '') as [BodyPart] " +
        "from WL_Activity a " +
        "left join WL_ActivityBodyArea aba on a.ActivityId = aba.ActivityId " +
        " left join WL_BodyArea ba on ba.BodyAreaID = aba.BodyAreaID " +
        " where a.ActivityId = " + activityId;

        try {
            if (this.open())
            {
                if (mDb != null) {

                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {
                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            x.activityId = activityId;
                            x.description = c.getString(c.getColumnIndex("Description"));
                            x.formId = c.getInt(c.getColumnIndex("FormId"));
                            x.bodyPart = c.getString(c.getColumnIndex("BodyPart"));
                        }
                        c.close();
                    }
                }
            }
        } catch (Exception e) {

        }

        return x;
    }

    /**
     * Returns activities of the chosen type, each with a comma-joined list of its body areas. In
     * bodyPart mode it instead returns one entry per activity and area pair, sorted by area and
     * then description. Errors give the list built so far.
     */
    public ArrayList<WorkoutActivity> getActivities(activityType data){

        ArrayList<WorkoutActivity> list = new ArrayList<WorkoutActivity>();

        String filter;
        String sort;
        switch (data) {
            case all:
                filter = "";
                sort = "order by a.Description";
                break;
            case exercise:
                filter = "where a.TypeId=2";
                sort = "order by a.Description";
                break;
            case cardio:
                filter = "where a.TypeId=1";
                sort = "order by a.Description";
                break;
            case bodyPart:
                filter = "where a.TypeId=2 and ba.BodyAreaID is not null";
                sort = "order by ba.Description, a.Description";
                break;
            default:
                filter = "";
                sort = "";
        }

        // The left joins keep activities with no body area, with BodyPart '', except in bodyPart
        // mode, whose filter drops rows without an area.
        String sql =
                "select a.ActivityId, a.Description, a.FormId, ifnull(ba.Description, '') as [BodyPart] " +
                        "from WL_Activity a " +
                        "left join WL_ActivityBodyArea aba on a.ActivityId = aba.ActivityId " +
                        " left join WL_BodyArea ba on ba.BodyAreaID = aba.BodyAreaID " +
                        " " + filter +" " + sort;

        try {
            if (this.open())
            {
                if (mDb != null) {

                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {
                        if (c.getCount() > 0)
                        {
                            c.moveToFirst();
                            int lastid =0;
                            while (c.isAfterLast() == false) {
                                int id = c.getInt(c.getColumnIndex("ActivityId"));
                                String temp = c.getString(c.getColumnIndex("BodyPart"));


                                // Rows merge into one entry only when they directly follow a row
                                // with the same ActivityId, since only the previous id is
                                // remembered. Merging therefore needs an activity's rows to be
                                // adjacent in the sorted result.
                                if (data!= activityType.bodyPart)
                                {
                                    // one entry per activity; further rows only add body parts
                                    if(lastid != id) {
                                        WorkoutActivity x = new WorkoutActivity();
                                        x.activityId = id;
                                        x.bodyPart = "";
                                        x.description = c.getString(c.getColumnIndex("Description"));
                                        x.formId = c.getInt(c.getColumnIndex("FormId"));
                                        list.add(x);
                                        lastid = id;
                                    }
                                } else {
                                    // Every row becomes its own entry, so an activity linked to
                                    // Legs and Glutes appears twice, once under each area.
                                    WorkoutActivity x = new WorkoutActivity();
                                    x.activityId = id;
                                    x.bodyPart = "";
                                    x.description = c.getString(c.getColumnIndex("Description"));
                                    x.formId = c.getInt(c.getColumnIndex("FormId"));
                                    list.add(x);
                                }

                                // Appends this row's body part to the newest entry. For example,
                                // rows (7, Legs) then (7, Glutes) give one entry 7 with "Legs,
                                // Glutes", and in bodyPart mode each fresh entry simply gets its
                                // own area. An empty part leaves the text unchanged.
                                String bodypartlist = list.get(list.size()-1).bodyPart;

                                if (temp.length() >0) {
                                    temp =(bodypartlist.length() == 0 ? "" : bodypartlist + ", ") + temp;
                                } else {
                                    temp = bodypartlist;
                                }
                                list.get(list.size()-1).bodyPart = temp;

                                c.moveToNext();
                            }
                        }
                        c.close();
                    }
                }
            }
        } catch (Exception e) {

        }

        return list;
    }

    /**
     * Uses mDb without calling open(), so the database must already be open; a null mDb throws to
     * the caller. The filter is bound as an argument wrapped in %, so it matches any substring of
     * the description, and SQLite's LIKE ignores case for ASCII letters by default. Returns null
     * when nothing matches.
     */
    public Cursor SearchCursorFindActivity( String myfilter, activityType mytype) {

                String filter="where description like ? ";
                switch (mytype) {
                    case cardio:
                        filter+=" and TypeId=1 ";
                        break;
                    case exercise:
                        filter+=" and TypeId=2 ";
                        break;
                    case bodyPart:
                        filter+=" and TypeId=2 ";
                        break;
                    case all: break;

                }

                String sql = "select activityId, description, typeId, formId from WL_Activity " + filter + " order by Description ";
                    Cursor cursor = mDb.rawQuery(sql, new String[]{"%" + myfilter + "%"});

                    if (cursor != null) {
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            return null;
                        }

                        // Copy the matches into a cursor with the search suggestion columns.
                        String [] ss = {
                                "_id",
                                SearchManager.SUGGEST_COLUMN_TEXT_1
                        };
                        // "_id" is the column CursorAdapter-based adapters require, and
                        // SUGGEST_COLUMN_TEXT_1 is the main text of a search suggestion. The
                        // activity id goes into _id and the description into the text column. The
                        // capacity of 1 only sets the starting size and grows as rows are added.
                        MatrixCursor for_suggestions = new MatrixCursor(ss, 1);

                        // The loop stops at the row count or when the cursor passes the last row,
                        // whichever comes first. A row whose values cannot be read is skipped
                        // without ending the loop.
                        for (int i=0;i< cursor.getCount();i++)
                        {
                            try {
                                for_suggestions.newRow()
                                        .add(cursor.getString(0))
                                        .add(cursor.getString(1));
                            }
                            catch (Exception ex){}
                            cursor.moveToNext();
                            if (cursor.isAfterLast()) {break;}
                        }

                        cursor.close();
                        return for_suggestions;
                    }
                    else
                    {

                        return null;
                    }

    }

    /**
     * Looks up one activity by SQLite rowid, bound as an argument. The alias equals the value of
     * SearchManager.SUGGEST_COLUMN_TEXT_1. Returns the cursor on its first row for the caller to
     * close, or null when no row matches. Like the search method, it needs mDb already open.
     */
    public Cursor WordCursorFindActivity( String rowId) {

        String sql="select description as suggest_text_1 from WL_Activity where rowid = ?";
        Cursor c = mDb.rawQuery(sql, new String[]{rowId});
        if (c != null ) {
            if(! c.moveToFirst()) {
                c.close();
                return null;
            }
        }

        return c;
    }

    /**
     * With formId 0 or less there is no where clause, so questions of every form come back in one
     * list, and the Form takes the id and description of the first row. With both ids positive, it
     * matches the category and its direct children. There is no try/catch here, so query errors
     * and null text flags throw to the caller.
     */
    public Form getQuestions(int formId, int categoryId){
        Form data = new Form();
        data.Questions = new ArrayList<>();
        String filter="";
        if(formId>0){
            filter = " where f.FormId = " + formId;
            if(categoryId>0) {
                filter = filter + " and (c.CategoryId = " + categoryId + " or c.ParentCategoryId = " + categoryId +")";
            }
        }
        // Inner joins mean a question appears only if its category, question, response set, format
        // type and data type rows all exist. The parent category uses a left join, so top-level
        // categories still appear, with a null SectionName.
        String sql =

                        "select " +
                        "f.FormId, " +
                        "f.FormDescription, " +
                        "f.FormTypeId, " +
                        "c.CategoryId, " +
                        "c.ParentCategoryId, " +
                        "c2.CategoryDescription as SectionName, " +
                        "c.CategoryDescription," +
                        "c.StartNewPage, " +
                        "c.ShowCategoryHeader, " +

                        "cq.QuestionId, " +
                        "cq.CategoryQuestionSeq," +
                        "cq.Required, " +

                        "q.QuestionText, " +
                        "q.ResponseSetId, " +

                        "rs.ResponseSetDescription, " +
                        "rs.AndroidResponseFormatTypeId, " +
                        "rs.MaxThatCanBeSelected, " +
                        "rs.DefaultValue, " +
                        "rs.AndroidOptions, " +

                        "rs.HasUnitOfMeasure, " +
                          "rs.UnitOfMeasure, " +
                        "rs.DefaultUnitOfMeasure, " +

                        "t.ResponseFormatTypeDescription, " +
                        "rdt.ResponseDataTypeId, " +
                        "rdt.ResponseDataTypeDescription " +

                        "from WLQ_Form f " +

                        "inner join WLQ_Category c on c.FormId = f.FormId " +

                        "inner join WLQ_CategoryQuestion cq on  c.CategoryId = cq.CategoryId " +
                        "inner join WLQ_Question q on q.QuestionId = cq.QuestionId " +

                        "inner join WLQ_ResponseSet rs on rs.ResponseSetId = q.ResponseSetId " +

                        "inner join WLQ_ResponseFormatType t on t.ResponseFormatTypeId = rs.AndroidResponseFormatTypeId " +

                        "join WLQ_ResponseDataType rdt on rdt.ResponseDataTypeId = t.DataTypeId " +

                        "left join WLQ_Category c2 ON c2.CategoryID = c.ParentCategoryId " + filter;

        sql = sql + " order by c.CategorySeq, cq.CategoryQuestionSeq ";

        if (this.open())
        {
            if (mDb != null) {

                Cursor c = mDb.rawQuery(sql, null);
                if (c != null)
                {c.moveToFirst();

                    if (c.getCount() > 0)
                    {
                        data.FormId = c.getInt(c.getColumnIndex("FormId"));
                        data.FormDescription = c.getString(c.getColumnIndex("FormDescription"));
                        while (c.isAfterLast() == false) {

                            Question q = new Question();
                            q.categoryId = c.getInt(c.getColumnIndex("CategoryId"));
                            q.questionId = c.getInt(c.getColumnIndex("QuestionId"));
                            q.questionText = c.getString(c.getColumnIndex("QuestionText"));
                            q.categoryId = c.getInt(c.getColumnIndex("CategoryId"));
                            q.categoryQuestionSeq = c.getInt(c.getColumnIndex("CategoryQuestionSeq"));
                            q.required = c.getInt(c.getColumnIndex("Required"));
                            q.responseSetId = c.getInt(c.getColumnIndex("ResponseSetId"));
                            // These flags are stored as text, and only the exact value "True"
                            // gives true; calling equals on a null value throws.
                            q.hasUnitOfMeasure = c.getString(c.getColumnIndex("HasUnitOfMeasure"))
                                    .equals("True");
                            q.unitOfMeasure = c.getString(c.getColumnIndex("UnitOfMeasure"));
                            q.defaultUnitOfMeasure = c.getString(c.getColumnIndex("DefaultUnitOfMeasure"));
                            q.responseFormatTypeId = c.getInt(c.getColumnIndex("AndroidResponseFormatTypeId"));
                            q.responseDataTypeId = c.getInt(c.getColumnIndex("ResponseDataTypeId"));
                            q.maxThatCanBeSelected = c.getInt(c.getColumnIndex("MaxThatCanBeSelected"));

                            q.defaultValue = c.getString(c.getColumnIndex("DefaultValue"));
                            q.responseList = c.getString(c.getColumnIndex("AndroidOptions"));
                            q.StartNewPage = c
                                    .getString(c.getColumnIndex("StartNewPage"))
                                    .equals("True");
                            q.ShowCategoryHeader = c
                                    .getString(c.getColumnIndex("ShowCategoryHeader"))
                                    .equals("True");
                            q.categoryName = c.getString(c.getColumnIndex("CategoryDescription"));
                            q.ParentCategoryName = c.getString(c.getColumnIndex("SectionName"));
                            q.ParentCategoryID = c.getInt(c.getColumnIndex("ParentCategoryId"));

                            data.Questions.add(q);
                            c.moveToNext();
                        }
                    }
                    c.close();
                }
            }

        }
        return data;


    }

    /**
     * Answers come from the separate response database through its singleton; this class only
     * forwards the form id.
     */
    public boolean IsFormCompleted(int formId){
        QuestionResponseDBOpenHelper responsedb = QuestionResponseDBOpenHelper.getInstance(context);
        return  responsedb.IsFormCompleted(formId);
        }

    /**
     * Matches getQuestions except that it does not join the response data type, so a missing data
     * type row does not drop a question. It also reads FormTypeId and, for most form types,
     * attaches saved answers.
     */
    public Form getBasicQuestions(int formId, int categoryId){
        Form data = new Form();
        data.Questions = new ArrayList<>();
        String filter="";
        if(formId>0){
            filter = " where f.FormId = " + formId;
            if(categoryId>0) {
                filter = filter + " and (c.CategoryId = " + categoryId + " or c.ParentCategoryId = " + categoryId +")";
            }
        }
        String sql =

                "select " +
                        "f.FormId, " +
                        "f.FormDescription, " +
                        "f.FormTypeId, " +
                        "c.CategoryId, " +
						"c.ParentCategoryId, " +
						"c2.CategoryDescription as SectionName, " +
                        "c.CategoryDescription," +
                        "c.StartNewPage, " +
                        "c.ShowCategoryHeader, " +

                        "cq.QuestionId, " +
                        "cq.CategoryQuestionSeq," +
                        "cq.Required, " +

                        "q.QuestionText, " +
                        "q.ResponseSetId, " +

                        "rs.ResponseSetDescription, " +
                        "rs.AndroidResponseFormatTypeId, " +
                        "rs.MaxThatCanBeSelected, " +
                        "rs.DefaultValue, " +
                        "rs.AndroidOptions, " +

                        "rs.HasUnitOfMeasure, " +
                        "rs.UnitOfMeasure, " +
                        "rs.DefaultUnitOfMeasure, " +

                        "t.ResponseFormatTypeDescription " +

                        "from WLQ_Form f " +

                        "inner join WLQ_Category c on c.FormId = f.FormId " +

                        "inner join WLQ_CategoryQuestion cq on  c.CategoryId = cq.CategoryId " +
                        "inner join WLQ_Question q on q.QuestionId = cq.QuestionId " +

                        "inner join WLQ_ResponseSet rs on rs.ResponseSetId = q.ResponseSetId " +

                        "inner join WLQ_ResponseFormatType t on t.ResponseFormatTypeId = rs.AndroidResponseFormatTypeId " +

                        "left join WLQ_Category c2 ON c2.CategoryID = c.ParentCategoryId " + filter;

        sql = sql + " order by c.CategorySeq, cq.CategoryQuestionSeq ";

        if (this.open())
        {
            if (mDb != null) {

                Cursor c = mDb.rawQuery(sql, null);
                if (c != null)
                {
                    c.moveToFirst();

                    if (c.getCount() > 0)
                    {
                        data.FormId = c.getInt(c.getColumnIndex("FormId"));
                        data.FormDescription = c.getString(c.getColumnIndex("FormDescription"));
                        data.FormTypeId = c.getInt(c.getColumnIndex("FormTypeId"));
                        while (c.isAfterLast() == false) {

                            Question q = new Question();
                            q.categoryId = c.getInt(c.getColumnIndex("CategoryId"));
                            q.questionId = c.getInt(c.getColumnIndex("QuestionId"));
                            q.questionText = c.getString(c.getColumnIndex("QuestionText"));
                            q.categoryId = c.getInt(c.getColumnIndex("CategoryId"));
                            q.categoryQuestionSeq = c.getInt(c.getColumnIndex("CategoryQuestionSeq"));
                            q.required = c.getInt(c.getColumnIndex("Required"));
                            q.responseSetId = c.getInt(c.getColumnIndex("ResponseSetId"));
                            // This integer reading is overwritten a few lines below by a null-safe
                            // text comparison, so the value kept is true only when the column
                            // holds the text True.
                            q.hasUnitOfMeasure = c.getInt(c.getColumnIndex("HasUnitOfMeasure")) ==1;
                            q.unitOfMeasure = c.getString(c.getColumnIndex("UnitOfMeasure"));
                            q.defaultUnitOfMeasure = c.getString(c.getColumnIndex("DefaultUnitOfMeasure"));
                            q.responseFormatTypeId = c.getInt(c.getColumnIndex("AndroidResponseFormatTypeId"));
                            q.maxThatCanBeSelected = c.getInt(c.getColumnIndex("MaxThatCanBeSelected"));
                            q.defaultValue = c.getString(c.getColumnIndex("DefaultValue"));
                            q.responseList = c.getString(c.getColumnIndex("AndroidOptions"));
                            q.hasUnitOfMeasure = "True".equals(c.getString(c.getColumnIndex("HasUnitOfMeasure")));
                            q.defaultUnitOfMeasure = c.getString(c.getColumnIndex("DefaultUnitOfMeasure"));
                            q.StartNewPage = c
                                    .getString(c.getColumnIndex("StartNewPage"))
                                    .equals("True");
                            q.ShowCategoryHeader = c
                                    .getString(c.getColumnIndex("ShowCategoryHeader"))
                                    .equals("True");
                            q.categoryName = c.getString(c.getColumnIndex("CategoryDescription"));
                            q.ParentCategoryName = c.getString(c.getColumnIndex("SectionName"));
                            q.ParentCategoryID = c.getInt(c.getColumnIndex("ParentCategoryId"));

                            data.Questions.add(q);
                            c.moveToNext();
                        }
                    }
                    c.close();
                }
            }

        }

        // Form type 5 gets no saved answers or completion flag. Completion is looked up by the
        // formId argument, not by the FormId read from the rows.
        if(data.FormTypeId!=5) {
            data = SetBasicResponses(data);
            data.IsCompleted = QuestionResponseDBOpenHelper.getInstance(context).IsFormCompleted(formId);
        }
        return data;

    }

    /**
     * Uses select * and reads the column by name. moveToFirst's result is not checked, so a
     * missing question makes getString throw, and the catch returns "".
     */
    public String getQuestionText(int questionID){
        String questionText ="";
        try {
            if (this.open()){
                if (mDb != null) {
                    String sql =
                            "select * " +
                                    "from WLQ_Question " +
                                    "Where QuestionId = " + questionID + " ";


                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null) {
                        c.moveToFirst();
                        questionText=c.getString(c.getColumnIndex("QuestionText"));

                        c.close();
                    }
                }
            }
        } catch (Exception ex){

        }


    return questionText;
    }


    /**
     * For each question, it fetches saved responses by form and question and keeps only the first
     * one and its unit. DeviceCreateDate is overwritten for each answered question, so it ends
     * with the date from the last answered question. Unanswered questions get an empty list. An
     * exception logs, stops the loop and returns the form partly updated.
     */
    public Form SetResponses(Form f){
        try{
            QuestionResponseDBOpenHelper responsedb = QuestionResponseDBOpenHelper.getInstance(context);
            int formId =f.FormId;
            for (int i=0; i<f.Questions.size(); i++){
                Question q =f.Questions.get(i);
                int questionId = q.questionId;
                ArrayList<WlqResponseData> responsedatas =responsedb.SelectResonsesByQuestion(formId, questionId);
                ArrayList<String> responses = new ArrayList<>();
                if (responsedatas.size()>0){
                    f.DeviceCreateDate=responsedatas.get(0).DeviceCreateDate;
                    // only the first response is used
                    for (WlqResponseData response: responsedatas){
                        responses.add( response.ResponseText);
                        q.selectedUnitOfMeasure=response.UnitOfMeasure;
                        break;
                    }
                }
                q.response =responses;
                f.Questions.set(i, q);
            }
        } catch (Exception e){
            Log.d("LA",e.getMessage());
        }
        return f;
    }

    /**
     * Loads one saved response set by f.ResponseId rather than by form. Each question is matched
     * to the first row with the same QuestionId, so the work grows with questions times rows. An
     * empty set leaves all questions untouched, and a question with no matching row gets an empty
     * list.
     */
    public Form SetEvalResponses(Form f){
        try{
            QuestionResponseDBOpenHelper responsedb = QuestionResponseDBOpenHelper.getInstance(context);
            String ResponseId =f.ResponseId;
            WlqResponse ResponseData =responsedb.SelectResonsesByResponseID(ResponseId);
            ArrayList<WlqResponseData> responsedatas =ResponseData.ResponseDatas;
            if(ResponseData != null){f.StartDate = ResponseData.StartDate;}
            if (responsedatas.size()>0){
            for (int i=0; i<f.Questions.size(); i++){
                Question q =f.Questions.get(i);
                ArrayList<String> responses = new ArrayList<>();

                f.DeviceCreateDate=responsedatas.get(0).DeviceCreateDate;
                for (WlqResponseData response: responsedatas){
                    if(response.QuestionId==q.questionId){
                        responses.add( response.ResponseText);
                        q.selectedUnitOfMeasure=response.UnitOfMeasure;
                        break;
                    }

                }
                q.response =responses;
                f.Questions.set(i, q);
            }
            }
        } catch (Exception e){
            Log.d("LA",e.getMessage());
        }
        return f;
    }

    /**
     * Unlike SetResponses, it keeps every saved response row for each question, in the order the
     * response helper returns them.
     */
    public Form SetBasicResponses(Form f){
        try{
            QuestionResponseDBOpenHelper responsedb = QuestionResponseDBOpenHelper.getInstance(context);
            int formId =f.FormId;
            for (int i=0; i<f.Questions.size(); i++){
                Question q =f.Questions.get(i);
                int questionId = q.questionId;
                ArrayList<WlqResponseData> responsedatas =responsedb.SelectResonsesByQuestion(formId, questionId);
                // For form 12 only, it also records a ResponseId on the form, ending with the one
                // from the last question that has answers, and each question's ResponseDataId from
                // its first row.
                if(formId==12 && responsedatas.size()>0) {f.ResponseId = responsedatas.get(0).ResponseId;}
                ArrayList<String> responses = new ArrayList<>();
                if (responsedatas.size()>0){
                    f.DeviceCreateDate=responsedatas.get(0).DeviceCreateDate;
                    for (WlqResponseData response: responsedatas){
                        responses.add( response.ResponseText);
                    }
                }
                q.response =responses;
                if(formId==12 && responsedatas.size()>0){
                    q.ResponseDataId = responsedatas.get(0).ResponseDataId;
                }
                f.Questions.set(i, q);
            }
        } catch (Exception e){
            Log.d("LA",e.getMessage());
        }
        return f;
    }

    /**
     * Lists forms of types 6 and 5 in type order and then form order, each with its completion
     * flag, filtered by whether the saved customer has training. Uses open(), so a closed
     * connection means recopying the asset.
     */
    public ArrayList<Form> getForms(){
        ArrayList<Form> forms = new ArrayList<Form>();
        boolean _hastraining = false;
        // When no CustomerBasic is saved, cb is null, and the loop below adds nothing, so an empty
        // list is returned.
        CustomerBasic cb = (CustomerBasic)new AppLib().loadObject(App.AppContext(),  "CustomerBasic");
        if(cb!=null){_hastraining = cb.HasTraining;}
        QuestionResponseDBOpenHelper responsedb = QuestionResponseDBOpenHelper.getInstance(context);
        Form form;
        try {
            open();
                if (mDb != null) {
                    String sql ="select f.FormId, t.FormTypeId,f.FormDescription, t.FormTypeDescription "+
                        " from WLQ_Form f inner join WLQ_FormType t on t.FormTypeId = f.FormTypeId " +
                        " where t.FormTypeId in(6,5) order by t.SEQ asc, f.SEQ ASC";

                    Cursor c = mDb.rawQuery(sql, null);
                    if (c != null)
                    {c.moveToFirst();
                        while (c.isAfterLast() == false) {
                            form = new Form();
                            form.FormId = c.getInt(c.getColumnIndex("FormId"));
                            form.FormDescription = c.getString(c.getColumnIndex("FormDescription"));
                            form.FormType = c.getString(c.getColumnIndex("FormTypeDescription"));
                            form.FormTypeId = c.getInt(c.getColumnIndex("FormTypeId"));
                            // Each form costs one completion lookup in the response database.
                            form.IsCompleted = responsedb.IsFormCompleted(form.FormId);
                            if(cb!=null) {
                                // With training, form 4 is listed only once completed; without
                                // training, form 2 is. Every other form is listed. For example,
                                // with training, an uncompleted form 4 is left out, a completed
                                // one is added by the first test, and the third test adds form 2.
                                // Each form is added at most once.
                                if (_hastraining && form.FormId == 4 && form.IsCompleted) {
                                    forms.add(form);
                                }
                                if (!_hastraining && form.FormId == 2 && form.IsCompleted) {
                                    forms.add(form);
                                }
                                if ((_hastraining && form.FormId != 4) || (!_hastraining && form.FormId != 2)) {
                                    forms.add(form);
                                }
                            }
                            c.moveToNext();
                        }
                        c.close();
                    }
                }
        } catch (Exception e) {
            Log.d("getform", e.getMessage());
        }

        return forms;

    }

    /**
     * Returns the form's top-level categories (ParentCategoryID 0) in CategorySeq order. Errors
     * give the list built so far, and a closed connection makes open() recopy the asset.
     */
    public ArrayList<Section> getSections(int formId){
        ArrayList<Section> sections = new ArrayList<>();
        String sql = "select c.FormId, c.CategoryID, c.CategoryDescription "+
                " from WLQ_Category c "+
                " where FormID="+formId+" and ParentCategoryID=0 order by c.CategorySeq asc";
        try {
            open();
            if (mDb != null) {

                Cursor c = mDb.rawQuery(sql, null);
                if (c != null)
                {c.moveToFirst();
                    while (c.isAfterLast() ==false){
                        Section section=new Section();
                        section.FormId = c.getInt(c.getColumnIndex("FormId"));
                        section.CategoryID = c.getInt(c.getColumnIndex("CategoryId"));
                        section.CategoryDescription = c.getString(c.getColumnIndex("CategoryDescription"));
                        sections.add(section);
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        } catch(Exception ex){

        }
        return sections;
    }


}
