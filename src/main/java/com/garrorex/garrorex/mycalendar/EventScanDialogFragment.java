/*
 * Confirmation dialog for adding a WorkoutItem to the local workout calendar or removing it from
 * there. newInstance stores the item and an action string in the arguments, and onCreateDialog
 * reads them back, fills three text views and picks the title by whether the action contains
 * "remove". On yes, adding saves the item through WorkoutCalendarDBOpenHelper and starts
 * DownloadWorkoutCalendarService with "add", while removing deletes it and starts the service with
 * "remove". Both paths then return to MyCalendarHomeActivity with CLEAR_TOP. The no button and the
 * add confirmation each log an analytics event; the remove confirmation does not.
 */
package com.garrorex.garrorex.mycalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.esporta.R;
import com.garrorex.services.DownloadWorkoutCalendarService;
import com.lib.AnalyticsLib;

public class EventScanDialogFragment extends DialogFragment{
	
	 
     /**
      * Filled from the arguments in onCreateDialog and read by the button listeners and SaveData.
      */
     WorkoutItem workoutItem;
     TextView textViewClassName, textViewClassTime, textViewClassLocation;
     /**
      * Raw action string from the arguments; only whether it contains "remove" matters.
      */
     String Action;
	 
	 public static EventScanDialogFragment newInstance(WorkoutItem workoutItem, String action) {
	    	
		    Bundle args = new Bundle();
	    	// This key must match the one onCreateDialog reads.
	    	args.putSerializable("MyCalendar_WORKOUTITEM", workoutItem);
	    	args.putString("action", action);
	    	EventScanDialogFragment eventScanDialogFragment = new EventScanDialogFragment();
	    	eventScanDialogFragment.setArguments(args);
	        return eventScanDialogFragment;
	  }

	/**
	 * Defers to the superclass only; the dialog rebuilds its content from the arguments bundle in
	 * onCreateDialog.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	

		 // Get passed objects
		 
		 if (getArguments().getSerializable("MyCalendar_WORKOUTITEM") != null) {
	        	workoutItem = (WorkoutItem) getArguments().getSerializable("MyCalendar_WORKOUTITEM");
	     }
		 
		 Action = getArguments().getString("action");
		 
		 View layout = getActivity().getLayoutInflater().inflate(R.layout.mycal_scan_dialog, null);
		 
		 textViewClassName = (TextView) layout.findViewById(R.id.textViewClassName);
		 textViewClassTime = (TextView) layout.findViewById(R.id.textViewClassTime);
		 textViewClassLocation = (TextView) layout.findViewById(R.id.textViewClassLocation);
		 // newInstance must be given a non-null item, since these text views read its fields
		 // directly.
		 textViewClassName.setText(workoutItem.EventDescription);
		 
		 String timetext = workoutItem.WorkoutTime;

		 // Appends the instructor name unless EventTypeID is 3, e.g. "7:00 AM" becomes "7:00 AM -
		 // Alex".
		 if(workoutItem.EventTypeID != 3){
			 timetext += " - " + workoutItem.InstructorName;
		 }
		 
		 textViewClassTime.setText(timetext);
		 textViewClassLocation.setText(workoutItem.ClubName);
		 
		 String title = "Remove from Calendar";
		 
		 // Any action without "remove", such as "add", gives the add title; Action must be
		 // non-null because contains is called on it directly.
		 if(!Action.contains("remove")){
			 title = "Add to Calendar";
		 }
		 
		 builder.setTitle(title);
		 
		 // Final copy that the anonymous listeners can capture; both buttons branch on the title
		 // text, not on Action.
		 final String title2 = title;
		 
		 builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {         
			 
			 public void onClick(DialogInterface dialog, int whichButton) {
				 
				 if(title2.contains("Add")){	
					 AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addtocalendar_yes");
					 SaveData(workoutItem);
					 
					 Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
					 // CLEAR_TOP returns to an existing MyCalendarHomeActivity and finishes the
					 // activities above it in the task.
					 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 startActivity(intent);
				 	}else{
					 try{
						 
						 // The local row is deleted first, and only then is the service started
						 // with "remove"; an exception skips the service start and the navigation.
						 WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_Delete(workoutItem, WorkoutCalendarDBOpenHelper.SourceTable_WorkoutCalendar);
				 		 
						 Intent intent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
				 		 intent.putExtra("action", "remove");
				 		 getActivity().startService(intent);
				 		
						 Intent i = new Intent(getActivity(), MyCalendarHomeActivity.class);
						 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(i);
						 
					 }catch(Exception ex){
				   
					 } 
				}
			}
	    });
	    
	    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {             
	        
	    	public void onClick(DialogInterface dialog, int whichButton) {
	        	
	    	    if(title2.contains("Add")){
	    	    	AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addtocalendar_no");
	    	    	// Both branches dismiss; they differ only in the event label they log.
	    	    	EventScanDialogFragment.this.dismiss();
	    	    }else{
	    	    	AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_removecalendar_no");
	    	    	EventScanDialogFragment.this.dismiss();
	    	    }  
	    	  } 
	    });
	    
	    builder.setView(layout);
		AlertDialog ad = builder.create();
		// Runs after create, once the dialog's window exists.
		doKeepDialog(ad);
		
		return ad;
	}
	
	/**
	 * Copies the window's current attributes, then sets width and height to WRAP_CONTENT so the
	 * dialog sizes itself to its layout.
	 */
	private static void doKeepDialog(Dialog dialog){
	    
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(dialog.getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    dialog.getWindow().setAttributes(lp);
	}
 
	 /**
	  * Saves first and then starts the service with "add"; if the save throws, the service is
	  * never started and the error is swallowed.
	  */
	 private void SaveData(WorkoutItem workoutItem){
		 	 
		 try{
			 WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_Save(workoutItem);
			 Intent intent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);	
			 intent.putExtra("action", "add");
			 getActivity().startService(intent);
		
		 }catch(Exception ex){

		 }
	}
}
