package com.garrorex.garrorex.reservation;

import java.io.Serializable;

/**
 * One proposed personal training slot as returned by GetTrainerAvailability and
 * GetTrainingSchedule. dateTime is the server's "yyyy-MM-dd'T'HH:mm:ss.SSS" string.
 */
public class PTSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    public int clubID;
    public String dateTime = "";
    public int duration;
    public int proposedScheduleID;
    public int trainerID;
    public String trainerName = "";
}
