/*
 * One server change record. WorkoutCalendarDBOpenHelper.DataSync parses data as a JSON object and
 * treats action "D" as a removal.
 */
package com.garrorex.app;

public class SyncData {
    public String action;
    public String table;
    public String data;

    public SyncData(String action, String table, String data) {
        this.action = action;
        this.table = table;
        this.data = data;
    }
}
