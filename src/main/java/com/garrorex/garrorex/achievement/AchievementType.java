/*
 * Serializable achievement type with earned and default badge IDs; AchievedStatus and
 * DisplayMessage start as 0 and empty until a matching Achievement is merged in.
 */
package com.garrorex.garrorex.achievement;

import java.io.Serializable;

public class AchievementType implements Serializable {
    public int TypeID;
    public String TypeName;
    public int CategoryID;
    public String CategoryName;
    public int CategorySeq;
    public int TypeSeq;
    public int AchievementBadgeID;
    public int DefaultBadgeID;
    public int AchievedStatus = 0;
    public String DisplayMessage = "";
    public String TrophyDescription = "";
}
