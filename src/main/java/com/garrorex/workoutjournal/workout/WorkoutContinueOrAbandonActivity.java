/*
 * Screen shown when a workout or template is already open. It lists the workout from the
 * OpenWorkout store under its name and start date and shows the continue-or-abandon dialog over
 * it. The dialog's choice arrives as a local broadcast, received only while the activity is
 * resumed, and decides the next screen. Resume opens WorkoutSummaryActivity, start new completes
 * the open workout for type 1 and then opens the calendar home or the summary page, and cancel
 * finishes this screen. workoutType, workoutId and createParameters, set in onCreate, steer that
 * routing.
 */
package com.garrorex.workoutjournal.workout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

public class WorkoutContinueOrAbandonActivity extends BaseActivityWorkoutJournal {
    enum DisplayMode {
        list,
        detail,
    }

    Context context;
    // UI references.
    TextView tvName;
    TextView tvStartDate;
    TextView tvNotice;
    ImageView btnEdit;
    RecyclerView lvItems;
    WorkoutData workout;
    WorkoutSummaryDetailAdapter detailAdapter;
    WorkoutSummaryAdapter adapter;

    Button btnComplete;

    WorkoutActivityData deletedActivity;
    int deletedActivityPosition;
    int startDateLinkPreviousColor;
    MenuItem menuAction_SummaryMode;

    /**
     * Records where the new-workout flow started and is read when choosing the target after Start
     * New; a fresh default object is used when App holds none.
     */
    CreateNewWorkoutParameters createParameters;
    /**
     * 1 for a workout, any other value for a template; taken from the type extra and passed on to
     * the dialog.
     */
    int workoutType = 1;
    boolean showTemplateOrWorkout = false;
    boolean workoutInProgress = false;

    String cameFrom = "";
    boolean launchedNoHistory = false;
    /**
     * Stays empty unless Extra_WorkoutId is passed; an empty id together with a calendar origin
     * sends Start New back to the home screen.
     */
    String workoutId = "";

