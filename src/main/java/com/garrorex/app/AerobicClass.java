/*
 * Holds one scheduled fitness class occurrence together with its club, instructor, substitution
 * and cancellation data, and turns that raw data into display strings. Several constructors fill
 * overlapping sets of fields, and the richest ones also compute the club-to-user distance with
 * calculateDistance. The central time value is _startTm, a millisecond count that every time
 * formatter reads in the UTC zone. When _startTm is still 0, getLongDayTime derives it from the
 * _startTime string. Cancellation and substitution flags change what getClassName,
 * getCancelledMessage and the substitution messages return, and day labels gain a "Next" prefix
 * when _startTm lies more than seven days past the start of today.
 */
package com.garrorex.app;

import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements Serializable, so every field must stay serializable; the current fields are all
 * primitives or strings.
 */
public class AerobicClass implements Serializable {
	public int ClassTypeId;
	public int MinutesUntilClassStart;
	private int _classID;
	private String _club_id;
	public String _name;
	private String _clubname;
	/**
	 * Distance in miles between club and user, set by calculateDistance in the coordinate
	 * constructors or by setDistance; it stays 0 when neither runs.
	 */
	private double _distance;
	/**
	 * Short weekday label. getDay overwrites it from _dayId whenever _dayId is 1 to 7.
	 */
	private String _day;
	private int _dayId;
	/**
	 * Raw start-time text. getLongDayTime parses it as a UTC date-time when _startTm is 0, while
	 * getDuration parses it as h:mm a.
	 */
	private String _startTime;
	public String _description;
	/**
	 * Start time as milliseconds, read in UTC by every formatter. A value of 0 means unknown, and
	 * getLongDayTime then derives it from _startTime.
	 */
	private long _startTm = 0;

	private String _whatToBring;
	private String _calories;
	private String _youtubeID;
	private String _instructor;
	private String _instructorName;
	private String _substitute;
	private String _endTime;
	private String _clubaddress;
	public int _classCategoryID;
	private int _instructorId = 0;
    public int _substituteInstructorId;
    public int _substituteClassId;
    public String _substituteClassName;
    /**
     * Every constructor sets this from an int flag where only 1 means canceled, so 0, 2 or -1 all
     * give false.
     */
    public boolean _classCanceled;
    public String _substituteInstructorDate;
    public String _classCanceledDate;
    public boolean _canReserve;
    public int _classScheduleId;
    /**
     * 60 * 60000 = 3,600,000. Constructors that take reserveAheadTime overwrite this value, and
     * reserveAheadTime() replaces a 0 with 1440.
     */
    public int _reserveAheadTime = 60 * 60000; //default it 60 minutes
    public int _reserveTypeID;
    public int _UICategoryID;

    public AerobicClass(int classId, int clubId, String name, String clubname, int dayId, String startTime, int instructorId, String instructorName, String substituteName, boolean canReserve, int classScheduleId, int reserveAheadTime, int instructorSubId, int substituteClassId, int classCanceled, String substituteInstructorDate, String classCanceledDate, String substituteClassName, long startTm )
    {
        // The club id is stored as its decimal string, so 42 becomes "42", matching the String
        // form that setClubID and the other constructors use.
        _club_id = Integer.toString(clubId);
        _classID = classId;
        _name = name;
        _clubname = clubname;
        _dayId = dayId;
        _startTime = startTime;
        _instructorId = instructorId;
        // formatInstructorName runs before _classCanceled is assigned, so it reads the default
        // false and stores instructorName unchanged.
        _instructor = formatInstructorName(instructorName);
        _substitute = substituteName;
        _canReserve = canReserve;
        _reserveAheadTime = reserveAheadTime;
        _classScheduleId = classScheduleId;
        _substituteInstructorId = instructorSubId;
        _substituteClassId = substituteClassId;
        _classCanceled = (classCanceled == 1) ? true : false;
        _substituteInstructorDate = substituteInstructorDate;
        _classCanceledDate = classCanceledDate;
        _substituteClassName = substituteClassName;
        _startTm = startTm;
    }
	
	
	/**
	 * Leaves club, distance, instructor id and _startTm unset, so _startTm stays 0 and
	 * getLongDayTime must derive it from _startTime.
	 */
	@Deprecated
	public AerobicClass(int dayId, String day, String instructor, String startTime, String endTime, int classID,
			String name, String description, String whatToBring, String youTubeID, boolean canReserve, int classScheduleId, int reserveAheadTime,
			int instructorSubId, int substituteClassId, int classCancelled, String substituteInstructorDate, String classCanceledDate ) { 
		
		_dayId = dayId;
		_day = day;
		_instructor = instructor;
		_startTime = startTime;
		_endTime = endTime;
		_classID = classID;
		_name = name;
		_description = description;
		_whatToBring = whatToBring;
		_youtubeID = youTubeID;
        _canReserve = canReserve;
        _reserveAheadTime = reserveAheadTime;
        _classScheduleId = classScheduleId;
        _substituteInstructorId = instructorSubId;
        _substituteClassId = substituteClassId;
        _classCanceled = (classCancelled == 1) ? true : false;
        _substituteInstructorDate = substituteInstructorDate;
        _classCanceledDate = classCanceledDate;
	}
    /**
     * Fills only the name, description and id; times stay 0 and the other strings stay null.
     */
    public AerobicClass(String name, String description, int id)
    {
        _name = name;
        _description = description;
        _classID = id;
    }
	/**
	 * With _dayId left at 0 and _startTm at 0, getDay returns this label unchanged.
	 */
	public AerobicClass(String day) { 
		_day = day;
	}

