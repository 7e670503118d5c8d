package com.garrorex.garrorex.reservation;

import com.garrorex.api.TrainerBioWithPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The trainers with open sessions at one club, saved as "Reservation_PTSchedule". date is when it
 * was downloaded; a failed download sets it to 0 so the copy counts as expired.
 */
public class ClubPTSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    // a saved schedule is reused for one hour
    private static final long CACHE_LENGTH = 3600000L;

    public int clubID;
    public long date = Calendar.getInstance().getTimeInMillis();
    public String errorMessage = "";
    public ArrayList<TrainerBioWithPhoto> schedule;

    public boolean isExpired() {
        return date < Calendar.getInstance().getTimeInMillis() - CACHE_LENGTH;
    }
}
