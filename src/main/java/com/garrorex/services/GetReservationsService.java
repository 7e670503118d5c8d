/*
 * Refreshes the member's class, personal-training and court reservations on a background thread,
 * then sends a local broadcast of ACTION_RESP when they are done. run only performs the three
 * downloads through ServiceLib. z_run also refreshes the cached customer record and compares the
 * saved upcomingReservations list before and after the downloads. When that list changed, z_run
 * fills a trainer photo cache that lasts three days, trying the club schedule saved under
 * Reservation_PTSchedule before the web service, and then broadcasts ACTION_PICTURES. Both entry
 * points stop at once when the connection state is -1.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetReservationsService
	implements Runnable
{
	/**
	 * When true the worker raises its thread to foreground priority; otherwise it drops to 10, the
	 * value of THREAD_PRIORITY_BACKGROUND.
	 */
	boolean highPriority = false;
	public static final String ACTION_RESP = "com.garrorex.garrorex.intent.RESERVATION2";
	/**
	 * Sent only by z_run, after the trainer photo cache has been rebuilt and saved under
	 * cachedTrainerPictures.
	 */
	public static final String ACTION_PICTURES = "com.garrorex.garrorex.intent.PROFILE_PICTURES";
	Context context = null;

	/**
	 * Assigned inside z_run and read by checkClubSchedule, so checkClubSchedule only works after
	 * z_run has set it.
	 */
	private Util util;
	private Lib lib;

	public GetReservationsService()
	{
		context = App.AppContext();
	}

	public GetReservationsService(boolean priority)
	{
		highPriority = priority;
		context = App.AppContext();
	}

	public void run()
	{
		// The connection is checked before the priority change, so with no connection the method
		// returns without touching the thread or sending any broadcast.
		int connectionState = com.garrorex.lib.Lib.ConnectionState();
		//discontinue if no connection
		if(connectionState == -1)
			return;

		if(highPriority)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else
			android.os.Process.setThreadPriority(10);

		// The three downloads run one after another on this thread, and the broadcast below fires
		// only after all three calls have returned.
		ServiceLib Lib = new ServiceLib();

		Lib.getClassReservtions(App.AppContext());
		Lib.getPTReservations(App.AppContext());
		Lib.getCourtReservations(App.AppContext());

		Intent intent = new Intent();
		intent.setAction(ACTION_RESP);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void z_run()
	{
        int connectionState = com.garrorex.lib.Lib.ConnectionState();
        //discontinue if no connection
        if(connectionState == -1)
            return;

		if(highPriority)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else
			android.os.Process.setThreadPriority(10);

		util = new Util();
		lib = new Lib();
		try
		{
			boolean needPhotos = false;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.AppContext());

			SharedPreferences.Editor editor = settings.edit();
			// The download time is written before any request runs, so it is recorded even when a
			// later step throws.
			editor.putLong("lastPtReservationDownloadTime", new Date().getTime());
			editor.apply();

			// The customer record comes from the local cache first and from the server only when
			// nothing is cached; whichever record is found is saved back.
			CustomerBasic cache = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
			if(cache == null)
				cache = lib.GetCustomerInfo(context);

			if(cache != null)
				util.SaveObject(App.AppContext(), "CustomerBasic", cache);

			//temporarily cache to compare if list changed
			ArrayList<UpcomingReservation> oldlist = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");

			ServiceLib Lib = new ServiceLib();
			Lib.getPTReservations(context);

			Lib.getClassReservtions(App.AppContext()); //get class reservations

			Lib.getPTReservations(App.AppContext());//get pt reservations

			Lib.getCourtReservations(App.AppContext());//get court reservations

			//if list changed, (added or removed),
			ArrayList<UpcomingReservation> list = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");
			// Photos are needed when the old list is missing, when any new AppointmentID is absent
			// from the old list, or when the sizes differ. With old IDs [5, 7] and new IDs [5, 7,
			// 9], the ID check trips on 9. With old [5, 7, 9] and new [5, 7] there is no new ID,
			// but the size check trips, 3 against 2.
			if(oldlist != null)
			{
				ArrayList<Integer> oldIds = new ArrayList<>();
				for(UpcomingReservation item : oldlist)
					oldIds.add(item.AppointmentID);

				for(UpcomingReservation item : list)
				{
					if(!oldIds.contains(item.AppointmentID))
							needPhotos = true;
				}

				if(oldlist.size() != list.size())
					needPhotos = true;
			}
			else
				needPhotos = true;

			// Reservation receivers are told before the photo work starts, so slow photo lookups
			// do not delay them; this same Intent object is reused for the pictures broadcast.
			Intent intent = new Intent();
			intent.setAction(ACTION_RESP);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			if(needPhotos)
			{
				CacheTrainerPhoto cacheLoaded = (CacheTrainerPhoto) util.LoadObject(context, "cachedTrainerPictures");
				Calendar cal = Calendar.getInstance(Locale.getDefault());

				if(cacheLoaded != null)
				{//if cache is not expired
					//86400000 = one day of milliseconds :cache is valid for 3 days
					if(cacheLoaded.date > cal.getTimeInMillis() - 259200000)
					{
						// In a valid cache that has photos, only trainers missing from it are
						// added, and its date is left alone, so the three-day limit still counts
						// from when the cache was built.
						if(cacheLoaded.photos != null)
						{
							//copy
							ArrayList<CacheTrainer> list2 = cacheLoaded.photos;

							//make list of trainer ids
							ArrayList<Integer> cachedTrainerIds = new ArrayList<>();
							for(CacheTrainer item : list2)
								cachedTrainerIds.add(item.trainerID);

							//scan reservations to see if has non-cached trainer,
							for(UpcomingReservation reservation : list)
							{
								// A TrainerID of 0 means the reservation has no trainer, so it is
								// skipped. The club schedule is tried before the network. A web
								// result is cached only when it carries a photo, so a trainer
								// without one is looked up again on the next run.
								if(reservation.TrainerID != 0 && !cachedTrainerIds.contains(reservation.TrainerID))
								{
									//if so, check club schedule
									CacheTrainer trainer = checkClubSchedule(reservation.TrainerID);
									if(trainer != null)
									{
										cacheLoaded.photos.add(trainer); //add to cache
									}
									else
									{
										//else look up web service
										TrainerPhoto resTrainer = lib.getPersonalTrainerPhoto(context, String.valueOf(reservation.TrainerID));
										if(resTrainer != null)
										{
											//and add it to cache and continue
											CacheTrainer temp = new CacheTrainer();
											temp.trainerID = reservation.TrainerID;

											if(resTrainer.Photo != null)
											{
												temp.photo = resTrainer.Photo;
												cacheLoaded.photos.add(temp);
											}
										}

									}
								}
							}
						}
						else
						{
							//create photo list and add pts to it
							cacheLoaded.photos = new ArrayList<>();
							// When an unexpired cache has no photo list, every trainer is fetched
							// from the web service with no club-schedule check, and the old date
							// is kept. A TrainerID that appears in two reservations is fetched and
							// added twice.
							for(UpcomingReservation reservation : list)
							{
								if(reservation.TrainerID != 0)
								{
									TrainerPhoto resTrainer = lib.getPersonalTrainerPhoto(context, String.valueOf(reservation.TrainerID));
									CacheTrainer temp = new CacheTrainer();
									temp.trainerID = reservation.TrainerID;

									if(resTrainer != null && resTrainer.Photo != null)
									{
										temp.photo = resTrainer.Photo;
										cacheLoaded.photos.add(temp);
									}

								}
							}
						}
					}
					else
					{//else delete cache and create a new one
						// The stale file is removed first. When deleteFile returns false, the
						// expired object is left as it is and saved again below with its old date,
						// so the next run tries the delete again.
						boolean deleted = context.deleteFile("cachedTrainerPictures");
						if(deleted)
						{
							cacheLoaded = new CacheTrainerPhoto();
							cacheLoaded.photos = new ArrayList<>();
							for(UpcomingReservation reservation : list)
							{
								if(reservation.TrainerID != 0)
								{
									TrainerPhoto resTrainer = lib.getPersonalTrainerPhoto(context, String.valueOf(reservation.TrainerID));
									CacheTrainer temp = new CacheTrainer();
									temp.trainerID = reservation.TrainerID;

									if(resTrainer != null && resTrainer.Photo != null)
									{
										temp.photo = resTrainer.Photo;
										cacheLoaded.photos.add(temp);
									}

								}
							}
							// Only rebuilt caches get a new timestamp, taken from the Calendar
							// created before the lookups began.
							cacheLoaded.date = cal.getTimeInMillis();
						}
					}
				}
				else
				{
					//if cache is null create new one
					cacheLoaded = new CacheTrainerPhoto();
					// With no saved cache, a new one is built from web lookups alone, and a
					// CacheTrainer is created only when the lookup returned a result.
					cacheLoaded.photos = new ArrayList<>();
					for(UpcomingReservation reservation : list)
					{
						if(reservation.TrainerID != 0)
						{
							TrainerPhoto resTrainer = lib.getPersonalTrainerPhoto(context, String.valueOf(reservation.TrainerID));
							if(resTrainer != null)
							{
								CacheTrainer temp = new CacheTrainer();
								temp.trainerID = reservation.TrainerID;

								if(resTrainer.Photo != null)
								{
									temp.photo = resTrainer.Photo;
									cacheLoaded.photos.add(temp);
								}
							}
						}
					}
					cacheLoaded.date = cal.getTimeInMillis();
				}

				//save cache
				util.SaveObject(context, "cachedTrainerPictures", cacheLoaded);

				//alert page to refresh trainer photos
				intent.setAction(ACTION_PICTURES);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
		catch(Exception e) { }
	}

	//check if trainer is on club schedule
	private CacheTrainer checkClubSchedule(int id)
	{
		// Reads the schedule that ReserveScheduleService saves under Reservation_PTSchedule and
		// returns the first entry whose EmployeeID matches and that has a photo. A missing cache,
		// a missing schedule or no match gives null, which sends the caller to the web service.
		ClubPTSchedule cache = (ClubPTSchedule) util.LoadObject(context, "Reservation_PTSchedule");
		if(cache != null && cache.schedule != null)
		{
			for(TrainerBioWithPhoto trainer : cache.schedule)//for each schedule item
			{
				if(trainer.EmployeeID == id && trainer.Photo != null)
				{//if pt matches
					CacheTrainer trainerCache = new CacheTrainer();
					trainerCache.trainerID = id;
					trainerCache.photo = trainer.Photo;
					return trainerCache;
				}
			}
		}
		return null;
	}
}
