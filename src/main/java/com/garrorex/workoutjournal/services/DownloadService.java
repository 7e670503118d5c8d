package com.garrorex.workoutjournal.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.api.CalendarDateRange;
import com.garrorex.workoutjournal.api.Workout;
import com.garrorex.workoutjournal.api.WorkoutActivity;
import com.garrorex.workoutjournal.api.WorkoutResponse;
import com.garrorex.workoutjournal.api.WorkoutSet;
import com.garrorex.workoutjournal.app.ApiCalls;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable that fetches PT calendar updates and workout lists for the date window, stores them in
 * the local database and announces the result with ACTION_RESP.
 */
public class DownloadService  implements Runnable {
    public static final String ACTION_RESP = "com.garrorex.workoutjournal.intent.DOWNLOADPT";
    Handler mHandler;
    boolean highPriority    = false;
    private boolean workoutDataFailed = false;
    Context context = App.AppContext();

    public DownloadService() {

    }
    public DownloadService(boolean priority) {
        if (priority) highPriority = true;
    }

    // This controls the download of the PT data
    @Override
    public void run() {

        try {

            // The priority applies to the thread running this, so it is set before any network or
            // database work starts.
            if (highPriority)
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            else
               android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            DownloadWorkout();
        } catch (Exception err) {
            Log.d("la", err.getMessage());
        }
    }

