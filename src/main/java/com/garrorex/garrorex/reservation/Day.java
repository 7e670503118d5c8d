package com.garrorex.garrorex.reservation;

import java.io.Serializable;
import java.util.Date;

/**
 * One day offered by the date pickers. Passed between screens as an intent extra.
 */
public class Day implements Serializable {

    private static final long serialVersionUID = 1L;

    public Date date;
    public String DayName = "";
    public String displayDate = "";
}
