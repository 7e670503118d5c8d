/*
 * Edits one activity of an open workout or template: it loads the saved workout object, finds or
 * creates the activity, and lists that activity's sets through WorkoutEnterActivityAdapter. The
 * adapter and this screen share the activity's set list, so edits made in the rows change the
 * workout object in place. Question edits reach this screen through a listener. Delete, duplicate
 * and notes edits arrive as local broadcasts. After each change the whole workout object is
 * written back under the same file name. The save menu item reorders activities for template-based
 * workouts, then opens the summary screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.g2.lib.G2Repeater;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.QuestionWidgets.SetQuestionInterface;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.WorkoutActivity;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.data.WorkoutResponseData;
import com.garrorex.workoutjournal.data.WorkoutSetData;
import com.garrorex.workoutjournal.util.EnterTextDialog;

import java.util.ArrayList;
import java.util.UUID;

public class WorkoutEnterActivityActivity extends BaseActivityWorkoutJournal {

    Context context;
    ScrollView scrollView;
    G2Repeater lvItems;
    WorkoutEnterActivityAdapter adapter;
    Form inputForm;

    ImageView btnEdit;
    /**
     * Catalog record for the activity, read either from the intent or from the database by the ID
     * stored on currentActivity; supplies formId, description and bodyPart.
     */
    WorkoutActivity activity;
    /**
     * Same object as the matching entry in workout.WorkoutActivities, so changing its notes, sets
     * or flags changes the workout that gets saved.
     */
    WorkoutActivityData 	currentActivity;
    int					currentActivityIndex = -1;
    WorkoutSetData 			currentSet;
    EditText	 etNotes;
    TextView    tvNotes;
    boolean newActivity =false;
    WorkoutData workout;
    /**
     * Passed to the adapter as its showHistoricalData flag; for a new activity it is forced false
     * in onCreate.
     */
    boolean      templateMode = false;
    /**
     * Storage key for the workout object: "OpenWorkout" when workoutType is 1, otherwise
     * "OpenTemplate". Every load and save here uses it.
     */
    String workfileName="";
    int workoutType =1;

    String workoutActivityID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_enter_activity);

        Intent intent = this.getIntent();
        // Type 1 means a workout; any other value is treated as a template, and the same value is
        // forwarded to the summary screen.
        workoutType = intent.getIntExtra("type",1);
        if (intent.hasExtra("newActivity"))
            newActivity = intent.getBooleanExtra("newActivity",false);

        if 	(newActivity)
        {
            templateMode = false; // only used for get historical data for questions.  should not show when new exercise
            if (intent.hasExtra("activity"))
                activity = ((WorkoutActivity)(intent.getSerializableExtra("activity")));
            else
                Log.d("krg","WorkoutEnterActivityActivity: error: Missing extra data");
        }
        else{
            // An existing activity is identified only by this ID, which is matched against
            // workout.WorkoutActivities after the workout is loaded.
            if (intent.hasExtra("workoutActivityID"))
                workoutActivityID = intent.getStringExtra("workoutActivityID");

            if (intent.hasExtra("templateMode"))
                templateMode = intent.getBooleanExtra("templateMode",false);
        }

        menuAction  ="Workout";


        context = this;
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        lvItems = (G2Repeater)findViewById(R.id.g2Repeater);
        btnEdit = (ImageView)findViewById(R.id.btnEdit);
        etNotes = (EditText)findViewById(R.id.etNotes);
        tvNotes = (TextView)findViewById(R.id.tvNotes);

        WorkoutLogDBOpenHelper db = WorkoutLogDBOpenHelper.getInstance(context);

        Util u = new Util();
        if (workoutType==1)
            workfileName = "OpenWorkout";
        else
            workfileName = "OpenTemplate";
        // The workout must be loaded before either branch below, because both read or append to
        // its activity list.
        workout = (WorkoutData)u.LoadObject(context,workfileName);

        if (!newActivity)
        {
            // Linear search by WorkoutActivityID; the first match wins and its index is kept.
            for(int i=0;i<workout.WorkoutActivities.size();i++)
            {
                if (workout.WorkoutActivities.get(i).WorkoutActivityID.equals( workoutActivityID))
                {
                    currentActivity =  workout.WorkoutActivities.get(i);
                    currentActivityIndex = i;
                    break;
                }
            }

            activity = db.getActivity(currentActivity.ActivityID);

            // The question form drives both the set editor rows and the responses created for each
            // new set.
            inputForm = db.getQuestions(activity.formId,0);
        }
        else
        {

            inputForm = db.getQuestions(activity.formId,0);

            // A new activity starts with empty notes, SeqNo 1 and the current workout's ID, and is
            // appended to the end of the activity list.
            WorkoutActivityData newWorkoutActivity = new WorkoutActivityData();
            newWorkoutActivity.ActivityID = this.activity.activityId;
            newWorkoutActivity.Description = this.activity.description;
            newWorkoutActivity.DeviceCreateDate = Lib.currentDateTime();
            newWorkoutActivity.IsActive =1;
            newWorkoutActivity.Notes = "";
            newWorkoutActivity.SeqNo=1;
            newWorkoutActivity.WorkoutID = workout.WorkoutID;

            WorkoutSetData newSet = new WorkoutSetData();
            newSet.WorkoutActivityID = newWorkoutActivity.WorkoutActivityID;
            newSet.SetNo =1;
            newSet.DeviceCreateDate = newWorkoutActivity.DeviceCreateDate;

            // The index is taken from the list size before the add.
            currentActivityIndex = workout.WorkoutActivities.size() -1;
            workout.WorkoutActivities.add(newWorkoutActivity);
            currentActivity = newWorkoutActivity;
            // addSet reads currentActivity and inputForm, so it must run after both are set; it
            // gives the new activity its first set.
            addSet();

        }

        // Notes are shown read-only here and changed only through the dialog, whose result comes
        // back as a DataChanged broadcast.
        tvNotes.setText(currentActivity.Notes);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                EnterTextDialog editNameDialog = EnterTextDialog.newInstance();
                editNameDialog.title = "Edit Notes";
                editNameDialog.text  = tvNotes.getText().toString();
                // The dialog receives the current notes text and a 250-character limit.
                editNameDialog.maxCharacters = 250;
                editNameDialog.show(fm, null);

            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // After adding a set the adapter is set again so the repeater rebuilds its rows,
                // then it scrolls to the last set, which is the one just added.
                addSet();
                lvItems.setAdapter(adapter);
                lvItems.scrollTo(currentActivity.WorkoutSets.size()-1);
            }
        });
        // setupPage needs currentActivity and inputForm from the branches above.
        setupPage();
    }
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    /**
     * Static, so the flag is shared by every instance of this screen; registration is skipped
     * whenever it is already true.
     */
    private static boolean registered = false;
    @Override
    public void onResume() {
        super.onResume();
        if (!registered) {
            // One receiver handles both the notes dialog result and the adapter's save requests.
            filter = new IntentFilter(EnterTextDialog.DataChanged);
            filter.addAction(WorkoutEnterActivityAdapter.SaveData);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new broadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            registered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause means broadcasts sent while the screen is not resumed are not
        // handled here.
        if (registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            registered = false;
        }
    }
    public class broadcastReceiver extends BroadcastReceiver {


        public void onReceive(Context context, Intent intent) {

            // Notes path: copy the returned text into the activity, refresh the label, mark the
            // workout as saved by the user and persist it.
            if (intent.getAction().equalsIgnoreCase(EnterTextDialog.DataChanged))
            {
            	 currentActivity.Notes = intent.getStringExtra(EnterTextDialog.ReturnedValueName);

                tvNotes.setText(currentActivity.Notes);
                    workout.userSaved = true; // want to save on update

                Util u = new Util();
               u.SaveObject(context,workfileName,workout);
            }
            // Adapter path: the adapter has already changed the shared set list (delete or
            // duplicate), so this only persists it, shows the save item and rebuilds the rows.
            if (intent.getAction().equalsIgnoreCase(WorkoutEnterActivityAdapter.SaveData))
            {
                workout.userSaved = true;
                new Util().SaveObject(context,workfileName,workout);
                menu.findItem(R.id.menu_action_save).setVisible(true);
                lvItems.setAdapter(adapter);
                int action = intent.getIntExtra("action",0);
                // A duplicate is appended at the end of the list, so scrolling to the last index
                // shows it; a delete keeps the current scroll position.
                if (action ==WorkoutEnterActivityAdapter.ActionDuplicate)
                {
                    lvItems.scrollTo(currentActivity.WorkoutSets.size()-1);
                }
            }

        }
    }
    /**
     * Appends one set to currentActivity with one response per question in inputForm. SetNo is one
     * more than the current set count; with two sets the new one is Set 3.
     */
    private void addSet(){
        WorkoutSetData newSet = new WorkoutSetData();
        newSet.WorkoutActivityID = currentActivity.WorkoutActivityID;
        newSet.SetNo = currentActivity.WorkoutSets.size()+1;
        newSet.DeviceCreateDate = Lib.currentDateTime();

        for(int i =0; i<inputForm.Questions.size();i++)
        {
            Question q = inputForm.Questions.get(i);

            WorkoutResponseData newResponse = new WorkoutResponseData();
            newResponse.DeviceCreateDate = newSet.DeviceCreateDate;
            newResponse.QuestionID	= q.questionId;
            // Each response gets a fresh random UUID.
            newResponse.WorkoutActivityResponseID = UUID.randomUUID().toString();
            newResponse.WorkoutActivitySetID = newSet.WorkoutActivitySetID;
            newResponse.IsActive = 1;
            // A picker's answer starts at the first option it shows.
            newResponse.TextValue = q.responseFormatTypeId == 7 && q.responseList != null ? q.responseList.split("\\|")[0] : "";
            newResponse.UnitOfMeasure ="";
            newResponse.ResponseSetId = q.responseSetId;
            newResponse.ResponseSetDescription = q.questionText;
            newResponse.ResponseDataTypeId = q.responseDataTypeId;

            newSet.WorkoutResponses.add(newResponse);

        }
        currentActivity.WorkoutSets.add(newSet);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_action_save) {

            if (workout.fromTemplate)
            {
                // Builds a new order in three groups: other activities already marked updated,
                // then the current activity, then the untouched ones. SeqNo is renumbered from 1
                // through the groups. For example, if A is updated, B is untouched and C is
                // current, the order becomes A=1, C=2, B=3.
                ArrayList<WorkoutActivityData> modifiedList = new ArrayList<WorkoutActivityData>();
                WorkoutActivityData tempData;
               int seqNo = 0;
                for(int i=0;i<workout.WorkoutActivities.size();i++)
                {
                    tempData = workout.WorkoutActivities.get(i);
                    if (tempData.updated && !tempData.WorkoutActivityID.equals(currentActivity.WorkoutActivityID)) {
                        seqNo++;
                        tempData.SeqNo = seqNo;
                        modifiedList.add(tempData);

                    }
                }
                currentActivity.SeqNo = ++seqNo;
                modifiedList.add(currentActivity);

                for(int i=0;i<workout.WorkoutActivities.size();i++)
                {
                    tempData = workout.WorkoutActivities.get(i);
                    if (!tempData.updated && !tempData.WorkoutActivityID.equals(currentActivity.WorkoutActivityID)) {
                        seqNo++;
                        tempData.SeqNo = seqNo;
                        modifiedList.add(tempData);

                    }

                }

                // The list is cleared and refilled with the same objects in the new order, not
                // replaced, so references to it stay valid.
                workout.WorkoutActivities.clear();
                for(int i=0;i<modifiedList.size();i++) {
                    workout.WorkoutActivities.add( modifiedList.get(i));
                }
            }
            Util u = new Util();
            u.SaveObject(context,workfileName,workout);
            App.setCreateWorkoutParameters(null); // invalidate now workout
            Intent summaryIntent = new Intent(context,WorkoutSummaryActivity.class);
            // CLEAR_TOP removes screens above an existing summary screen instead of stacking a
            // second one.
            summaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            summaryIntent.putExtra("cameFrom", "save");
            summaryIntent.putExtra("type",workoutType); // workout or template
            startActivity(summaryIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Does nothing but log when the form has no questions; then no adapter is created.
     */
    private void setupPage() {
        if ( inputForm.Questions.size()>0)
        {

            TextView tvActivityName = (TextView)findViewById(R.id.tvActivity);
            TextView tvBodyPart = (TextView)findViewById(R.id.tvBodyPart);

            tvActivityName.setText(this.activity.description);
            tvBodyPart.setText(this.activity.bodyPart);



            // The adapter receives currentActivity.WorkoutSets itself, so its delete and duplicate
            // actions change the activity directly.
            adapter = new WorkoutEnterActivityAdapter(context, R.layout.workout_entry_activity_row,currentActivity.WorkoutActivityID,currentActivity.WorkoutSets,inputForm,templateMode);
            lvItems.setAdapter(adapter);
            adapter.setOnQuestionChangedListener(new SetQuestionInterface.OnQuestionChangedListener() {
                public void onQuestionChanged(int setNo,int questionId,Question q, View revertView){


                    // Negative question IDs are ignored.
                    if(q.questionId>=0) {

                        int position = (Integer) revertView.getTag(R.id.tagPosition);

                        menu.findItem(R.id.menu_action_save).setVisible(true);

                        // SetNo is used as a 1-based index, which depends on sets being numbered
                        // 1..n in list order; the adapter renumbers them after a delete to keep
                        // this true.
                        currentSet = currentActivity.WorkoutSets.get(setNo-1);

                        // move the first-edited activity ahead of the untouched template activities
                        if (templateMode && !currentActivity.updated)
                        {
                            WorkoutActivityData tempData = null;
                            for(int i=0;i<workout.WorkoutActivities.size();i++)
                            {
                                if (workout.WorkoutActivities.get(i).WorkoutActivityID.equals(currentSet.WorkoutActivityID))
                                {
                                    tempData = workout.WorkoutActivities.get(i);
                                    workout.WorkoutActivities.remove(i);
                                    break;
                                }
                            }

                            if (tempData!=null)
                            {

                                boolean added = false;
                                for (int i = 0; i<workout.WorkoutActivities.size();i++) {
                                    if (!workout.WorkoutActivities.get(i).updated)
                                    {
                                        workout.WorkoutActivities.add(i,tempData);
                                        added = true;
                                        break;
                                    }
                                }
                                if (!added)
                                    workout.WorkoutActivities.add(tempData);

                            }

                        }

                        // Both flags are set after the reorder check, so that check sees the
                        // activity as untouched the first time only.
                        currentSet.updated = true;
                        currentActivity.updated =true;

                        // Only the first response whose QuestionID matches is changed; it takes
                        // the question's first response value. The unit of measure is copied only
                        // when the question uses units and one is selected. The workout is saved,
                        // and the method returns straight after.
                        for(int i=0;i<currentSet.WorkoutResponses.size();i++) {
                            if (currentSet.WorkoutResponses.get(i).QuestionID == q.questionId)
                            {
                                {
                                    currentSet.WorkoutResponses.get(i).TextValue = q.response.get(0);
                                    if (q.hasUnitOfMeasure && q.selectedUnitOfMeasure.length()>0 )
                                        currentSet.WorkoutResponses.get(i).UnitOfMeasure = q.selectedUnitOfMeasure;
                                    Util u = new Util();
                                    workout.userSaved = true;
                                    u.SaveObject(context, workfileName, workout);
                                }
                                return;
                            }
                        }

                    }

                }
            });

        }

        else
            Log.d("krg","WorkoutEnterActivityActivity: error: Missing extra data");
    }

}
