/*
 * Request with a club ID and a start date string.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ClassScheduleRequest implements Serializable {
    public int ClubID;
    public String StartDate;
}
