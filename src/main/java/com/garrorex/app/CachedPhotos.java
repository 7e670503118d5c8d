/*
 * Serializable list of CachedPhoto entries with at most one per employee ID, capped at 40. add
 * inserts or replaces by ID, and once the list exceeds the cap it evicts the least recently
 * accessed entry and returns that employee ID, or 0 when nothing was evicted. getUpdateList first
 * removes entries unused for deleteUnusedTime, deleting their photos through AppUtil. It then
 * returns the indices of entries older than expirationTime, and of placeholder entries older than
 * dummyImageRetryTime.
 */
package com.garrorex.app;

import com.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class CachedPhotos implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Upper bound on the number of entries. add removes one entry when a new photo pushes the size
     * to 41.
     */
    private final int MAX = 40;
    public long expirationTime = 604800000L;// 1 week
    public long dummyImageRetryTime = 86400000L;// 1 day
    public long deleteUnusedTime = 604800000L;// 1 week
    /**
     * Serialized with the list. On the first add where it is false, every existing entry's
     * timestamps are reset to now, so none is evicted by age on that call.
     */
    private boolean upgraded = false;

    private ArrayList<CachedPhoto> _photos = new ArrayList<>();

    public CachedPhotos() {

    }


    public synchronized int add(CachedPhoto photo) {

        if (!upgraded){
            long tmp = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < _photos.size(); i++) {
                _photos.get(i).DateAdded = tmp;
                _photos.get(i).LastAccessed = tmp;
            }
            upgraded = true;
        }

        if (!this.containsId(photo.EmployeeId)) {
            _photos.add(photo);
        } else {
            replace(photo);
        }

        int toDelete = 0;
        if (_photos.size() > MAX) {
            // The search starts at the current time, so only an entry accessed strictly earlier
            // can win. If none does, index 0 is removed.
            long oldest = Calendar.getInstance().getTimeInMillis();
            int oldestIndex = 0;

            for (int i = 0; i < _photos.size(); i++) {
                if (_photos.get(i).LastAccessed < oldest) {
                    oldest = _photos.get(i).LastAccessed;
                    oldestIndex = i;
                }
            }
            toDelete = _photos.get(oldestIndex).EmployeeId;
            _photos.remove(oldestIndex);
        }

        return toDelete;

    }

    /**
     * The replacement is appended at the end, so the entry's position changes. When no entry has
     * the ID, nothing is added.
     */
    public void replace(CachedPhoto photo){
        for (int i = 0; i < _photos.size(); i++) {
            if (_photos.get(i).EmployeeId == photo.EmployeeId) {
                _photos.remove(i);
                _photos.add(photo);
                break;
            }
        }
    }



    public synchronized ArrayList<Integer> getUpdateList() {
        ArrayList<Integer> toDelete = new ArrayList<>();


        //delete unused photos
        for (int i = 0; i < _photos.size(); i++) {

            if (_photos.get(i).LastAccessed < Calendar.getInstance().getTimeInMillis() - deleteUnusedTime) {
                toDelete.add(i);
            }
        }
        AppUtil au = new AppUtil();
        if (toDelete.size() > 0){
            // Removing from the highest collected index down keeps the lower indices valid.
            for (int i = toDelete.size()-1; i >= 0; i--){
                au.DeleteEmployeePhoto(App.AppContext(), _photos.get((int) toDelete.get(i)).EmployeeId );
                _photos.remove((int) toDelete.get(i));
            }
        }
        // From here the list holds indices into _photos after the removals above. They stay valid
        // only until the cache changes.
        toDelete.clear();


        // collect expired photos
        for (int i = 0; i < _photos.size(); i++) {

            if (_photos.get(i).DateAdded < Calendar.getInstance().getTimeInMillis() - expirationTime) {
                toDelete.add(i);
            } else if (_photos.get(i).DummyPhoto && _photos.get(i).DateAdded < Calendar.getInstance().getTimeInMillis() - dummyImageRetryTime) {
                toDelete.add(i);
            }
        }

        return toDelete;
    }

    public void clear() {
        _photos.clear();
    }


    public boolean containsId(int id) {
        for (int i = 0; i < _photos.size(); i++) {
            if (_photos.get(i).EmployeeId == id) {
                return true;
            }
        }
        return false;
    }


    public CachedPhoto get(int index) {
        return _photos.get(index);
    }

    public synchronized CachedPhoto getEmployee(int employeeID) {
        for (int x = 0; x < _photos.size(); x++) {
            if (_photos.get(x).EmployeeId == employeeID) {

                return _photos.get(x);
            }
        }
        return null;
    }

    /**
     * Returns the backing list itself, so changes through it change this cache.
     */
    public ArrayList<CachedPhoto> list() {
        return _photos;
    }

    public void remove(int index) {
        _photos.remove(index);
    }

    public void set(int index, CachedPhoto photo) {
        _photos.set(index, photo);
    }

    public int size() {
        return _photos.size();
    }

}
