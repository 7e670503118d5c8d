/*
 * One serializable check-in entry: a date string and the club name.
 */
package com.garrorex.api;

import java.io.Serializable;

public class CheckinSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    public String DateStr;
    public String ClubName;
}
