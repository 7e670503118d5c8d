/*
 * Serializable cache of one club's pickleball courts for a date, with a 30-minute slot increment
 * and a freshness check.
 */
package com.garrorex.garrorex.reserve;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickleBallSchedule implements Serializable
{
    public int clubId;

    public Date date;

    public int timeIncrement = 30;

    public int cacheLength = 300000; // milliseconds, default 5 minutes

    public int cachedTime = 0; // time cached, zero for no cached data

    public List<PickleBallCourt> courts = new ArrayList<PickleBallCourt>();

    /**
     * Returns true when cachedTime is earlier than the current time minus cacheLength. With the
     * default cachedTime of 0 this is always true, so a schedule that was never cached counts as
     * expired.
     */
    public boolean expired() {

        if (this.cachedTime < Calendar.getInstance().getTimeInMillis() - this.cacheLength)
        {
            return true;
        }
        return false;
    }
}