    public void setClubID(String club_id)
    {
        _club_id = club_id;
    }

    public boolean isCancelled()
    {
        return _classCanceled;
    }

    /**
     * Any positive substitute class id counts as a substitution, and 0 means none.
     */
    public boolean isSubstituteClass()
    {
        return _substituteClassId > 0;
    }

    /**
     * Quotes _name, the scheduled class, while getClassName shows the substitute's name, so the
     * two read together as replacement and original.
     */
    public String getClassSubstitutionMessage()
    {
        if (_substituteClassId == 0)
            return "";

        return "Substituted for " + _name;
    }

    public String getClassSubstitutionMessageLong()
    {
        if (_substituteClassId == 0)
            return "";

        return "Substituted for class - " + _name;
    }

    public int getClassSubstituteId() {
        return _substituteClassId;
    }

    public String getCancelledMessage()
    {
        String msg = "";
        if (!_classCanceled)
            return msg;

        //suffix "until <date>" only when the canceled date is more than 6 days from now
        msg = "Class Canceled";
        try
        {
            // The stored cancel date must be month-day-year with dashes. A null or unparsable
            // value throws, and the catch then returns plain "Class Canceled".
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d");

            Calendar today = Calendar.getInstance();

            Calendar canceledDate = Calendar.getInstance();
            canceledDate.setTime(sdf1.parse(_classCanceledDate));

            // MS_PER_DAY * 6 is 518,400,000 ms. A cancel date 10 days ahead passes this test and
            // gains " until " plus the month abbreviation and day, while one 3 days ahead does
            // not.
            if (canceledDate.getTimeInMillis() > today.getTimeInMillis() + MS_PER_DAY * 6)
                msg = msg + " until " + sdf.format(canceledDate.getTime());
        }
        catch (Exception e)
        {
            return "Class Canceled";
        }
        return msg;

    }

    /**
     * Uses the same date test as getCancelledMessage. For a canceled class the whole instructor
     * name is replaced by the cancel message, and otherwise the name is returned as given.
     */
    public String formatInstructorName(String name)
    {
        if (!_classCanceled)
            return name;

        String msg = "Class Canceled";
        String date = "";
        try
        {
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d");

            Calendar today = Calendar.getInstance();

            Calendar canceledDate = Calendar.getInstance();
            canceledDate.setTime(sdf1.parse(_classCanceledDate));

            if (canceledDate.getTimeInMillis() > today.getTimeInMillis() + MS_PER_DAY * 6)
                date = msg + " until " + sdf.format(canceledDate.getTime());
            else
                date = msg + date;
        }
        catch (Exception e)
        {
            return msg;
        }

        return date;
    }

	private String formatSubstituteName(String name)
	{
		// Null and whitespace-only names count as empty and give an empty string.
		if (name != null && name.trim().length() > 0 ) 
		return "Substitute - " + name;
		return "";
	}

    /**
     * There is no null check here, so a null name throws NullPointerException from trim. Callers
     * must pass a non-null value.
     */
    private String formatSubName(String name)
    {
        if (name.trim().length() > 0 )
            return "Sub - " + name;
        return "";
    }

