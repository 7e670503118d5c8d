package com.garrorex.garrorex.reservation;

import com.garrorex.lib.Lib;

import java.io.Serializable;

/**
 * One row of GetAmenityAvailability. setDate and setTime fill _Date ("MM-dd-yyyy") and _Time
 * ("h:mm a") from DateAndTime.
 */
public class CourtAvaibility implements Serializable {

    private static final long serialVersionUID = 1L;

    public String DateAndTime = "";
    public int MinsAvailable;
    public int AmenitiesID;
    public String Description = "";
    public String _Date = "";
    public String _Time = "";

    public void setDate() {
        _Date = Lib.FormatDateString(DateAndTime);
    }

    public void setTime() {
        _Time = Lib.FormatTimeString(DateAndTime);
    }
}
