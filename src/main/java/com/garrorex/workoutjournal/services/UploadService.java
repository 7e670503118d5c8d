package com.garrorex.workoutjournal.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.api.WlqResponse;
import com.garrorex.workoutjournal.api.WlqResponseArray;
import com.garrorex.workoutjournal.api.WlqResponseData;
import com.garrorex.workoutjournal.api.Workout;
import com.garrorex.workoutjournal.api.WorkoutActivity;
import com.garrorex.workoutjournal.api.WorkoutLogArray;
import com.garrorex.workoutjournal.api.WorkoutResponse;
import com.garrorex.workoutjournal.api.WorkoutSet;
import com.garrorex.workoutjournal.app.ApiCalls;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Uploads questionnaire responses (unless only workouts were asked for) and then workouts not yet
 * flagged as uploaded, marking each item sent successfully.
 */
public class UploadService implements Runnable {

    boolean highPriority    = false;
    boolean UploadWorkoutOnly;

    public static final String ACTION_RESP = "com.garrorex.workoutournal.intent.UPLOADPROFILE";
    Context context = App.AppContext();

    public UploadService() {

    }
    public UploadService(boolean priority, boolean onlyWorkouts) {
        if (priority) highPriority = true;
        UploadWorkoutOnly = onlyWorkouts;
    }

    @Override
    public void run() {
        try {
            if (highPriority)
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            else
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            if (!UploadWorkoutOnly)
                UploadProfile();  // upload the profile unless only workouts were requested
            UploadWorkouts();
        } catch (Exception err) {
            Log.d("la", "Upload failed", err);
        }
    }

   private void UploadWorkouts() {

       WorkoutDataOpenHelper wlOpen = WorkoutDataOpenHelper.getInstance(context);

       // Get the workouts to upload
       ArrayList<Workout> a = wlOpen.SelectWorkoutsToUpload();

       // Create a workout array structure object
       WorkoutLogArray o = new WorkoutLogArray();

       // These lists, like o, are created again for each workout, so each request carries
       // only that workout.
       ArrayList<WorkoutSet> workoutSets = new ArrayList<WorkoutSet>();
       ArrayList<WorkoutResponse> workoutResponses = new ArrayList<WorkoutResponse>();

       if (a.size() > 0) {
           // Add the workouts into the array structure
           int exit_count = 0; // stop after three failed uploads
           for (Workout w : a) {
               o = new WorkoutLogArray();
               workoutSets = new ArrayList<WorkoutSet>();
               workoutResponses = new ArrayList<WorkoutResponse>();
               o.workouts.add(w);
               o.workoutActivities = w.WorkoutActivities;

               // Setup the workout sets
               for (WorkoutActivity wa : o.workoutActivities) {
                   workoutSets.addAll(wa.WorkoutSets);
               }
               o.workoutSets = workoutSets;

               // Setup the workout responses
               for (WorkoutSet ws : workoutSets) {
                   // This walks only the sets of this workout, so each set adds its responses
                   // once.
                   workoutResponses.addAll(ws.WorkoutResponses);
               }
               o.workoutResponses = workoutResponses;

               // Send this to the API
               // If successful, update that this row was uploaded successfully
                   ApiCalls ac = new ApiCalls();
                   ApiCallResults r = ac.SaveCustomerWorkoutLists(o);

                   if (r.Success) {
                       wlOpen.UpdateUploadFlag(w);
                   } else {
                       // Failures are counted in total, not in a row. The third failure ends the
                       // loop.
                       exit_count++;
                       if (exit_count >= 3) {
                           break;
                       }
                   }
           }
        // Save the time so we know when a sync has been completed
        SaveLastUploadTime();
        }
    }

    private void SaveLastUploadTime(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("WORKOUT_LASTUPLOADTIME", Lib.formateDateForAPI(Calendar.getInstance().getTime()));
        editor.apply();
    }

    /**
     * Each request sends only the response being handled, because b is created again. Response data is
     * sent separately for each response.
     */
    private void UploadProfile() {
        QuestionResponseDBOpenHelper qrOpen = QuestionResponseDBOpenHelper.getInstance(context);

        // Get the responses to upload
        ArrayList<WlqResponse> a = qrOpen.SelectAllResponsesToUpload();
        ArrayList<WlqResponse> b = new ArrayList<WlqResponse>();

        if (a.size() > 0) {
            WlqResponseArray o = new WlqResponseArray();
            // Add the responses into the array structure

            ApiCalls ac = new ApiCalls();
            for (WlqResponse w : a) {
                o = new WlqResponseArray();
                b = new ArrayList<WlqResponse>();
                b.add(w);
                o.wlqResponses = b;

                // Send this to the API
                // If successful, update that this row was uploaded successfully
                    ApiCallResults r = ac.SaveWlqResponseLists(o);
                    if (r.Success)
                        qrOpen.UpdateWLQResponseUploadedFlag(w);

                        // Send the data for this profile item.
                        o = new WlqResponseArray();
                        o.wlqResponseDatas = w.ResponseDatas;

                        r = ac.SaveWlqResponseLists(o);
                        if (r.Success) {
                            // Data rows are flagged only after their own call succeeds.
                            for (WlqResponseData wr : w.ResponseDatas) {
                                qrOpen.UpdateWLQResponseDataUploadedFlag(wr);
                            }
                        }
            }
         }
    }
}
