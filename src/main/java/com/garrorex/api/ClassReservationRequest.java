/*
 * Names a class schedule by id plus a flag for swapping a reservation.
 */
package com.garrorex.api;

public class ClassReservationRequest {
    public int ClassSchedulesID;
    public boolean IsSwapping;
}
