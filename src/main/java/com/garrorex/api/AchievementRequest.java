/*
 * Holds a customer ID and a from/to date range. The dates are kept as strings and are not parsed.
 */
package com.garrorex.api;

public class AchievementRequest {
    public int CustomerID;
    public String FromDate;
    public String ToDate;
}
