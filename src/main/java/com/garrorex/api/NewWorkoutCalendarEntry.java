package com.garrorex.api;

public class NewWorkoutCalendarEntry {
}
