/*
 * Helpers for state kept on the device. Form answers are read from a serialized Form file named
 * form_ plus the form id, turned into one response header plus one row per answer, and written
 * through QuestionResponseDBOpenHelper. SaveForm writes answered questions back into that same
 * file, so a Save*Data call sees only the answers saved before it ran. Whether a workout or
 * template is unfinished is decided from the OpenWorkout and OpenTemplate files. User info is
 * stored with Java serialization through the loadObject and saveObject pair.
 */
package com.garrorex.workoutjournal.app;

import android.content.Context;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.UserInfo;
import com.garrorex.workoutjournal.data.UserSettings;
import com.garrorex.workoutjournal.data.WlqResponse;
import com.garrorex.workoutjournal.data.WlqResponseData;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.data.WorkoutSetData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.UUID;

public class AppLib {
    //
    //   Users settings and info
    //
    public UserInfo getUserInfo(Context appcontext) {
        // loadObject returns null for a missing or unreadable file, so a first run gets a default
        // UserInfo instead of null; that default is not saved here.
        UserInfo obj = (UserInfo) loadObject(appcontext, "UserInfo");

        if (obj == null)
            obj = new UserInfo();

        return obj;
    }

    /**
     * True when the open workout file holds at least one activity and either has no parent workout
     * or has at least one set flagged updated; for example, a workout with a non-empty
     * ParentWorkoutID and no updated set returns false.
     */
    public static boolean isWorkoutInProgress() {
        Util util = new Util();
        if (util.fileExists(App.AppContext(), Const.FileName_OpenWorkout)) {
            WorkoutData obj = (WorkoutData) util.LoadObject(App.AppContext(), Const.FileName_OpenWorkout);

            if (obj.WorkoutActivities.size() > 0) {
                // With no parent workout, having any activity already counts as progress.
                if (obj.ParentWorkoutID.isEmpty())
                    return true;

                // A workout that has a parent counts only once some set is marked updated; the
                // loops return on the first such set.
                for (WorkoutActivityData activity: obj.WorkoutActivities)
                    for(WorkoutSetData set: activity.WorkoutSets)
                        if (set.updated)
                            return true;
            }
        }

        return false;
    }

    /**
     * A template counts as in progress as soon as its saved file holds any activity; set flags are
     * not checked.
     */
    public static boolean isTemplateCreationInProgress() {
        Util util = new Util();
        if (util.fileExists(App.AppContext(), Const.FileName_OpenTemplate)) {
            WorkoutData obj = (WorkoutData) util.LoadObject(App.AppContext(), Const.FileName_OpenTemplate);

            if (obj.WorkoutActivities.size() > 0)
                return true;
        }

        return false;
    }

    /**
     * Returns the AppointmentId of the open workout, or 0 when no open workout file exists.
     */
    public static int getWorkoutInProgressAppointmentId() {
        Util util = new Util();
        if (util.fileExists(App.AppContext(), Const.FileName_OpenWorkout)) {
            WorkoutData obj = (WorkoutData) util.LoadObject(App.AppContext(), Const.FileName_OpenWorkout);
            return obj.AppointmentId;
        }
        return 0;
    }

