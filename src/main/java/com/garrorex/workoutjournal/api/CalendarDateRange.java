/*
 * Date range that Gson serializes as the request body of GetPTCalendarUpdates in ApiCalls.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;

public class CalendarDateRange implements Serializable {
    
    public String  FromDate;

    public String  EndDate;

}
