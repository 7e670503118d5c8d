/*
 * Serializable upcoming amenity booking. Strings default to "" and IDs to 0, except AmenityType,
 * which starts at 1.
 */
package com.garrorex.api;

import java.io.Serializable;

public class UpcomingAmenityAppointment implements Serializable {
    public int AmenititesAppointmentID=0;
    public String StartTime="";
    public String EndTime="";
    public String Notes="";
    public int ClubID=0;
    public String ClubDescription="";
    public String AmenityDescription="";
    public String OtherCustomerNames="";
    public int AmenityType=1;
    public String Title="";
    public String SubTitle="";
    public int WaitlistID = 0;
}
