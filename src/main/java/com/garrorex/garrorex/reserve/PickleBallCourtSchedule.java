/*
 * Serializable time slot on a court, holding its booking state, fees, colors, waitlist and any
 * event placed in it.
 */
package com.garrorex.garrorex.reserve;

import java.io.Serializable;
import java.util.Date;

public class  PickleBallCourtSchedule implements Serializable
{
    public int scheduleId;
    public Date startTime;
    /**
     * Defaults give a 30-minute slot that books 60 minutes, holds one player, has no occupied time
     * and is not reservable, with the label "Reserve Court".
     */
    public int timeSlotLength = 30;
    public int timeToBeReserved = 60;
    public int occupiedDuration = 0;
    public boolean reservable = false;
    public String message = "Reserve Court";
    public int capacity = 1;
    public String eventName = "";
    public boolean noCharge;
    public int WaitlistID = 0;
    public int Waitlist;
    public int eventId;
    public boolean reservedByMe;
    public int appointmentId;
    public String messageColor;
    public String backgroundColor;
    public int amenitiesId;
    public float courtFee;
    public Date eventStartTime;
    public String eventTitle;
    public String eventDescription;
    public String eventlocation;
    public String eventTime;
    public boolean notice;

}
