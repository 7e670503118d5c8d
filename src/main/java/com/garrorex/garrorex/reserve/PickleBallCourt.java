/*
 * Serializable pickleball court with two title lines, an id, normal and priority advance-booking
 * day limits, a daily minutes cap, and a slot list that starts empty.
 */
package com.garrorex.garrorex.reserve;

import java.io.Serializable;
import java.util.ArrayList;

public class PickleBallCourt implements Serializable
{
    public String title1 = "";
    public String title2 = "";
    public int courtId;
    public int daysCanReserveAhead = 0;
    public int daysCanReserveAheadPriority = 0;
    public int maxTimePerDayMins = 0;
    public ArrayList<PickleBallCourtSchedule> courtSchedules = new ArrayList<PickleBallCourtSchedule>();
}
