/*
 * Serializable entry for the congratulations dialog: the earned type, its text and its badge.
 */
package com.garrorex.garrorex.achievement;

import java.io.Serializable;

public class Congrat implements Serializable {
    public int CategoryID;
    public int TypeID;
    public String TrophyDescription = "";
    public int AchievementBadgeID = 0;
}
