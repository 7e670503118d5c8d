/*
 * Dialog that lists workout event types to pick from. newInstance puts the list in the arguments,
 * and onCreateDialog reads it back and binds it with EventTypesAdapter. A tap logs the choice and
 * saves the chosen EventType as JSON under "EventType" in the default SharedPreferences. It then
 * opens ScanEventActivity with the type as an extra and dismisses the dialog.
 */
package com.garrorex.garrorex.mycalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.google.gson.Gson;
import com.garrorex.app.EventType;
import com.garrorex.esporta.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class EventTypesDialogFragment extends DialogFragment {

	ListView listview_EventTypes;
	EventTypesAdapter adapter;
	ArrayList<EventType> eventTypes;

	public static EventTypesDialogFragment newInstance(ArrayList<EventType> eventTypes) {

        EventTypesDialogFragment fragment = new EventTypesDialogFragment();
        
        Bundle args = new Bundle();
	    args.putSerializable("MyCalendar_EVENTTYPELIST", eventTypes);
        
        fragment.setArguments(args);
        return fragment;
    }
 
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View layout = getActivity().getLayoutInflater().inflate(R.layout.mycal_eventypelist, null);
		
		 // Starts as an empty list, replaced when the arguments carry one, so without a passed
		 // list the dialog shows no rows.
		 eventTypes = new ArrayList<EventType>();
		
		// Get passed objects
		 
		if (getArguments().getSerializable("MyCalendar_EVENTTYPELIST") != null) {
			 eventTypes = (ArrayList<EventType>) getArguments().getSerializable("MyCalendar_EVENTTYPELIST");
		 }
		 
		
		listview_EventTypes = (ListView) layout.findViewById(R.id.listview_EventTypes);
		GetEventTypes();
		
		listview_EventTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Indexes eventTypes directly; it is the list the adapter was built on, so
				// positions line up.
				EventType eventType = eventTypes.get(position);
			
				// The type id is appended to the label, e.g. id 4 gives "hl_calendar_addworkout4".
				AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addworkout" + String.valueOf(eventType.EventTypeId));
				// The choice is stored in preferences and also passed to the activity as the
				// "MyCalendar_EVENTTYPE" extra.
				SaveEventType(eventType);
				Intent i = new Intent(getActivity(), ScanEventActivity.class);
				i.putExtra("MyCalendar_EVENTTYPE", eventType);
				// CLEAR_TOP reuses an existing ScanEventActivity in the task and finishes the
				// activities above it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				EventTypesDialogFragment.this.dismiss();

			}
		});

		builder.setTitle("Select Workout Type");
		
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {             
	        
	    	public void onClick(DialogInterface dialog, int whichButton) {
	        	EventTypesDialogFragment.this.dismiss();
	    	  } 
	    });
	    
		builder.setView(layout);
		AlertDialog ad = builder.create();
		
		return ad;
		
	}
	
	 private void SaveEventType(EventType eventType){
		  
			String value = new Gson().toJson(eventType);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("EventType", value);
			// commit writes before it returns, so the value is stored before startActivity runs.
			editor.commit();

		}
	 
	 /**
	  * Only binds the adapter, so it must run after listview_EventTypes and eventTypes are set.
	  */
	 private void GetEventTypes(){
		 
		 adapter = new EventTypesAdapter(getActivity(), eventTypes);
		 listview_EventTypes.setAdapter(adapter);
		
	}
	 
}
