/*
 * Holds per-user app settings as one serializable object whose field initializers give the
 * defaults; AppUtil loads and saves it whole, as SetDefaultCalender does.
 */
package com.garrorex.app;

import java.io.Serializable;

//Class with app level user preferences
public class UserPreferences implements Serializable {
    /**
     * Zero means no calendar is chosen yet; SetDefaultCalender fills it only while it is zero.
     */
    public int calendarId = 0;
    public int calendarReminderTime = 15;
    public int calendarReminderColor = 0;
    public boolean addReminderForPT = false;
    public boolean addReminderForClass = false;
    public boolean addReminderForCourt = false;

    public String deviceId = "";
    public int searchRadious = 15;

    public boolean acceptPushNotifications = false;
    public boolean hideGPSPrompt = false;
    public boolean useGPS = true;
    public boolean promptWhenNearClub = false;

    public int qrClubAlertOn = 0;

}
