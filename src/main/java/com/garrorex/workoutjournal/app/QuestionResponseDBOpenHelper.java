/*
 * Keeps workout questionnaire answers on the device in a SQLite database with two tables: one row
 * per response, and many answer rows linked to it by ResponseId. Callers get the shared helper
 * from getInstance and save through the InsertUpdate methods, which try an UPDATE first and INSERT
 * only when no row matched. The Select methods walk cursors into WlqResponse and WlqResponseData
 * objects. Upload runs in two steps: SelectAllResponsesToUpload gathers rows whose Uploaded flag
 * is 0 into the api transfer types, and the Update...UploadedFlag methods set that flag to 1 so a
 * row is not selected again. DeleteForm hides a response by clearing IsActive and resetting
 * Uploaded, while deleteResponse and deleteAll remove rows outright.
 */
package com.garrorex.workoutjournal.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.data.WlqResponse;
import com.garrorex.workoutjournal.data.WlqResponseData;

import java.util.ArrayList;

/**
 * One helper owns both tables. The framework calls onCreate when it first opens a new file, and
 * onUpgrade or onDowngrade when the version given to the constructor differs from the one stored
 * in the file.
 */
public class QuestionResponseDBOpenHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's database directory; a different name opens a new, empty database
     * through onCreate instead of migrating the existing one.
     */
    public static final String DATABASE_NAME = "QuestionResponse.db";
    /**
     * Version handed to the framework when the helper is built; opening a file stored at a lower
     * number runs onUpgrade, which drops and recreates both tables, so every saved answer is lost.
     */
    private static int DATABASE_VERSION = 1;
    /**
     * Parent table: one row per completed questionnaire response.
     */
    private static final String Table_Response = "WLQ_Response";
    /**
     * Child table: several answer rows per response, each naming a category, question and set.
     */
    private static final String Table_ResponseData = "WLQ_ResponseData";

    // WLQ_Response cols
    private static final String FormId = "FormId";
    private static final String Name = "Name";
    private static final String FitnessCustomerId = "FitnessCustomerId";
    private static final String PTCustomerId = "PTCustomerId";

    /**
     * ResponseId is the text primary key of WLQ_Response and also the link column in
     * WLQ_ResponseData; the joins and per-response lookups below all match on it.
     */
    private static final String ResponseId = "ResponseId";

    private static final String DeviceCreateDate = "DeviceCreateDate";
    private static final String DeviceModifiedDate = "DeviceModifiedDate";
    private static final String StartDate = "StartDate";
    private static final String EndDate = "EndDate";
    /**
     * IsActive is 1 for visible rows and 0 after DeleteForm; every InsertUpdate method writes 1.
     */
    private static final String IsActive = "IsActive";
    /**
     * Uploaded is 0 while a row waits to be sent and 1 after the Update...UploadedFlag methods
     * run; the upload queries select only rows holding 0.
     */
    private static final String Uploaded = "Uploaded";

    // WLQ_ResponseData cols
    private static final String ResponseDataId = "ResponseDataId";
    private static final String CategoryId = "CategoryId";
    private static final String QuestionId = "QuestionId";
    /**
     * ResponseSetId is the sort key of every answer query in this class.
     */
    private static final String ResponseSetId = "ResponseSetId";
    private static final String ResponseText = "ResponseText";
    private static final String ResponseNumber = "ResponseNumber";
    /**
     * Index on the child table's ResponseId column, which SelectResponseData,
     * SelectAllResponseDatasToUpload and both joins filter or join on.
     */
    private static final String Index_ResponseData = "ixResponseId";
    /**
     * onCreate runs this after CREATE_TABLE_RESPONSEDATA, because the index needs its table to
     * exist.
     */
    private static final String RESPONSEDATA_TABLE_CREATE_INDEX =
            "CREATE INDEX [" + Index_ResponseData + "] ON [" + Table_ResponseData + "](["
                    + ResponseId + "]);";
    /**
     * A non-empty UnitOfMeasure changes which column SelectAllResponseDatasToUpload reads the
     * number from.
     */
    private static final String UnitOfMeasure = "UnitOfMeasure";



    // Creates WLQ Response and WLQResponseData TABLES ONLY
    private static final String CREATE_TABLE_RESPONSE = "CREATE TABLE " + Table_Response + "( "
            + ResponseId + " text PRIMARY KEY, "
            + FormId + " int, "
            + Name + " text, "
            + FitnessCustomerId + " int, "
            + PTCustomerId + " int, "
            + DeviceCreateDate + " datetime, "
            + DeviceModifiedDate + " datetime, "
            + StartDate + " datetime, "
            + EndDate + " datetime, "
            + IsActive + " int, "
           + Uploaded + " int)";

    /**
     * No foreign key links answer rows to their parent, so deleting a WLQ_Response row leaves its
     * answers in place unless they are removed as well, as deleteResponse and deleteAll do.
     */
    private static final String CREATE_TABLE_RESPONSEDATA = "CREATE TABLE " + Table_ResponseData + "( "
            + ResponseDataId + " text PRIMARY KEY, "
            + ResponseId + " text, "
            + CategoryId + " int, "
            + QuestionId + " int, "
            + ResponseSetId + " int, "
            + ResponseText + " int, "
            + ResponseNumber + " float, "
            + DeviceCreateDate + " datetime, "
            + DeviceModifiedDate + " datetime, "
            + IsActive + " int, "
            + Uploaded + " int,"
            + UnitOfMeasure + " text)";

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static QuestionResponseDBOpenHelper _instance;
    /**
     * Public as well, so a caller can also build a separate helper on the same file instead of
     * using getInstance.
     */
    public QuestionResponseDBOpenHelper (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the Context passed on the first call is used; later calls return the same helper and
     * ignore their argument.
     */
    public static QuestionResponseDBOpenHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new QuestionResponseDBOpenHelper(context);
        }
        return _instance;
    }

    /**
     * Runs once, when the database file is first created: both tables, then the index.
     */
    @Override
    public void onCreate (SQLiteDatabase db) {

        // Create Table(s)
        db.execSQL(CREATE_TABLE_RESPONSE);
        db.execSQL(CREATE_TABLE_RESPONSEDATA);
        db.execSQL(RESPONSEDATA_TABLE_CREATE_INDEX);

    }

    /**
     * Drops both tables and the index and rebuilds an empty schema, carrying no data across; going
     * from version 1 to 2 leaves both tables empty.
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + Table_Response);
            db.execSQL("DROP TABLE IF EXISTS " + Table_ResponseData);
            db.execSQL("DROP INDEX IF EXISTS " + Index_ResponseData);
            DATABASE_VERSION = newVersion;
            onCreate(db);
        }
    }

    /**
     * Same drop-and-recreate as onUpgrade. Overriding it replaces the framework default, which
     * refuses to open a file whose stored version is newer than the requested one.
     */
    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + Table_Response);
            db.execSQL("DROP TABLE IF EXISTS " + Table_ResponseData);
            db.execSQL("DROP INDEX IF EXISTS " + Index_ResponseData);
            DATABASE_VERSION = newVersion;
            onCreate(db);
        }
    }

    /**
     * Upserts one response keyed by ResponseId. It returns 0 when an existing row was updated, the
     * new row id when a row was inserted, and -1 when any step throws. Example: the first save of
     * a given id returns its row id, say 1, and saving that id again returns 0.
     */
    public long InsertUpdateWLQResponse(WlqResponse Response){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues fields = new ContentValues();
        long lRet;
        // update the existing row, insert if none matched
        try{
            fields.put(FormId, Response.FormId);
            fields.put(FitnessCustomerId, Response.FitnessCustomerId);
            fields.put(PTCustomerId, Response.PTCustomerId);
            fields.put(DeviceCreateDate, Response.DeviceCreateDate);
            fields.put(DeviceModifiedDate, Response.DeviceModifiedDate);
            fields.put(StartDate,Response.StartDate);
            fields.put(EndDate,Response.EndDate);
            // Every save marks the response active, so saving a response that DeleteForm hid makes
            // it visible again.
            fields.put(IsActive,1);
            // Uploaded comes from the caller, who decides whether this save queues the row for
            // upload.
            fields.put(Uploaded, Response.Uploaded);
            fields.put(Name,Response.Name);

            // The update writes every collected column except the key, so a matched row keeps its
            // ResponseId while DeviceCreateDate is overwritten with the caller's value.
            int rowsUpdated = db.update(Table_Response, fields, ResponseId + "= ?", new String[]{String.valueOf(Response.ResponseId)});
            if (rowsUpdated > 0) {
                lRet = 0;
            } else {
                // The key is added only on the insert path, because the update has already matched
                // on it.
                fields.put(ResponseId, Response.ResponseId);
                fields.put(DeviceCreateDate, Response.DeviceCreateDate);
                // insertOrThrow raises an exception on failure, for example a duplicate key,
                // instead of returning -1, so the catch below is what produces -1.
                lRet = db.insertOrThrow(Table_Response, null, fields);
            }
        }catch(Exception ex){
            Log.d("LA", ex.getMessage());
            lRet = -1;
        }
        return lRet;



    }
    /**
     * Same upsert pattern for one answer row, keyed by ResponseDataId, with the same results: 0
     * after an update, the row id after an insert, -1 on an exception.
     */
    public long InsertUpdateWLQResponseData(WlqResponseData ResponseData){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues fields = new ContentValues();
		long lRet;
        // update the existing row, insert if none matched
        try{
            // ResponseId is also written when updating, so a matched answer row can be moved under
            // a different response.
            fields.put(ResponseId, ResponseData.ResponseId);
            fields.put(CategoryId, ResponseData.CategoryId);
            fields.put(QuestionId, ResponseData.QuestionId);
            fields.put(ResponseSetId, ResponseData.ResponseSetId);
            fields.put(ResponseText, ResponseData.ResponseText);
            fields.put(ResponseNumber, ResponseData.ResponseNumber);
            fields.put(DeviceCreateDate, ResponseData.DeviceCreateDate);
            fields.put(DeviceModifiedDate, ResponseData.DeviceModifiedDate);
            fields.put(IsActive, 1);
            fields.put(Uploaded, ResponseData.Uploaded);
            fields.put(UnitOfMeasure,ResponseData.UnitOfMeasure);

            // DeviceCreateDate is part of fields here, so updating an answer replaces its stored
            // creation date.
            int rowsUpdated = db.update(Table_ResponseData, fields, ResponseDataId + "=?", new String[]{String.valueOf(ResponseData.ResponseDataId)});
            if (rowsUpdated > 0) {
                lRet = 0;
            } else {
                fields.put(ResponseDataId, ResponseData.ResponseDataId);
                fields.put(DeviceCreateDate, ResponseData.DeviceCreateDate);
                lRet = db.insertOrThrow(Table_ResponseData, null, fields);
            }
        }catch(Exception ex){
            Log.d("la", ex.getMessage());
            lRet = -1;
        }
        return lRet;
    }
    /**
     * Upsert that matches on the pair FitnessCustomerId and FormId rather than on ResponseId. If
     * any row already exists for that customer and form, every such row is updated and none is
     * added. ResponseId is used only when inserting a new row.
     */
    public long InsertUpdateBasicResponse(WlqResponse Response){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues fields = new ContentValues();
        long lRet;
        // update the row for this customer and form, insert if none matched
        try{
            fields.put(FormId, Response.FormId);
            fields.put(FitnessCustomerId, Response.FitnessCustomerId);
            fields.put(PTCustomerId, Response.PTCustomerId);
            // DeviceCreateDate is left out of the update, so an existing row keeps its original
            // creation date; it is written only on insert.
            fields.put(DeviceModifiedDate, Response.DeviceModifiedDate);
            fields.put(IsActive, 1);
            fields.put(Uploaded, Response.Uploaded);
            fields.put(Name, Response.Name);
            fields.put(StartDate, Response.StartDate);
            fields.put(EndDate, Response.EndDate);

            // The two ids are written straight into the clause; for customer 7 and form 3 it reads
            // FitnessCustomerId=7 and FormId=3 and updates every row with that pair.
            int rowsUpdated = db.update(Table_Response, fields, FitnessCustomerId + "=" + Response.FitnessCustomerId + " and " + FormId + "=" + Response.FormId, null);
            if (rowsUpdated > 0) {
                lRet = 0;
            } else {
                fields.put(ResponseId, Response.ResponseId);
                fields.put(DeviceCreateDate, Response.DeviceCreateDate);
                lRet = db.insertOrThrow(Table_Response, null, fields);
            }
        }catch(Exception ex){
            Log.d("LA", ex.getMessage());
            lRet = -1;
        }
        return lRet;



    }
    /**
     * Like InsertUpdateWLQResponseData, but DeviceCreateDate is left out of the update, so a
     * matched answer keeps its creation date and the date is set only on insert.
     */
    public long InsertUpdateBasicResponseData(WlqResponseData ResponseData){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues fields = new ContentValues();
        long lRet;
        // update the existing row, insert if none matched
        try{
            fields.put(ResponseId, ResponseData.ResponseId);
            fields.put(CategoryId, ResponseData.CategoryId);
            fields.put(QuestionId, ResponseData.QuestionId);
            fields.put(ResponseSetId, ResponseData.ResponseSetId);
            fields.put(ResponseText, ResponseData.ResponseText);
            fields.put(ResponseNumber, ResponseData.ResponseNumber);
            fields.put(DeviceModifiedDate, ResponseData.DeviceModifiedDate);
            fields.put(IsActive, 1);
            fields.put(Uploaded, ResponseData.Uploaded);
            fields.put(UnitOfMeasure, ResponseData.UnitOfMeasure);

            int rowsUpdated = db.update(Table_ResponseData, fields, ResponseDataId + "=?", new String[]{String.valueOf(ResponseData.ResponseDataId)});
            if (rowsUpdated > 0) {
                lRet = 0;
            } else {
                fields.put(ResponseDataId, ResponseData.ResponseDataId);
                fields.put(DeviceCreateDate, ResponseData.DeviceCreateDate);
                lRet = db.insertOrThrow(Table_ResponseData, null, fields);
            }
        }catch(Exception ex){
            Log.d("la", ex.getMessage());
            lRet = -1;
        }
        return lRet;
    }
    /**
     * Takes the api transfer type produced by SelectAllResponsesToUpload and sets Uploaded to 1 on
     * the matching response row only; its answer rows need UpdateWLQResponseDataUploadedFlag. It
     * returns true if a row matched, and false if none matched or the update threw.
     */
    public boolean UpdateWLQResponseUploadedFlag(com.garrorex.workoutjournal.api.WlqResponse Response){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues fields = new ContentValues();

        try{
            fields.put(Uploaded, 1);

            int rowsUpdated  = db.update(Table_Response, fields, ResponseId + "=?", new String[]{String.valueOf(Response.ResponseId)});
            return (rowsUpdated > 0);
        }catch (Exception ex) {
            return false;
        }
    }
    /**
     * Marks a single answer row as sent, by ResponseDataId; it returns false when no row matches
     * or the update throws.
     */
    public boolean UpdateWLQResponseDataUploadedFlag(com.garrorex.workoutjournal.api.WlqResponseData ResponseData){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues fields = new ContentValues();

        try{
            fields.put(Uploaded, 1);

            int rowsUpdated  = db.update(Table_ResponseData, fields, ResponseDataId + "=?", new String[]{String.valueOf(ResponseData.ResponseDataId)});
            return (rowsUpdated > 0);
        }catch (Exception ex) {
            return false;
        }
    }
    /**
     * Looks up the ResponseId for a form and fitness customer. It returns an empty string when no
     * row matches or the query fails. IsActive is not checked, so a hidden response is still
     * found, and with several matches the first row returned is used.
     */
    public String SelectResponseId(int nFormId,int nFitnessCustId){
        String sResponseId = "";
        WlqResponse Response = new WlqResponse();
        SQLiteDatabase db = getReadableDatabase();
        String sSQL;
        Cursor cur;
        sSQL =  "select  ResponseId" +
                " from  WLQ_Response r" +
                " where r.FormId=" + nFormId +
                "  and FitnessCustomerId=" + nFitnessCustId;
        try{
            cur = db.rawQuery(sSQL, null);
            if (cur != null){
                // On an empty result moveToFirst fails and isAfterLast reports true, so
                // sResponseId stays empty.
                cur.moveToFirst();
                if(!cur.isAfterLast()){
                    sResponseId = cur.getString(cur.getColumnIndex(ResponseId));
                    cur.close();
                }
            }
        }catch(Exception e){
        }
        return sResponseId;
    }

    /**
     * Builds the active history of one form, newest DeviceCreateDate first. Each response's
     * answers are loaded by an extra SelectResponseData query per row. FormId is copied from the
     * argument rather than read; PTCustomerId, EndDate and the flags are left unset. If an
     * exception occurs mid-loop, the responses already read are returned.
     */
    public ArrayList<WlqResponse> SelectHistoryByForm(int nFormId)
    {
        ArrayList<WlqResponse> Completed = new ArrayList<WlqResponse>();

        WlqResponse Response;
        SQLiteDatabase db = getReadableDatabase();
        String sSQL;
        Cursor cur;
        sSQL = "select *" +
               " from  WLQ_Response r" +
                " where r.FormId="+ nFormId +  " and IsActive=1 " +
                " order by r.DeviceCreateDate desc";
        try{
            cur = db.rawQuery(sSQL, null);
            if (cur != null){
                cur.moveToFirst();

                // With no matching rows the cursor is already after the last row, so the loop is
                // skipped and an empty list is returned.
                while(!cur.isAfterLast()){
                    Response = new WlqResponse();
                    Response.FormId = nFormId;
                    Response.Name = cur.getString(cur.getColumnIndex(Name));

                    Response.FitnessCustomerId= cur.getInt(cur.getColumnIndex(FitnessCustomerId));
                    Response.ResponseId = cur.getString(cur.getColumnIndex(ResponseId));

                    Response.ResponseDatas = SelectResponseData(Response.ResponseId);
                    Response.StartDate = cur.getString(cur.getColumnIndex(StartDate));

                    Completed.add(Response);
                    cur.moveToNext();
                }

                cur.close();
            }

        }catch(Exception ex){
            Log.d("LA", ex.getMessage());
        }

        return Completed;
    }
    /**
     * Returns every answer row of one response in ResponseSetId order, active or not and uploaded
     * or not. It returns an empty list when there are none or the query fails. DeviceCreateDate is
     * not read into the objects.
     */
    public ArrayList<WlqResponseData> SelectResponseData(String sResponseId)
    {
        ArrayList<WlqResponseData> ResponseDatas = new ArrayList<WlqResponseData>();
        WlqResponseData ResponseData;
        SQLiteDatabase db = getReadableDatabase();
        String sSQL;
        Cursor cur;
        sSQL =  "select *  from WLQ_ResponseData " +
                "where ResponseId = ? order by ResponseSetId asc";
        try{

            // The id is bound as a parameter instead of being placed in the SQL text.
            cur = db.rawQuery(sSQL, new String[]{String.valueOf(sResponseId)});
            if (cur != null){
                cur.moveToFirst();
                while(!cur.isAfterLast()){
                    ResponseData = new WlqResponseData();
                    ResponseData.ResponseId = sResponseId;
                    ResponseData.ResponseSetId = cur.getInt(cur.getColumnIndex(ResponseSetId));
                    ResponseData.CategoryId = cur.getInt(cur.getColumnIndex(CategoryId));
                    ResponseData.ResponseDataId = cur.getString(cur.getColumnIndex(ResponseDataId));
                    ResponseData.QuestionId = cur.getInt(cur.getColumnIndex(QuestionId));
                    ResponseData.ResponseNumber = cur.getFloat(cur.getColumnIndex(ResponseNumber));
                    ResponseData.ResponseText = cur.getString(cur.getColumnIndex(ResponseText));
                    ResponseData.UnitOfMeasure = cur.getString(cur.getColumnIndex(UnitOfMeasure));
                    ResponseDatas.add(ResponseData);
                    cur.moveToNext();
                }
                cur.close();
            }
        }catch(Exception ex){
            Log.d("la", ex.getMessage());
        }
        return ResponseDatas;
    }

    /**
     * Collects the answers to one question from every response of the form. The inner join returns
     * only answers whose parent response row exists, and neither table's IsActive is checked.
     * Sorting is by ResponseSetId alone, so answers from different responses interleave set by
     * set.
     */
    public ArrayList<WlqResponseData> SelectResonsesByQuestion(int nFormId,int nQuestionId)
    {
        ArrayList<WlqResponseData> ResponseDatas = new ArrayList<WlqResponseData>();
        WlqResponseData ResponseData;
        SQLiteDatabase db = getReadableDatabase();
        String sSQL;
        Cursor cur;
        sSQL =  "select r.ResponseId,d.ResponseSetId,d.CategoryId,d.ResponseDataId,d.QuestionId," +
                "d.ResponseNumber, d.ResponseText,d.DeviceCreateDate, " +
                " d.UnitOfMeasure" +
                " from WLQ_Response r " +
                " inner join WLQ_ResponseData d on r.ResponseId = d.ResponseId " +
                " where r.FormId="+ nFormId +
                " and d.QuestionId = " + nQuestionId +
                " order by d.ResponseSetId asc";
         try{

            cur = db.rawQuery(sSQL, null);
            if (cur != null){
                cur.moveToFirst();
                while(!cur.isAfterLast()){
                    ResponseData = new WlqResponseData();
                    ResponseData.ResponseId = cur.getString(cur.getColumnIndex(ResponseId));
                    ResponseData.ResponseSetId = cur.getInt(cur.getColumnIndex(ResponseSetId));
                    ResponseData.CategoryId = cur.getInt(cur.getColumnIndex(CategoryId));
                    ResponseData.ResponseDataId = cur.getString(cur.getColumnIndex(ResponseDataId));
                    ResponseData.QuestionId = cur.getInt(cur.getColumnIndex(QuestionId));
                    ResponseData.ResponseNumber = cur.getFloat(cur.getColumnIndex(ResponseNumber));
                    ResponseData.ResponseText = cur.getString(cur.getColumnIndex(ResponseText));
                    ResponseData.DeviceCreateDate = cur.getString(cur.getColumnIndex(DeviceCreateDate));
                    ResponseData.UnitOfMeasure =cur.getString(cur.getColumnIndex(UnitOfMeasure));
                    ResponseDatas.add(ResponseData);
                    cur.moveToNext();
                }
                cur.close();
            }
        }catch(Exception ex){
            Log.d("LA", ex.getMessage());
        }
        return ResponseDatas;
    }

    /**
     * Loads one response's StartDate and its answers in a single join. Because the join is inner,
     * a response with no answer rows yields no rows at all. The result is then an empty list with
     * no StartDate, exactly as for an unknown id. ResponseId on the returned object itself is not
     * set.
     */
    public  WlqResponse SelectResonsesByResponseID(String sResponseID)
    {
        WlqResponse Response=new WlqResponse();
        ArrayList<WlqResponseData> ResponseDatas = new ArrayList<WlqResponseData>();
        WlqResponseData ResponseData;
        SQLiteDatabase db = getReadableDatabase();
        String sSQL;
        Cursor cur;
        sSQL =  "select r.ResponseId,d.ResponseSetId,d.CategoryId,d.ResponseDataId,d.QuestionId," +
                "d.ResponseNumber, d.ResponseText,d.DeviceCreateDate," +
                " d.UnitOfMeasure, r.StartDate" +
                " from WLQ_Response r " +
                " inner join WLQ_ResponseData d on r.ResponseId = d.ResponseId " +
                " where r.ResponseID=?" +
                " order by d.ResponseSetId asc";
        try{

            cur = db.rawQuery(sSQL, new String[]{String.valueOf(sResponseID)});
            if (cur != null){
                cur.moveToFirst();
                // StartDate repeats on every joined row, so it is read once, from the first row.
                if(!cur.isAfterLast()){
                    Response.StartDate = cur.getString(cur.getColumnIndex(StartDate));
                }
                while(!cur.isAfterLast()){
                    ResponseData = new WlqResponseData();
                    ResponseData.ResponseId = cur.getString(cur.getColumnIndex(ResponseId));
                    ResponseData.ResponseSetId = cur.getInt(cur.getColumnIndex(ResponseSetId));
                    ResponseData.CategoryId = cur.getInt(cur.getColumnIndex(CategoryId));
                    ResponseData.ResponseDataId = cur.getString(cur.getColumnIndex(ResponseDataId));
                    ResponseData.QuestionId = cur.getInt(cur.getColumnIndex(QuestionId));
                    ResponseData.ResponseNumber = cur.getFloat(cur.getColumnIndex(ResponseNumber));
                    ResponseData.ResponseText = cur.getString(cur.getColumnIndex(ResponseText));
                    ResponseData.DeviceCreateDate = cur.getString(cur.getColumnIndex(DeviceCreateDate));
                    ResponseData.UnitOfMeasure =cur.getString(cur.getColumnIndex(UnitOfMeasure));
                    ResponseDatas.add(ResponseData);
                    cur.moveToNext();
                }
                cur.close();
            }
        }catch(Exception ex){
            Log.d("LA", ex.getMessage());
        }
        Response.ResponseDatas = ResponseDatas;
        return Response;
    }
    /**
     * Returns every response with Uploaded=0, including ones DeleteForm marked inactive, in
     * ResponseId order. Each response carries only those of its answer rows that are also unsent.
     * A response whose answers are all sent comes back with an empty list. Unsent answers under a
     * response already flagged as sent are not reached through this method.
     */
    public ArrayList<com.garrorex.workoutjournal.api.WlqResponse> SelectAllResponsesToUpload()
    {
        com.garrorex.workoutjournal.api.WlqResponse Response;

        ArrayList<com.garrorex.workoutjournal.api.WlqResponse> ResponseList = new ArrayList<com.garrorex.workoutjournal.api.WlqResponse>();
        SQLiteDatabase db = getReadableDatabase();
        String sSQL="";
        Cursor cur;
        sSQL =  "select r.ResponseId,r.FormId,r.Name," +
                " r.FitnessCustomerId, r.PTCustomerId, r.DeviceCreateDate,  r.DeviceModifiedDate, r.StartDate, r.EndDate " +
                " from WLQ_Response r " +
                " where r.Uploaded=0 order by r.ResponseId  asc";
        try{

            cur = db.rawQuery(sSQL, null);
            if (cur != null){
                cur.moveToFirst();
                while(!cur.isAfterLast()){
                    Response = new com.garrorex.workoutjournal.api.WlqResponse();
                    Response.ResponseId = cur.getString(cur.getColumnIndex(ResponseId));
                    Response.FormId = cur.getInt(cur.getColumnIndex(FormId));
                    Response.Name = cur.getString(cur.getColumnIndex(Name));
                    Response.FitnessCustomerId = cur.getInt(cur.getColumnIndex(FitnessCustomerId));
                    Response.PTCustomerId = cur.getInt(cur.getColumnIndex(PTCustomerId));
                    Response.DeviceCreateDate = cur.getString(cur.getColumnIndex(DeviceCreateDate));
                    Response.DeviceModifiedDate = cur.getString(cur.getColumnIndex(DeviceModifiedDate));
                    Response.StartDate = cur.getString(cur.getColumnIndex(StartDate));
                    Response.EndDate = cur.getString(cur.getColumnIndex(EndDate));
                    // One additional query per response fills its answer list.
                    Response.ResponseDatas = SelectAllResponseDatasToUpload(Response.ResponseId);
                    ResponseList.add(Response);
                    cur.moveToNext();
                }

                cur.close();
            }
        }catch(Exception ex){
            Log.d("LA", ex.getMessage());
        }
     return ResponseList;
    }
    /**
     * Returns the unsent answer rows of one response in ResponseSetId order, copying both device
     * dates for upload.
     */
    public ArrayList<com.garrorex.workoutjournal.api.WlqResponseData> SelectAllResponseDatasToUpload(String sResponseId)
    {
        ArrayList<com.garrorex.workoutjournal.api.WlqResponseData> ResponseDatas = new ArrayList<com.garrorex.workoutjournal.api.WlqResponseData>();
        com.garrorex.workoutjournal.api.WlqResponseData ResponseData;
        SQLiteDatabase db = getReadableDatabase();
        String sSQL;
        Cursor cur;
        sSQL =  "select d.ResponseSetId,d.CategoryId,d.ResponseDataId,d.QuestionId," +
                "d.ResponseNumber, d.ResponseText,d.DeviceCreateDate, d.DeviceModifiedDate," +
                "d.UnitOfMeasure from WLQ_ResponseData d " +
                " where d.ResponseId=?" +
                " and d.Uploaded=0" +
                " order by d.ResponseSetId asc";
        try{

            cur = db.rawQuery(sSQL, new String[]{String.valueOf(sResponseId)});
            if (cur != null){
                cur.moveToFirst();
                while(!cur.isAfterLast()){
                    ResponseData = new com.garrorex.workoutjournal.api.WlqResponseData();
                    ResponseData.ResponseDataId= cur.getString(cur.getColumnIndex(ResponseDataId));
                    ResponseData.ResponseId = sResponseId;
                    ResponseData.ResponseSetId = cur.getInt(cur.getColumnIndex(ResponseSetId));
                    ResponseData.CategoryId = cur.getInt(cur.getColumnIndex(CategoryId));
                    ResponseData.QuestionId = cur.getInt(cur.getColumnIndex(QuestionId));
                    // When a unit is stored, the number is taken from the ResponseText column and
                    // the text is sent empty. SQLite converts the stored value, so 42.5 reads as
                    // 42.5 and non-numeric text reads as 0. With no unit, both columns are copied
                    // as stored.
                    if (!android.text.TextUtils.isEmpty(cur.getString(cur.getColumnIndex(UnitOfMeasure)))) {
                        ResponseData.ResponseNumber = cur.getFloat(cur.getColumnIndex(ResponseText));
                        ResponseData.ResponseText = "";
                    } else {
                        ResponseData.ResponseNumber = cur.getFloat(cur.getColumnIndex(ResponseNumber));
                        ResponseData.ResponseText = cur.getString(cur.getColumnIndex(ResponseText));
                    }
                    ResponseData.DeviceCreateDate = cur.getString(cur.getColumnIndex(DeviceCreateDate));
                    ResponseData.DeviceModifiedDate = cur.getString(cur.getColumnIndex(DeviceModifiedDate));
                    ResponseData.UnitOfMeasure = cur.getString(cur.getColumnIndex(UnitOfMeasure));
                    ResponseDatas.add(ResponseData);
                    cur.moveToNext();
                }
                cur.close();
            }
        }catch(Exception ex){
            Log.d("LA", ex.getMessage());
        }
        return ResponseDatas;
    }

    /**
     * Returns true as soon as any WLQ_Response row exists for the form, whether active, hidden or
     * unsent. It returns false when none exists or the query fails.
     */
    public boolean IsFormCompleted(int nFormId)
    {
        String sSQL;
        Cursor cur;

        SQLiteDatabase db = getReadableDatabase();
        sSQL =  "select *  from WLQ_Response where FormId = " + nFormId;
        try{

            cur = db.rawQuery(sSQL, null);
            if (cur != null){
                cur.moveToFirst();
                if(!cur.isAfterLast()){
                    cur.close();
                   return true;
                }
            }
        }catch(Exception ex){
            Log.d("LA", ex.getMessage());
        }

        return false;

    }

    /**
     * Soft delete. It sets IsActive to 0, a fresh DeviceModifiedDate from Lib.currentDateTime and
     * Uploaded to 0 on the answer rows first. The response row gets the same values only if at
     * least one answer row matched, so a response with no answers stays active. It returns true
     * whenever the updates run without throwing and false only on an exception.
     */
    public boolean DeleteForm(String sResponseId)
    {
        // Marks the response as inactive and pending upload instead of deleting rows
        try{
            ContentValues fields;
            fields = new ContentValues();

            SQLiteDatabase db = getWritableDatabase();
            fields.put(IsActive, 0);
            fields.put(DeviceModifiedDate, Lib.currentDateTime());
            // Resetting Uploaded puts the hidden rows back in front of SelectAllResponsesToUpload
            // and SelectAllResponseDatasToUpload.
            fields.put(Uploaded, 0);

            String[] ResponseIdValues = {String.valueOf(sResponseId)};
            // The same three values go to both tables, so the parent and its answers share one
            // modification time.
            int rowsDeleted = db.update(Table_ResponseData, fields, ResponseId + " = ?", ResponseIdValues);
            if (rowsDeleted > 0) {
            rowsDeleted = db.update(Table_Response, fields, ResponseId + " = ?", ResponseIdValues);

               return true;
            } else {
               return true;
        }
        } catch (Exception e) {
            return false;
               }
    }
    /**
     * Permanently deletes the response row and then its answers. It returns true only when both
     * deletes removed at least one row. When no response row matches, the answer table is left
     * untouched. A response that has no answers is removed but reported as false.
     */
    public boolean deleteResponse(String sResponseId)
    {
        int rowsDeleted = 0;
        String[] ResponseIdValues = {sResponseId};

        try{
            SQLiteDatabase db = getWritableDatabase();

            rowsDeleted = db.delete(Table_Response, ResponseId + " =?",ResponseIdValues);
            if (rowsDeleted > 0) {

                rowsDeleted = db.delete(Table_ResponseData, ResponseId + " =?",ResponseIdValues);
                if (rowsDeleted > 0) {
                    return true;
                }


            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Empties both tables but keeps their schema and index; it returns true unless either
     * statement throws. The two statements run separately, so if the second fails the response
     * table is already empty.
     */
    public boolean deleteAll()
    {
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("delete from "+ Table_Response);
            db.execSQL("delete from "+ Table_ResponseData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }



}
