/*
 * Syncs favorite classes, clubs and instructors with the server for a signed-in user who is
 * online. First it replays the local changes queued under "fileFavoritesChangeQueue", making one
 * update call per entry, and clears the queue only when all of them succeed. Then it requests
 * server changes since the stored "lastProcessed_Favorites" time and merges each into the three
 * saved collections by key, adding or replacing on "A" and removing on "D". The timestamp
 * advances, and ACTION_DONE is broadcast locally, only when both the replay and the download
 * succeed.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.FavoriteClass;
import com.garrorex.api.FavoriteClub;
import com.garrorex.api.FavoriteInstructor;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class UpdateFavoritesService extends IntentService{
    public static final String ACTION_DONE = "com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE";

    public UpdateFavoritesService(String name) {
        super(name);
    }

    public UpdateFavoritesService() {
        super("UpdateFavoritesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
        	// Any negative connection state counts as offline.
        	if(Lib.ConnectionState() < 0)
        		return;
        	
            Context context = App.AppContext();

            Util util = new Util();
            Lib base = new Lib();
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
  
            boolean isUserLoggedIn = lib.IsUserLoggedIn(context);
            if(!isUserLoggedIn)
            	return;

            // This flag is set to false only when the download fails, just before returning.
            boolean didSaveSucceed = true;

            // get the last time the favorites were processed
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        	// Defaults to 0, so a first run asks for every change since time zero.
        	long lastProcessedLong = sp.getLong("lastProcessed_Favorites", 0);

            // One Date object is reused: first as scratch for each entry's modification time, then
            // set to the stored timestamp for the download request.
            Date lastProcessedDate = new Date();

            // process the change queue
            boolean wasChangeSuccessful = true;

            FavoritesChangeQueue cq = (FavoritesChangeQueue)util.LoadObject(App.AppContext(), "fileFavoritesChangeQueue");
            if (cq != null) {
                // Each entry is checked against all three table names without regard to case; an
                // entry with an unknown table is ignored and does not affect wasChangeSuccessful.
                for (FavoritesChangeQueue.Entry e : cq.queue) {
                	if(e.table.equalsIgnoreCase("CLASS")){
                        FavoriteClass fc = new FavoriteClass();
                        // Values in data are strings; a missing or non-numeric key throws, and the
                        // outer catch then ends the run with nothing saved.
                        fc.ClassId = Integer.parseInt(e.data.get("ClassId"));
                        fc.ClassDay = Integer.parseInt(e.data.get("ClassDay"));
                        fc.ClassTime = e.data.get("ClassHours");
                        fc.ClubId = Integer.parseInt(e.data.get("ClubId"));

                        // ModifiedDate holds epoch milliseconds as text, and the same time is sent
                        // as both CreateDate and ModifiedDate.
                        lastProcessedDate.setTime(Long.parseLong(e.data.get("ModifiedDate")));
                        fc.CreateDate = Lib.FormatServerDate(lastProcessedDate);
                        fc.ModifiedDate = fc.CreateDate;

                        // Any action other than "A" is sent as inactive.
                        if(e.action.equalsIgnoreCase("A"))
                        	fc.IsActive = 1;
                        else
                        	fc.IsActive = 0;

                    	// A failed call marks the whole batch as failed, but the loop goes on with
                    	// the remaining entries.
                    	if(!lib.UpdateFavoriteClass(context, fc).Success)
                    		wasChangeSuccessful = false;
                	}
                	if(e.table.equalsIgnoreCase("CLUB")){                    	
                		FavoriteClub club = new FavoriteClub();
                		club.ClubId = Integer.parseInt(e.data.get("ClubId"));

                        lastProcessedDate.setTime(Long.parseLong(e.data.get("ModifiedDate")));
                        club.CreateDate = Lib.FormatServerDate(lastProcessedDate);
                        club.ModifiedDate = club.CreateDate;
                        

                        if(e.action.equalsIgnoreCase("A"))
                        	club.IsActive = 1;
                        else
                        	club.IsActive = 0;
                    	if(!lib.UpdateFavoriteClub(context, club).Success)
                    		wasChangeSuccessful = false;
                	}
                	if(e.table.equalsIgnoreCase("INSTRUCTOR")){
                		FavoriteInstructor instructor = new FavoriteInstructor();
                		instructor.InstructorId = Integer.parseInt(e.data.get("InstructorId"));
                		
                        lastProcessedDate.setTime(Long.parseLong(e.data.get("ModifiedDate")));
                        instructor.CreateDate = Lib.FormatServerDate(lastProcessedDate);
                        instructor.ModifiedDate = instructor.CreateDate;
                		
                        if(e.action.equalsIgnoreCase("A"))
                        	instructor.IsActive = 1;
                        else
                        	instructor.IsActive = 0;
                    	if(!lib.UpdateFavoriteInstructor(context, instructor).Success)
                    		wasChangeSuccessful = false;
                	}
                }
                
                // After any failure the queue is kept whole, so entries that did succeed are sent
                // again on the next run.
                if ( wasChangeSuccessful ) {
                	// if no errors happened clear the queue
                	cq.queue.clear();
                	util.SaveObject(App.AppContext(), "fileFavoritesChangeQueue", cq);
                }
            }

            lastProcessedDate.setTime(lastProcessedLong);
            // The stored time is sent in the 24-hour local format; a null result ends the run
            // before the saved collections are touched or the timestamp moves.
            ArrayList<SyncData> syncData = lib.GetFavoriteUpdates(context, Lib.FormatLocalDateTime24(lastProcessedDate));
            if(syncData == null){
                didSaveSucceed = false;
                return;
            }

            JSONObject o = null;

            FavoriteClasses3 fc = (FavoriteClasses3) util.LoadObject(App.AppContext(), "FavoriteClasses");
            FavoriteClubs2 fl = (FavoriteClubs2) util.LoadObject(App.AppContext(), "FavoriteClubs");
            FavoriteInstructors2 fi = (FavoriteInstructors2) util.LoadObject(App.AppContext(), "FavoriteInstructors");

            // A missing saved collection starts out empty, so the first sync builds it from the
            // server changes alone.
            if(fc == null)
                fc = new FavoriteClasses3();

            if(fl == null)
                fl = new FavoriteClubs2();

            if(fi == null)
                fi = new FavoriteInstructors2();

            for(SyncData s : syncData) {
                // Each change is parsed in its own try, so one bad row is skipped while the rest
                // still merge.
                try {
                    o = new JSONObject(s.data);

                    if(s.table.equalsIgnoreCase("CLASS")) {
                        FavoriteClass2 favClass = new FavoriteClass2();

                        try {
                            favClass.ClubId = o.getString("ClubId");
                            favClass.ClassId = o.getString("ClassId");
                            favClass.ClassDay = o.getInt("ClassDay");
                            favClass.ClassHours = o.getString("ClassTime");
                            
                            // An 8-character time such as "18:30:00" becomes "18:30:00.000", so
                            // times with and without milliseconds reach the indexOf lookup in one
                            // form.
                            if(favClass.ClassHours.length() == 8)
                            	favClass.ClassHours += ".000";
                            
                            Date x = Lib.ConvertStringToDate(o.getString("ModifiedDate"));
                            favClass.ModifiedDate = x.getTime();

                            // Classes are keyed by club, class, day and time together; index is
                            // negative when nothing matches.
                            int index = fc.indexOf(favClass.ClubId, favClass.ClassId, favClass.ClassDay, favClass.ClassHours);
                            // "A" replaces an existing match or appends a new one, "D" removes by
                            // index, and any other action leaves the collection unchanged.
                            if(s.action.equalsIgnoreCase("A")) {
                                if(index >= 0)
                                    fc.set(index, favClass);
                                else
                                    fc.add(favClass);
                            }
                            else if(s.action.equalsIgnoreCase("D"))
                                fc.remove(index);
                        } catch(Exception ignored) {

                        }
                    }
                    else if(s.table.equalsIgnoreCase("CLUB")) {
                        FavoriteClub2 favClub = new FavoriteClub2();

                        try {
                            favClub.ClubId = o.getString("ClubId");
                            Date x = Lib.ConvertStringToDate(o.getString("ModifiedDate"));
                            favClub.ModifiedDate = x.getTime();

                            // Clubs are keyed by ClubId alone.
                            int index = fl.indexOf(favClub.ClubId);
                            if(s.action.equalsIgnoreCase("A")) {
                                if(index >= 0)
                                    fl.set(index, favClub);
                                else
                                    fl.add(favClub);
                            }
                            else if(s.action.equalsIgnoreCase("D"))
                                fl.remove(index);

                        } catch(Exception ignored) {

                        }
                    }
                    else if(s.table.equalsIgnoreCase("INSTRUCTOR")) {
                        FavoriteInstructor2 favInstructor = new FavoriteInstructor2();

                        try {
                            favInstructor.InstructorId = o.getInt("Instructorid");
                            Date x = Lib.ConvertStringToDate(o.getString("ModifiedDate"));
                            favInstructor.ModifiedDate = x.getTime(); 
                            

                            // Instructors are keyed by the integer read from "Instructorid".
                            int index = fi.indexOf(favInstructor.InstructorId);
                            if(s.action.equalsIgnoreCase("A")) {
                                if(index >= 0)
                                    fi.set(index, favInstructor);
                                else
                                    fi.add(favInstructor);
                            }
                            else if(s.action.equalsIgnoreCase("D"))
                                fi.remove(index);
                        } catch(Exception ignored) {

                        }
                    }
                } catch(Exception ignored) {

                }
            }

            // All three collections are saved even when the queue replay failed, so the downloaded
            // server changes are kept locally either way.
            util.SaveObject(App.AppContext(), "FavoriteClasses", fc);
            util.SaveObject(App.AppContext(), "FavoriteClubs", fl);
            util.SaveObject(App.AppContext(), "FavoriteInstructors", fi);

            // keep the old timestamp while queued changes are still pending
            if(!didSaveSucceed || !wasChangeSuccessful)
                return;

            sp = PreferenceManager.getDefaultSharedPreferences(this);
        	SharedPreferences.Editor editor = sp.edit();
            // The new timestamp is the time of this save, not the time of the request.
            editor.putLong("lastProcessed_Favorites", new Date().getTime());
        	editor.apply();


            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_DONE);
            // Only receivers registered with LocalBroadcastManager get ACTION_DONE.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

        } catch (Exception ignored) {

        }
    }
}
