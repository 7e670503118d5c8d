/*
 * One tracked error event: operation, customer and club ids, time string, login and network flags,
 * and details.
 */
package com.garrorex.api;

public class TrackError {
    public String Operation;
    public int CustomerID;
    public int ClubID;
    public String EventDateTime;
    public boolean IsLoggedIn;
    public boolean IsNetworkConnected;
    public String Details;
}
