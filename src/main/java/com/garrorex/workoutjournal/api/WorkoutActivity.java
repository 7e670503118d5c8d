/*
 * One activity within a workout, linked back by WorkoutID and carrying a SeqNo. Its WorkoutSets
 * list and empty Notes start initialized, so new instances never hold null there.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkoutActivity implements Serializable {
    
    public String WorkoutActivityID;
    
    public String WorkoutID;
    
    public String ParentWorkoutActivityID;
    
    public int SeqNo;
    
    public int ActivityID;    
    public String Description;    
    public String Notes = "";    
    public ArrayList<WorkoutSet> WorkoutSets = new ArrayList<WorkoutSet>();
    
    public String DeviceCreateDate;
    
    public String DeviceModifiedDate;
    
    public boolean IsActive;

}
