/*
 * Serializable, cloneable record of one set of an activity; clone copies the set and each of its
 * responses, so edits to a copied set or its responses leave the source as it was.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class WorkoutSetData implements Serializable,Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * Random UUID made at construction; clone copies this value rather than making a new id.
	 */
	public String WorkoutActivitySetID= UUID.randomUUID().toString();
    public String Notes="";
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    public String WorkoutActivityID;
    public int SetNo;
    public int IsActive= 1;
    public int Uploaded=0;
    public String ParentWorkoutActivitySetID= "";
    public boolean newInWorkout=true;
    public boolean updated=false;
    public ArrayList<WorkoutResponseData> WorkoutResponses= new ArrayList<WorkoutResponseData>();
        
    @Override
    public Object clone()
    {
    Object cloned=null;

    try {
        cloned= super.clone();

        //Clone the WorkoutResponses
        ((WorkoutSetData)cloned).WorkoutResponses= new ArrayList<WorkoutResponseData>();
        // Each response goes through WorkoutResponseData.clone; a set with two responses yields a
        // copy holding two new response objects.
        for (int loopCount=0;loopCount<WorkoutResponses.size();loopCount++)
        {
            WorkoutResponseData data=(WorkoutResponseData)WorkoutResponses.get(loopCount).clone();
            ((WorkoutSetData)cloned).WorkoutResponses.add(data);
        }
    }
    catch(CloneNotSupportedException e) {
        e.printStackTrace();
    }

    return cloned;
    }

}
