/*
 * Serializable record of one customer's achievement: category and type IDs, status, two dates and
 * a display message.
 */
package com.garrorex.garrorex.achievement;

import java.io.Serializable;

public class Achievement implements Serializable {
    public boolean Active;
    public int CategoryID;
    public int TypeID;
    public int AchievedStatus;
    public int CustomerID;
    public long AchievedDate;
    public long ModifiedDate;
    public String DisplayMessage;
}
