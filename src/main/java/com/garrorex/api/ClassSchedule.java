/*
 * Serializable view of one scheduled class. It holds booking-state flags, waitlist and spot
 * details, and substitute class and instructor information.
 */
package com.garrorex.api;

import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClassScheduleStatus;

import java.io.Serializable;

public class ClassSchedule implements Serializable {
    public int PendingClassReservationID;
    public int CLASS_SCHEDULES_ID;
    public int RoomTemplateID;
    public int StatusID;
    public ClassScheduleStatus ScheduleStatus;
    public String CancelDate;
    public int ClassReservationID;
    public int ClassWaitListID;
    /**
     * Serializing a schedule with this field or ScheduleStatus set requires AerobicClass and
     * ClassScheduleStatus to be Serializable; otherwise writeObject throws
     * NotSerializableException.
     */
    public AerobicClass aerobicClass;
    public boolean IsClassCanceled = false;
    public boolean IsSpotBooking = false;
    public boolean IsOnWaitList = false;
    public boolean IsReservePassCancelWindow;
    public String Instructor;
    public boolean IsCanReserve;
    public int BookedSpotID;
    public int AvailableCapacity;
    public boolean IsPending = false;
    public int SubstituteClassId;
    public String SubstituteDate;
    public int SubstituteInstructorId;
    public String SubstituteInstructorName;
    public int UiCategoryId;
    public String SpotDisplayNumber = "";
    public boolean IsDisplayStatus = false;
    public String ExtraInfo;
    public int TrainerAppointmentID;
    /**
     * ClubID here is a String that defaults to empty, while the other IDs are ints, so compare it
     * as text.
     */
    public String ClubID = "";


}
