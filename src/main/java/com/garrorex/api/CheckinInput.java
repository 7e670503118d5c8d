/*
 * Holds a from date and a to date, both as strings.
 */
package com.garrorex.api;

public class CheckinInput {
    public String FromDate;
    public String ToDate;
}
