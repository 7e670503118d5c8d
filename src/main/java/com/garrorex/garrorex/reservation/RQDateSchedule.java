package com.garrorex.garrorex.reservation;

import java.io.Serializable;

/**
 * An open court start time. date is "MM-dd-yyyy", time is "h:mm a" and DateandTime is the server's
 * "yyyy-MM-dd'T'HH:mm:ss.SSS" string. duration is set to the length the member picks.
 */
public class RQDateSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    public int clubID;
    public int amenityID;
    public String Description = "";
    public String DateandTime = "";
    public String date = "";
    public String time = "";
    public int duration;
    public boolean sessionHalf = false;
    public boolean sessionOne = false;
    public boolean sessionOneAndHalf = false;
    public boolean sessionTwo = false;
}
