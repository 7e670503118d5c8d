/*
 * Request for a class schedule's room data on a given date.
 */
package com.garrorex.api;

public class SpotBookingRoomDataRequest {
    public int ClassScheduleId;
    public String ClassDate;
}
