package com.garrorex.garrorex.reservation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reserve.PTAvailableSchedule;
import com.garrorex.garrorex.reserve.PTFullSchedule;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one club's personal training slots, either for one trainer (trainer set) or for one day
 * (trainer null), and books the slot the user confirms. The instance is retained across
 * configuration changes, so adapters and the running task outlive a rotation.
 */
public class PTReserveStepTwoFragment extends Fragment implements PermissionsPromptInterface{

	private Util util;
	private CustomerBasic customerBasic;
	/**
	 * Static so a recreated view can tell that a booking is still running and show the progress
	 * dialog again with the same message.
	 */
	private static boolean isTaskRunning;
    private static String message;
    protected static final String ADD_TO_CALENDAR = "com.garrorex.reserve.AddToCalendar";
    public static final String CONFIRM_OBJECT = "com.garrorex.reserve.ReservationObject";
    public static final int CONFIRM_RESERVE = 2000;
    public static final int CONFIRM_RESERVEDATE = 2200;
    public static final int CONFIRM_RESULT = 2050;
    private TextView clubTextView;
    private TextView addressTextView;
    private TextView trainerTextView;
    private TextView noResultTextView;
    private LafProgressDialog dialog;
    private G2AsyncTask task;
    private Club club;
    private TrainerBioWithPhoto trainer;
    private Day day;
	private ImageView photoImageView;
	private PTDateSchedule confirmedDateSchedule;
	private PTTrainerDialog confirmedSchedule;
	private boolean addToCalendar;
	private int reservationType;
	private PermissionsPromptInterface thisFragment;
    private ProgressBar pBar;
    
    /**
     * The framework re-creates fragments through this public no-argument constructor, so all
     * inputs must travel in the arguments bundle built by newInstance.
     */
    public PTReserveStepTwoFragment(){
    	
    }

    public static Fragment newInstance(Club club, Day day, TrainerBioWithPhoto trainer){
    	
    	//Create Bundle to store data
    	Bundle extras = new Bundle();
    	PTReserveStepTwoFragment fragment = new PTReserveStepTwoFragment();
    	
    	//Load data into bundle
    	extras.putSerializable("selectedClub", club);
    	extras.putSerializable("daySelected", day);
    	extras.putSerializable("trainerSelected", trainer);
    	
    	//Set the bundle of the fragment
    	fragment.setArguments(extras);
    	
    	//Return fragment
    	return fragment;
    	
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	// After recreation the old dialog belongs to the destroyed activity, so it is shown again
    	// while a booking is still running.
    	if(dialog != null && isTaskRunning){
    		if(!dialog.isShowing()){
    			dialog = LafProgressDialog.show(getActivity(), "Personal Training", message);
    		}
    	}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thisFragment = this;
		
	    //Load data from prior activity
	    this.club = (Club) getArguments().getSerializable("selectedClub");
	    this.day = (Day) getArguments().getSerializable("daySelected");
	    this.trainer = (TrainerBioWithPhoto) getArguments().getSerializable("trainerSelected");
	    
	    //Get the customer info from local storage
	    this.util = new Util();
	    // Read once here. The slot filters in both schedule tasks rely on it being loaded.
	    this.customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
	    
        //Retain this fragment across configuration changes
        setRetainInstance(true);
        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//Load our view
		View fragmentView = inflater.inflate(R.layout.reservation_fragment_ptstep2, container, false);
    	
        //Find the necessary Widgets
        photoImageView = (ImageView) fragmentView.findViewById(R.id.imageView_photo);
		clubTextView = (TextView) fragmentView.findViewById(R.id.textView_club);
		addressTextView = (TextView) fragmentView.findViewById(R.id.textView_address);
		trainerTextView = (TextView) fragmentView.findViewById(R.id.textView_trainer);
		scheduleEListView = (ExpandableListView) fragmentView.findViewById(R.id.expandableListView_scheduleList);
		scheduleListView = (ListView) fragmentView.findViewById(R.id.listView_scheduleList);
		noResultTextView = (TextView) fragmentView.findViewById(R.id.textView_noResult);
        pBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
		
		return fragmentView;
		
	}
	
