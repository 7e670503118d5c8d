/*
 * Serializable record of one reservation: its type, time, ids, description, cancellation state and
 * club.
 */
package com.garrorex.app;

import java.io.Serializable;

public class ReservationPass implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized passes readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The only type constant declared here, to compare against type.
     */
    public static final int TYPE_CLASS = 1;

    public int type;
    public long time;
    public int id;
    public String description;
    public int classID;
    public int reservationId;
    public boolean isCancelled;
    public int clubId;

    public ReservationPass(int type, long time, int id, String description, int classID, int reservationId, boolean isCancelled, int clubId) {
        this.type = type;
        this.time = time;
        this.id = id;
        this.description = description;
        this.classID = classID;
        this.reservationId = reservationId;
        this.isCancelled = isCancelled;
        this.clubId = clubId;
    }
}
