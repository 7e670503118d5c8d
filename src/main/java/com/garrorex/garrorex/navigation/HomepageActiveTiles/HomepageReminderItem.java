package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import java.util.Date;

/**
 * One upcoming reservation shown as a reminder: its start, its text, its type (1 personal
 * training, 2 court) and its appointment id.
 */
public class HomepageReminderItem {
    public Date date;
    public String className;
    public int type;
    public int id;

    public HomepageReminderItem(Date date, String className, int type, int id) {
        this.date = date;
        this.className = className;
        this.type = type;
        this.id = id;
    }
}