	/**
	 * Computes _distance at once from the club and user coordinates. The parameters list longitude
	 * before latitude, while calculateDistance takes latitude first, so the arguments are
	 * reordered in that call.
	 */
	public AerobicClass(String name, String description, int id, String clubname, int dayId, String day, String startTime, double clublon, double clublat, double userlon, double userlat, String whatToBring, String Calories,
			String youtubeID, String clubAddress, String endTime, String instructor, int instructorId, String clubId, long startTm, String instructorName, String substituteName, int substituteInstructorId, int substituteClassId, int classCanceled, String substituteInstructorDate, String classCanceledDate, String substituteClassName)
	{  
		_name = name;
		_description = description;
		_classID = id;
		_clubname= clubname;
		_dayId = dayId;
		_startTime = startTime;
		_distance = calculateDistance(clublat, clublon, userlat, userlon);
		_day = day;
		_startTm = startTm;
		_whatToBring = whatToBring;
		_calories = Calories;
		_youtubeID = youtubeID;
		_clubaddress = clubAddress;
		_endTime = endTime;
		// The instructor argument is formatted into _instructor, while instructorName goes
		// unchanged into _instructorName, which getIntructorName reads.
		_instructor = formatInstructorName(instructor);
		_instructorId = instructorId;
		_club_id = clubId;
		_substitute = substituteName;
		_instructorName = instructorName;
        _substituteInstructorId = substituteInstructorId;
        _substituteClassId = substituteClassId;
        _classCanceled = (classCanceled == 1) ? true : false;
        _substituteInstructorDate = substituteInstructorDate;
        _classCanceledDate = classCanceledDate;
        _substituteClassName = substituteClassName;
	}	
	
    /**
     * Same as the previous constructor, plus the reservation data canReserve, classScheduleId and
     * reserveAheadTime.
     */
    public AerobicClass(String name, String description, int id, String clubname, int dayId, String day, String startTime, double clublon, double clublat, double userlon, double userlat, String whatToBring, String Calories,
                        String youtubeID, String clubAddress, String endTime, String instructor, int instructorId, String clubId, long startTm, String instructorName, String substituteName, boolean canReserve, int classScheduleId, int reserveAheadTime,
                        int instructorSubId, int substituteClassId, int classCanceled, String substituteInstructorDate, String classCanceledDate, String substituteClassName)
    {
        _name = name;
        _description = description;
        _classID = id;
        _clubname= clubname;
        _dayId = dayId;
        _startTime = startTime;
        _distance = calculateDistance(clublat, clublon, userlat, userlon);
        _day = day;
        _startTm = startTm;
        _whatToBring = whatToBring;
        _calories = Calories;
        _youtubeID = youtubeID;
        _clubaddress = clubAddress;
        _endTime = endTime;
        _instructor = formatInstructorName(instructor);
        _instructorId = instructorId;
        _club_id = clubId;
        _substitute = substituteName;
        _instructorName = instructorName;
        _canReserve = canReserve;
        _reserveAheadTime = reserveAheadTime;
        // id fills _classID, and classScheduleId fills _classScheduleId.
        _classScheduleId = classScheduleId;
        _substituteInstructorId = instructorSubId;
        _substituteClassId = substituteClassId;
        _classCanceled = (classCanceled == 1) ? true : false;
        _substituteInstructorDate = substituteInstructorDate;
        _classCanceledDate = classCanceledDate;
        _substituteClassName = substituteClassName;
    }

    //includes categoryID
    public AerobicClass(String name, String description, int id, String clubname, int dayId, String day, String startTime, double clublon, double clublat, double userlon, double userlat, String whatToBring, String Calories,
                        String youtubeID, String clubAddress, String endTime, String instructor, int instructorId, String clubId, long startTm, String instructorName, String substituteName, boolean canReserve, int classScheduleId, int reserveAheadTime,
                        int instructorSubId, int substituteClassId, int classCanceled, String substituteInstructorDate, String classCanceledDate, String substituteClassName, int classCategoryID)
    {
        // Only this constructor sets _classCategoryID; every other constructor leaves it at 0.
        _name = name;
        _description = description;
        _classID = id;
        _clubname= clubname;
        _dayId = dayId;
        _startTime = startTime;
        _distance = calculateDistance(clublat, clublon, userlat, userlon);
        _day = day;
        _startTm = startTm;
        _whatToBring = whatToBring;
        _calories = Calories;
        _youtubeID = youtubeID;
        _clubaddress = clubAddress;
        _endTime = endTime;
        _instructor = formatInstructorName(instructor);
        _instructorId = instructorId;
        _club_id = clubId;
        _substitute = substituteName;
        _instructorName = instructorName;
        _canReserve = canReserve;
        _reserveAheadTime = reserveAheadTime;
        // As above, classScheduleId goes to _classScheduleId, not _classID.
        _classScheduleId = classScheduleId;
        _substituteInstructorId = instructorSubId;
        _substituteClassId = substituteClassId;
        _classCanceled = (classCanceled == 1) ? true : false;
        _substituteInstructorDate = substituteInstructorDate;
        _classCanceledDate = classCanceledDate;
        _substituteClassName = substituteClassName;
        _classCategoryID = classCategoryID;
    }

