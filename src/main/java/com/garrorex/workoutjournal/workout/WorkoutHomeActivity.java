/*
 * Home screen for workouts. onCreate binds the option labels; then, each time the window gains
 * focus, it reloads the shared create-workout parameters from App and rebuilds each label's
 * visibility and click handling from the current in-progress state. Every click handler stores
 * those parameters back into App, with cameFrom set to home, before starting the next screen. The
 * extras passed on are Extra_WorkoutNew and a type number, where 2 means template.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

public class WorkoutHomeActivity extends BaseActivityWorkoutJournal {
	ListView lvItems;
	Context context;
	TextView tvContinueWorkout;
	TextView tvContinueTemplate;
	TextView tvNew;
	TextView tvPrevious;	
	TextView tvTemplates;
	TextView tvFeatureTemplates;
	WorkoutSelectActivity.SectionsPagerAdapter sectionsAdapter;
	CreateNewWorkoutParameters createParameters;

	/**
	 * Taken from the launching intent's Extra_WorkoutNew, false when absent, and passed on to the
	 * list screens.
	 */
	boolean newWorkout = false;
	boolean templateCreationInProgress = false;
	/**
	 * Snapshot of AppLib's state from the latest setupPage call; the New handler reads this field
	 * at click time.
	 */
	boolean workoutInProgress = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			newWorkout = extras.getBoolean("Extra_WorkoutNew", false);
		}	

		setContentView(R.layout.activity_workout_home);
		tvContinueWorkout= (TextView) findViewById(R.id.tvContinueWorkout);
		tvContinueTemplate= (TextView) findViewById(R.id.tvContinueTemplate);
		tvNew = (TextView) findViewById(R.id.tvNew);
		tvPrevious = (TextView) findViewById(R.id.tvPrevious);
		tvTemplates = (TextView) findViewById(R.id.tvTemplates);
		tvFeatureTemplates = (TextView) findViewById(R.id.tvFeatureTemplates);
		

		// menuAction is not declared in this class; it is inherited from
		// BaseActivityWorkoutJournal.
		menuAction = "Workout";

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus gain, including returns from other screens, so the labels track
		// workout or template progress that changed elsewhere; losing focus does nothing.
		if(hasFocus) {

			createParameters = App.getCreateWorkoutParameters();
			// With no stored parameters both ends default to home; with stored ones only cameFrom
			// is overwritten, so an earlier returnTo is kept.
			if(createParameters == null) {
				createParameters = new CreateNewWorkoutParameters();
				createParameters.cameFrom = CreateNewWorkoutParameters.PageName.home;  // default
				createParameters.returnTo = CreateNewWorkoutParameters.PageName.home;	// default
			} else {
				createParameters.cameFrom = CreateNewWorkoutParameters.PageName.home;
			}


			// Now continue
			setupPage();
		}
	}

	/**
	 * Can run many times, because setOnClickListener replaces any earlier handler rather than
	 * adding another.
	 */
	private void setupPage() {

		workoutInProgress = AppLib.isWorkoutInProgress();
		templateCreationInProgress = AppLib.isTemplateCreationInProgress();

		if(templateCreationInProgress) {
			tvContinueTemplate.setVisibility(View.VISIBLE);
			tvContinueTemplate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(context, WorkoutSummaryActivity.class);
					i.putExtra("type", 2); // 2 for template
					startActivity(i);
				}
			});
		} else {
			tvContinueTemplate.setVisibility(View.GONE);
		}

		if(workoutInProgress) {
			tvContinueWorkout.setVisibility(View.VISIBLE);
			tvContinueWorkout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(context, WorkoutSummaryActivity.class);
					startActivity(i);
				}
			});
		} else {
			tvContinueWorkout.setVisibility(View.GONE);
		}

		tvNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				App.setCreateWorkoutParameters(createParameters);

				// Check to see if workout already in progress
				Intent i;
				// Uses the value from the latest setupPage, so a workout started after this screen
				// first appeared is seen once focus returns here.
				if(workoutInProgress) {
					// Ask user if wants to continue or abandon this workout
					i = new Intent(context, WorkoutContinueOrAbandonActivity.class);
					// NO_HISTORY keeps the continue-or-abandon screen off the back stack once the
					// user leaves it.
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				} else {
					i = new Intent(context, WorkoutSummaryActivity.class);
					// using this activity to start a new workout
				}
				// Always true here, whatever the newWorkout field holds.
				i.putExtra("Extra_WorkoutNew", true);
				startActivity(i);
			}
		});
		tvTemplates.setVisibility(View.VISIBLE);
		tvTemplates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				App.setCreateWorkoutParameters(createParameters);

				Intent i = new Intent(context, WorkoutListPreviousActivity.class);
				i.putExtra("Extra_WorkoutNew", newWorkout);
				i.putExtra("type", 2);
				startActivity(i);	
			}
		});
		
		tvFeatureTemplates.setVisibility(View.VISIBLE);
		tvFeatureTemplates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				App.setCreateWorkoutParameters(createParameters);

				// Starts the same screen with the same extras as the tvTemplates handler.
				Intent i = new Intent(context, WorkoutListPreviousActivity.class);
				i.putExtra("Extra_WorkoutNew", newWorkout);
				i.putExtra("type", 2);
				startActivity(i);	
			}
		});

		tvPrevious.setVisibility(View.VISIBLE);
		tvPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				App.setCreateWorkoutParameters(createParameters);


				Intent i = new Intent(context, WorkoutListPreviousActivity.class);
				i.putExtra("Extra_WorkoutNew", newWorkout);
				// Differs from the two template handlers only in passing type 1 instead of 2.
				i.putExtra("type", 1);
				startActivity(i);	
			}
		});
	
	}
	
}
