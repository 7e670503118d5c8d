/*
 * A favorite club id with an int IsActive flag and create and modified dates.
 */
package com.garrorex.api;

public class FavoriteClub {
    public int ClubId;
    public int IsActive;
    public String CreateDate;
    public String ModifiedDate;
}
