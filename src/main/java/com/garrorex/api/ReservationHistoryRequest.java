/*
 * Request for a date range, with the from and to dates as strings.
 */
package com.garrorex.api;

public class ReservationHistoryRequest {
    public String FromDate;
    public String ToDate;
}
