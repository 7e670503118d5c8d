/*
 * Serializable, cloneable response to one question within a workout set, with its current value
 * and unit plus the previous value, text and unit.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.UUID;

/**
 * Holds a single response of a workout set.
 */
public class WorkoutResponseData implements Serializable,Cloneable {
    private static final long serialVersionUID = 1L;
    public String WorkoutActivitySetID;
    /**
     * Random UUID made at construction; clone copies it, so a copy keeps the same id.
     */
    public String WorkoutActivityResponseID= UUID.randomUUID().toString();
    public int IsActive=0;
    public int Uploaded=0;
    public String ParentWorkoutActivityResponseID="";
    public boolean newInWorkout=true;
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    public int QuestionID;
    public String TextValue;
    public float NumericValue;
    public String UnitOfMeasure;
    public int ResponseDataTypeId;
    public String ResponseSetDescription;
    public int ResponseSetId;
    public float prevNumericValue;
    public String prevTextValue;
    public String prevUnitOfMeasure;

    
    @Override
    public Object clone()
    {
        Object o = null;

     try {
	    // Field-by-field copy; every field is a primitive or an immutable String, so nothing is
	    // shared that could change under the copy.
	    o = super.clone();
	  } catch(CloneNotSupportedException e) {
		  e.printStackTrace();
	  }
	  return o;
    }
}