	public String getCalories() {
		return _calories;
	}
	public void setclubAddress(String address)
	{
		_clubaddress = address;
	}
	
	public String getclubAddress()
	{
		return _clubaddress;
	}
	public String getclubname()
	{
		return _clubname;
	}
	public int getClassID(){
	    return _classID;
    }
	/**
	 * When a substitute class replaces this one and the class is not canceled, the substitute's
	 * name is shown. A canceled class keeps its original _name.
	 */
	public String getClassName(){
        if (_substituteClassId != 0 && !_classCanceled)
            return _substituteClassName;

		return _name;
	}

    public String getSubstituteClassName(){
        return _substituteClassName;
    }

    public String getClassDescription(){
        return _description;
    }

	/**
	 * dayId 1 is Sunday through 7 for Saturday, the same numbering as Calendar.DAY_OF_WEEK. Any
	 * other value keeps whatever _day a constructor stored, which may be null.
	 */
	public String getDay() {
		switch (_dayId) {
		case 1:
			_day = "Sun";
			break;
		case 2:
			_day = "Mon";
			break;
		case 3:
			_day = "Tue";
			break;
		case 4:
			_day = "Wed";
			break;
		case 5:
			_day = "Thu";
			break;
		case 6:
			_day = "Fri";
			break;
		case 7:
			_day = "Sat";
			break;
		}

		if (_startTm > 0)
		{
			//add 1 week to current time, if class time is greater than that, prefix with Next
			long now = StartOfToday();
			// MS_PER_DAY * 7 = 604,800,000. If today starts at T, a class at T + 8 days gives a
			// label such as "Next Mon", while one at T + 6 days keeps the plain label.
			if(_startTm > now + MS_PER_DAY * 7 ) //class is beyond 1 week, then prefix it with next
				return "Next " + _day;
		}
		
		return _day;
	}

    /**
     * Subtracts the hours, minutes and seconds elapsed since local midnight. At 14:30:15 that is
     * 52,215 s, so 52,215,000 ms come off the current time.
     */
    private long StartOfToday() //current time with the time of day removed
    {
        Calendar cal = Calendar.getInstance();
        int millies = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
        // The largest possible value, 86,399 s times 1000 = 86,399,000, fits in an int.
        millies *= 1000;
        return cal.getTimeInMillis() - millies;
    }
	
	public String getLongDayTime() {

		if (_startTm == 0) //Convert datetime string to milliseconds
		{
			try
			{
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
                sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
				Calendar cal = Calendar.getInstance();
				// Parsed in UTC, and only the time of day is kept: 18:30:00 gives 66,600,000 ms,
				// so the date part of _startTime is dropped. A parse failure leaves _startTm at 0.
				cal.setTime(sdf1.parse(_startTime));
				int millies = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
				millies *= 1000;
				// Storing the result means later formatters read this time-only value instead of
				// parsing _startTime again.
				_startTm = millies;
			}				
			catch (Exception e)
			{
				
			}
		}
		
		String dday = "";

        if (_startTm > 0)
        {
            long now = StartOfToday();
            if(_startTm > now + MS_PER_DAY * 7 )
                dday = "Next ";
        }

		// Formats in UTC so that _startTm reads back as the wall-clock time it encodes: a weekday
		// name followed by a time such as 6:30PM.
		DateFormat dateFormat = new SimpleDateFormat("EEEE h:mma");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String classtime = dateFormat.format(_startTm);
		if (classtime.equals("12:00AM"))
			classtime = "Midnight";
		if (classtime.equals("12:00PM"))
			classtime = "Noon";
		if (dday.length() > 0)
			return dday + " " + classtime;
		return classtime;
	}
	
	public String getStartTimeYYMMDD() {
		return _startTime;
	}
	
	public String getStartDateTime() {
        Log.d("dev", "getStartDateTime: " + _startTime);
		// Uses Locale.US so the digits and separators do not change with the device locale. Each
		// call also logs the raw _startTime at debug level.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf1.format(new Date(_startTm));
	}
	
	public String getFullStartTime() {
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss.sss", Locale.US);
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf1.format(new Date(_startTm));
	}
	
