/*
 * Serializable waitlist answer carrying an interest flag, waitlist and schedule IDs, a barcode and
 * a spot. ReserveType starts at 1.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ClassWaitlistConfirmRequest implements Serializable {
    public boolean Interested;
    public int WaitlistID;
    public int ReserveType = 1;
    public int ClassSchedulesID;
    public String Barcode;
    public String ClassTime = "";
    public int BookedSpotID;
}
