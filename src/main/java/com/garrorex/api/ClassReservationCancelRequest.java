/*
 * Serializable cancel request. Its reason, modifier and source IDs have preset values until a
 * caller overwrites them.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ClassReservationCancelRequest implements Serializable {
    public int ClassReservationID;
    public int CancelReasonID = 2;
    public int ModifiedBy = 32471;
    public int ChangeSourceID = 15;
    public int TrainingAppointmentID;
}
