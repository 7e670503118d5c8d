package com.garrorex.garrorex.reservation;

import java.io.Serializable;

/**
 * A slot in the reserve-by-date list. It travels to the confirm dialog and back in an intent extra.
 */
public class PTDateSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    public int clubID;
    public int proposedScheduleID;
    public String dateTime = "";
    public long dateTimeLong;
    public int trainerID;
    public String trainerName = "";
    public int duration;
    public boolean session30;
    public boolean session60;
}
