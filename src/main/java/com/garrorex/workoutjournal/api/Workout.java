/*
 * Workout record exchanged with the server, nesting activities, which nest sets, which nest
 * responses, with string ids tying each level to the one above. Gson leaves out null fields by
 * default, so Notes and WorkoutActivities start initialized and are written unless code sets them
 * to null.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Workout implements Serializable {
    
    public String WorkoutID;
    
    public int CustomerID;
    
    public int AppointmentId;
    
    public String ParentWorkoutID;
    
    public int ParentAppointmentID;
    
    public int WorkoutTypeID;    
    public String Name;    
    public int WorkoutMinutes;
    
    public float LocationLatitude;
    
    public float LocationLongitude;    
    public String LocationName;    
    public int CardioMinutes;    
    /**
     * Empty rather than null, so a workout without notes still serializes a Notes value.
     */
    public String Notes = "";    
    public int IsShared;    
    public int IsFeatured;
    
    public ArrayList<WorkoutActivity> WorkoutActivities = new ArrayList<WorkoutActivity>();
    
    public String DeviceCreateDate;
    
    public String DeviceModifiedDate;
    
    public boolean IsActive;

    
    public String StartDate;
    
    public String EndDate;

}
