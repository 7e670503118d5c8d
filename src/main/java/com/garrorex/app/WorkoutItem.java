/*
 * Serializable record of one class booking for a member: club, instructor, event and customer IDs
 * with display names, with the start and end each held as a Date and as a long, plus a selection
 * flag.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class WorkoutItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int ClassSchedulesID;
    public int ClubID;
    public String ClubName;
    public int InstructorID;
    public String InstructorName;
    public String EventDescription;
    public int EventTypeID;
    public int CustomerID;
    public String WorkoutTime;
    public Date StartDate;
    public long LongStartDate;
    public Date EndDate;
    public long LongEndDate;
    /**
     * This field is public and is also reached through isSelected and setSelected, so both paths
     * read and write the same value.
     */
    public boolean selected;
    public String Notes;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
