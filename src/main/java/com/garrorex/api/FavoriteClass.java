/*
 * A favorite class at a club by day and time, with an int IsActive and dates.
 */
package com.garrorex.api;

public class FavoriteClass {
    public int ClubId;
    public int ClassId;
    public int ClassDay;
    public String ClassTime;
    public int IsActive;
    public String CreateDate;
    public String ModifiedDate;
}
