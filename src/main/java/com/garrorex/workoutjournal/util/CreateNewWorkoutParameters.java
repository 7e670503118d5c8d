/*
 * Carries the inputs that CreateNewWorkout reads: an appointment id, a template parent id, start
 * and end date strings, and the pages to come from and return to. The defaults are 0, empty
 * strings and none, so create()'s length and sign checks pass without null handling.
 */
package com.garrorex.workoutjournal.util;

import java.io.Serializable;

public class CreateNewWorkoutParameters implements Serializable, Cloneable {
    public int appointmentId;
    public String parentId;
    public String startDate;
    public String endDate;
    public PageName cameFrom;
    public PageName returnTo;

    public enum PageName {none, calendar, home, summary, templates, completed, templatesPlus, completedPlus};

    public CreateNewWorkoutParameters() {
        appointmentId = 0;
        parentId = "";
        startDate="";
        endDate="";
        cameFrom = PageName.none;
        returnTo = PageName.none;
    }

    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }
}
