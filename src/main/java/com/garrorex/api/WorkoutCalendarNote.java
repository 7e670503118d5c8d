/*
 * Attaches note text to a workout calendar event named by its source ids.
 */
package com.garrorex.api;

public class WorkoutCalendarNote {
    public int SourceId;
    public int SourceTableId;
    public String Notes;
}
