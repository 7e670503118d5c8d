/*
 * Plain holder for an achievement category's ID, name and sequence value.
 */
package com.garrorex.garrorex.achievement;

public class AchievementCategory {
    public int CategoryID;
    public String CategoryName;
    public int CategorySeq;
}
