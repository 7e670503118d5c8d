/*
 * Serializable record of one workout session: identity, times, location, upload state and an
 * ordered list of WorkoutActivityData entries whose SeqNo values resequenceActivities keeps in
 * list order.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class WorkoutData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String WorkoutID= UUID.randomUUID().toString();
    public String Notes="";
    public int ClubID;
    public int CustomerID;
    public String Name;
    public int WorkoutType=1;
    public long StartTime;
    public long EndTime;
    public int WorkoutMinutes;
    public int CardioMinutes;
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    public int IsActive= 1;
    public int Uploaded= 0;
    public String PTWorkoutID;
    public String InstructorName;
    public boolean fromTemplate = false;
    public int SourceID =0;
    public int AppointmentId=0;
    public int ParentAppointmentId=0;
    public String ParentWorkoutID="";
    public boolean createdForAppointment =false;
    public String StartDate="";
    public String EndDate="";
    public int IsFuture;
    public float LocationLatitude;
    public float LocationLongitude;
    public String LocationName="";
    /**
     * Starts empty, so resequenceActivities can run on a new workout and then changes nothing.
     */
    public ArrayList<WorkoutActivityData> WorkoutActivities=new ArrayList<WorkoutActivityData>();
	public boolean userSaved=false;

	// Renumbers the activities
	public void resequenceActivities(){
		// SeqNo is one-based from list position: after removing the middle of three activities,
		// the other two get 1 and 2.
		for (int i=0; i<WorkoutActivities.size(); i++)	{
			WorkoutActivities.get(i).SeqNo=i+1;
		}
	}

}
