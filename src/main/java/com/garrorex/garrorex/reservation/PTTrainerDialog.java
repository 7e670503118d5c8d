/*
 * Serializable holder pairing one bookable time slot with the trainer's name and photo bytes.
 */
package com.garrorex.garrorex.reservation;

import com.garrorex.garrorex.reserve.PTAvailableSchedule;

import java.io.Serializable;

public class PTTrainerDialog implements Serializable{

	/**
	 * Booking reads this slot's duration, club ID, proposed schedule ID and datetime.
	 */
	public PTAvailableSchedule schedule;
	
	//Trainer Info
	public String trainerName;
	public byte[] trainerPhoto;
	
	public PTTrainerDialog(){}
	
}
