/*
 * Holds one favorite class as a club id, a class id, a Calendar day-of-week number and a time
 * string, and converts between that stored form and display text. Some constructors fill the
 * fields directly. Others pass a free-form day-and-time string to setClassDayAndTime, which tries
 * several date patterns in turn. ClassDayTime rebuilds display text from the stored fields.
 * ModifiedDate is a millisecond timestamp, set to the current time unless the caller passes one.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FavoriteClass2 implements Serializable {

	private static final long serialVersionUID = 2L;

	public String ClubId;
	public String ClassId;
	/**
	 * ClassDay 0 and ClassHours "" are the defaults left when no day or time is given, or when no
	 * pattern in setClassDayAndTime parses the text.
	 */
	public int ClassDay;
	public String ClassHours;
	public long ModifiedDate;

	public FavoriteClass2() {
		ClubId = "";
		ClassId = "";
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = 0;
	}

	public FavoriteClass2(String clubId, String classId) {
		ClubId = clubId;
		ClassId = classId;
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = new Date().getTime();
	}
	
	public FavoriteClass2(String clubId, String classId, long modifiedDate) {
		ClubId = clubId;
		ClassId = classId;
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = modifiedDate;

	}

	public FavoriteClass2(String clubId, String classId, String classDayAndTime) {
		ClubId = clubId;
		ClassId = classId;
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = 0;

		// Parsing runs before the timestamp is set, so the placeholder zero is always replaced. If
		// every pattern fails, ClassDay stays 0 and ClassHours stays empty.
		setClassDayAndTime(classDayAndTime);
		ModifiedDate = new Date().getTime();
	}
	
	public FavoriteClass2(String clubId, String classId, String classDayAndTime, long modifiedDate) {
		ClubId = clubId;
		ClassId = classId;
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = 0;

		setClassDayAndTime(classDayAndTime);
		ModifiedDate = modifiedDate;
	}

	public FavoriteClass2(String clubId, String classId, int classDay, String classHours) {
		ClubId = clubId;
		ClassId = classId;
		ClassDay = classDay;
		ClassHours = classHours;
		ModifiedDate = 0;

		ModifiedDate = new Date().getTime();

	}

	public FavoriteClass2(String clubId, String classId, int classDay, String classHours, long modifiedDate) {
		ClubId = clubId;
		ClassId = classId;
		ClassDay = classDay;
		ClassHours = classHours;
		ModifiedDate = modifiedDate;
	}

	/**
	 * Parses ClassHours back to a time, moves the calendar to ClassDay within that week, and
	 * formats the result with the default locale's full day name, e.g. "Tuesday 06:30PM". Returns
	 * "" if ClassHours does not parse.
	 */
	public String ClassDayTime() {
		try {
			 Date dtOne= (new SimpleDateFormat("HH:mm:ss.sss").parse(this.ClassHours));
	     	 Calendar cal = Calendar.getInstance();
	     	 cal.setTime(dtOne);
	     	 cal.set(Calendar.DAY_OF_WEEK, this.ClassDay);
	     	
	     	 
	     	 return new SimpleDateFormat("EEEE hh:mma").format(cal.getTime()); 
			

		}
		catch (Exception ex){return "";}
		

	}

	/**
	 * Tries three patterns in order and stops at the first that parses: "h:mm a" (e.g. "6:30 PM"),
	 * then "h:mma" ("6:30PM"), then a cleaned day-and-time form. The two time-only patterns carry
	 * no day, so ClassDay comes from SimpleDateFormat's default date of 1 January 1970, not from
	 * the input.
	 */
	public void setClassDayAndTime(String classDayAndTime) {

		try {
	     	 
	     	 Date dtOne= (new SimpleDateFormat("h:mm a").parse(classDayAndTime));
	     	 Calendar cal = Calendar.getInstance();
	     	 
	     	 cal.setTime(dtOne);
	     	 this.ClassDay = cal.get(Calendar.DAY_OF_WEEK);
	     	 this.ClassHours = new SimpleDateFormat("HH:mm:ss.sss").format(dtOne);
	     	 return;
		}
		catch (Exception ex){ }
		
		try {
	     	 
	     	 Date dtOne= (new SimpleDateFormat("h:mma").parse(classDayAndTime));
	     	 Calendar cal = Calendar.getInstance();
	     	 
	     	 cal.setTime(dtOne);
	     	 this.ClassDay = cal.get(Calendar.DAY_OF_WEEK);
	     	 this.ClassHours = new SimpleDateFormat("HH:mm:ss.sss").format(dtOne);
	     	 return;
		}
		catch (Exception ex){ }
		


		try {

			// Cleans the text for the "EEE hh:mma" pattern. For example, "Next Tue 6:30 PM"
			// becomes " Tue 6:30 PM", is trimmed to "Tue 6:30 PM" and then becomes "Tue 6:30PM".
			// That parses to ClassDay 3 (Calendar.TUESDAY) and ClassHours "18:30:00.000".
			classDayAndTime = classDayAndTime.replace("Next", "");
			
			classDayAndTime = classDayAndTime.replace("Noon", "12:00PM");
			classDayAndTime = classDayAndTime.replace("Midnight", "12:00AM");
			classDayAndTime = classDayAndTime.replace("@", "");
			
			classDayAndTime = classDayAndTime.trim();
			classDayAndTime = classDayAndTime.replace(" AM", "AM");
			classDayAndTime = classDayAndTime.replace(" PM", "PM");

			Date dtOne = (new SimpleDateFormat("EEE hh:mma")
					.parse(classDayAndTime));
			Calendar cal = Calendar.getInstance();

			cal.setTime(dtOne);
			this.ClassDay = cal.get(Calendar.DAY_OF_WEEK);
			this.ClassHours = new SimpleDateFormat("HH:mm:ss.sss")
					.format(dtOne);
		} catch (Exception ex) {
		}
	}

}
