/*
 * Downloads the customer's scheduled personal-training appointments and turns each into an
 * UpcomingReservation with an epoch start time and a weekday. It sorts them by start time and
 * compares them by appointment ID with the saved list. It then broadcasts ACTION_RESP both locally
 * and system-wide. When the list has changed, it saves the list and refreshes a saved cache of
 * trainer photos, taking photos from the saved club PT schedule via checkClubSchedule or
 * downloading them per trainer, and then broadcasts ACTION_PICTURES. Customer info, reservations,
 * photo cache and schedule are shared only as objects that Util saves under fixed names.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.api.TrainingAppointment;
import com.garrorex.api.UpcomingAppointments;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ReserveIntentService extends IntentService {
	private Lib lib = new Lib();
	private Util util = new Util();

	public static final String ACTION_RESP = "com.garrorex.garrorex.intent.RESERVATION2";
	public static final String ACTION_PICTURES = "com.garrorex.garrorex.intent.PROFILE_PICTURES";

	public ReserveIntentService() {
		super("ReserveIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// When offline (-1) the run returns before anything else, including the download-time
			// stamp, so that stamp only reflects runs that got past this check.
			if(com.garrorex.lib.Lib.ConnectionState() == -1)
				return;
			// update last download time
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
			// The download time is recorded before any request is made, so it is written even when
			// a later step throws.
			Date d = new Date();
			editor.putLong("lastPtReservationDownloadTime", d.getTime());
			editor.apply();

			// A saved customer is preferred; the server is asked only when none is saved, and
			// whichever one is found is saved again.
			CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
			
			if (cb == null){
				cb = lib.GetCustomerInfo(this);
			}
			
			if(cb != null){
				util.SaveObject(App.AppContext(), "CustomerBasic", cb);
			}
			
			ArrayList<UpcomingReservation> upcomingReservations = new ArrayList<UpcomingReservation>();
			
			ArrayList<TrainingAppointment> ptAppointments = lib.GetScheduledAppointments(this);
			
			new UpcomingAppointments();

			if(ptAppointments != null){
				// Each appointment needs a non-null Club, Trainer and StartDateTime; a null one
				// throws, and the outer catch ends the whole pass with no broadcast.
				for(TrainingAppointment appointment : ptAppointments){
					UpcomingReservation   upcoming = new  UpcomingReservation();
					upcoming.TypeID = ReservationsDBOpenHelper.typePT;
					upcoming.AppointmentID = appointment.ID;
					upcoming.TrainingCustomerID = appointment.TrainingCustomerID;
					upcoming.FitnessCustomerID = appointment.FitnessCustomerID;
					upcoming.Consumed = appointment.Consumed;
					upcoming.StartDateTime = appointment.StartDateTime;
					upcoming.EndDateTime = appointment.EndDateTime;
					upcoming.Duration =  appointment.Durration;
					upcoming.ClubID = appointment.Club.ID;
					upcoming.ClubDescription = appointment.Club.Description;
					upcoming.TrainerName = appointment.Trainer.Name;
					upcoming.TrainerID = appointment.Trainer.ID;
					
					 
					String date = appointment.StartDateTime;
					// Turns the 'T' between date and time into the space the pattern expects; the
					// value must also carry milliseconds, because ".SSS" is required, or parse
					// throws.
					date = date.replace("T", " ");
					
					// Locale.US keeps the digit parsing independent of the device locale; the time
					// zone is still the device default.
					SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
					Date n = form.parse(date);
					upcoming.startTime = n.getTime();
			        Calendar cal = Calendar.getInstance();
			        cal.setTime(n);
			        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
			        int day = cal.get(Calendar.DAY_OF_WEEK);
			        upcoming.day = day;
			        
					upcomingReservations.add(upcoming);
				}
			}

			// Sorts ascending by startTime, comparing the longs directly rather than subtracting
			// them into an int, which could overflow.
			Collections.sort(upcomingReservations, new Comparator<UpcomingReservation>() {
				@Override
				public int compare(UpcomingReservation c1, UpcomingReservation c2) {
					if(c1.startTime < c2.startTime)
						return -1;
					if(c1.startTime > c2.startTime)
						return 1;
					return 0;
				}

			});
			
			ArrayList<UpcomingReservation> cachedReservations = (ArrayList<UpcomingReservation>) util.LoadObject(this, "upcomingReservations");

			// no cached list means the new list has to be saved
			boolean updateNeeded = true;

            // Lists are compared by AppointmentID. A change in size always counts as an update;
            // with equal sizes, only an ID missing from the cache does. For example, cached {5,7}
            // and new {7,5} means no update, while new {5,9} means an update because 9 is new.
            if(cachedReservations != null){
	            ArrayList<Integer> IDs = new ArrayList<>();
	            for ( UpcomingReservation cr : cachedReservations )
	            	IDs.add(cr.AppointmentID);
	            boolean newFound = false;
	            for ( UpcomingReservation ncr : upcomingReservations ) {
	            	if ( !IDs.contains(ncr.AppointmentID) )
	            		newFound = true;
	            }
	            if ( cachedReservations.size() == upcomingReservations.size() )
	            	updateNeeded = newFound;
            }
            
			// This broadcast goes out before the save below, so a receiver that loads
			// "upcomingReservations" at once may still get the previous list when an update is
			// pending.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_RESP);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
			// The same intent also goes to receivers registered with the system, not only those
			// registered with LocalBroadcastManager.
			sendBroadcast(broadcastIntent);

            // Photos are refreshed only when the reservation list has changed.
            if(updateNeeded){
				util.SaveObject(App.AppContext(), "upcomingReservations", upcomingReservations);
                /* Trainer Photos */
				CacheTrainerPhoto cacheTrainerPictures = (CacheTrainerPhoto) util.LoadObject(this, "cachedTrainerPictures");
	            Calendar cal = Calendar.getInstance(Locale.getDefault());
	            // There are three cases. With no saved cache, a photo is downloaded for each
	            // reservation. A cache younger than 3 days (3*24*60*60*1000 = 259,200,000 ms,
	            // which fits in an int) only gets missing trainers added. An older cache has its
	            // file deleted and is rebuilt with a new timestamp.
	            if ( cacheTrainerPictures == null ) {
	            	/* CACHE TRAINER PHOTOS */
	            	cacheTrainerPictures = new CacheTrainerPhoto();
	            	cacheTrainerPictures.photos = new ArrayList<>();
	            		for ( UpcomingReservation res : upcomingReservations ) {
	            			// Every branch skips a TrainerID of 0, so such reservations get no
	            			// photo entry.
	            			if ( res.TrainerID == 0 )
	            				continue;
							TrainerPhoto photo = lib.getPersonalTrainerPhoto(this, String.valueOf(res.TrainerID));
	            			if ( photo != null ) {
	            				CacheTrainer ctphoto = new CacheTrainer();
	            				ctphoto.trainerID = res.TrainerID;
	            				if ( photo.Photo != null ) {
	            					ctphoto.photo = photo.Photo;
	            					// Only trainers with an actual photo enter the cache, so a
	            					// trainer without one is looked up again on each later merge.
	            					cacheTrainerPictures.photos.add(ctphoto);
	            				}
	            			}
	            		}
							cacheTrainerPictures.date = cal.getTimeInMillis(); // save timestamp
	            	} else  {
						// merge with existing list
						if(cacheTrainerPictures.date > (cal.getTimeInMillis() - (3 * 24 * 60 * 60 * 1000))){ // 3 Days
			            	if ( cacheTrainerPictures.photos != null ) {
			            		ArrayList<CacheTrainer> trainerList = cacheTrainerPictures.photos;
			            		// trainerIDs is a snapshot of the cached IDs taken before the loop
			            		// starts.
			            		ArrayList<Integer> trainerIDs = new ArrayList<>();
			            		for ( CacheTrainer tmptrainer : trainerList )
			            			trainerIDs.add(tmptrainer.trainerID);
			            		/* Grab all the new trainer IDs */
			    				for ( UpcomingReservation res : upcomingReservations ) {
			            			if ( res.TrainerID == 0 )
			            				continue;
			            			// find new trainer to add
                                    if ( !trainerIDs.contains(res.TrainerID) ) {
                                    	// The saved club schedule is tried first, which avoids a
                                    	// download when it already holds this trainer's photo.
                                    	CacheTrainer firstcheck = checkClubSchedule(res.TrainerID);
                                    	if ( firstcheck != null )
                                    		cacheTrainerPictures.photos.add(firstcheck);
                                    	else {
	                                        TrainerPhoto photo = lib.getPersonalTrainerPhoto(this, String.valueOf(res.TrainerID));
	                                        if ( photo != null ) {
		                                        CacheTrainer ctphoto = new CacheTrainer();
		                                        ctphoto.trainerID = res.TrainerID;
		                                        if ( photo.Photo != null ) {
			                                        ctphoto.photo = photo.Photo;
			                                        cacheTrainerPictures.photos.add(ctphoto);
		                                        }
	                                        }
                                    	}
                                    }
			            		}
			            	} else {
			            		// This rebuild keeps the old date, so the 3-day age still counts
			            		// from the earlier timestamp.
			            		cacheTrainerPictures.photos = new ArrayList<>();
	    						for ( UpcomingReservation res : upcomingReservations ) {
	    							if ( res.TrainerID == 0 )
	    								continue;
	    							TrainerPhoto photo = lib.getPersonalTrainerPhoto(this, String.valueOf(res.TrainerID));
	    							CacheTrainer ctphoto= new CacheTrainer();
	    							ctphoto.trainerID = res.TrainerID;
	    							if ( photo != null && photo.Photo != null ) {
	    								ctphoto.photo = photo.Photo;
	    								cacheTrainerPictures.photos.add(ctphoto);
	    							}
	    						}
	        				}
		            	} else { // cache is old - redownload
	    					// If the delete fails, the stale cache that was loaded is saved back
	    					// unchanged below.
	    					if (deleteFile("cachedTrainerPictures")){
	    						cacheTrainerPictures = new CacheTrainerPhoto();
	    						cacheTrainerPictures.photos = new ArrayList<>();
	    						for ( UpcomingReservation res : upcomingReservations ) {
	    							if ( res.TrainerID == 0 )
	    								continue;
	    							TrainerPhoto photo = lib.getPersonalTrainerPhoto(this, String.valueOf(res.TrainerID));
	    							CacheTrainer ctphoto = new CacheTrainer();
	    							ctphoto.trainerID = res.TrainerID;
	    							if ( photo != null && photo.Photo != null ) {
	    								ctphoto.photo = photo.Photo;
	    								cacheTrainerPictures.photos.add(ctphoto);
	    							}
	    						}
	    						cacheTrainerPictures.date = cal.getTimeInMillis(); // save timestamp
	    					}
	    				}
	            	}
	            // The cache is saved in every branch, including the unchanged case just above.
	            util.SaveObject(this, "cachedTrainerPictures", cacheTrainerPictures);
				// The same intent object is reused with its action changed, and this one is sent
				// only system-wide.
				broadcastIntent.setAction(ACTION_PICTURES);
				sendBroadcast(broadcastIntent);
            }

		} catch (Exception ignored) {
			
		}
	}

	/**
	 * Searches the saved "Reservation_PTSchedule" cache for the first entry whose EmployeeID
	 * equals trainerID and whose photo is non-null, and returns it as a CacheTrainer. It returns
	 * null when the cache, its schedule or such an entry is missing.
	 */
	private CacheTrainer checkClubSchedule(int trainerID) {
		ClubPTSchedule clubScheduleCache = (ClubPTSchedule) util.LoadObject(this, "Reservation_PTSchedule");
		if ( clubScheduleCache != null ) {
			if ( clubScheduleCache.schedule != null ) {
				for ( TrainerBioWithPhoto trainer : clubScheduleCache.schedule ) {
					if ( trainer.EmployeeID == trainerID ) {
						// An entry for this trainer without a photo is passed over, and the search
						// goes on.
						if ( trainer.Photo != null ) { // return first non null found
							CacheTrainer ctphoto = new CacheTrainer();
        					ctphoto.trainerID = trainerID;
        					ctphoto.photo = trainer.Photo;
        					return ctphoto;
						}
					}
				}
			}
		}
		return null;
	}

}