    @Override
	public void onResume(){
    	
        super.onResume();
        
        //Load Club and Trainer Info
        loadHeaderInfo();
        
        // A retained adapter is reused, so a rotation does not fetch the schedule again.
        if(ptAdapter != null){
    		scheduleEListView.setAdapter(ptAdapter);
        	scheduleListView.setVisibility(View.GONE);
        	scheduleEListView.setVisibility(View.VISIBLE);
        }else{
            if(club != null && trainer != null){
                //Lets get the Trainer schedule
                if(Lib.WarnIfNoConnection()){
                    GetTrainerProposedSchedule trainerSchedule = new GetTrainerProposedSchedule();
        		    task = trainerSchedule;
        		    trainerSchedule.execute();
                }
                scheduleListView.setVisibility(View.GONE);
            	scheduleEListView.setVisibility(View.VISIBLE);
            }
        }
        
        // This block runs after the trainer block. If both fetches start, task holds only the date
        // fetch and onPause cancels only that one. This block's visibility settings win.
        if(dateAdapter != null){
            scheduleListView.setAdapter(dateAdapter);
            scheduleEListView.setVisibility(View.GONE);
        	scheduleListView.setVisibility(View.VISIBLE);
        }else{
        	if(club != null && day != null){
                if(Lib.WarnIfNoConnection()){
                    GetDateProposedSchedule dateSchedule = new GetDateProposedSchedule();
            		task = dateSchedule;
            		dateSchedule.execute();
                }
                scheduleEListView.setVisibility(View.GONE);
            	scheduleListView.setVisibility(View.VISIBLE);
        	}
        }
        
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Only the most recently started task is cancelled, and only if it is a schedule fetch.
		// A booking keeps running so its result and progress dialog are handled after resume.
		if(task != null && !(task instanceof SchedulePTReservation) && !(task instanceof SchedulePTByDateReservation)){
			task.cancel(true);
		}
	}
	
