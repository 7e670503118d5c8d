/*
 * Turns a change to a favorite class, club or instructor into a queue entry and appends it to a
 * persisted change queue. Each Add overload sets a table name, copies the identifying fields and
 * the modified date as strings, then hands the entry to addEntry. addEntry reloads the whole queue
 * from storage, appends the entry and writes the full queue back.
 */
package com.garrorex.app;

import com.App;
import com.garrorex.lib.Util;

/**
 * Adds favorite changes to the queue file that UpdateFavoritesService sends to the server.
 * Action is "A" to add and "D" to delete.
 */
public class FavoritesChangeQueueManager {

    /**
     * Storage name used by Util to load and save the queue, so any reader of the queue must use
     * the same name.
     */
    private static final String fileName = "fileFavoritesChangeQueue";

    public void Add(String action, FavoriteClass2 favoriteClass) {
        FavoritesChangeQueue.Entry entry = new FavoritesChangeQueue.Entry();
        entry.table = "CLASS";
        entry.action = action;
        entry.data.put("ClubId", favoriteClass.ClubId);
        entry.data.put("ClassId", favoriteClass.ClassId);
        // Numeric fields pass through String.valueOf, while string ids are stored as given, so a
        // null ClubId or ClassId is stored as a null value.
        entry.data.put("ClassDay", String.valueOf(favoriteClass.ClassDay));
        entry.data.put("ClassHours", favoriteClass.ClassHours);
        entry.data.put("ModifiedDate", String.valueOf(favoriteClass.ModifiedDate));
        addEntry(entry);
    }

    public void Add(String action, FavoriteClub2 favoriteClub) {
        FavoritesChangeQueue.Entry entry = new FavoritesChangeQueue.Entry();
        entry.table = "CLUB";
        entry.action = action;
        entry.data.put("ClubId", favoriteClub.ClubId);
        entry.data.put("ModifiedDate", String.valueOf(favoriteClub.ModifiedDate));
        addEntry(entry);
    }

    public void Add(String action, FavoriteInstructor2 favoriteInstructor) {
        FavoritesChangeQueue.Entry entry = new FavoritesChangeQueue.Entry();
        entry.table = "INSTRUCTOR";
        entry.action = action;
        entry.data.put("InstructorId", String.valueOf(favoriteInstructor.InstructorId));
        entry.data.put("ModifiedDate", String.valueOf(favoriteInstructor.ModifiedDate));
        addEntry(entry);
    }

    /**
     * Static synchronized, so concurrent adds from any instance in this process cannot both load
     * the same old queue and drop an entry in the load-append-save cycle; when LoadObject returns
     * null, a fresh empty queue is started.
     */
    private static synchronized void addEntry(FavoritesChangeQueue.Entry entry) {
        Util util = new Util();
        FavoritesChangeQueue queue = (FavoritesChangeQueue) util.LoadObject(App.AppContext(), fileName);
        if (queue == null)
            queue = new FavoritesChangeQueue();
        queue.queue.add(entry);
        util.SaveObject(App.AppContext(), fileName, queue);
    }
}
