/*
 * Serializable amenity booking request. Every field has a 0 or "" default, so none is null until a
 * caller sets it.
 */
package com.garrorex.api;

import java.io.Serializable;

public class CreateAmenityAppointmentQuery implements Serializable {
    public int AmenitiesApptTypeID=0;
    public int AmenityID=0;
    public String StartDate="";
    public String StartDateUTC="";
    public int Duration=0;
    public String Notes="";
    public int ClubID=0;
    public String ClubDescription="";
    public int OtherCustomerID=0;
    public int EventID=0;
}
