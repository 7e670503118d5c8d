/*
 * Serializable value holding a date-time string, a count of minutes and an amenity ID, with an
 * optional description.
 */
package com.garrorex.api;

import java.io.Serializable;

public class AmenityAvailability implements Serializable {
    public String DateAndTime;
    public int MinsAvailable;
    public int AmenitiesID;
    public String Description = "";

    /**
     * Leaves Description at its empty-string default, so it is never null after this constructor
     * runs.
     */
    public AmenityAvailability(String _DateAndTime, int _MinsAvailable, int _AmenitiesID) {
        DateAndTime = _DateAndTime;
        MinsAvailable = _MinsAvailable;
        AmenitiesID = _AmenitiesID;
    }

    public AmenityAvailability(String _DateAndTime, int _MinsAvailable, int _AmenitiesID, String _Description) {
        DateAndTime = _DateAndTime;
        MinsAvailable = _MinsAvailable;
        AmenitiesID = _AmenitiesID;
        Description = _Description;
    }
}
