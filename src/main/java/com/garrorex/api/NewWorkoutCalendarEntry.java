/*
 * Fields of a new workout calendar event: source ids, customer, club, class schedule, instructor,
 * description, type, workout time, start and end dates, and notes.
 */
package com.garrorex.api;

public class NewWorkoutCalendarEntry {
    public int SourceId;
    public int SourceTableId;
    public int CustomerID;
    public int ClubID;
    public String ClubName;
    public int ClassSchedulesID;
    public int InstructorID;
    public String InstructorName;
    public String EventDescription;
    public int EventTypeID;
    public String WorkoutTime;
    public String StartDate;
    public String EndDate;
    public String Notes;
}