    private String message = "Your <StartDate> workout is in progress. If you start a new one, your current workout will be completed.";
    private String title = "Workout in Progress";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_workoutcontinueorabandon);

        // ********************
        // Action Bar
        // ********************
        menuAction = "Workout";

        btnComplete = findViewById(R.id.btnComplete);
        FloatingActionButton fab = findViewById(R.id.fab);

        tvName = findViewById(R.id.tvName);
        tvNotice = findViewById(R.id.tvNotice);
        btnEdit = findViewById(R.id.btnEdit);
        tvStartDate = findViewById(R.id.tvStartDate);

        // Retrieving parameters passed during the intent
        Bundle extras = getIntent().getExtras();
        // Masking tests only the no-history bit, so other flags set on the intent do not affect
        // the check.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) == Intent.FLAG_ACTIVITY_NO_HISTORY) {
            // Launched by Android with No History Flag
            launchedNoHistory = true;
            Log.d("krg", "Launched no history");
        }
        if (extras != null) {
            workoutType = extras.getInt("type", 1);
            if(extras.containsKey("Extra_WorkoutId")) {
                workoutId = extras.getString("Extra_WorkoutId");
            }
        }

        createParameters = App.getCreateWorkoutParameters();
        if (createParameters == null) {
            createParameters = new CreateNewWorkoutParameters();
        }

        workoutInProgress = AppLib.isWorkoutInProgress();

        if (workoutId.length() > 0) {
            showTemplateOrWorkout = true;
        }
        else {
            showTemplateOrWorkout = false;
        }

        // Hide the save button and the notice
        btnComplete.setVisibility(View.GONE);
        fab.hide();
        tvNotice.setVisibility(View.GONE);

        // ********************
        // Exercise List
        // ********************
        lvItems = findViewById(R.id.lvItems);

        // The header and list are filled from the same OpenWorkout store the dialog reads.
        workout = (WorkoutData)new Util().LoadObject(context, "OpenWorkout");


        tvName.setText(workout.Name);

        tvStartDate.setText(Lib.formatDateTimeShort(Lib.getDateFromAPIDate(workout.StartDate)));
        adapter = new WorkoutSummaryAdapter(context, R.layout.workout_summary_list_header, R.layout.workout_summary_list_detail, workout.WorkoutActivities);

        lvItems.setHasFixedSize(true);
        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(getApplicationContext());
        lvItems.setLayoutManager(rvLayoutManager);

        lvItems.setAdapter(adapter);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the FragmentManager restores the existing dialog, so a new one is shown
        // only on first creation, which avoids stacking two.
        if (savedInstanceState == null) {
            WorkoutContinueOrAbandon workoutContinueOrAbandon = new WorkoutContinueOrAbandon();
            workoutContinueOrAbandon.type = workoutType;
            // Not cancelable, so back or a touch outside cannot close the dialog; it closes only
            // through its buttons, and each button sends a result.
            workoutContinueOrAbandon.setCancelable(false);
            workoutContinueOrAbandon.show(fm,null);
        }
    }

    /**
     * Static, so this flag is shared by every instance of this activity; it keeps the receiver
     * from being registered twice, and onPause clears it when unregistering.
     */
    private static boolean registered = false;
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    @Override
    public void onResume() {
        Log.d("krg", "WorkoutSummary: onResume");

        super.onResume();
        // Registered in onResume and undone in onPause, so dialog results are received only while
        // this screen is in the foreground.
        if (!registered) {
            filter = new IntentFilter(WorkoutContinueOrAbandon.Dismissed);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            receiver = new broadcastReceiver();

            LocalBroadcastManager
                    .getInstance(this)
                    .registerReceiver(receiver, filter);

            registered = true;
        }
    }

    @Override
    public void onPause() {
        Log.d("krg", "WorkoutSummary: onPause");

        super.onPause();
        if (registered) {
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Closes the open workout. An empty EndDate is set to the current time, the file is rewritten,
     * and the workout is saved to the database. The file is deleted only when saveWorkout returns
     * true, so a failed save leaves it on disk with the new EndDate. A workout with no activities
     * is neither saved nor deleted.
     */
    private void completeCurrentWorkout() {
        Util util = new Util();
        //Load the current workout
        WorkoutData workout = (WorkoutData) util.LoadObject(context, "OpenWorkout");
        if (workout.WorkoutActivities.size() > 0) {
            if (workout.EndDate.length() == 0) {
                workout.EndDate = Lib.currentDateTime();
            }

            // Save the file
            util.SaveObject(context, "OpenWorkout", workout);

            // Save the workout in the database
            WorkoutDataOpenHelper workoutDataOpenHelper = WorkoutDataOpenHelper.getInstance(context);
            if (workoutDataOpenHelper.saveWorkout(workout, true)) {
                // Delete the file
                util.deleteFile(context, "OpenWorkout");
            }
        }
        return;
    }

    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("krg", "WorkoutSummaryActivity: OnReceive: " + intent.getAction());
            if (intent.getAction().equalsIgnoreCase(WorkoutContinueOrAbandon.Dismissed)) {
                // A missing extra yields 0, which matches no case, so nothing happens.
                int result = intent.getIntExtra(WorkoutContinueOrAbandon.ReturnedValue, 0);
                switch(result) {
                    case WorkoutContinueOrAbandon.Action_Continue:
                        // The user wishes to resume the current workout
                        Intent workoutInProgressIntent = new Intent(context, WorkoutSummaryActivity.class);
                        startActivity(workoutInProgressIntent);
                        break;
                    case WorkoutContinueOrAbandon.Action_StartNew:
                        // The user wants to create a new workout or template or open an existing one.
                        if (workoutType == 1) {
                            // Go back to the calendar and then to the workout summary to show the new workout.
                            // Complete the current workout to delete the OpenWorkout file.
                            completeCurrentWorkout();
                            // Only a flow that began on the calendar with no workout id returns
                            // home. A calendar start with an id, or any other origin, goes to the
                            // summary page. FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
                            // existing instance of the target in the task.
                            if (createParameters.cameFrom == CreateNewWorkoutParameters.PageName.calendar &&
                                    workoutId.length() == 0) {
                                // Back to calendar, then the new workout
                                // Returning to the calendar. Set a flag so the summary
                                // page will display the new workout.
                                Intent home = new Intent(context, WorkoutHomeActivity.class);
                                home.putExtra("Extra_WorkoutNew", true);
                                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(home);
                            } else {
                                // Returning to the workout summary page. Set a flag so it
                                // will display the new workout.
                                Intent workoutIntent = new Intent(context, WorkoutSummaryActivity.class);
                                workoutIntent.putExtra("Extra_WorkoutNew", true);
                                workoutIntent.putExtra("Extra_WorkoutId", workoutId);
                                workoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(workoutIntent);
                            }
                        } else {
                            // Go to the summary page with the requested workout
                            Intent workoutIntent = new Intent(context, WorkoutSummaryActivity.class);
                            workoutIntent.putExtra("Extra_WorkoutNew", true);
                            workoutIntent.putExtra("Extra_WorkoutId", workoutId);
                            workoutIntent.putExtra("type", workoutType);
                            workoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(workoutIntent);
                        }
                        break;
                    // Cancel only finishes this screen, returning to whatever launched it.
                    case WorkoutContinueOrAbandon.Action_DoNothing:
                        // The user changed his mind and wishes to return to the calling page
                        finish();
                        break;
                }
            }
        }
    }
}
