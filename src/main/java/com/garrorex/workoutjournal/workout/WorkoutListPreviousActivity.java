/*
 * Shows either saved workouts (listType 1) or templates (any other listType, normally 2) as a
 * list, reloaded from WorkoutDataOpenHelper on every resume in a sort order kept in the default
 * shared preferences. onCreate reads the "type" and "Extra_WorkoutNew" extras and prepares the
 * CreateNewWorkoutParameters held by App so later screens know this page as the source. onResume
 * sets the titles, reads the sort order and the in-progress flags, registers a local broadcast
 * receiver and then calls loadData. Rows open a workout summary, the floating button starts a new
 * workout or template, and the sort menu opens WorkoutSortDialog, whose callback saves the choice
 * and reloads. The receiver listens only between onResume and onPause: it shows the empty message
 * when the adapter deletes its last row, and it applies renames from WorkoutTemplateDialog.
 */
package com.garrorex.workoutjournal.workout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

import java.util.ArrayList;

public class WorkoutListPreviousActivity extends BaseActivityWorkoutJournal implements WorkoutSortDialog.OnSortDialogComplete {
    ListView lvItems;
    WorkoutSelectActivity.SectionsPagerAdapter sectionsAdapter;
    String previousWorkoutId;
    Context context;
    /**
     * Defaults to completed workouts when no "type" extra is given; most checks below treat every
     * value other than 1 as templates, but onResume sets the titles and settingsName only for 1
     * and 2.
     */
    int listType = 1;
    WorkoutListPreviousAdapter adapter;
    TextView tvTitle;
    /**
     * Guards registration so that repeated onResume calls do not register the receiver twice and
     * onPause unregisters it only once.
     */
    private boolean broadcastReceiverRegistered;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    WorkoutSortDialog.SortOption sortOption;
    /**
     * Preference key for this list's sort order, chosen in onResume from listType so workouts and
     * templates remember separate orders.
     */
    String settingsName = "";
    CreateNewWorkoutParameters createParameters;
    boolean workoutInProgress = false;
    boolean templateInProgress = false;
    boolean newWorkout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("type")) {
                listType = extras.getInt("type");
            }
            newWorkout =  extras.getBoolean("Extra_WorkoutNew", false);
        }
        // When another screen has already stored parameters in App, only cameFrom is overwritten
        // and its returnTo is kept; a freshly created object gets both fields pointed at this
        // page.
        createParameters = App.getCreateWorkoutParameters();
        if(createParameters == null) {
            createParameters = new CreateNewWorkoutParameters();
            if(listType == 1) {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.completed;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.completed;
            } else {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.templates;
            }
        } else {
            if(listType == 1) {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.completed;
            } else {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.templates;
            }
        }
        // The layout must be inflated before setupPage, because setupPage looks up lvItems,
        // tvTitle and the fab.
        setContentView(R.layout.activity_workout_list_previous);
        menuAction = "Workout";
        setupPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listType == 1) {
            this.getSupportActionBar().setTitle("Completed");
            settingsName = "SortOrder_Historical";
            tvTitle.setText("Workout");
        } else if(listType == 2) {
            this.getSupportActionBar().setTitle("Templates");
            settingsName = "SortOrder_Templates";
            tvTitle.setText("Template");}
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The sort option is stored as its enum ordinal, with Alphabetical as the default, and is
        // read back by indexing values(), so reordering the SortOption constants changes which
        // option a saved number selects.
        sortOption = WorkoutSortDialog.SortOption.values()[settings.getInt(settingsName, WorkoutSortDialog.SortOption.Alphabetical.ordinal())];
        // Refreshed on every resume so the fab and the rows reflect a workout or template started
        // or finished on another screen.
        workoutInProgress = AppLib.isWorkoutInProgress();
        templateInProgress = AppLib.isTemplateCreationInProgress();
        // Broadcasts sent while this activity is paused are missed, but the loadData call below
        // re-reads the list from the database anyway.
        if (!broadcastReceiverRegistered) {
            filter = new IntentFilter(WorkoutListPreviousAdapter.ListIsEmpty);
            filter.addAction(WorkoutTemplateDialog.Dismissed);
            receiver = new broadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver((receiver), filter);
            broadcastReceiverRegistered = true;
        }
        // Must run after sortOption is set, because loadData passes its ordinal to the query.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (broadcastReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            broadcastReceiverRegistered = false;
        }
    }

    private void setupPage() {
        lvItems = findViewById(R.id.lvItems);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Reads from the adapter currently attached, so the position matches the order
                // loaded by the last loadData.
                WorkoutList item = ((WorkoutListPreviousAdapter) lvItems.getAdapter()).getItem(position);
                // The parameters are handed to App before startActivity so the summary screen can
                // pick them up.
                App.setCreateWorkoutParameters(createParameters);
                intent = new Intent(context, WorkoutSummaryActivity.class);
                intent.putExtra("Extra_WorkoutNew", newWorkout);
                intent.putExtra("Extra_WorkoutId", item.id);
                startActivity(intent);
            }
        });
        tvTitle = findViewById(R.id.tvTitle);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;

                // && binds tighter than ||, so this means (workouts list and a workout in
                // progress) or (templates list and a template in progress).
                if (listType == 1 && workoutInProgress || listType == 2 && templateInProgress) {
                    intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
                    // The clone gets cameFrom and returnTo set to this page and is the one stored
                    // in App, leaving this activity's own createParameters fields unchanged.
                    CreateNewWorkoutParameters p = (CreateNewWorkoutParameters) createParameters.clone();
                    if(listType == 1) {
                        p.cameFrom = CreateNewWorkoutParameters.PageName.completed;
                        p.returnTo = CreateNewWorkoutParameters.PageName.completed;
                    } else {
                        p.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                        p.returnTo = CreateNewWorkoutParameters.PageName.templates;
                    }
                    App.setCreateWorkoutParameters(p);
                    intent.putExtra("Extra_WorkoutNew", true);
                    intent.putExtra("type", listType);
                    // With CLEAR_TOP, if the target activity is already in the task, the
                    // activities above it are finished and that instance is brought forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    App.setCreateWorkoutParameters(createParameters);
                    intent = new Intent(context, WorkoutSummaryActivity.class);
                    intent.putExtra("Extra_WorkoutNew", true);
                    intent.putExtra("type", listType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                startActivity(intent);
            }
        });
    }

    /**
     * Queries the saved items for listType in sortOption order, then shows either the
     * type-specific empty message or the list; a new adapter is built on each non-empty load so
     * the current sort order and in-progress flag reach the rows.
     */
    private void loadData() {
        ArrayList<WorkoutList> workouts = WorkoutDataOpenHelper.getInstance(context).getSavedWorkouts(listType, sortOption.ordinal());
        // On an empty result no new adapter is set, so the adapter field keeps whatever it held
        // before while the list is hidden.
        if (workouts.size() == 0) {
            (findViewById(R.id.llList)).setVisibility(View.GONE);
            if(listType == 1) {
                (findViewById(R.id.llWorkoutsMessage)).setVisibility(View.VISIBLE);
            } else {
                (findViewById(R.id.llTemplatesMessage)).setVisibility(View.VISIBLE);
            }
        } else {
            (findViewById(R.id.llList)).setVisibility(View.VISIBLE);
            (findViewById(R.id.llWorkoutsMessage)).setVisibility(View.GONE);
            (findViewById(R.id.llTemplatesMessage)).setVisibility(View.GONE);
            // Both fields are reset to this page before the same object is given to the adapter,
            // which stores it in App when a row starts a new workout.
            if(listType == 1) {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.completed;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.completed;
            } else {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.templates;
            }
            adapter = new WorkoutListPreviousAdapter(context, R.layout.workout_history_list_previous_detail, workouts, listType, workoutInProgress, createParameters);
            lvItems.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Keeps the inflated menu in the inherited menu field before adding the sort item.
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wourkoutjournal_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_action_sort) {
            // context holds this activity, so the cast to AppCompatActivity succeeds.
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            WorkoutSortDialog sortDialog = WorkoutSortDialog.newInstance(sortOption);
            // The dialog's type follows listType: 1 gives Workout, anything else gives Template.
            if(listType == 1) {
                sortDialog.type = WorkoutSortDialog.Type.Workout;
            } else {
                sortDialog.type = WorkoutSortDialog.Type.Template;
            }
            sortDialog.show(fm, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by WorkoutSortDialog; the result flag is only logged. Only a different option is
     * saved, using a synchronous commit under settingsName, and triggers a reload; choosing the
     * current option does nothing.
     */
    @Override
    public void onSortDialogComplete(boolean result, WorkoutSortDialog.SortOption selectedOption) {
        Log.d("krg", "Result: " + result + ", Option: " + selectedOption);
        if (sortOption != selectedOption) {
            sortOption = selectedOption;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(settingsName, selectedOption.ordinal());
            editor.commit();
            loadData();
        }
    }

    /**
     * Inner class, so it can reach the activity's views, listType and adapter directly.
     */
    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter sends ListIsEmpty after deleting its last row; this does the same as
            // loadData's empty branch without querying again.
            if (intent.getAction().equalsIgnoreCase(WorkoutListPreviousAdapter.ListIsEmpty)) {
                (findViewById(R.id.llList)).setVisibility(View.GONE);
                if(listType == 1) {
                    (findViewById(R.id.llWorkoutsMessage)).setVisibility(View.VISIBLE);
                } else {
                    (findViewById(R.id.llTemplatesMessage)).setVisibility(View.VISIBLE);
                }
            }
            // A confirmed rename is applied to the existing adapter in place, so the list order is
            // not recalculated until the next loadData.
            if (intent.getAction().equalsIgnoreCase(WorkoutTemplateDialog.Dismissed)) {
                boolean result = intent.getBooleanExtra(WorkoutTemplateDialog.ReturnedValue, false);
                if (result) {
                    String workoutId = intent.getStringExtra(WorkoutTemplateDialog.ReturnedId);
                    String newName = intent.getStringExtra(WorkoutTemplateDialog.ReturnedName);
                    adapter.updateName(workoutId, newName);
                }
            }
        }
    }
}
