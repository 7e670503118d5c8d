/*
 * Serializable class booking request. ReserveType starts at 1, ClassTime starts empty, and the
 * walk-in, waitlist and spot fields start at 0.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ReservationClassRequest implements Serializable {
	public int ClassSchedulesID;
	public int PilatesWalkIn = 0;
	public int FromWaitlist = 0;
	public boolean IsSwapping = false;
	public String Barcode;

	public int ReserveType = 1;
	public String ClassTime = "";
	public int BookedSpotID = 0;
}
