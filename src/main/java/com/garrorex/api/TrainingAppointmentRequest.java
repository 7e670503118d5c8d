/*
 * Requests a training appointment: ids, start time, duration, a link flag, and the club's id and
 * description.
 */
package com.garrorex.api;

public class TrainingAppointmentRequest {
    public int AppointmentID;
    public int ProposedScheduleID;
    public String StartDateTime;
    public int Duration;
    public boolean Link;
    public int ClubID;
    public String ClubDescription;
}
