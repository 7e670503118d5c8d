/*
 * One set of a workout activity, linked by WorkoutActivityID and numbered by SetNo. It nests its
 * WorkoutResponses, and that list and Notes start initialized so new instances never hold null
 * there.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkoutSet implements Serializable {
    
    public String WorkoutActivitySetID;
    
    public String WorkoutActivityID;
    
    public String ParentWorkoutActivitySetID;
    
    public int SetNo;
    
    public String Notes = "";    
    public  ArrayList<WorkoutResponse> WorkoutResponses = new ArrayList<WorkoutResponse>();
    
    public String DeviceCreateDate;
    
    public String DeviceModifiedDate;
    
    public boolean IsActive;

}
