/*
 * Flat row describing one favorite class at a club: its club, schedule slot, instructor, status
 * text, cancellation flag and any substitute class.
 */
package com.garrorex.app;

public class FavoriteClassListItem {
    public String ClubId;
    public String ClubDescription;
    public String ClubAddress;
    public String ClassId;
    public String ClassName;
    public String ClassHours;
    public String InstructorName;
    public int ClassDay;
    public String StatusMessage;
    public boolean IsCanceled;
    public int SubstituteClassId;
    public String SubstituteClassName;
    public String SubstituteClassInstructor;

    /**
     * Sets every field except SubstituteClassName and SubstituteClassInstructor, which stay null
     * until assigned directly; the substitute id comes in as an int while club and class ids are
     * strings.
     */
    public FavoriteClassListItem(String clubId, String clubDescription, String clubAddress, String classId, String className,
            String classHours, String instructorName, int classDay, String statusMessage, boolean isCanceled, int substituteClassId) {
        ClubId = clubId;
        ClubDescription = clubDescription;
        ClubAddress = clubAddress;
        ClassId = classId;
        ClassName = className;
        ClassHours = classHours;
        InstructorName = instructorName;
        ClassDay = classDay;
        StatusMessage = statusMessage;
        IsCanceled = isCanceled;
        SubstituteClassId = substituteClassId;
    }
}
