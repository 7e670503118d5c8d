/*
 * Pushes the locally queued favorite changes for classes, clubs and instructors to the server,
 * then pulls server changes made since the last successful run and merges them into the three
 * locally stored favorite lists. run returns at once when there is no network connection or no
 * logged-in user. The queue file, the three list files and the lastProcessed_Favorites preference
 * are the shared state. The timestamp moves forward and ACTION_DONE is broadcast only when the
 * queue was absent or fully submitted and the fetch returned a list. Any exception ends the run
 * silently, with neither.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.FavoriteClass;
import com.garrorex.api.FavoriteClub;
import com.garrorex.api.FavoriteInstructor;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteClub2;
import com.garrorex.app.FavoriteClubs2;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueue;
import com.garrorex.app.SyncData;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class UpdateFavoritesService implements Runnable {
    /**
     * Sent at the end of a run whose submission and fetch both succeeded; only receivers
     * registered with LocalBroadcastManager get it.
     */
    public final static String ACTION_DONE = "com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE";
    boolean forceUpdate = false;

    public UpdateFavoritesService() {
    }

    boolean highPriority = false;
    /**
     * highPriority only picks the thread priority applied at the start of run.
     */
    public UpdateFavoritesService(boolean highPriority) {
        this.highPriority = highPriority;
    }
    Context context = App.AppContext();

    public void run() {
        boolean valid = true;
        if (highPriority) {
            // setThreadPriority changes the calling thread, so this affects whichever thread
            // executes run.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        } else {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
        try {
            if (Lib.ConnectionState() < 0) {
                //no network connection, exit
                return;
            }
            Context context = App.AppContext();
            Util util = new Util();
            Lib lib = new Lib();
            com.garrorex.api.Lib apilib = new com.garrorex.api.Lib();

            //only process favorites for logged in users.  Exit if user is not logged in.
            if (!apilib.IsUserLoggedIn(context)) return;

            //get last record time
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to 0 when no run has succeeded yet, so lastDate is the epoch and the fetch
            // below asks for every update.
            long lastProcessed = prefs.getLong("lastProcessed_Favorites", 0);

            Date lastDate = new Date();
            lastDate.setTime(lastProcessed);

            // Each queued entry names a table (CLASS, CLUB or INSTRUCTOR), an action and string
            // fields in data; a null result means there is no queue file, so nothing is sent.
            FavoritesChangeQueue favoritesChangeQueue = (FavoritesChangeQueue) util.LoadObject(App.AppContext(), "fileFavoritesChangeQueue");
            if (favoritesChangeQueue != null) {
                // One Date is reused for every entry; each branch sets its time from the entry's
                // ModifiedDate in milliseconds before formatting it.
                Date ModifiedDate = new Date();
                boolean success = true;
                for (FavoritesChangeQueue.Entry entry : favoritesChangeQueue.queue) {
                    if (entry.table.equalsIgnoreCase("CLASS")) {
                        FavoriteClass favoriteClass = new FavoriteClass();

                        // The fields are stored as strings and parsed here; a missing or
                        // non-numeric value throws NumberFormatException and ends the whole run
                        // through the outer catch.
                        favoriteClass.ClassId = Integer.parseInt(entry.data.get("ClassId"));
                        favoriteClass.ClassDay = Integer.parseInt(entry.data.get("ClassDay"));
                        favoriteClass.ClassTime = entry.data.get("ClassHours");
                        favoriteClass.ClubId = Integer.parseInt(entry.data.get("ClubId"));

                        ModifiedDate.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        // CreateDate and ModifiedDate both get the time of the local change,
                        // formatted for the server.
                        favoriteClass.CreateDate = Lib.FormatServerDate(ModifiedDate);
                        favoriteClass.ModifiedDate = favoriteClass.CreateDate;

                        // Action A sends IsActive 1; any other action, such as D, sends IsActive
                        // 0.
                        if (entry.action.equalsIgnoreCase("A"))
                            favoriteClass.IsActive = 1;
                        else
                            favoriteClass.IsActive = 0;

                        // A failed call does not stop the loop; later entries are still sent and
                        // the failure is only remembered in success.
                        if (!apilib.UpdateFavoriteClass(context, favoriteClass).Success)
                            success = false;

                    }
                    if (entry.table.equalsIgnoreCase("CLUB")) {
                        FavoriteClub favoriteClub = new FavoriteClub();

                        favoriteClub.ClubId = Integer.parseInt(entry.data.get("ClubId"));

                        ModifiedDate.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        favoriteClub.CreateDate = Lib.FormatServerDate(ModifiedDate);
                        favoriteClub.ModifiedDate = favoriteClub.CreateDate;

                        if (entry.action.equalsIgnoreCase("A"))
                            favoriteClub.IsActive = 1;
                        else
                            favoriteClub.IsActive = 0;

                        if (!apilib.UpdateFavoriteClub(context, favoriteClub).Success)
                            success = false;

                    }
                    if (entry.table.equalsIgnoreCase("INSTRUCTOR")) {
                        FavoriteInstructor favoriteInstructor = new FavoriteInstructor();

                        favoriteInstructor.InstructorId = Integer.parseInt(entry.data.get("InstructorId"));

                        ModifiedDate.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        favoriteInstructor.CreateDate = Lib.FormatServerDate(ModifiedDate);
                        favoriteInstructor.ModifiedDate = favoriteInstructor.CreateDate;

                        if (entry.action.equalsIgnoreCase("A"))
                            favoriteInstructor.IsActive = 1;
                        else
                            favoriteInstructor.IsActive = 0;

                        if (!apilib.UpdateFavoriteInstructor(context, favoriteInstructor).Success)
                            success = false;

                    }
                }

                // if all changes were submitted to server, clear the queue
                if (success) {
                    // The queue is cleared only as a whole: if even one entry failed, every entry
                    // stays, including those that succeeded, and all are sent again on the next
                    // run.
                    favoritesChangeQueue.queue.clear();
                    util.SaveObject(App.AppContext(), "fileFavoritesChangeQueue", favoritesChangeQueue);
                } else {
                    // This blocks the timestamp update and the broadcast, but the fetch below
                    // still runs.
                    valid = false;
                }
            }

            //fetch records where ModifiedDate > lastUpdate
            ArrayList<SyncData> dataList = apilib.GetFavoriteUpdates(context, Lib.FormatLocalDateTime24(lastDate));

            // A null list counts as a failed fetch: nothing is merged or saved and valid becomes
            // false.
            if (dataList != null) {
                FavoriteClasses3 favoriteClasses = (FavoriteClasses3) util.LoadObject(App.AppContext(), "FavoriteClasses");
                FavoriteClubs2 favoriteClubs = (FavoriteClubs2) util.LoadObject(App.AppContext(), "FavoriteClubs");
                FavoriteInstructors2 favoriteInstructors = (FavoriteInstructors2) util.LoadObject(App.AppContext(), "FavoriteInstructors");

                // A missing file starts an empty list, so the first sync builds the lists from the
                // server records alone.
                if (favoriteClasses == null) favoriteClasses = new FavoriteClasses3();
                if (favoriteClubs == null) favoriteClubs = new FavoriteClubs2();
                if (favoriteInstructors == null) favoriteInstructors = new FavoriteInstructors2();

                //apply server changes to the local favorites; records that fail are skipped
                for (SyncData data : dataList) {
                    JSONObject jsonObject;

                    try {
                        // data.data holds the record as a JSON string; getString and getInt throw
                        // JSONException for a missing key, which the inner catch absorbs.
                        jsonObject = new JSONObject(data.data);
                        if (data.table.equalsIgnoreCase("CLASS")) {
                            FavoriteClass2 favoriteClass = new FavoriteClass2();

                            favoriteClass.ClubId = jsonObject.getString("ClubId");
                            favoriteClass.ClassId = jsonObject.getString("ClassId");
                            favoriteClass.ClassDay = jsonObject.getInt("ClassDay");
                            favoriteClass.ClassHours = jsonObject.getString("ClassTime");

                            // A server time of exactly 8 characters, such as 18:30:00, becomes
                            // 18:30:00.000 before indexOf compares it with stored entries; other
                            // lengths stay as they are.
                            if (favoriteClass.ClassHours.length() == 8)
                                favoriteClass.ClassHours = favoriteClass.ClassHours + ".000";

                            favoriteClass.ModifiedDate = Lib.ConvertStringToDate(jsonObject.getString("ModifiedDate")).getTime();

                            // Classes match on club, class, day and time together; ModifiedDate is
                            // not part of the key.
                            int position = favoriteClasses.indexOf(favoriteClass.ClubId, favoriteClass.ClassId, favoriteClass.ClassDay, favoriteClass.ClassHours);

                            // A adds a new favorite or replaces the matching one, so a repeated
                            // record creates no duplicate; D removes the match; any other action
                            // changes nothing.
                            if (data.action.equalsIgnoreCase("A")) {
                                if (position < 0) {
                                    favoriteClasses.add(favoriteClass);
                                } else {
                                    favoriteClasses.set(position, favoriteClass);
                                }
                            } else {
                                if (data.action.equalsIgnoreCase("D")) {
                                    favoriteClasses.remove(position);
                                }
                            }
                        }
                        if (data.table.equalsIgnoreCase("CLUB")) {
                            FavoriteClub2 favoriteClub = new FavoriteClub2();

                            favoriteClub.ClubId = jsonObject.getString("ClubId");
                            favoriteClub.ModifiedDate = Lib.ConvertStringToDate(jsonObject.getString("ModifiedDate")).getTime();

                            // Clubs match on ClubId alone.
                            int position = favoriteClubs.indexOf(favoriteClub.ClubId);

                            if (data.action.equalsIgnoreCase("A")) {
                                if (position < 0)
                                    favoriteClubs.add(favoriteClub);
                                else
                                    favoriteClubs.set(position, favoriteClub);
                            } else {
                                if (data.action.equalsIgnoreCase("D")) {
                                    favoriteClubs.remove(position);
                                }
                            }

                        }
                        if (data.table.equalsIgnoreCase("INSTRUCTOR")) {
                            FavoriteInstructor2 favoriteInstructor = new FavoriteInstructor2();

                            favoriteInstructor.InstructorId = jsonObject.getInt("Instructorid");
                            favoriteInstructor.ModifiedDate = Lib.ConvertStringToDate(jsonObject.getString("ModifiedDate")).getTime();

                            // Instructors match on the int id alone.
                            int position = favoriteInstructors.indexOf(favoriteInstructor.InstructorId);

                            if (data.action.equalsIgnoreCase("A")) {
                                if (position < 0)
                                    favoriteInstructors.add(favoriteInstructor);
                                else
                                    favoriteInstructors.set(position, favoriteInstructor);
                            } else {
                                if (data.action.equalsIgnoreCase("D")) {
                                    favoriteInstructors.remove(position);
                                }
                            }

                        }
                    } catch (Exception ex) {
                    }
                }

                // All three lists are written back after the loop, even when dataList was empty.
                util.SaveObject(App.AppContext(), "FavoriteClasses", favoriteClasses);
                util.SaveObject(App.AppContext(), "FavoriteClubs", favoriteClubs);
                util.SaveObject(App.AppContext(), "FavoriteInstructors", favoriteInstructors);
            } else {
                valid = false;
            }


            //maintain last update time
            if (valid) {
                SharedPreferences.Editor editor = prefs.edit();
                // The stored mark is the device clock when the run finishes, not a time taken from
                // the server records.
                editor.putLong("lastProcessed_Favorites", new Date().getTime());
                editor.apply();

                Intent intent = new Intent();
                intent.setAction(ACTION_DONE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        } catch (Exception ex) {
        }
    }

}
