/*
 * Serializable record of one employee photo cache entry: whether it is a placeholder, plus added
 * and last-accessed times in epoch milliseconds.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class CachedPhoto implements Serializable {
    private static final long serialVersionUID = 1L;
    public int EmployeeId = 0;
    public boolean DummyPhoto = true;
    public long DateAdded = 0;
    public long LastAccessed = 0;


    public CachedPhoto()
    {}

    public CachedPhoto(int employeeId, boolean dummyPhoto)
    {
        EmployeeId = employeeId;
        DummyPhoto = dummyPhoto;
        // Both timestamps start at the same creation time.
        DateAdded = new Date().getTime();
        LastAccessed = DateAdded;
    }

}
