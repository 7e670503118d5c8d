package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One weekday of a club's hours: the regular hours, the Kids Klub hours and any other hour types,
 * each extra entry being [description, hours text, schedule type id].
 */
public class ClubHours implements Serializable {
    public String day;
    public String hours;
    public String kidsKlub = "";
    public ArrayList<ArrayList<String>> extraHours = new ArrayList<ArrayList<String>>();

    public ClubHours(String day, String hours) {
        this.day = day;
        this.hours = hours;
    }

    public void setKidsKlub(String kidsKlub) {
        this.kidsKlub = kidsKlub;
    }

    public void setExtraHours(ArrayList<String> extra) {
        extraHours.add(extra);
    }
}