    /**
     * Saves the answered form as a new response. Every call makes a fresh ResponseId, so saving
     * the same form twice stores two headers. FormId 12 reads the file form_12, and nothing
     * happens when that file is missing or has no questions.
     */
    public void SaveData(int FormId, Context context)
    {

        try {
            Util util=new Util();

            Form frm = (Form) util.LoadObject(context,"form_" + FormId);

            if (frm != null && frm.Questions.size()>0) {

                QuestionResponseDBOpenHelper assignDB = QuestionResponseDBOpenHelper.getInstance(context);

                WlqResponse wlqResponse = new WlqResponse();

                wlqResponse.FormId = frm.FormId;
                wlqResponse.ResponseId = UUID.randomUUID().toString();
                // The device dates and EndDate are the time of this save, formatted by
                // Lib.formateDateForAPI, while StartDate is taken from the form.
                wlqResponse.DeviceCreateDate = Lib.formateDateForAPI(new Date());
                wlqResponse.DeviceModifiedDate = Lib.formateDateForAPI(new Date());

                wlqResponse.StartDate = frm.StartDate;
                wlqResponse.EndDate = Lib.formateDateForAPI(new Date());

                CustomerBasic custdata = (CustomerBasic) util.LoadObject(context,"CustomerBasic");

                // Without a stored CustomerBasic, FitnessCustomerId keeps its default of 0.
                if (custdata != null)
                    wlqResponse.FitnessCustomerId = custdata.ID;

                if(frm.FormTypeId == 5)
                {
                    wlqResponse.Name = "Evaluation";
                }

                // The stored name is PRQ when the customer record has training, and FQ when it has
                // none or no customer is stored.
                if(custdata !=null && custdata.HasTraining){
                    wlqResponse.Name = "PRQ";
                }
                else
                {
                    wlqResponse.Name = "FQ";
                }

                // Uploaded starts at 0 on the header and again on each answer row written below.
                wlqResponse.Uploaded = 0;

                long response = assignDB.InsertUpdateWLQResponse(wlqResponse);

                // Answer rows are written only when the header insert returns a positive value, so
                // a failed header write leaves no answer rows behind.
                if (response > 0 ) {

                    for (Question qus : frm.Questions) {

                        // A question can hold several answers; each non-empty one becomes its own
                        // row with a new ResponseDataId, and empty strings are skipped.
                        for (String ans : qus.response) {

                            WlqResponseData wlqResponseData = null;

                            for (String iterator : new String[] { ans }) {

                                if (!iterator.isEmpty()) {
                                    wlqResponseData = new WlqResponseData();

                                    wlqResponseData.ResponseDataId = UUID.randomUUID().toString();
                                    wlqResponseData.CategoryId = qus.categoryId;
                                    wlqResponseData.ResponseId = wlqResponse.ResponseId;
                                    wlqResponseData.QuestionId = qus.questionId;
                                    wlqResponseData.ResponseSetId = qus.responseSetId;
                                    wlqResponseData.ResponseText = iterator;

                                    // Only response types 3 and 4 copy the question's
                                    // ResponseNumber; rows of other types keep the float default
                                    // of 0.
                                    if(qus.responseDataTypeId == 3 || qus.responseDataTypeId==4)
                                    {
                                        wlqResponseData.ResponseNumber = qus.ResponseNumber;
                                    }

                                    wlqResponseData.DeviceCreateDate = Lib.formateDateForAPI(new Date());
                                    wlqResponseData.DeviceModifiedDate = Lib.formateDateForAPI(new Date());
                                    wlqResponseData.Uploaded = 0;
                                    wlqResponseData.UnitOfMeasure = qus.selectedUnitOfMeasure;

                                    long resData = assignDB.InsertUpdateWLQResponseData(wlqResponseData);
                                }
                            }
                        }

                    }
                }

            }
        }catch (Exception e)
        {
            // An exception stops the save part way through. Rows already written stay, and the
            // error is only logged under the tag Finalized.
            Log.d("Finalized", e.getMessage() );
        }

    }

