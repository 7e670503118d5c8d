/*
 * One recorded value for a workout set, linked by WorkoutActivitySetID and QuestionID, holding a
 * numeric value, a text value and a unit, plus the active flag and the device dates.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;

public class WorkoutResponse implements Serializable {
    
    public String WorkoutActivityResponseID;
    
    public String WorkoutActivitySetID;
    
    public String ParentWorkoutActivityResponseID;
    
    public int QuestionID;
    
    public float NumericValue;
    
    public String TextValue;
    
    public String UnitOfMeasure;
    
    public String DeviceCreateDate;
    
    public String DeviceModifiedDate;
    
    public boolean IsActive;

}
