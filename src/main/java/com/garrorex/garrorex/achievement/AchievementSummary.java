/*
 * Serializable row for the summary list: a category, its attendance count and its icon image ID.
 */
package com.garrorex.garrorex.achievement;

import java.io.Serializable;

public class AchievementSummary implements Serializable{
    public int CategoryID;
    public int UICategoryID;
    public int ClassAttendanceCount;
    public int CategoryIcon;
    public String CategoryName;

}