    /**
     * Saves a form under identifiers it already carries. The header takes the form's ResponseId,
     * each answer row takes its question's ResponseDataId, and the header name is the form's own
     * Name, so repeated saves of one form reuse the same ids.
     */
    public void SaveEvalData(int FormId, Context context)
    {

        try {
            Util util=new Util();

            Form frm = (Form) util.LoadObject(context,"form_" + FormId);

            if (frm != null && frm.Questions.size()>0) {

                QuestionResponseDBOpenHelper assignDB = QuestionResponseDBOpenHelper.getInstance(context);

                WlqResponse wlqResponse = new WlqResponse();

                wlqResponse.FormId = frm.FormId;
                // The id is taken from the form rather than generated, unlike SaveData.
                wlqResponse.ResponseId = frm.ResponseId;
                wlqResponse.DeviceCreateDate = Lib.formateDateForAPI(new Date());
                wlqResponse.DeviceModifiedDate = Lib.formateDateForAPI(new Date());

                wlqResponse.StartDate = frm.StartDate;
                wlqResponse.EndDate = Lib.formateDateForAPI(new Date());

                CustomerBasic custdata = (CustomerBasic) util.LoadObject(context,"CustomerBasic");

                wlqResponse.FitnessCustomerId = custdata.ID;

                // No fixed label is chosen here; the stored name comes straight from the form.
                wlqResponse.Name = frm.Name;

                wlqResponse.Uploaded = 0;

                long response = assignDB.InsertUpdateWLQResponse(wlqResponse);

                if (response > 0 ) {

                    for (Question qus : frm.Questions) {

                        for (String ans : qus.response) {

                            WlqResponseData wlqResponseData = null;

                            for (String iterator : qus.response) {

                                if (!iterator.isEmpty()) {
                                    wlqResponseData = new WlqResponseData();

                                    wlqResponseData.ResponseDataId = qus.ResponseDataId;
                                    wlqResponseData.CategoryId = qus.categoryId;
                                    wlqResponseData.ResponseId = wlqResponse.ResponseId;
                                    wlqResponseData.QuestionId = qus.questionId;
                                    wlqResponseData.ResponseSetId = qus.responseSetId;
                                    wlqResponseData.ResponseText = iterator;

                                    if(qus.responseDataTypeId == 3 || qus.responseDataTypeId==4)
                                    {
                                        wlqResponseData.ResponseNumber = qus.ResponseNumber;
                                    }

                                    wlqResponseData.DeviceCreateDate = Lib.formateDateForAPI(new Date());
                                    wlqResponseData.DeviceModifiedDate = Lib.formateDateForAPI(new Date());
                                    wlqResponseData.Uploaded = 0;
                                    wlqResponseData.UnitOfMeasure = qus.selectedUnitOfMeasure;

                                    long resData = assignDB.InsertUpdateWLQResponseData(wlqResponseData);
                                }
                            }
                        }

                    }
                }

            }
        }catch (Exception e)
        {
            // Errors are logged under the same Finalized tag as SaveData, and any rows already
            // written remain.
            Log.d("Finalized", e.getMessage() );
        }

    }

    /**
     * Saves a form under the given name and reuses any response id already stored for this form
     * and customer, so repeated saves share one ResponseId. A new UUID is made only when none is
     * found, and answer rows always get fresh ResponseDataIds.
     */
    public void SaveBasicData(int FormId, Context context, String name)
    {
        try {
            Util util=new Util();

            Form frm = (Form) util.LoadObject(context,"form_" + FormId);

            if (frm != null && frm.Questions.size()>0) {

                QuestionResponseDBOpenHelper assignDB = QuestionResponseDBOpenHelper.getInstance(context);

                WlqResponse wlqResponse = new WlqResponse();

                wlqResponse.FormId = frm.FormId;
                wlqResponse.StartDate = frm.StartDate;
                wlqResponse.EndDate = Lib.formateDateForAPI(new Date());
                wlqResponse.DeviceCreateDate = Lib.formateDateForAPI(new Date());
                wlqResponse.DeviceModifiedDate = Lib.formateDateForAPI(new Date());

                CustomerBasic custdata = (CustomerBasic) util.LoadObject(context, "CustomerBasic");


                wlqResponse.FitnessCustomerId = custdata.ID;
                wlqResponse.Name = name;
                wlqResponse.Uploaded = 0;

                // The lookup is keyed by form and customer; an empty string means there is no
                // earlier response, and the branch below then makes a new id.
                String responseID = assignDB.SelectResponseId(wlqResponse.FormId, wlqResponse.FitnessCustomerId);
                if (!responseID.isEmpty()) {
                    wlqResponse.ResponseId = responseID;
                } else {
                    wlqResponse.ResponseId = UUID.randomUUID().toString();
                }

                // Basic responses go through their own insert method rather than
                // InsertUpdateWLQResponse.
                long response = assignDB.InsertUpdateBasicResponse(wlqResponse);

                if (response > 0 ) {

                    for (Question qus : frm.Questions) {

                        for (String ans : qus.response) {

                            WlqResponseData wlqResponseData = null;

                            for (String iterator : new String[] { ans }) {

                                if (!iterator.isEmpty()) {
                                    wlqResponseData = new WlqResponseData();

                                    wlqResponseData.ResponseDataId = UUID.randomUUID().toString();
                                    wlqResponseData.CategoryId = qus.categoryId;

                                    // Both branches give the same id, because the header's
                                    // ResponseId was already set from responseID above.
                                    if(!responseID.isEmpty())
                                    {
                                        wlqResponseData.ResponseId= responseID;
                                    }
                                    else
                                    {
                                        wlqResponseData.ResponseId = wlqResponse.ResponseId;
                                    }

                                    wlqResponseData.QuestionId = qus.questionId;
                                    wlqResponseData.ResponseSetId = qus.responseSetId;
                                    wlqResponseData.ResponseText = iterator;

                                    if(qus.responseDataTypeId == 3 || qus.responseDataTypeId==4)
                                    {
                                        wlqResponseData.ResponseNumber = qus.ResponseNumber;
                                    }

                                    wlqResponseData.DeviceCreateDate = Lib.formateDateForAPI(new Date());
                                    wlqResponseData.DeviceModifiedDate = Lib.formateDateForAPI(new Date());
                                    wlqResponseData.Uploaded = 0;


                                    // Rows go through the basic-response insert, and no unit of
                                    // measure is set on them.
                                    long resData = assignDB.InsertUpdateBasicResponseData(wlqResponseData);
                                }
                            }
                        }

                    }
                }

            }
        }catch (Exception e)
        {
            Log.d("Finalized", e.getMessage() );
        }
    }

