package com.garrorex.workoutjournal.calendar;

import java.io.Serializable;

/**
 * One legend row: a ring colour (#RRGGBB) and its meaning.
 */
public class LegendItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int LegentID;
    public String IconColor;
    public String IconText;
}
