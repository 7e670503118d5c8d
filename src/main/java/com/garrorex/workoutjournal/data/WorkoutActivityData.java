/*
 * Serializable record of one activity within a workout, holding its sets in order plus links to
 * the workout and a parent activity.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class WorkoutActivityData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String WorkoutActivityID= UUID.randomUUID().toString();
    public String Notes="";
    public int ActivityID;
    public String Description;
    /**
     * Position within the workout; WorkoutData.resequenceActivities rewrites it as 1, 2, 3 by list
     * order.
     */
    public int SeqNo;
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    public int IsActive=1;
    public int Uploaded=0;
    public String WorkoutID;
    public String ParentWorkoutActivityID="";
    public boolean newInWorkout=true;
    public boolean updated=false;
    public ArrayList<WorkoutSetData> WorkoutSets = new ArrayList<WorkoutSetData>();
}
