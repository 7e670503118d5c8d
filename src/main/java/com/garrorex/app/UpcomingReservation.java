/*
 * Serializable data holder for one upcoming reservation, used as a plain bag of public fields. Int
 * and long fields start at zero, the boolean at false and the strings at empty, so a fresh object
 * has no null strings.
 */
package com.garrorex.app;

import java.io.Serializable;

public class UpcomingReservation implements Serializable{

	public int TypeID = 0;
	public int AppointmentID = 0;
	public int TrainingCustomerID = 0;
	public int FitnessCustomerID = 0;
	public boolean Consumed = false;
	public String StartDateTime = "";
	public String EndDateTime = "";
	public int Duration = 0;
	public String name = "";
	public String Notes  = "";
	public int ClubID = 0;
	public String ClubDescription  = "";
	public String AmenityDescription  = "";
	public String OtherCustomerNames  = "";
	public String TrainerName  = "";
	public int TrainerID = 0;
	/**
	 * A numeric start value kept alongside the StartDateTime string; the two are separate fields
	 * with no conversion between them here.
	 */
	public long startTime = 0;
	public String Title = "";
	public String SubTitle = "";
	/**
	 * The only field without an initializer; as an int it still starts at 0.
	 */
	public int day;
}
