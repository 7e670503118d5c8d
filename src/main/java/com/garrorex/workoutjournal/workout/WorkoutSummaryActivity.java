/*
 * Shows one workout or template, and lets the user reorder, swipe-delete, rename, re-date, save or
 * repeat it. onCreate reads the intent extras to choose a mode: a stored record fetched by id is
 * shown read-only with a "Repeat Workout" button, while the open workout or template is kept in a
 * local file named OpenWorkout or OpenTemplate and can be edited. setupPage loads the data for the
 * current mode, binds the summary or the detail adapter to the list and wires the buttons. Dialogs
 * report back through local broadcasts, which the inner receiver turns into changes saved to the
 * same file. The receiver is registered in onResume and removed in onPause, and the chosen display
 * mode is kept in default shared preferences under "summaryDisplayMode".
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.services.ServiceUtil;
import com.garrorex.workoutjournal.util.CreateNewWorkout;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;
import com.garrorex.workoutjournal.util.DateTimePickerDialog;
import com.garrorex.workoutjournal.util.EnterTextDialog;

import java.util.Date;

public class WorkoutSummaryActivity extends BaseActivityWorkoutJournal {

	/**
	 * True when a workout id arrived in the intent and the page shows that stored record read-only
	 * instead of the open file; startNewWorkout sets it back to false.
	 */
	boolean showTemplateOrWorkout = false;
    /**
     * Read from AppLib only when the page is not creating a new workout; it decides whether
     * "Repeat Workout" first goes to the continue-or-abandon screen.
     */
    boolean workoutInProgress = false;
    boolean templateInProgress = false;
    String cameFrom = "";
    boolean newWorkout = false;
    /**
     * Id of the stored record to show or repeat; an empty string selects the open-file mode.
     */
    String workoutId = "";
    // 1 = workout, 2 = template
    int workoutType = 1;
	MenuItem menuAction_SummaryMode;
    int startDateLinkPreviousColor;
    /**
     * Starts as Summary, and is replaced by the stored preference only when the activity is opened
     * with cameFrom "save".
     */
    DisplayMode displayMode = DisplayMode.Summary;
    /**
     * Static, so one flag is shared by every instance of this activity; onResume sets it and
     * onPause clears it around the local broadcast registration.
     */
    private static boolean registered;

    WorkoutSummaryAdapter adapter;
    /**
     * The last swiped-away activity and its index in workout.WorkoutActivities, kept so the
     * snackbar's UNDO can put it back at the same place.
     */
    WorkoutActivityData deletedActivity;
    int deletedActivityPosition;

	WorkoutSummaryDetailAdapter detailAdapter;

    private BroadcastReceiver receiver;
    private IntentFilter filter;
	
	RecyclerView lvItems;
    WorkoutData workout;
    /**
     * Name of the local file that holds the open workout or template, chosen from workoutType in
     * setupPage.
     */
    String workfileName ="";
    Lib lib = new Lib();
    Context context;
    Button btnComplete;
    FloatingActionButton fab;
    TextView tvName;
    TextView tvStartDate;
    ImageView btnEdit;
    /**
     * Settings handed to CreateNewWorkout; they are passed between screens through App rather than
     * through intent extras.
     */
    CreateNewWorkoutParameters createParameters;
    TextView tvNotice;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
	     context = this;
	     setContentView(R.layout.activity_workout_summary);
	     
	     menuAction = "Workout";
	     btnComplete = (Button) findViewById(R.id.btnComplete);
		 fab = (FloatingActionButton) findViewById(R.id.fab);
	     tvName = (TextView) findViewById(R.id.tvName);
         tvNotice = (TextView) findViewById(R.id.tvNotice);
	     btnEdit = (ImageView) findViewById(R.id.btnEdit);
	     tvStartDate = (TextView) findViewById(R.id.tvStartDate);

	     
	     // Without extras every field keeps its default, so the page opens the open workout file
	     // in summary mode.
	     Bundle extras = getIntent().getExtras();
	     if (extras != null) {
	    	 workoutType = extras.getInt("type", 1);
	    	 
	    	 if(extras.containsKey("cameFrom")) {
	    		 cameFrom = extras.getString("cameFrom");
	    		 
	    		 // Only a return from saving restores the stored mode; on any other entry
	    		 // displayMode stays Summary, and the write below then resets the stored
	    		 // preference to Summary.
	    		 if(cameFrom.equals("save")) {
	    			 
	    	    	 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
	    	    	 String mode = prefs.getString("summaryDisplayMode", DisplayMode.Summary.toString());
	    	    	 displayMode = DisplayMode.valueOf(mode);
	    		 }
	    	 }
	    	 
	    	 if(extras.containsKey("Extra_WorkoutNew")) {
	    		 newWorkout = extras.getBoolean("Extra_WorkoutNew", false);
	    	 }
	    	 
	    	 if(extras.containsKey("Extra_WorkoutId")) {
	    		 workoutId = extras.getString("Extra_WorkoutId");
	    	 }
	     }

		 // Parameters parked in App by an earlier screen mean the user came from elsewhere, so
		 // only cameFrom is changed; otherwise fresh parameters that point back to this summary
		 // page are made.
		 createParameters = App.getCreateWorkoutParameters();
		 if(createParameters == null){
			 createParameters = new CreateNewWorkoutParameters();
			 createParameters.cameFrom = CreateNewWorkoutParameters.PageName.summary;
			 createParameters.returnTo = CreateNewWorkoutParameters.PageName.summary;
		 }else {
			 createParameters.cameFrom = CreateNewWorkoutParameters.PageName.home;
		 }

    	 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putString("summaryDisplayMode", displayMode.toString());
         editor.apply();
	     
	     // For a new workout both in-progress flags stay false and the page stays in open-file
	     // mode.
	     if(!newWorkout) {
		     workoutInProgress = AppLib.isWorkoutInProgress();
		     templateInProgress = AppLib.isTemplateCreationInProgress();

		     if(workoutId.length() > 0) {
		    	 showTemplateOrWorkout = true;
		     } else {
		    	 showTemplateOrWorkout = false;
		     }
	     }

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, WorkoutSelectActivity.class);
				intent.putExtra("type", workoutType);
				startActivity(intent);
			}
		});

		// The read-only view has no add button; a new workout is built right away, while the
		// existing open file is loaded later by onResume.
		if(showTemplateOrWorkout) {
			fab.hide();
		}else{
			if (newWorkout) {
				startNewWorkout();
			}
		}

	}
	/**
	 * Builds a new open workout or template and switches the page to editing it; when a stored
	 * workout is being repeated its id is recorded as parentId.
	 */
	private void startNewWorkout() {
		CreateNewWorkout factory = new CreateNewWorkout();
		createParameters.parentId = workoutId;
		// Workouts use the shared createParameters, while templates always start from default
		// parameters.
		if(workoutType == 1) {
			factory.parameters = createParameters;
			workout = factory.create(context);
		} else {
			factory.parameters = new CreateNewWorkoutParameters();
			workout = factory.createTemplate(context);
		}
		// Clears the parked parameters so that a later onCreate does not take the "came from home"
		// branch.
		App.setCreateWorkoutParameters(null);
		workoutId = "";
		showTemplateOrWorkout = false;

		fab.show();
		// With showTemplateOrWorkout now false, setupPage(true) replaces the object returned above
		// with whatever LoadObject reads from the work file.
		setupPage(true);
	}
	
    @Override
    public void onResume() {
    	super.onResume();

        // Listens for the four dialog results this page reacts to: a date change, a text change,
        // and the dismissal of the template dialog or the save dialog.
        if (! registered) {
            filter = new IntentFilter(DateTimePickerDialog.DateTimeChanged);
            filter.addAction(EnterTextDialog.DataChanged);
            filter.addAction(WorkoutTemplateDialog.Dismissed);
            filter.addAction(WorkoutSaveDialog.Dismissed);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new broadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            registered = true;
        }
    	// Reloading on every resume brings back changes made on other screens, such as
    	// WorkoutEnterActivityActivity, that were saved to the file.
    	setupPage(true);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        if (registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * With reload true the workout is read again and the list adapter is rebuilt; with false only
     * the labels, buttons and menu are refreshed from the workout already in memory.
     */
    private void setupPage(boolean reload)  {
        
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        
        if(workoutType == 1) {
        	workfileName = "OpenWorkout";
        } else {
        	workfileName = "OpenTemplate";
        }

        if(showTemplateOrWorkout)  {

        	// In read-only mode the record comes from the database by workoutId, not from the work
        	// file.
        	if(reload)  {
        		workout = WorkoutDataOpenHelper.getInstance(context).getWorkout(workoutId, false);
        	}
        	
        	btnComplete.setText("Repeat Workout");
        	 
        	// Stretches the button to the full width of its row.
        	btnComplete.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        	 
        	btnComplete.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 // When another workout is already open, the parameters are parked in App and
                	 // the continue-or-abandon screen decides what happens; NO_HISTORY keeps that
                	 // screen off the back stack.
                	 if(workoutInProgress) {
                		 //Go to a screen asking what to do
                		 App.setCreateWorkoutParameters(createParameters);
                    	 Intent intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
             	    	 intent.putExtra("Extra_WorkoutNew", true);
             	    	 intent.putExtra("Extra_WorkoutId", workoutId);
             	    	 intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    	 startActivity(intent);
                 	} else {
                 		startNewWorkout();
                 	}
                 }
             });
        	 
        } else {
        
	        if(reload)  {
		        Util util = new Util();
		        // The open workout or template is read back as a serialized WorkoutData object
		        // from the file named by workfileName.
		        workout = (WorkoutData) util.LoadObject(context, workfileName);   
	        }
	     
	        btnComplete.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    // The dialog is not cancelable, and its result comes back as a
                    // WorkoutSaveDialog.Dismissed broadcast to the receiver below.
                    WorkoutSaveDialog alertDialog = WorkoutSaveDialog.newInstance(workout.Name, workoutType);
                    alertDialog.setCancelable(false);
                    alertDialog.show(fm, null);
	                           
	                }

	        });
	        
	        // An empty workout shows a hint suited to its type and hides the complete button.
	        if(workout.WorkoutActivities.size() == 0) {
	        	tvNotice.setVisibility(View.VISIBLE);
	        	if (workoutType == 1)
					tvNotice.setText("Create a workout by tapping on\nthe blue button below");
				else
					tvNotice.setText("Add an activity by tapping\nthe plus sign below");

                btnComplete.setVisibility(View.GONE);
	        } else {
	        	tvNotice.setVisibility(View.GONE);
	        }
        }

        // The menu may not exist yet on the first call; onCreateOptionsMenu covers that case
        // itself.
        if(menuAction_SummaryMode != null)  {
	    	 if(workout.WorkoutActivities.size() == 0) {
	    		 menuAction_SummaryMode.setVisible(false);
	    	 } else {
	    		 menuAction_SummaryMode.setVisible(true);
	    		 setMenuTitle();
	    	 }
	     }

	     tvName.setText(workout.Name);
	     // StartDate is held in API string form and is turned into a Date only for display.
	     tvStartDate.setText(Lib.formatDateLong(Lib.getDateFromAPIDate(workout.StartDate)));
		 if(displayMode == DisplayMode.Summary) {

            if(reload) {
                adapter = new WorkoutSummaryAdapter(context, R.layout.workout_summary_list_header,
                            			    					R.layout.workout_summary_list_detail, workout.WorkoutActivities);
                
                // Rows open the activity editor only when the open workout is being edited;
                // read-only rows get no click handler.
                if(!showTemplateOrWorkout) {
                    adapter.setOnItemClickListener(new WorkoutSummaryAdapter.OnClickListener() {
                  	  @Override
                  	  public void onItemClick(View v, int position) {

                  		  // The adapter is read back from the list when the click happens, so the
                  		  // handler uses whichever adapter is bound at that time.
                  		  WorkoutSummaryAdapter adapter = (WorkoutSummaryAdapter)lvItems.getAdapter();
                  		  WorkoutActivityData workoutActivity = adapter.getItem(position);
                  		  if(workoutActivity != null) {
    	                  	    Intent intent = new Intent(context, WorkoutEnterActivityActivity.class); 
    	                        intent.putExtra("activityId", workoutActivity.ActivityID);
    	                        intent.putExtra("workoutActivityID", workoutActivity.WorkoutActivityID);
    	                        intent.putExtra("newActivity", false);
    	                        intent.putExtra("templateMode", workout.fromTemplate);
    	                        intent.putExtra("type", workoutType);
    	                        startActivity(intent);
                  		  }
                  	  }
                   });
                } 
                
                   
                lvItems.setHasFixedSize(true);
                
                // use a linear layout manager
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                lvItems.setLayoutManager(layoutManager);
                // specify an adapter
                lvItems.setAdapter(adapter);
            }

		 } else {
             if(reload) {
                 // Detail mode uses one row layout and no header rows, so list positions match
                 // indexes into WorkoutActivities.
                 detailAdapter = new WorkoutSummaryDetailAdapter(context, R.layout.workout_detail_list_detail, workout.WorkoutActivities);

                 if(!showTemplateOrWorkout) {
                     detailAdapter.setOnItemClickListener(new WorkoutSummaryAdapter.OnClickListener() {
                     @Override
                     public void onItemClick(View v, int position) {

                         WorkoutSummaryDetailAdapter adapter = (WorkoutSummaryDetailAdapter)lvItems.getAdapter();
                         WorkoutActivityData workoutActivity = adapter.getItem(position);
                         if(workoutActivity != null) {
                             Intent intent = new Intent(context, WorkoutEnterActivityActivity.class);
                             intent.putExtra("activityId", workoutActivity.ActivityID);
                             intent.putExtra("workoutActivityID", workoutActivity.WorkoutActivityID);
                             intent.putExtra("newActivity", false);
                             intent.putExtra("templateMode", workout.fromTemplate);
                             intent.putExtra("type", workoutType);
                             startActivity(intent);
                         }
                     }
                     });
                 }

                 lvItems.setHasFixedSize(true);

                 LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                 lvItems.setLayoutManager(layoutManager);
                 // specify an adapter
                 lvItems.setAdapter(detailAdapter);
             }
		 }
	     
	     // The read-only view allows only renaming the stored record, and it gets no swipe
	     // handling.
	     if(showTemplateOrWorkout)  {
	     
			 btnEdit.setVisibility(View.VISIBLE);
			 btnEdit.setOnClickListener(new View.OnClickListener() {
	                 @Override
	                 public void onClick(View v) {
	                     FragmentManager fm = getSupportFragmentManager();
	                     WorkoutTemplateDialog alertDialog = WorkoutTemplateDialog.newInstance(
								 WorkoutTemplateDialog.Action.Rename, WorkoutTemplateDialog.Type.Workout, workoutId);
	                     alertDialog.show(fm, null);
	                 }
			 });

	     } else {
             // Swiping left or right deletes an activity from the open workout; see swipeHandler.
             new ItemTouchHelper(swipeHandler()).attachToRecyclerView(lvItems);

			 // A workout the user has saved shows the complete button, while an unsaved one hides
			 // it and makes the start date a tappable link for changing the date.
			 if(workout.userSaved) {
				 btnEdit.setVisibility(View.VISIBLE);
				 btnEdit.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 FragmentManager fm = getSupportFragmentManager();
						 WorkoutTemplateDialog alertDialog = WorkoutTemplateDialog.newInstance(
								 WorkoutTemplateDialog.Action.Rename, WorkoutTemplateDialog.Type.CurrentWorkout, workoutId);
						 alertDialog.show(fm, null);
					 }
				 });

				 btnComplete.setVisibility(View.VISIBLE);

			 } else {
			     //Allow edit start time
				 btnEdit.setVisibility(View.VISIBLE);
				 btnEdit.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 FragmentManager fm = getSupportFragmentManager();
						 WorkoutTemplateDialog alertDialog = WorkoutTemplateDialog.newInstance(
								 WorkoutTemplateDialog.Action.Rename, WorkoutTemplateDialog.Type.CurrentWorkout, workoutId);
						 alertDialog.show(fm, null);
					 }
				 });

			     btnComplete.setVisibility(View.GONE);

				 tvStartDate.setTextColor(ContextCompat.getColor(context, R.color.laf_link));
				 tvStartDate.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         FragmentManager fm = getSupportFragmentManager();
                         // Only the date can be picked; the result returns as a DateTimeChanged
                         // broadcast.
                         DateTimePickerDialog alertDialog = DateTimePickerDialog.newInstance(Lib.getDateFromAPIDate(workout.StartDate), false);
                         alertDialog.allowTime = false;
                         alertDialog.title = "Change Workout Date";
                         alertDialog.show(fm, null);
                     }
                 });
			 }
	     }
	     
	}
	
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {

	     super.onCreateOptionsMenu(menu);
	     getMenuInflater().inflate(R.menu.menu_workout_summary_activity, menu);
	     
	     menuAction_SummaryMode = menu.findItem(R.id.menuAction_SummaryMode);
	     
	     // An empty workout hides the mode toggle; otherwise its title is set from the current
	     // display mode.
	     if(workout.WorkoutActivities.size() == 0) {
    		 menuAction_SummaryMode.setVisible(false);
    	 } else {
    		 setMenuTitle();
    	 }
	     
         return true;
     }

	/**
	 * The toggle's title names the mode the user would switch to, so it reads "Detail" while the
	 * summary is shown and "Summary" while the detail is shown.
	 */
	private void setMenuTitle() {
		 if(menuAction_SummaryMode != null) {
	    	 if(workout.WorkoutActivities.size() == 0) {
	    		 menuAction_SummaryMode.setVisible(false);
	    	 } else {
	    		 menuAction_SummaryMode.setVisible(true);
	    		 if(displayMode == DisplayMode.Summary) {
	    			 menuAction_SummaryMode.setTitle(DisplayMode.Detail.toString()); 
	    		 } else {
	    			 menuAction_SummaryMode.setTitle(DisplayMode.Summary.toString());
	    		 }
	    	 }
	     } else {
	         menuAction_SummaryMode.setTitle(DisplayMode.Detail.toString());
	     }
	}
	
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {

         switch (item.getItemId()) {
         
		     case R.id.menuAction_SummaryMode:
		    	 // The current title decides the new mode; for example, the title "Detail" sets
		    	 // displayMode to Detail and changes the title to "Summary".
		    	 if(item.getTitle().equals(DisplayMode.Detail.toString())) {
		    		 item.setTitle(DisplayMode.Summary.toString()); 
		    		 displayMode = DisplayMode.Detail;
		    	 } else {
		    		 item.setTitle(DisplayMode.Detail.toString());
		    		 displayMode = DisplayMode.Summary; 
		    	 }
		    	 
		    	 // The new mode is stored so that a return with cameFrom "save" restores it.
		    	 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		         SharedPreferences.Editor editor = prefs.edit();
		         editor.putString("summaryDisplayMode", displayMode.toString());
		         editor.apply();
		         
		    	 // A full reload is needed because each mode binds its own adapter.
		    	 setupPage(true);
         
		         break;
         
		     default:
		         return super.onOptionsItemSelected(item);
         }

         return true;
     }
	
    /**
     * Applies the dialog results to the workout in memory and writes them to the work file; the
     * actions are compared without regard to case.
     */
    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(DateTimePickerDialog.DateTimeChanged)) {
                Date date = (Date) intent.getSerializableExtra(DateTimePickerDialog.ReturnedValueName);
                String newDate = Lib.formateDateForAPI(date);
                // Moving the workout to another date unlinks it from its appointment; picking the
                // same date keeps the link.
                if(!workout.StartDate.equals(newDate)) {
                	workout.AppointmentId = 0;
                	workout.createdForAppointment = false;
                }
                // Start and end date are both set to the picked date, and the file is saved at
                // once.
                workout.StartDate = newDate;
                workout.EndDate = newDate;
                tvStartDate.setText(Lib.formatDateLong(date));
                Util util = new Util();
                util.SaveObject(context, workfileName, workout);
            }
            
            if(action.equalsIgnoreCase(EnterTextDialog.DataChanged)) {
            	
            	// The entered name is trimmed before it is shown and saved.
            	workout.Name = intent.getStringExtra("text").trim();
            	tvName.setText(workout.Name);
                Util util = new Util();
                util.SaveObject(context, workfileName, workout);
            }
            
            //New Template from current Workout dialog returned value
            if (action.equalsIgnoreCase(WorkoutTemplateDialog.Dismissed)) {
        	    boolean buttonPressed = intent.getBooleanExtra(WorkoutTemplateDialog.ReturnedValue, false);
        		
        		WorkoutTemplateDialog.Action template = (WorkoutTemplateDialog.Action)intent.getSerializableExtra(WorkoutTemplateDialog.ReturnedAction);
        		// After a template was created from the current workout, the open file is removed
        		// and this page reopens as a read-only view of the saved workout; CLEAR_TOP drops
        		// the activities above it.
        		if(template == WorkoutTemplateDialog.Action.Create) {
            		Util util = new Util();
        			util.deleteFile(context, workfileName);
            	    Intent templateIntent = new Intent(context, WorkoutSummaryActivity.class);
            	    templateIntent.putExtra("Extra_WorkoutId", workout.WorkoutID);
            	    templateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	    
            	    startActivity(templateIntent);  
            	    
        		}
        		
        		// Renaming writes the file only when the open workout is being edited; in the
        		// read-only view nothing is written here.
        		if(template == WorkoutTemplateDialog.Action.Rename) {
        			if(buttonPressed) {
                    	workout.Name = intent.getStringExtra(WorkoutTemplateDialog.ReturnedName);
                    	tvName.setText(workout.Name);
                    	if(!showTemplateOrWorkout) {
                            Util util = new Util();
            			    util.SaveObject(context, workfileName, workout);
                    	}
        			}
        		}
            }
            
            if(action.equalsIgnoreCase(WorkoutSaveDialog.Dismissed)) {
            	
            	// The builder is set up as not cancelable but is not shown in this method.
            	AlertDialog.Builder statusDialog = new AlertDialog.Builder(context);
            	statusDialog.setCancelable(false);
            	
            	boolean buttonPressed = intent.getBooleanExtra(WorkoutSaveDialog.ReturnedValue, false);
            	if(buttonPressed) {

            		Util util = new Util();
            		// A fresh copy is read from the file into a local variable, which hides the
            		// field of the same name for the rest of this block.
            		WorkoutData workout = (WorkoutData) util.LoadObject(context, workfileName);
            		
            		//Update the name and end date (for current workouts)
    	        	workout.Name = intent.getStringExtra(WorkoutSaveDialog.ReturnedName);
    	        	// Only a workout of type 1 with SourceID 0 and no end date gets today's date
    	        	// as its end date; templates and workouts that already have an end date keep
    	        	// it.
    	        	if(workout.WorkoutType == 1) {
    	        		if(workout.SourceID == 0) {
    	        			if(workout.EndDate.length() == 0) {
    	        				workout.EndDate = Lib.formateDateForAPI(new Date());
    	        			}
    	        		}
    	        	}
    	        	
                    // The file is written first, then the database; an upload is started only when
                    // the database save returns true.
                    util.SaveObject(context, workfileName, workout);
    	        	
    	        	if (WorkoutDataOpenHelper.getInstance(context).saveWorkout(workout, true)) {
    	        	    
    	            	ServiceUtil serviceUtil = new ServiceUtil();
    	            	serviceUtil.uploadWorkoutAndProfile(false, true);

                        // A finished workout next offers to become a template, and that dialog's
                        // Create result is handled in the Dismissed branch above; a template is
                        // finished by deleting its file and opening the template list.
                        if(workoutType == 1) {
                            FragmentManager fm = getSupportFragmentManager();
                            WorkoutTemplateDialog alertDialog = WorkoutTemplateDialog.newInstance(
                                    WorkoutTemplateDialog.Action.Create, WorkoutTemplateDialog.Type.TemplateFromCurrent, "");
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, null);

                        } else {
                            util.deleteFile(context, workfileName);
                            Intent saveIntent = new Intent(context, WorkoutListPreviousActivity.class);
                            saveIntent.putExtra("Extra_WorkoutNew", false);
                            saveIntent.putExtra("type", 2);
                            startActivity(saveIntent);
                        }
                	}
    	        }
            }
        }
    }

   /**
    * Constant names double as menu titles and as the stored preference string, through toString
    * and valueOf.
    */
   enum DisplayMode {
      Summary,
		Detail;
  }
   
    /**
     * Builds the swipe-to-delete callback, which draws a red background with a delete icon and
     * fades the row as it moves.
     */
    private ItemTouchHelper.Callback swipeHandler() {

		final ColorDrawable background = new ColorDrawable(Color.RED);
		final Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_menu_delete);


		// Drag directions are 0, so rows cannot be dragged; a swipe either left or right deletes
		// the row.
		ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(0,
				ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
				if(displayMode == DisplayMode.Summary){
					adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
				}else{
					detailAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
				}
				return true;
			}

			@Override
			public int getSwipeDirs(RecyclerView recyclerView,
									RecyclerView.ViewHolder viewHolder) {
				
				// Summary header rows return 0 swipe directions, so they cannot be swiped away.
				if(displayMode == DisplayMode.Summary){
					int position = viewHolder.getAdapterPosition();
					if (adapter.isHeader(position)){
						return 0;
					}
				}
				 
				return super.getSwipeDirs(recyclerView, viewHolder);
			}
			
			@Override
			public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {

			    if(displayMode == DisplayMode.Summary) {
                    int position = viewHolder.getAdapterPosition();
                    // Summary positions count header rows, so getItemPosition maps the list
                    // position to an index in WorkoutActivities; that index is used both to read
                    // the item and for undo.
                    deletedActivity = workout.WorkoutActivities.get(adapter.getItemPosition(position));
                    deletedActivityPosition = adapter.getItemPosition(position);

                    adapter.removeItem(position);

                    // Clearing the pool makes the list build fresh header and detail views after
                    // the removal.
                    lvItems.getRecycledViewPool().clear();
                } else {
                    int position = viewHolder.getAdapterPosition();
                    // In detail mode the list position is already the index into
                    // WorkoutActivities.
                    deletedActivity = workout.WorkoutActivities.get(position);
                    deletedActivityPosition = position;

                    detailAdapter.removeItem(position);
                }

                // The open file is saved right after the removal, before any undo.
                Util util = new Util();
                util.SaveObject(context, workfileName, workout);

			    final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), "Activity removed", Snackbar.LENGTH_LONG);
			    
			    // UNDO puts the activity back at its stored index, marks the workout as user-saved
			    // and saves the file again.
			    snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(displayMode == DisplayMode.Summary) {
                            adapter.addItem(deletedActivity, deletedActivityPosition);
                        } else {
                            detailAdapter.addItem(deletedActivity, deletedActivityPosition);
                        }

                        workout.userSaved = true;
                        lvItems.getRecycledViewPool().clear();
                        snackbar.dismiss();
                        new Util().SaveObject(context, workfileName, workout);

                        workoutInProgress = AppLib.isWorkoutInProgress();
                        setupPage(false);
                    }
                });
                snackbar.setActionTextColor(Color.WHITE);
                // The explicit duration replaces LENGTH_LONG, so the undo offer lasts 2500 ms.
                snackbar.setDuration(2500);
                snackbar.show();

                workoutInProgress = AppLib.isWorkoutInProgress();
                // A user-saved workout loses that flag after a delete only when no workout is in
                // progress, and the change is written at once.
                if(workout.userSaved) {
                    if(!workoutInProgress) {
                        workout.userSaved = false;
                        util.SaveObject(context, workfileName, workout);
                    }
                }

                // A refresh without reload updates the buttons; for example, a cleared userSaved
                // flag hides the complete button and makes the date a link again.
                setupPage(false);
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			    if(displayMode == DisplayMode.Summary) {
                    // Rows without a position (a negative value) and summary header rows are not
                    // faded.
                    if (viewHolder.getAdapterPosition() >= 0) {
                        if (!adapter.isHeader(viewHolder.getAdapterPosition())) {
                            //fade the item out while it is swiped
                            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                                // The row fades as it moves sideways; for example, a width of 1000
                                // px and dX = -250 gives an alpha of 1 - 250/1000 = 0.75.
                                float alpha = 1.0f - Math.abs(dX) / (float) recyclerView.getWidth();
                                viewHolder.itemView.setAlpha(alpha);
                            }
                        }
                    }
                } else {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        float alpha = 1.0f - Math.abs(dX) / (float) recyclerView.getWidth();
                        viewHolder.itemView.setAlpha(alpha);
                    }
                }

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

				//if list is swiped
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    //no horizontal offset
                    if (dX == 0) {
                        // With no offset nothing is drawn, and invalidating clears any background
                        // left from the last frame.
                        recyclerView.invalidate();
                    } else{
                        View itemView = viewHolder.itemView;
                        // The margin is 8 dp in pixels, which is 16 px at a density of 2; the icon
                        // is centered vertically at top + (row height - icon height) / 2.
                        int iconMargin = (int) (8 * getResources().getDisplayMetrics().density);
                        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
                        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

                        // A swipe to the right fills red from the left edge to dX + 20 px and puts
                        // the icon at the left; a swipe to the left fills from the right edge
                        // minus |dX| + 20 px and puts the icon at the right.
                        if (dX > 0){
                            //left side
                            int iconLeft = itemView.getLeft() + iconMargin;
                            int iconRight = itemView.getLeft() + iconMargin + deleteIcon.getIntrinsicWidth();
                            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 20, itemView.getBottom());
                        } else if (dX < 0) {
                            //right side
                            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
                            int iconRight = itemView.getRight() - iconMargin;
                            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                            background.setBounds(itemView.getRight() + ((int) dX) - 20, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        } else { background.setBounds(0, 0, 0, 0); }

                        background.draw(c);
                        deleteIcon.draw(c);
                    }
                }
            }
		};
		return callback;
	}
}
