/*
 * Names a deleted workout calendar event by source id and source table id.
 */
package com.garrorex.api;

public class WorkoutCalendarDeletedEvent {
    public int SourceId;
    public int SourceTableId;
}
