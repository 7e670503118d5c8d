/*
 * Serializable request naming a class date and a schedule ID.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ClassWaitlistRequest implements Serializable {
    public String ClassDate;
    public int ClassSchedulesID;
}
