/*
 * Plain holder for one workout entry's id, completion flag, date, name and sharing flags.
 */
package com.garrorex.workoutjournal.workout;

public class WorkoutList  {

	public String  id;
	public boolean complete;
	public String date;
	public String name;
	public boolean IsShared;
	public boolean IsFeatured;

	public WorkoutList(){};

	/**
	 * IsShared and IsFeatured stay false here.
	 */
	public WorkoutList(String id, boolean complete, String date, String name) 
	{
		super();
		this.id = id;
		this.complete = complete;
		this.date = date;
		this.name = name;
	}



}
