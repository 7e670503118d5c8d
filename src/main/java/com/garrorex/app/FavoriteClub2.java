/*
 * Serializable record for one favorite club: id, name, phone, hours, a list of extra strings, pool
 * and whirl text, coordinates and a millisecond ModifiedDate. The constructors differ in which
 * fields they fill, and ModifiedDate is the current time unless the caller passes one.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class FavoriteClub2 implements Serializable {

	private static final long serialVersionUID = 2L;

	public String ClubId = "";
	public String ClubName = "";
	public String ClubPhone = "";
	public String ClubHours = "";
	/**
	 * Starts null here. Every constructor assigns it, and the seven-argument one stores the
	 * caller's list object itself.
	 */
	public ArrayList<String> ClubExtra;
	public long ModifiedDate = 0;
	public String ClubPool = "";
	/**
	 * Boxed Double, so the eight- and seven-argument constructors can store a null passed by the
	 * caller.
	 */
	public Double ClubLat = 0.0;
	public Double ClubLon = 0.0;
	public String ClubWhirl = "";

	public FavoriteClub2() {
		ClubId = "";
		ClubName = "";
		ClubPhone = "";
		ClubHours = "";
		ModifiedDate = 0;
		ClubPool = "";
		ClubLat = ClubLon = 0.0;
		ClubWhirl = "";
		ClubExtra = new ArrayList<String>();
			
	}

	/**
	 * Pool, whirl and coordinates keep their field initializers ("" and 0.0) because this
	 * constructor and the next three do not set them.
	 */
	public FavoriteClub2(String clubId) {
		ClubId = clubId;
		ClubName = "";
		ClubPhone = "";
		ClubHours = "";
		ClubExtra = new ArrayList<String>();
		ModifiedDate = new Date().getTime();
	}
	
	public FavoriteClub2(String clubId, long modifiedDate) {
		ClubId = clubId;
		ClubName = "";
		ClubPhone = "";
		ClubHours = "";
		ClubExtra = new ArrayList<String>();
		ModifiedDate = modifiedDate;
	}
	

	public FavoriteClub2(String clubId, String clubName, String clubPhone, String clubHours) {
		ClubId = clubId;
		ClubName = clubName;
		ClubPhone = clubPhone;
		ClubHours = clubHours;
		ClubExtra = new ArrayList<String>();
		ModifiedDate = new Date().getTime();
	}
	
	public FavoriteClub2(String clubId, String clubName, String clubPhone,
			String clubHours, long modifiedDate) {

		ClubId = clubId;
		ClubName = clubName;
		ClubPhone = clubPhone;
		ClubHours = clubHours;
		ClubExtra = new ArrayList<String>();

		ModifiedDate = modifiedDate;

	}

	public FavoriteClub2(String clubId, String clubName, String clubPhone,
			String clubHours, String clubPool, Double clubLat, Double clubLon, String clubWhirl) {

		ClubExtra = new ArrayList<String>();
		ClubId = clubId;
		ClubName = clubName;
		ClubPhone = clubPhone;
		ClubHours = clubHours;
		ClubPool = clubPool;
		ClubLat = clubLat;
		ClubLon = clubLon;
		ClubWhirl = clubWhirl;


		ModifiedDate = new Date().getTime();

	}

	
	
	/**
	 * Takes the extra list instead of pool and whirl, so ClubPool and ClubWhirl keep their ""
	 * defaults.
	 */
	public FavoriteClub2(String clubId, String clubName, String clubPhone,
			String clubHours, ArrayList<String> clubExtra, Double clubLat, Double clubLon) {

		ClubId = clubId;
		ClubName = clubName;
		ClubPhone = clubPhone;
		ClubHours = clubHours;
		ClubExtra = clubExtra;
		ClubLat = clubLat;
		ClubLon = clubLon;

		ModifiedDate = new Date().getTime();

	}

}
