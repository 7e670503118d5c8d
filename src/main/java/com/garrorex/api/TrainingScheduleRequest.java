/*
 * Asks for the training schedule of one club on one appointment date.
 */
package com.garrorex.api;

public class TrainingScheduleRequest {
    public int ClubID;
    public String AppointmentDate;
}
