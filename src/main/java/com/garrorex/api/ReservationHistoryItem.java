/*
 * One reservation history entry, grouped as core reservation data, club details, class and
 * instructor fields, then court and spot fields. Groups that are never set keep 0 or null.
 */
package com.garrorex.api;

public class ReservationHistoryItem {
    public int ReservationId;
    public int ReservationType;
    public String ReservationDate;
    public String ReservationEndDate;
    public String Status;

    public int ClubId;
    public String ClubName;
    public String ClubPhone;
    public int ClubBrand;

    public int TrainingAppointmentId;
    public int ClassId;
    public int ClassScheduleId;
    public String ClassName;
    public int ClassCategoryId;
    public int InstructorId;
    public String InstructorName;

    public int CourtId;
    public String CourtName;
    public int BookedSpotId;
    public String SpotDisplayNumber;
}
