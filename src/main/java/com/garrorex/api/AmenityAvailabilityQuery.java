/*
 * Holds a club id, an amenity type id and a date string for availability.
 */
package com.garrorex.api;

public class AmenityAvailabilityQuery {
    public int ClubID;
    public int AmenityTypeID;
    public String AvailabilityDate;
}
