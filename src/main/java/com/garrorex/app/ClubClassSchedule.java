package com.garrorex.app;

import java.util.ArrayList;

/**
 * A club with its upcoming classes of one class type.
 */
public class ClubClassSchedule {
    public Club club;
    public ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

    public ClubClassSchedule(Club club) {
        this.club = club;
    }

    public void setClasses(ArrayList<AerobicClass> classes) {
        this.classes = classes;
    }
}