	public String getStartTime() {
        Log.d("dev", "getStartTime: " + _startTime);
		// No locale is given, so the AM/PM marker follows the device's default locale; 66,600,000
		// ms gives 06:30PM in an English locale.
		SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mma");
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf1.format(new Date(_startTm));
	}

    public String getStartTimeWithDay() {
        Log.d("dev", "getStartTimeWithDay: " + _startTime);
        // Same as getStartTime, with the abbreviated weekday name placed in front.
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEE hh:mma");
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf1.format(new Date(_startTm));
    }
	
	public long getStartTm() {
		return _startTm;
	}
	
	public void setStartTm(long startTm) {
		_startTm = startTm;
	}

	public String getEndTime() {
        Log.d("dev", "getStartTime: " + _endTime);
		return _endTime;
	}
	
	public String getIntructor() {
		return _instructor;
	}	

	public int getInstructorId() {
		return _instructorId;
	}	
	
	/**
	 * Null, empty and " ." all map to "TBD". Any other value, including whitespace, is returned
	 * unchanged.
	 */
	public String getIntructorName()
	{
		if (_instructorName == null)
			return "TBD";

		if (_instructorName != null )
		{
			if (_instructorName.equals("") || _instructorName.equals(" ."))
				return "TBD";
		}
		
		return _instructorName;
	}	
	
	public String getSubstitute() {
		return formatSubstituteName(_substitute);
	}

    /**
     * A shorter-prefix variant of getSubstitute. It inherits formatSubName's need for a non-null
     * _substitute.
     */
    public String getSub() {
        return formatSubName(_substitute);
    }
	
	public String getSubstituteName() {
		return  _substitute;
	}

	public String getWhatToBring() {
		return _whatToBring;
	}

	public int getDayId() {
		return _dayId;
	}

	public double getDistance() {
		return _distance;
	}

    public String getDistanceText()
    {
        // Prints one decimal in the default locale, so 2.34 becomes "2.3 mi"; some locales use a
        // comma instead of the point.
        return(String.format("%.1f", _distance) + " mi");
    }

    public String getDistanceTextRounded()
    {
        // From 1000 up, grouping separators are added, so 1234.6 becomes "1,235 mi" in a US
        // locale. Below 1000, 12.4 becomes "12 mi".
        if (_distance >= 1000)
            return (NumberFormat.getIntegerInstance().format(Math.round(_distance)) + " mi");

        return (String.format("%d", Math.round(_distance)) + " mi");
    }

	public String Get_substituteInstructorDate() {
		return _substituteInstructorDate;
	}

	/**
	 * Both times must be h:mm a text. For example, 9:00 AM to 9:45 AM gives 2,700,000 ms, which is
	 * 45 minutes. Any parse failure, including a null value, returns 0.
	 */
	public int getDuration() {
		long result = 0L;
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		try {
			Date end = sdf.parse(_endTime);
			Date start = sdf.parse(_startTime);
			result = (end.getTime() - start.getTime());
			return (int) result / (60 * 1000 );
		}
		catch (Exception e)
		{
			return 0;
		}		
	}

	public String getYouTubeID() {
		return _youtubeID;
	}

	public String getClubID()
	{
		return _club_id;
	}

    public boolean canReserve() {return _canReserve; }

    public int classScheduleId() {return _classScheduleId; }

    /**
     * The replacement value is written back to the field, so later calls and serialization also
     * see 1440.
     */
    public int reserveAheadTime()
    {
        //reserve to is not set, this is probably first install/edition - set it default to 1440 (24hrs)
        if (_reserveAheadTime == 0)
                _reserveAheadTime = 1440;

        return _reserveAheadTime;
    }
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, computed in int arithmetic; it fits in an int before being
     * widened to long.
     */
    private static final long MS_PER_DAY = 24 * 60 * 60 * 1000;

    public void setDistance(double distance) {
        _distance = distance;
    }

    /**
     * Haversine great-circle distance with the Earth's radius in miles; the arguments are in
     * degrees. Two points one degree of latitude apart give about 69.1 miles.
     */
    public double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 3958.75; // in miles, change to 6371 for kilometer output
        double dLat = Math.toRadians(lat2-lat1);double dLng = Math.toRadians(lng2-lng1);
        double sindLat = Math.sin(dLat / 2);double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;
        return dist;
    }

    /**
     * Wraps getFullStartTime so that any formatting exception yields an empty string.
     */
    public String getClassHours()
    {
        String classHours = "";
        try {
            classHours = getFullStartTime();
        }
        catch (Exception E)
        {

        }

        return classHours;
    }

    public int getClassCategoryId() {
        return _classCategoryID;
    }
}
