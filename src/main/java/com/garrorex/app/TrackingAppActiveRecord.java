/*
 * An app-activity record holding a type string, a member id, a time value dt, and whether the
 * member was logged in and the network connected. The two constructors set the same fields, and
 * only the longer one fills Details; the shorter leaves it null.
 */
package com.garrorex.app;

public class TrackingAppActiveRecord {
    public String type;
    public int memberId;
    public long dt;
    public boolean loggedIn;
    public boolean networkConnecion;
    public String Details;

    public TrackingAppActiveRecord(String type, int memberId, long dt, boolean loggedIn, boolean networkConnecion) {
        this.type = type;
        this.memberId = memberId;
        this.dt = dt;
        this.loggedIn = loggedIn;
        this.networkConnecion = networkConnecion;
    }

    public TrackingAppActiveRecord(String type, int memberId, long dt, boolean loggedIn, boolean networkConnecion, String Details) {
        this.type = type;
        this.memberId = memberId;
        this.dt = dt;
        this.loggedIn = loggedIn;
        this.networkConnecion = networkConnecion;
        this.Details = Details;
    }
}
