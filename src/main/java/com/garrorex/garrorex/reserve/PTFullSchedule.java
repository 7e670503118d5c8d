/*
 * One trainer's name, picture bytes and open slots, grouped under a date string.
 */
package com.garrorex.garrorex.reserve;

import java.util.ArrayList;

public class PTFullSchedule {
    public String trainerName;
    public byte[] trainerPicture;
    public ArrayList<PTAvailableSchedule> schedule;
    public String date;
}
