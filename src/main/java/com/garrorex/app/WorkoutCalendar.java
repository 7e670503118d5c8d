package com.garrorex.app;

import com.garrorex.workoutjournal.calendar.CalendarActivity;

/**
 * The workout calendar screen, under the name the reservation screens return to.
 */
public class WorkoutCalendar extends CalendarActivity {
}
