/*
 * Serializable holder for one calendar day header: labels, date text, and booking and selection
 * flags.
 */
package com.garrorex.app;

import java.io.Serializable;

public class ClubStudioCalendarHeader implements  Serializable{
    public ClubStudioCalendarHeader(){};
    public String WeekDay;
    public String strDate;
    public String WeekDate;
    public boolean hasBooking = false;
    public boolean selected = false;
}
