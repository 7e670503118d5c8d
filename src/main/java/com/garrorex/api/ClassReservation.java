/*
 * Describes one class reservation by its IDs and dates. Waitlist, spot, instructor and club
 * details are assigned field by field after construction.
 */
package com.garrorex.api;

import java.util.Date;

public class ClassReservation {
    public int ClassReservationID;
    public int ClassSchedulesID;
    public Date ReserveDate;
    public int ClassID;
    public boolean IsCancelledClass;
    public int ErrorID;
    public ClassReservation() {

    }
    /**
     * The Boolean argument is unboxed on assignment, so passing null throws a
     * NullPointerException. Fields declared after this constructor keep their defaults of 0, false
     * or null.
     */
    public ClassReservation(int _ClassReservationID, int _ClassSchedulesID, Date _ReserveDate, int _ClassID, Boolean _IsCancelledClass, int _ErrorID) {
        ClassReservationID = _ClassReservationID;
        ClassSchedulesID = _ClassSchedulesID;
        ReserveDate = _ReserveDate;
        ClassID = _ClassID;
        IsCancelledClass = _IsCancelledClass;
        ErrorID = _ErrorID;
    }

    public int WaitlistID;
    public int BookedSpotID;
    public int InstructorID;
    public String InstructorName;
    public int ClubID;
    public boolean IsWaitList;
    public Date ReserveClubDate;
    public int TrainingAppointmentID;
    public String SpotDisplayNumber;
    public String ClassName;

}