	@Override
	public void onDetach(){
		//Dismiss the progress dialog if it is still showing
		super.onDetach();
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		
		//Handle the result of the Confirm Reservation Dialog
		if(resultCode == CONFIRM_RESULT && intent != null){
			
			// The request code tells which confirm flow returned, and so which extra type
			// CONFIRM_OBJECT holds.
			reservationType = requestCode;
			
			addToCalendar = intent.getBooleanExtra(ADD_TO_CALENDAR, false);
			
			if(requestCode == CONFIRM_RESERVE){
				confirmedSchedule = (PTTrainerDialog) intent.getSerializableExtra(CONFIRM_OBJECT);
			}
			
			if(requestCode == CONFIRM_RESERVEDATE){
				confirmedDateSchedule = (PTDateSchedule) intent.getSerializableExtra(CONFIRM_OBJECT);
			}
			
			//First check to ensure permission to access calendar if necessary
			if(addToCalendar){
				
				int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
				
			    if(hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {
			    	
			    	//If we already have permission, make the call
			    	MakeReservation();
			    	
			    }else{
			    	
					//If we do not already have permission, prompt the user
				    ((BaseActivity) this.getActivity()).PromptForPermission(thisFragment, Manifest.permission.WRITE_CALENDAR, false, 0);
			    	
			    }
			
			    
			    
			}else{
				
				//If the user does not want to add to calendar, just book the res
				MakeReservation();
				
			}
			
		}
		
	}
	
	/**
	 * The reservation is made whether or not permission is granted. A refusal only drops the
	 * calendar entry.
	 */
	@Override
	public void OnPermessionPromptResult(boolean result, int requestCode){
		
		//If the user has not given us permission, set flag to false to not do cal lookup
		if(!result){
			addToCalendar = false;
		}
		
		//Lets go ahead and make the reservation
		MakeReservation();
		
	}
	
	private void MakeReservation(){
		
        // With no connection nothing is booked, and the confirmed slot waits until another confirm
        // result arrives.
        if(Lib.WarnIfNoConnection()){
			if(reservationType == CONFIRM_RESERVE){
				SchedulePTReservation reservation = new SchedulePTReservation(addToCalendar, confirmedSchedule);
	    		task = reservation;
	    		reservation.execute();
	        }
			if(reservationType == CONFIRM_RESERVEDATE){
				SchedulePTByDateReservation reservation = new SchedulePTByDateReservation(addToCalendar, confirmedDateSchedule);
	    		task = reservation;
	    		reservation.execute();
	        }
		}
        
	}
	
    private ExpandableListView scheduleEListView;
    private ListView scheduleListView;
    private PTReserveByTrainerAdapter ptAdapter;
    private PTReserveByDateAdapter dateAdapter;
	
    private void loadHeaderInfo(){
    	
    	//Is this reservation by date (trainer null) or is it reservation by trainer
    	if(trainer != null){
    		
    		//This actually means its reserve by trainer
    		//We just grab the data elements from the strutures
    		loadBitmap(trainer, photoImageView);
    		clubTextView.setText(club.getDescription());
    		// Address and city/state on two lines. Html.fromHtml turns the br into a line break.
    		addressTextView.setText(Html.fromHtml(club.getAddress()+ "<br>" + club.getCityState()));
    		trainerTextView.setText(Html.fromHtml("<b>"+ trainer.Name +"</b>"));

    	}else{
    		
    		//This actually means its reserve by day
    		//We need to handle a little different
    		photoImageView.setVisibility(View.GONE);
			// 8dp converted to pixels for the screen density, e.g. 16px at density 2.0. It
			// replaces the space the hidden photo leaves.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getResources().getDisplayMetrics());
			clubTextView.setPadding(padding, 0, 0,0);
			addressTextView.setPadding(padding, 0, 0, padding);
			trainerTextView.setPadding(padding, padding, 0, 0);
    		
    		clubTextView.setText(club.getDescription());
    		addressTextView.setText(Html.fromHtml(club.getAddress()+ "<br>" + club.getCityState()));
    		trainerTextView.setText(Html.fromHtml("<b>"+ day.displayDate +"</b>"));
    	}
    	
    }

    //Sets the trainer photo as a cropped bitmap, or a placeholder if there is no photo
    private void loadBitmap(TrainerBioWithPhoto trainer, ImageView imageView) {
    	
	    if (trainer.Photo != null) {
			imageView.setImageBitmap(Lib.getCroppedBitmap(getActivity(), trainer.Photo));
	    }else{
			imageView.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
	    }
    
	}
    
    /**
     * Fetches the trainer's proposed slots and groups them by formatted date. Returns null when
     * the API returns null, and then the list is left unchanged.
     */
    private class GetTrainerProposedSchedule extends G2AsyncTask<Void, ArrayList<PTFullSchedule>>{

		@Override
		protected ArrayList<PTFullSchedule> doInBackground(Void... params) {
		    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
		    ArrayList<PTFullSchedule> listPtSchedule = new ArrayList<PTFullSchedule>();
		    
			//Here is where we will get the entire propsoed schedule by trainer at given club
			//First create a local array of proposed schedule
		    ArrayList<PTSchedule> proposedSchedule = lib.getProposedPTSchedule(getActivity(), trainer.EmployeeID, club.getClubId());
		    
		    //This is our distinct list by date
		    ArrayList<String> distinctDates;
		    
		    if(proposedSchedule != null){

		    	//Create a list of just the proposed schedule dates
		    	distinctDates = new ArrayList<String>();
		    	for(PTSchedule schedule : proposedSchedule){
		    		String formattedDateTime = Lib.FormatDateString(schedule.dateTime);
		    		// Keeps each date once, in the order it first appears. With n slots and d
		    		// dates the grouping below scans all n slots d times.
		    		if(!distinctDates.contains(formattedDateTime)){
		    			distinctDates.add(formattedDateTime);	    			
		    		}
		    	}
		    	
		    	for(String date : distinctDates){

		    		//Create the a PT Full Schedule Module
		    		PTFullSchedule fullSchedule = new PTFullSchedule();
		    		
		    		//Set the date
		    		fullSchedule.date = date;

		    		//Add the trainers info
		    		fullSchedule.trainerName = trainer.Name;
		    		fullSchedule.trainerPicture = trainer.Photo;
		      		
		    		//Create the a PT Schedule Module
		    		ArrayList<PTAvailableSchedule> listSchedule = new ArrayList<PTAvailableSchedule>();
			    	// Each slot is compared again by its formatted date, so a date whose slots are
			    	// all filtered out still gets an entry with an empty schedule.
			    	for(PTSchedule item : proposedSchedule){
			    		//If the date matches our current date, format the time and add it to the list
			    		if(Lib.FormatDateString(item.dateTime).equalsIgnoreCase(date)){
			    			
				    		//Create a Dialog Object with all the info we need to book
				    		PTAvailableSchedule ptAvailableSchedule = new PTAvailableSchedule();
				    		ptAvailableSchedule.proposedScheduleID = item.proposedScheduleID;
				    		ptAvailableSchedule.time = Lib.FormatTimeString(item.dateTime);
				    		ptAvailableSchedule.datetime = item.dateTime;
				    		ptAvailableSchedule.clubID = item.clubID;
				    		ptAvailableSchedule.duration = item.duration;
				    		
				    		//Determine if 30 or 60 is eligible
				    		if(item.duration >= 60){
				    			ptAvailableSchedule.session60 = true;
				    			ptAvailableSchedule.session30 = true;
				    		}else if (item.duration == 30){
				    			ptAvailableSchedule.session30 = true;
				    			ptAvailableSchedule.session60 = false;
				    		}
				    		
				    		//Now determine whether this dialog can be shown based on customers purchased sessions
				    		if((customerBasic.Total60MinSessions > 0 && ptAvailableSchedule.duration > 30) || (customerBasic.Total30MinSessions > 0) || (customerBasic.PerSessionPt50 > 0  && ptAvailableSchedule.duration > 30) || (customerBasic.PerSessionPt25 > 0)){
				    			listSchedule.add(ptAvailableSchedule);
				    		}
			    		}
			    	}

		    		//Add the Available Schedule to the Full Schedule Object
		    		fullSchedule.schedule = listSchedule;
			    	
		    		//Add the schedule to the list
			    	listPtSchedule.add(fullSchedule);
		    		
		    	}

		    	//Returned the full schedule list
			    return listPtSchedule;
		    }
		    return null;
		}
		
		@Override
		protected void onPreExecute(){
			//Show the busy bar
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<PTFullSchedule> schedule) {
			
			try{
			
				//Hide the busy bar
				pBar.setVisibility(View.GONE);
			
				//If the schedule was loaded
				if(schedule != null){
		    		//If nothing is listed, show the no result message
		    		if(schedule.isEmpty()){
		    			// An empty result shows the no-result text and creates no adapter, so the
		    			// next onResume fetches again.
		    			scheduleEListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
		    			return;
		    		}
	    			//Create the schedule list adapter and set it to the schedule listview
	    			ptAdapter = new PTReserveByTrainerAdapter(getActivity(), schedule, PTReserveStepTwoFragment.this);
	    			scheduleEListView.setAdapter(ptAdapter);
		    	}
			}catch(Exception e){
				
			}
		}
    	
	}
    
    /**
     * Fetches every trainer's proposed slots at the club for the selected day. The same duration
     * and credit filters apply, and the list is sorted by start time.
     */
    private class GetDateProposedSchedule extends G2AsyncTask<Void, ArrayList<PTDateSchedule>>{

		@Override
		protected ArrayList<PTDateSchedule> doInBackground(Void... params) {
		    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
		    ArrayList<PTDateSchedule> listSchedule = new ArrayList<PTDateSchedule>();
			//Here is where we will get the entire proposed schedule by date at given club
			ArrayList<PTSchedule> proposedSchedule = lib.getProposedDatePTSchedule(getActivity(), day.date, club.getClubId());
		    if(proposedSchedule != null){
		    	for(PTSchedule item : proposedSchedule){
		    	    
		    		//Create a Dialog Object with all the info we need to book
		    		PTDateSchedule dateSchedule = new PTDateSchedule();
		    		dateSchedule.clubID = item.clubID;
		    		dateSchedule.proposedScheduleID = item.proposedScheduleID;
		    		dateSchedule.dateTime = item.dateTime;
		    		dateSchedule.trainerID = item.trainerID;
		    		dateSchedule.trainerName = item.trainerName;
		    		dateSchedule.duration = item.duration;
		    		
		    		//Is this is a 60 or a 30
		    		if(item.duration >= 60){
		    			dateSchedule.session60 = true;
		    			dateSchedule.session30 = true;
		    		}else if (item.duration == 30){
		    			dateSchedule.session30 = true;
		    			dateSchedule.session60 = false;
		    		}
		    		
		    		//Set the long date
		    		dateSchedule.dateTimeLong = Lib.ConvertStringToUTCDate(item.dateTime).getTime();
		    		
		    		if((customerBasic.Total60MinSessions > 0 && dateSchedule.duration > 30) || (customerBasic.Total30MinSessions > 0) || (customerBasic.PerSessionPt50 > 0  && dateSchedule.duration > 30) || (customerBasic.PerSessionPt25 > 0)){
		    			listSchedule.add(dateSchedule);
		    		}
		    		
		    	}
	    		//Sort the schedule by date
		    	Collections.sort(listSchedule, new Comparator<PTDateSchedule>(){
					@Override
					public int compare(PTDateSchedule lhs, PTDateSchedule rhs) {
						// Compares instead of subtracting. A long difference cast to int could
						// overflow and flip the sign. Collections.sort is stable, so equal start
						// times keep the API order.
						return lhs.dateTimeLong < rhs.dateTimeLong ? -1 : lhs.dateTimeLong > rhs.dateTimeLong ? 1 : 0;
					}
		    	});
	    		//Then return the sorted schedule
			    return listSchedule;
		    }
		    return null;
		}
		
		@Override
		protected void onPreExecute(){
			//Show the busy bar
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<PTDateSchedule> schedule) {

			try{
				//Hide the busy bar
	            pBar.setVisibility(View.GONE);
	            
				if(schedule != null){
		    		//If nothing is listed, show the no result message
		    		if(schedule.isEmpty()){
		    			scheduleListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
		    			return;
		    		}
	    			//Create the adapter list and set it to the schedule listview
	    			dateAdapter = new PTReserveByDateAdapter(getActivity(), schedule, PTReserveStepTwoFragment.this);
	    			scheduleListView.setAdapter(dateAdapter);
		    	}
			}catch(Exception e){
				
			}

		}
    	
	}
    
    /**
     * Books a slot chosen in the by-trainer list. After a successful booking it can add a device
     * calendar entry.
     */
    private class SchedulePTReservation extends G2AsyncTask<Void, ApiCallResults>{

		private PTTrainerDialog schedule;
		private boolean addToCalendar;
		private com.garrorex.api.Lib lib;
		
		public SchedulePTReservation(boolean addToCalendar, PTTrainerDialog schedule){
			this.addToCalendar = addToCalendar;
			this.schedule = schedule;
		}

		@Override
		protected ApiCallResults doInBackground(Void... arg0) {
		    lib = new com.garrorex.api.Lib();
		    //Determine if this is 30 or 60 minute session - a 50 minute slot is booked as 60
			int duration = schedule.schedule.duration == 50 ? 60 : 30;
			boolean is60 = duration == 60;

			// The booking's location text comes from the local club table for the slot's clubID,
			// formatted as "City - Address".
			ClubDBOpenHelper clubDBHelper = ClubDBOpenHelper.getInstance(getActivity());
			clubDBHelper.open();
			Club club = clubDBHelper.getClubByClubID(String.valueOf(schedule.schedule.clubID));
			clubDBHelper.close();
			
			return lib.CreatePTAppointment(getActivity(), schedule.schedule.proposedScheduleID, schedule.schedule.datetime, duration, is60, schedule.schedule.clubID, club.getCity() + " - " + club.getAddress());
		}

		@Override
		protected void onPreExecute(){
            // Set before the dialog is shown, so a rotation during the call re-shows the dialog in
            // onActivityCreated.
            isTaskRunning = true;
            message = "Reserving Personal Training ...";
            dialog = LafProgressDialog.show(getActivity(), "Personal Training", message);
		}

		@Override
		protected void onPostExecute(ApiCallResults results) {
			
			try{

			// The calendar entry is written before the dialog is dismissed. Its address comes from
			// the fragment's selected club, not the club looked up above.
			if(results.Success && addToCalendar){
				try{
					//read in Preferences
					AppUtil au = new AppUtil();
					UserPreferences preferences = au.GetUserPreferences(getActivity());
					
					//Now add it into calendar
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
					Date date = dateFormat.parse(schedule.schedule.datetime);
					CalendarLib calendarLib = new CalendarLib();
					// With no trainer selected no calendar entry is made.
					if(trainer != null){
						calendarLib.AddAppointment(preferences.calendarId, "Personal Training", trainer.Name, club.getAddress() + " " + club.getCityState(), date, schedule.schedule.duration, false, preferences.calendarReminderTime, 1);
					}
				}catch(Exception e){
					
				}
			}
	        if(dialog != null && dialog.isShowing()){
	            // Cleared only if the dialog is still showing. Otherwise the static flag stays
	            // set.
	            isTaskRunning = false;
	        	dialog.dismiss();
	        }
	        if(results.Success){
	        	Intent confirmIntent = new Intent(getActivity(), ReservationActivity.class);
	    		// Returns to an existing ReservationActivity in the back stack and finishes the
	    		// booking screens above it.
	    		confirmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(confirmIntent);
	        }else{
	        	// The server message is preferred. A generic text covers a null or empty message.
	        	if(results.Message != null && results.Message.length() > 0){
	        		CustomDialogFragment.newInstance(results.Message, "Reservation Error").show(getActivity().getSupportFragmentManager(), null);
	        	}else{
	        		CustomDialogFragment.newInstance("Unable to book personal training. Please try again later.", "Reservation Error").show(getActivity().getSupportFragmentManager(), null);
	        	}
	        }
	        
			}catch(Exception e){}
		}


    	
	}
    
    /**
     * Books a slot chosen in the by-date list. The trainer name for the calendar entry comes from
     * the slot itself.
     */
    private class SchedulePTByDateReservation extends G2AsyncTask<Void, ApiCallResults>{

		private PTDateSchedule schedule;
		private boolean addToCalendar;
		private com.garrorex.api.Lib lib;
		
		public SchedulePTByDateReservation(boolean addToCalendar, PTDateSchedule schedule){
			this.addToCalendar = addToCalendar;
			this.schedule = schedule;
		}

		@Override
		protected ApiCallResults doInBackground(Void... arg0) {
		    lib = new com.garrorex.api.Lib();
		    //Determine if this is 30 or 60 minute session - a 50 minute slot is booked as 60
			int duration = schedule.duration == 50 ? 60 : 30;
			boolean is60 = duration == 60;

			ClubDBOpenHelper clubDBHelper = ClubDBOpenHelper.getInstance(getActivity());
			clubDBHelper.open();
			Club club = clubDBHelper.getClubByClubID(String.valueOf(schedule.clubID));
			clubDBHelper.close();
			
			return lib.CreatePTAppointment(getActivity(), schedule.proposedScheduleID, schedule.dateTime, duration, is60, schedule.clubID,  club.getCity() + " - " + club.getAddress());
		}

		@Override
		protected void onPreExecute(){
            isTaskRunning = true;
            message = "Reserving Personal Training ...";
            dialog = LafProgressDialog.show(getActivity(), "Personal Training", message);
		}

		@Override
		protected void onPostExecute(ApiCallResults results) {
			
			try{
	            //Dismiss progress dialog
		        if(dialog != null && dialog.isShowing()){
		            isTaskRunning = false;
		        	dialog.dismiss();
		        }
	        
		        //Add to personal calendar if user chose to do so and reservation was successful
				if(results.Success && addToCalendar){
					try{
						//read in Preferences
						AppUtil au = new AppUtil();
						UserPreferences preferences = au.GetUserPreferences(getActivity());
						
						//Now add it into calendar
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
						Date date = dateFormat.parse(schedule.dateTime);
						CalendarLib calendarLib = new CalendarLib();
						calendarLib.AddAppointment(preferences.calendarId, "Personal Training", schedule.trainerName, club.getAddress() + " " + club.getCityState(), date, schedule.duration, false, preferences.calendarReminderTime, 1);
					}catch(Exception e){
						
					}
				}
				
		        //Navigate back to the full schedule or prompt on error
		        if(results.Success){
		        	Intent confirmIntent = new Intent(getActivity(), ReservationActivity.class);
		    		confirmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(confirmIntent);
		        }else if (results.Message != null && results.Message.length() > 0){
		        	CustomDialogFragment.newInstance(results.Message, "Reservation Error").show(getActivity().getSupportFragmentManager(), null);
		        }else{
		        	CustomDialogFragment.newInstance("Unable to book personal training. Please try again later.", "Reservation Error").show(getActivity().getSupportFragmentManager(), null);
		        }
	        
			}catch(Exception e){}
			
		}
	}
	
}
