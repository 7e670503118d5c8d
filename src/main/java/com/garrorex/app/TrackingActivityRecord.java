/*
 * One activity record: an id, a numeric record type and its data as text. The empty constructor
 * leaves id and type 0 and data null.
 */
package com.garrorex.app;

public class TrackingActivityRecord {
    public long id;
    public int recordType;
    public String recordData;

    public TrackingActivityRecord() {
    }

    public TrackingActivityRecord(long id, int recordType, String recordData) {
        this.id = id;
        this.recordType = recordType;
        this.recordData = recordData;
    }
}
