package com.garrorex.garrorex.navigation.HomepageActiveTiles;

/**
 * A class suggested from the member's favourite instructors and classes at nearby clubs, as
 * ClubDBOpenHelper.getSuggestedClasses reads it.
 */
public class HomePageSuggestedClasses {
    public String classId;
    public String className;
    public String classTime;
    public String startTime;
    public int classDayId;
    public String clubAddress;
    public String clubCity;
    public String clubId;
    public String clubName;
    public String clubState;
    public String clubZip;
    public String instructorId;
    public String instructorName;
}
