/*
 * Shows the booking control for one class schedule entry. A caller first passes the schedule, the
 * selected date and a club-database flag to DisplayButton. onCreateView then binds the button and
 * two text views and calls ShowButton, which fills them from a status record and gives the button
 * one action for a future class: open the pending-waitlist dialog, leave the waitlist, edit a
 * booking, join the waitlist or reserve, with a spot chooser first when the class has a room
 * template. Each action opens a dialog fragment, and a finished waitlist join or removal sends a
 * local broadcast.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2LocationChooserFragment;
import com.garrorex.api.ClassSchedule;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClassScheduleStatus;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

import java.util.Calendar;
import java.util.Date;

public class ReserveBookFragment extends Fragment{

	Context context;
	G2LocationChooserFragment locationChooserFragment;
	ClassSchedule cs;
	boolean FromClubDB;
	boolean IsDisplayStatus;
	ClassScheduleStatus Status;
	private String strDateSelected;
	
	Button btnReserve;
	TextView txtStatus;
	TextView txtNoReserve;
	

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    
	/**
	 * Must run before the view is created, because onCreateView calls ShowButton, which reads
	 * these fields. If it never runs, cs stays null and ShowButton changes nothing.
	 * IsDisplayStatus is reset here and is only set from cs inside ShowButton.
	 */
	public void DisplayButton(Context contexti,ClassSchedule csi, String strDateSelectedi, boolean FromClubDBi){
		//use this for ClassSchedule
		cs=csi;
		FromClubDB = FromClubDBi;
		context =contexti;
		strDateSelected=strDateSelectedi;
		IsDisplayStatus = false;
	}
	
	/**
	 * Reads the status row for StatusID through the shared ClubDBOpenHelper instance for the
	 * stored context. The record's MessageText, TextIndicator and ButtonText become the initial
	 * texts in ShowButton.
	 */
	private ClassScheduleStatus GetClassStatus(int StatusID){
		ClubDBOpenHelper mDbHelper = ClubDBOpenHelper.getInstance(context);

		ClassScheduleStatus Status =  mDbHelper.GetClassStatus(StatusID);
		mDbHelper.open();
		return Status;
	}	

	/**
	 * The branch order sets priority: cancelled, then pending reservation, then an active waitlist
	 * entry, then not reservable, then booked (edit), then full (join waitlist), then open
	 * (reserve). A schedule that matches none of them keeps whatever visibility and listener the
	 * button already had.
	 */
	public void ShowButton(){
		if(cs!=null){
			IsDisplayStatus = cs.IsDisplayStatus;
			Status = GetClassStatus(cs.StatusID);	
			   		
			txtNoReserve.setText(Status.MessageText);
            txtStatus.setText(Status.TextIndicator);
     		btnReserve.setText(Status.ButtonText);
			
			final AerobicClass ac = cs.aerobicClass;
			long lngClassTime=ac.getStartTm();
			
			Calendar rightNow = Calendar.getInstance();
			
			// The class start is converted from UTC to local time before it is compared with now.
			// A class starting exactly now is not later than now, so it falls to the else branch
			// and both button and message are hidden.
			Date date = new Date(Lib.convertUTCtoLocalTime(lngClassTime));
			long StartDateAdjusted = date.getTime();
			
			if(FromClubDB==false && StartDateAdjusted>rightNow.getTimeInMillis()){     
				  if(cs.IsClassCanceled){
 	            	 btnReserve.setVisibility(View.GONE);
 	            	
 	            	 // The no-reserve message is only made visible when App.ClubBrandId is 5;
 	            	 // otherwise it keeps its layout visibility.
 	            	 if(App.ClubBrandId==5){
 	            		txtNoReserve.setVisibility(View.VISIBLE);
 	            	 }
 	            }else{
		            // A pending reservation takes priority over every waitlist and capacity check
		            // below it.
		            if(cs.PendingClassReservationID>0){
		            	 btnReserve.setVisibility(View.VISIBLE);
		            	 txtNoReserve.setVisibility(View.GONE);
	   	            	 btnReserve.setOnClickListener(new View.OnClickListener() {
	   	            		 public void onClick(View view){
	   	            			 WaitlistClick(cs);  
	   	            		 }
	   	            	 });
		            }else{
		            	// The club id is parsed only when the button is tapped, so a non-numeric
		            	// id throws NumberFormatException at click time, not while binding.
		            	if(cs.ClassWaitListID>0 && cs.IsPending==false){
		       	            txtStatus.setVisibility(View.VISIBLE);
		       	            btnReserve.setVisibility(View.VISIBLE);     
			            	txtNoReserve.setVisibility(View.GONE);
	   		   	            btnReserve.setOnClickListener(new View.OnClickListener() {
	   		   	            	public void onClick(View view){
	   		   	            		RemoveFromToWaitList(strDateSelected,Integer.parseInt(ac.getClubID()),cs);           	 
	   		   	            	}
	   		   	            });
	   	            	 
		            	}else{
			            	if(cs.IsCanReserve==false){
			            		//no reservations can be made
			            		btnReserve.setVisibility(View.GONE);
			            		
			            		if(App.ClubBrandId==5){
    	            		 		txtNoReserve.setVisibility(View.VISIBLE);
			            		}
			            	}else if(cs.ClassReservationID >0){
			            		//modify
			            		btnReserve.setText("Edit") ;
			       	            txtStatus.setVisibility(View.VISIBLE);
			   	            	txtStatus.setText("Booked");

			   	            	btnReserve.setOnClickListener(new View.OnClickListener() {
			            			 public void onClick(View view){
			            				 ModifyClass(cs.ClassReservationID,ac.getStartTm());
			            			 }
			            		 });
			            	}else if(cs.IsCanReserve==false){
			            		btnReserve.setVisibility(View.GONE);
			            		
			            	}else if(cs.ClassWaitListID <= 0 
			            					&& cs.AvailableCapacity <= 0 && cs.IsCanReserve==true && cs.ClassReservationID ==0){
			            		//add to the waitlist
			            		
			            		 btnReserve.setVisibility(View.VISIBLE);
			            		 txtNoReserve.setVisibility(View.GONE);
			            		 btnReserve.setOnClickListener(new View.OnClickListener(){
			            			 public void onClick(View view){
			            				 AddToWaitList(strDateSelected,Integer.parseInt(ac.getClubID()),cs);           	 
			            			 }
			            		 });
			            	}else if(cs.ClassReservationID ==0 
	            					&& cs.IsOnWaitList == false
	            					&& cs.IsCanReserve==true
	            					&& cs.AvailableCapacity > 0){
			            		//reserve class
	
			            		 btnReserve.setVisibility(View.VISIBLE);
			            		 txtNoReserve.setVisibility(View.GONE);
			            		 
			            		 btnReserve.setOnClickListener(new View.OnClickListener() {
			            			 public void onClick(View view){
			            				 // When RoomTemplateID is above 0, the user first picks a
			            				 // spot and the selection calls ReserveClick with that
			            				 // spot id and name. Otherwise the reservation proceeds
			            				 // with spot 0 and an empty name.
			            				 if(cs.RoomTemplateID>0){
				            				 locationChooserFragment = G2LocationChooserFragment.newInstance(cs.CLASS_SCHEDULES_ID , cs.aerobicClass.getStartTm());
				                             // The cast requires that DisplayButton received an
				                             // activity context; any other Context throws
				                             // ClassCastException here.
				                             locationChooserFragment.show((FragmentActivity) context, true, "Pick A Spot");
				                             locationChooserFragment.setOnSelect(new G2LocationChooserFragment.OnSelect() {
				                                 @Override
				                                 public void onSelect(int SpotId, String SpotName) {
				                                	 ReserveClick(ac,SpotId,SpotName);                                     
				                                 }
				                             });
				                             locationChooserFragment.setOnSave(new G2LocationChooserFragment.OnSave() {
				                                 @Override
				                                 public void onSave(int SpotId,String strLevel) {
				                                	 locationChooserFragment.hide();
				                                 }
				                             });
				            				 
				                             locationChooserFragment.setOnCancel(new G2LocationChooserFragment.OnCancel() {
				                                 @Override
				                                 public void onCancel() {
				                                	 locationChooserFragment.hide();
				                                 }
				                             });
			            				 }else{
			            					 ReserveClick(ac,0,"");
			            				 }
			             
			            			 }
			            		 });
			            		 
			            		
			            		
			            	}
		            	}
		            }
 	            }
			 }
			else{
				btnReserve.setVisibility(View.GONE);
				txtNoReserve.setVisibility(View.GONE);
			}

		}
		// Runs after the time-based branches, so when the schedule asks for status display, the
		// status record's texts replace labels such as "Edit" or "Booked". Its
		// UserInteractionEnable decides visibility, even for a class that has already started.
		if(FromClubDB==false && IsDisplayStatus){
        	txtNoReserve.setText(Status.MessageText);
            txtStatus.setText(Status.TextIndicator);
     		btnReserve.setText(Status.ButtonText);
     		
     		if(Status.UserInteractionEnable==0){
     			btnReserve.setVisibility(View.GONE);
     		}else{
     			btnReserve.setVisibility(View.VISIBLE);
     			if(Status.TextColor.isEmpty()==false){
          		try{
          			// TextColor is stored without the hash, so "FF0000" becomes "#FF0000". A value
          			// Color.parseColor rejects leaves the current text color.
          			btnReserve.setTextColor(Color.parseColor("#" + Status.TextColor));
          		}catch(Exception ex){}   
     			}
     		}
		}
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       	   
    	// The views must be bound before ShowButton runs, since it writes to all three.
    	View view = inflater.inflate(R.layout.reserve_fragment_book, container, false);
    	btnReserve = (Button) view.findViewById(R.id.btnReserve);
    	txtStatus = (TextView) view.findViewById(R.id.txtStatus);
    	txtNoReserve = (TextView) view.findViewById(R.id.txtNoReserve);
    	ShowButton();
    	
    	
        return view;
    }  

	 /**
	  * The dialog receives the schedule and the selected date and is shown on the hosting
	  * activity's fragment manager.
	  */
	 private void WaitlistClick(ClassSchedule cs) {
		    FragmentManager fm = getActivity().getSupportFragmentManager();
		    WaitlistConfirmDialog waitlistConfirmDialog = WaitlistConfirmDialog.newInstance(cs,strDateSelected);
		    waitlistConfirmDialog.show(fm,null);
		    return;

	 }
	 

	/**
	 * The OnDone handler closes the spot chooser once the reservation dialog finishes. The spot id
	 * and name come from the chooser, or are 0 and "" without one.
	 */
	private void ReserveClick(AerobicClass ac, int SpotId, String SpotName) {
	    FragmentManager fm = getActivity().getSupportFragmentManager();
	    ClassReservationDialog classReservationDialog = ClassReservationDialog.newInstance(ac,true,null,SpotName,SpotId);

		classReservationDialog.setOnDone(new ClassReservationDialog.OnDone() {

			@Override
			public void onDone() {
				// the spot chooser is only created for classes with a room template
				if(locationChooserFragment != null){
					locationChooserFragment.hide();
				}
			}
		});

	    classReservationDialog.show(fm,null);
	    return;
	}
    private void ModifyClass(
    		int ClassReservationID
    		,long StartTm) {
    	
    	// Looks the reservation up by id and closes the helper before any UI work. If no
    	// reservation matches, nothing is shown.
    	ReservationsDBOpenHelper mDbHelper = ReservationsDBOpenHelper.getInstance(context);

    	ReservationsDBOpenHelper.Reservation r = mDbHelper.getReservationByReservationID(ClassReservationID);
    	mDbHelper.close();
		if(r!=null){
		    FragmentManager fm = getActivity().getSupportFragmentManager();
		    ReserveClassEditDialog editNameDialog = ReserveClassEditDialog.newInstance(r);
		    //Display the dialog fragment
		    editNameDialog.show(fm,null);
		}
		return;
	}
    /**
     * Only a successful join (bolWaitlist true) triggers a broadcast; a dismissed or failed dialog
     * sends nothing.
     */
    private void AddToWaitList(String strDate,int iClubID, ClassSchedule c) {
		 FragmentManager fm = getActivity().getSupportFragmentManager();
		 AddWaitlistDialog dlg = AddWaitlistDialog.newInstance(strDate,iClubID,c.aerobicClass);

		 dlg.setOnDone(new AddWaitlistDialog.OnDone() {

			@Override
			public void onDone(boolean bolWaitlist, int ClassReservationId) {
				if(bolWaitlist){
					broadcast(true);
				}
			}			 
		 });
		 dlg.show(fm,null);
	}
    
    /**
     * Only a confirmed removal triggers a broadcast.
     */
    private void RemoveFromToWaitList(String strDate,int iClubID, ClassSchedule c) {
		 FragmentManager fm = getActivity().getSupportFragmentManager();
		 RemoveFromWaitlistDialog dlg = RemoveFromWaitlistDialog.newInstance(strDate,iClubID,c);

		 dlg.setOnDone(new RemoveFromWaitlistDialog.OnDone() {

			@Override
			public void onDone(boolean bolWasRemoved) {
				if(bolWasRemoved){
					broadcast(false);
				}
			}
		 });
		 dlg.show(fm,null);
	}
    /**
     * Sends an action-only intent through LocalBroadcastManager, which delivers only to receivers
     * registered in this app process for that action.
     */
    private void broadcast(boolean bolWaitlist){
        Intent i = new Intent();
        if(bolWaitlist){
        	i.setAction("com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE");
        }else{
        	i.setAction("com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE");
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

    }   

   
}