    private void DownloadWorkout(){

        try {
            // -1 means no connection. Returning here leaves the saved last check date unchanged,
            // so the next run covers the same window.
            if (Lib.ConnectionState() == -1)
                return;

            context = App.AppContext();
            // The last check date is kept in preferences.
            Context appContext = App.AppContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            String lastcheck = prefs.getString("PTCalendar_LastCheck", "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // An empty preference means no refresh has been saved yet. For example, a first run
            // starts the window 180 days before today, formatted as yyyy-MM-dd.
            if (lastcheck.equals("")) {
                // No previous check, so start 180 days back from now.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -180);
                lastcheck = simpleDateFormat.format(cal.getTime());

            } else {
                IsTimeToRefreshPT(lastcheck);
            }

            // We are only interested in the next 14 days so we need to calculate that and pass the value to the API
            Calendar cal2 = Calendar.getInstance();
            // The window always ends 14 days after today, whatever the start date is.
            cal2.add(Calendar.DATE, 14);
            String todate = simpleDateFormat.format(cal2.getTime());

            ApiCalls api = new ApiCalls();
            CalendarDateRange rstructure = new CalendarDateRange();
            rstructure.FromDate = lastcheck;
            rstructure.EndDate = todate;
            ApiCallResults res = api.GetPTCalendarUpdates(rstructure);

            // Workout lists are fetched from the same start date as the calendar, before any local
            // PT rows are removed.
            DownloadWorkoutData(lastcheck);

            // Clear all future reservations and insert the updates returned here into the local sqlite database.
            WorkoutDataOpenHelper db = WorkoutDataOpenHelper.getInstance(App.AppContext());
            // Local future PT rows are cleared only when the calendar call succeeded.

            // The broadcast depends only on this flag, and the saved date also needs the workout
            // lists to have been stored. A failure keeps the old start date for the next attempt.
            if (res.Success) {
                db.DeleteFuturePT();
                SyncDataResults r = (SyncDataResults)res.Data;
                if (r != null) {
                    if (r.syncData != null) {
                        if (r.syncData.size() > 0) {
                                db.DataSync(r.syncData);
                        }
                    }
                }
                // Send a broadcast so any open screens can be updated
                broadcast();
                // Save the last refresh date so the timer criteria can be checked.
                if (!workoutDataFailed)
                    SaveLastPTRefresh();
            }
        } catch (Exception err) {
            Log.d("la", err.getMessage());
        }
    }

    /**
     * Downloads the workout lists changed since syncFrom and inserts all four kinds of rows. Any
     * parse error leaves the database untouched, because the inserts only run after every array is
     * read.
     */
    private void DownloadWorkoutData(String syncFrom) {
        ApiCalls ac = new ApiCalls();
        workoutDataFailed = false;
        new com.garrorex.api.Lib().GetUser(App.AppContext());

        // Get the workout data
        ApiCallResults res = ac.GetCustomerWorkoutLists(syncFrom);

        ArrayList<WorkoutActivity>  workoutActivities = new ArrayList<WorkoutActivity>();
        ArrayList<WorkoutResponse>  workoutResponses = new ArrayList<WorkoutResponse>();
        ArrayList<WorkoutSet>       workoutSets = new ArrayList<WorkoutSet>();
        ArrayList<Workout>          workouts = new ArrayList<Workout>();

        if (res.Success) {
            // Parse the string into multiple objects
            try {
                // res.Data must be a JSON string holding all four arrays. A missing key throws,
                // and the catch below drops the whole batch.
                JSONObject obj = new JSONObject((String)res.Data);
                JSONArray ar;

                ar = obj.getJSONArray("workoutActivities");
                for (int i=0;i<ar.length();i++) {
                    JSONObject o = ar.getJSONObject(i);
                    WorkoutActivity r = (WorkoutActivity)toObject(o.toString(), WorkoutActivity.class);
                    workoutActivities.add(r);
                }

                ar = obj.getJSONArray("workoutResponses");
                for (int i=0;i<ar.length();i++) {
                    JSONObject o = ar.getJSONObject(i);
                    WorkoutResponse r = (WorkoutResponse)toObject(o.toString(), WorkoutResponse.class);
                    workoutResponses.add(r);
                }

                ar = obj.getJSONArray("workoutSets");
                for (int i=0;i<ar.length();i++) {
                    JSONObject o = ar.getJSONObject(i);
                    WorkoutSet r = (WorkoutSet)toObject(o.toString(), WorkoutSet.class);
                    workoutSets.add(r);
                }

                ar = obj.getJSONArray("workouts");
                for (int i=0;i<ar.length();i++) {
                    JSONObject o = ar.getJSONObject(i);
                    Workout r = (Workout)toObject(o.toString(), Workout.class);
                    // The server's 1900-01-01 00:00:00 value is stored locally as an empty string.
                    // A null date would throw here and abort the batch.
                    if (r.StartDate.equals("1900-01-01 00:00:00"))
                        r.StartDate = "";
                    if (r.EndDate.equals("1900-01-01 00:00:00"))
                        r.EndDate = "";
                    workouts.add(r);
                }
                WorkoutDataOpenHelper db = WorkoutDataOpenHelper.getInstance(context);
                db.InsertWorkouts(workouts);
                db.InsertWorkoutActivities(workoutActivities);
                db.InsertWorkoutSets(workoutSets);
                db.InsertWorkoutResponse(workoutResponses);
            }
            catch (Exception  err) {
                workoutDataFailed = true;
            }
        }

    }

    /**
     * Returns true when the minutes part of the time since lastDate exceeds the configured
     * frequency. Because of the % 60, 2 hours 5 minutes (7500 s) gives 125 minutes and then 5.
     */
    private boolean IsTimeToRefreshPT(String lastDate) {
        boolean ReturnVal = false;

            // Get this criteria from the appsettings.
            new com.garrorex.api.Lib();
            AppLib al = new AppLib();
            int MinValue = al.GetFrequency("Workout_CheckForReservationsFrequency", context);
            // lastDate is read back with the API date parser because SaveLastPTRefresh writes it
            // with formateDateForAPI.
            Date ldate = Lib.getDateFromAPIDate(lastDate);
            Calendar lastcal = Calendar.getInstance();
            lastcal.setTime(ldate);
            Calendar cal = Calendar.getInstance();
            // Elapsed whole seconds between now and the last check.
            int diff = (int)((cal.getTimeInMillis() - lastcal.getTimeInMillis())/1000);
            int minutesDiff = (diff/60) % 60;
            if (minutesDiff> MinValue)
                ReturnVal = true;
        return(ReturnVal);
    }

    /**
     * Local broadcasts reach only receivers registered inside this app's process.
     */
    private void broadcast(){
       Intent broadcastIntent = new Intent();

       broadcastIntent.setAction(ACTION_RESP);
       LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
   }

   private void SaveLastPTRefresh() {
           // Keeps the date so we know when the last time the database was checked.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("PTCalendar_LastCheck", Lib.formateDateForAPI(Calendar.getInstance().getTime()));
            editor.apply();
  }


  /**
   * Maps one JSON object to type. If Gson fails, an empty default instance is returned. If that
   * also fails, a plain Object is returned and the caller's cast will throw.
   */
  public Object toObject(String jsonString, Class<?> type) {

  Object o = new Object();
  try {

      Gson gson = new Gson();
      o = gson.fromJson(jsonString, type);
  } catch (Exception err)
  {
      try {
          o = type.newInstance();
      }
      catch(Exception err2) {
      }
  }
  return (o);
}
}