    /**
     * Replaces the stored question whose questionId matches and rewrites the form file. Only the
     * first match is replaced, and nothing is saved when the file is missing or no question
     * matches.
     */
    public void SaveForm(Question question, Context appcontext, int formID) {

        Util util = new Util();

        Form frm = (Form) util.LoadObject(appcontext,"form_" + formID);

        if (frm != null) {

            for (int index = 0; index < frm.Questions.size(); index++) {
                if (frm.Questions.get(index).questionId == question.questionId) {
                    frm.Questions.set(index, question);

                    // Saving happens only on a match, and break then ends the scan, so the file is
                    // written at most once per call.
                    util.SaveObject(appcontext,"form_" + formID, frm);
                    break;
                }
            }


        }

    }

    /**
     * Writes to the same UserInfo file that getUserInfo reads.
     */
    public void saveUserInfo(Context appcontext, UserInfo obj) {
        saveObject(appcontext, "UserInfo", obj);
    }

    public UserSettings getUserSettings(Context appcontext) {

        UserSettings settings = new UserSettings();

        try {
            Util util = new Util();
        } catch (Exception e) {
        }

        return settings;
    }

    public void saveUserSettings(Context appcontext, UserSettings obj) {
        Util util = new Util();
    }




    //
    // Saves - Loads objects to the phone
    //

    public Object loadObject(Context appcontext, String filename) {
        // Deserializes the named private file with Java serialization. Any failure, such as a
        // missing file or a class that no longer matches, returns null instead of throwing.
        Object obj;
        try {
            FileInputStream fis = appcontext.openFileInput(filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            obj = is.readObject();
            is.close();
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }

    /**
     * Overwrites the named file in MODE_PRIVATE with the serialized object. Returns false on any
     * exception, such as an object that cannot be serialized, and true otherwise.
     */
    private Boolean saveObject(Context appcontext, String filename, Object obj) {
        try {
            FileOutputStream fos = appcontext.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }




    /**
     * Reads the refresh frequency stored for the table through ClubDBOpenHelper, then closes the
     * helper. Returns 0 when the lookup throws.
     */
    public int GetFrequency(String tableName, Context context) {

        int freq = 0;

        try {

            ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);

            freq = clubDB.GetFrequencyRefreshtime(tableName);

            clubDB.close();

        } catch (Exception e) {
            Log.d("la", e.getMessage());
        }

        return freq;

    }
}
