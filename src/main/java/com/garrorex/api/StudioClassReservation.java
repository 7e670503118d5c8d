/*
 * Class booking with walk-in and waitlist ints that default to 0, plus a barcode string.
 */
package com.garrorex.api;

public class StudioClassReservation {
	public int ClassSchedulesID;
	public int PilatesWalkIn = 0;
	public int FromWaitlist = 0;
	public String Barcode;
}
