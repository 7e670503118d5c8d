package com.garrorex.api;

public class GeofenceClub {
    public int ClubID;
    public String Description;
    public double Latitude;
    public double Longitude;
    /**
     * Meters around the club that count as being there.
     */
    public int Radius;
}
