/*
 * One tracked user event: operation, customer and club ids, time string, and login and network
 * flags.
 */
package com.garrorex.api;

public class TrackUser {
    public String Operation;
    public int CustomerID;
    public int ClubID;
    public String EventDateTime;
    public boolean IsLoggedIn;
    public boolean IsNetworkConnected;
}
