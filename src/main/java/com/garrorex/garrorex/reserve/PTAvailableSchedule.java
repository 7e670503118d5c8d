/*
 * Serializable record of one open personal-training slot: the trainer, the start time as text and
 * as milliseconds, the length, the 30- and 60-minute session flags, and the club and schedule ids.
 */
package com.garrorex.garrorex.reserve;

import java.io.Serializable;

public class PTAvailableSchedule implements Serializable {
    public int trainerId;
    public String trainerName;
    public String dateTime;
    public long dateTimeLong;
    public int duration;
    public boolean session30;
    public boolean session60;
    public int proposedScheduleId;
    public int clubId;
    public int proposedScheduleID;
    public int clubID;
    public String datetime;
    public String time;
    public String formatedDate;

}
