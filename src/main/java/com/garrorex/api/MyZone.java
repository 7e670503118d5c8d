/*
 * Serializable set of member feature switches, mostly ints that default to 0, plus landing-page
 * URLs for several offerings.
 */
package com.garrorex.api;

import java.io.Serializable;

public class MyZone implements Serializable {
    private static final long serialVersionUID = 1L;

    public int IsAvailableToMember;
    public int eCommerceToMember;
    public String EmployeeJobTitle;
    public String Message;
    public int IsPTVideosEnabled = 0;
    public int IsPilatesAvailable = 0;
    public int WorkoutCalendar = 0;
    public int IsStretchAvailable = 0;
    public String StretchLandingPageURL;
    public int IsHIITAvailable = 0;
    public String HIITLandingPageURL;
    public int IsHotYogaAvailable = 0;
    public String HotYogaLandingPageURL;
    public int IsGroupTrainingAvailable = 0;
    /**
     * These two URLs default to "" while the other landing-page URLs start as null, so a null
     * check alone misses the empty default.
     */
    public String GroupTrainingLandingPageURL = "";
    public int IsNCFITAvailable = 0;
    public String NCFITLandingPageURL = "";
    public String PilatesLandingPageURL;
    public int IsVideoSessionAvailable = 0;
    public int IsEmployee = 0;
    public int IsClubReservationAvailable = 0;
    public int CanCancelMembership = 0;
    public int IsTextOptIn = 0;


}
