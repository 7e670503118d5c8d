package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.lib.DistanceCalc;
import com.garrorex.lib.Lib;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ClubDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Shared by every instance and overwritten by each caught failure, so it holds only the latest
	 * message.
	 */
	public static String _lastError = "";
	private SQLiteDatabase mDb;
	/**
	 * Table used for the substitute-class name lookups.
	 */
	public String TABLE_CLASS = "class2";

	public AerobicClass getClassScheduleByClassScheduleIDCST(int classScheduleId, String classDate)
	{
		Date selectedDate = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// The date is taken as midnight UTC of classDate in MM/dd/yyyy form. If parsing fails,
			// selectedDate keeps the current time, so ClassTime is then compared against "now" and
			// will rarely match.
			selectedDate = fmt.parse(classDate + " 12:00:00 AM");
		} catch (Exception ex) {

		}

		// ClassTime is matched in whole seconds. The millisecond value is divided by 1000, so
		// 86,400,000 ms is compared as 86400.
		String selectQuery = "select DAY_ID, ii.InstructorName as INSTRUCTOR, StartTime as [START_TIME], EndTime as [END_TIME], "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, "
				+ "WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], "
				+ "c.CardioEffort, c.BalanceEffort, c.ToneEffort,  c.DanceEffort, cs.instructor_id, ii.instructorName, "
				+ "cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, "
				+ " cs.ClassCanceled, cs.CanceledDate, c.UICategoryID, sc.ReserveType, c.ClassTypeId "
				+ "from ClassSchedule2 cs "
				+ "join BrandedClass c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cast(cs.CLUB_ID as text) "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cast(cs.[Instructor_Id] as text) "
				+ "join SearchClassCategory sc on sc.Categoryid = c.UICategoryID "
				+ "where cs.CLASS_SCHEDULES_ID = " + classScheduleId
				+ " and ClassTime = '" + selectedDate.getTime() / 1000
				+ "' " + " and (BrandId = 0 or c.BrandId = cb.BRAND_ID) "
				+ "order by c.BrandId desc, day_id, StartTime limit 1"; // some classes are in the database more than once, need to return only one row

		AerobicClass classSchedule = null;
		Cursor cursor = null;
		long _startTimeDate = selectedDate.getTime()/1000;

		String MAirName = "";
		String SubClassID = "";
		int substituteClassId = 0;
		Calendar ClassCanceledDate = Calendar.getInstance();

		try {

			if (mDb != null) {
				cursor = mDb.rawQuery(selectQuery, null);

				// if TABLE has rows
				if (cursor != null && cursor.getCount() > 0)
				{
					// Move to first row
					cursor.moveToFirst();

					try {
						int DayID = cursor.getInt(0);
						// StartTime and EndTime are stored in seconds and become milliseconds
						// here. Example: 3600 becomes 3,600,000.
						long StartTime = cursor.getLong(2) * 1000;
						long EndTime = cursor.getLong(3) * 1000;
						ClassCanceledDate.setTimeInMillis(cursor.getLong(2));

						String _cst_Start = Lib.FormatUTCTime(StartTime);
						String _cst_End = Lib.FormatUTCTime(EndTime);

						long _clientStartTime = Lib.convertUTCtoLocalTime(StartTime);

						String _address = cursor.getString(15);

						int _hour = ClassCanceledDate.get(Calendar.HOUR_OF_DAY);
						int _minute = ClassCanceledDate.get(Calendar.MINUTE);
						int _second = ClassCanceledDate.get(Calendar.SECOND);

						substituteClassId = cursor.getInt(27);
						SubClassID = "";

						// The substitute class name is looked up only for a positive id. Otherwise
						// SubClassID stays empty.
						if (substituteClassId > 0)
						{
							String selectQuery2 = "select [Name] from "
									+ TABLE_CLASS + " where classes_id = '"
									+ cursor.getString(27) + "'";
							Cursor cursor2 = mDb.rawQuery(selectQuery2, null);

							if (cursor != null && cursor2.getCount() > 0)
							{
								cursor2.moveToFirst();
								SubClassID = cursor2.getString(0);
							}
							cursor2.close();
						}

						MAirName = "";

						// The substitute instructor name is looked up only when the id is above 1.
						// Otherwise MAirName stays empty.
						if (cursor.getInt(26) > 1) {
							// get instructor name instead id
							String selectQuery2 = "select InstructorName from InstructorInfo where InstructorId = '"
									+ cursor.getString(26) + "'";
							Cursor cursor2 = mDb.rawQuery(selectQuery2, null);

							if (cursor != null) {
								if (cursor2.getCount() > 0) {
									cursor2.moveToFirst();
									MAirName = cursor2.getString(0);
								}
								cursor2.close();
							}
						}

						// Every index here follows the position in the select list above.
						// Inserting or reordering a selected column shifts all later indexes,
						// including 28 to 33 used below.
						classSchedule = new AerobicClass(cursor.getString(5),
								cursor.getString(6), cursor.getInt(4),
								cursor.getString(14), cursor.getInt(0), null,
								_cst_Start,
								cursor.getDouble(13), cursor.getDouble(12),
								0.0, 0.0,
								cursor.getString(8),// bring
								cursor.getString(9), // calories
								cursor.getString(10), // youtubeId
								_address, _cst_End,
								cursor.getString(1),
								cursor.getInt(21), cursor.getString(11), StartTime,
								cursor.getString(22),
								MAirName,
								cursor.getInt(23) == 1,// can reserve
								cursor.getInt(24), cursor.getInt(25),// value,
																		// minutes
																		// in
																		// advance
								cursor.getInt(26), cursor.getInt(27),// substitueinstuctorid,
																		// substituteclassid
								cursor.getInt(29),
								cursor.getString(28),
								cursor.getString(30),
								SubClassID, cursor.getInt(31));

						classSchedule.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11), _clientStartTime);

						classSchedule._reserveTypeID = cursor.getInt(32);

						classSchedule.ClassTypeId = cursor.getInt(33);

					} catch (Exception e) {
					}
					cursor.close();

				}
			}
		} catch (Exception ex) {
			if (cursor != null)
				cursor.close();
			classSchedule = null;
		}
		cursor = null;

		// Returns null when mDb is null, no row matches, or reading fails.
		return classSchedule;
	}


	/**
	 * Loads one row per schedule id from a comma-separated list, sorted by day and start time.
	 * Rows read before a failing row are still returned.
	 */
	public ArrayList<AerobicClass> getClassScheduleByClassScheduleIDByCST(String sClassScheduleIDList) {
		SimpleDateFormat UTCformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		Date date = new Date();
		Calendar	currentTime = Calendar.getInstance();

			  Calendar mCalendar = Calendar.getInstance();
			    int currentDay = mCalendar.get(Calendar.DAY_OF_WEEK); 
				int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
				int currentMinutes = mCalendar.get(Calendar.MINUTE);
				int currentsecond = mCalendar.get(Calendar.SECOND);
				int currentMilliSeconds = mCalendar.get(Calendar.MILLISECOND);
				 long systemTime = mCalendar.getTimeInMillis();


		ArrayList<AerobicClass> classList = new ArrayList<AerobicClass>();

		String[] classScheduleIds = splitIdList(sClassScheduleIDList);
		StringBuilder idPlaceholders = new StringBuilder();
		for (int i = 0; i < classScheduleIds.length; i++) {
			if (i > 0)
				idPlaceholders.append(", ");
			// Each id is bound as text and cast, so it is compared with CLASS_SCHEDULES_ID as a
			// number.
			idPlaceholders.append("cast(? as integer)");
		}

		String selectQuery = "select DAY_ID, ii.InstructorName as INSTRUCTOR, cs.StartTime as [START_TIME], "
				+ "cs.EndTime as [END_TIME], cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, "
				+ "WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, "
				+ "cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], "
				+ "c.CardioEffort, c.BalanceEffort, c.ToneEffort,  c.DanceEffort, cs.instructor_id, "
				+ "ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, "
				+ "cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, "
				+ " cs.ClassCanceled, cs.CanceledDate, c.UICategoryID, sc.ReserveType "
				+ "from ClassSchedule2 cs "
				+ "join Class2 c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "join SearchClassCategory sc on sc.Categoryid = c.UICategoryID "
				+ "where cs.CLASS_SCHEDULES_ID in (" + idPlaceholders.toString()
				+ ")  group by cs.CLASS_SCHEDULES_ID " // some classes are in the
										// database more than once, need to
										// return only one row
				+ " HAVING StartTime = MIN(StartTime) "

				+ "order by day_id, StartTime";

		Cursor cursor = null;
		long StartTime = 0;
		long EndTime = 0;
		long _startTimeDate = 0;
		String MAirName = "";
		String SubClassID = "";
		int substituteClassId = 0;

		if (mDb != null) {
			// The split ids are passed in the same order as the placeholders built above, one
			// value per placeholder.
			cursor = mDb.rawQuery(selectQuery, classScheduleIds);
			// if TABLE has rows
			if (cursor != null && cursor.getCount() > 0) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					try {

						StartTime = cursor.getLong(2) * 1000;
						EndTime = cursor.getLong(3) * 1000;

						 String _cst_Start = Lib.FormatUTCTime(StartTime);
						 String _cst_End = Lib.FormatUTCTime(EndTime);
						 
						 //Convert the start date time to Date object
						 Date start_date=new Date(StartTime);
						 SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a",Locale.US);
						 sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						 String parsedate = sdf.format(start_date);
						 sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a",Locale.US);
						 Date newDate = sdf.parse(parsedate);  //Parsing the string to Date object
						 _startTimeDate =  newDate.getTime();
						 String _address = cursor.getString(15) + ", " + cursor.getString(16);
						 substituteClassId = cursor.getInt(27);
							SubClassID = "";
							
							if (substituteClassId > 0)
							{
								String selectQuery2 = "select [Name] from "
										+ TABLE_CLASS + " where classes_id = '"
										+ cursor.getString(27) + "'";
								Cursor cursor2 = mDb.rawQuery(selectQuery2, null);
					
								if (cursor != null && cursor2.getCount() > 0)
								{
									cursor2.moveToFirst();
									SubClassID = cursor2.getString(0);
								}
								cursor2.close();
							}
						 MAirName = "";
						  if(cursor.getInt(26) > 1){
								// get instructor name instead id
								selectQuery = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(26) + "'";
								Cursor cursor2 = mDb.rawQuery(selectQuery, null);
								
								if (cursor != null)
								{
									 if(cursor2.getCount() > 0){
										cursor2.moveToFirst();
										MAirName = cursor2.getString(0);
									 }
									 cursor2.close();
								}
							}
						  //now setup the class.
						  
						  AerobicClass classSchedule = new AerobicClass(cursor.getString(5), 
								      cursor.getString(6), 
								      cursor.getInt(4), 
								      cursor.getString(14), 
								      cursor.getInt(0), 
								      null, 
								      _cst_Start,							      
								      cursor.getDouble(13), 
								      cursor.getDouble(12), 
										0.0, 
										0.0, 
										cursor.getString(8), 
										cursor.getString(9), 
										cursor.getString(10), 
										_address, 
										_cst_End, 
										cursor.getString(1), 
										cursor.getInt(21), 
										cursor.getString(11), 
										_startTimeDate, 
										cursor.getString(22),
										MAirName,
										cursor.getInt(23)==1, 
									cursor.getInt(24), 
									cursor.getInt(25),// value,
								// minutes
								// in
								// advance
									cursor.getInt(26), 
									cursor.getInt(27),// substitueinstuctorid,
								// substituteclassid
									cursor.getInt(29),
									cursor.getString(28),
									cursor.getString(30),
									SubClassID, cursor.getInt(31));
						  
									 // Uses the device time captured when the method was entered,
									 // the same value for every row.
									 classSchedule.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11), date.getTime());
							// The reserve type is copied only for brand 5. Other brands keep the
							// object's default.
							if(App.BrandId == 5)
								classSchedule._reserveTypeID = cursor.getInt(32);
									 classList.add(classSchedule);

						cursor.moveToNext();
					} catch (Exception ex) {
						ex.printStackTrace();
						// stop reading rows after the first failing one
						break;
					}
				}
				cursor.close();

			}
		}

		cursor = null;
		return classList;
	}

	/**
	 * Splits on commas, trims each part, and drops empty parts. Example: " 12, ,34 " gives {"12",
	 * "34"}. A null input gives an empty array.
	 */
	private static String[] splitIdList(String idList) {
		List<String> ids = new ArrayList<String>();
		if (idList != null) {
			for (String id : idList.split(",")) {
				String trimmed = id.trim();
				if (trimmed.length() > 0)
					ids.add(trimmed);
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Expects clubID to resolve to a club, because its latitude and longitude are read right away.
	 * The search window is HOURS_AWAY, which is 5.
	 */
	public ArrayList<AerobicClass> getClassScheduleforClubClassTimeSensitive(String clubID, int classID) {
		final int HOURS_AWAY = 5;
		
		List<Club> dlcList = new ArrayList<Club>();

		// get the club info of the selected clubID
		Club selectedclub = getClubByClubID(clubID);
		dlcList.add(selectedclub);

		return getNearestClubsClassScheduleTimeSensitive2( dlcList, selectedclub.latitude, selectedclub.longitude, classID, HOURS_AWAY);
	}

	/**
	 * Clubs near the point that schedule classId, either as the class or as its substitute,
	 * nearest first.
	 */
	public List<Club> getNearestClubs(double latitude, double longitude, int classId, int maxClubs)
	{
		// The ids come back already quoted, matching CLUB_ID stored as text.
		String nearestClubs = GetNearestClubIDs(getNearestClubsByDistance(latitude, longitude, maxClubs));

		String selectQuery = "select  DISTINCT CLUB_ID "
				+ "from ClassSchedule2 cs "
				+ "where  (cs.[CLASSES_ID] = '"
				+ String.valueOf(classId) 
				+ "' or cs.substituteClassId = '"
				+ String.valueOf(classId) 
				+ "') and cs.[CLUB_ID] in ("
				+ nearestClubs
				+ ") ";
		Cursor cursor = null;
		List<Club> clubList = new ArrayList<Club>();

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, null);

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					final Club _club = getClubByClubID(cursor
							.getString(0));
					// The distance is from each club to the given point and is used only for the
					// sort below.
					_club.distance = DistanceCalc.calculateDistance2(_club.getLatitude(), _club.getLongitude(), latitude, longitude);
					clubList.add(_club);
					cursor.moveToNext();
				}
				
				
				// Ascending by distance. Collections.sort is stable, so clubs at equal distance
				// keep their query order.
				Collections.sort(clubList, new Comparator<Club>() {
					@Override
					public int compare(Club club1, Club club2) {
						// / club1<club2
						if ((club1.getDistance() < club2.getDistance()))
							return -1;

						// / club1>club2
						if ((club1.getDistance() > club2.getDistance()))
							return 1;

						return 0;
					}
				});
				
				cursor.close();
			}
		}
		cursor = null;

		return clubList;
	}
	
	/**
	 * Same as the method above but centred on a club. Every distance is set to 0, so the sort
	 * keeps the query order.
	 */
	public List<Club> getNearestClubs(String clubId, int classId){
		String nearestClubs = GetNearestClubIDs(getNearestClubs(clubId));
		String selectQuery = "select  DISTINCT CLUB_ID "
				+ "from ClassSchedule2 cs "
				+ "where (cs.[CLASSES_ID] = '"
				+ String.valueOf(classId) 
				+ "' or cs.substituteClassId = '"
				+ String.valueOf(classId) 
				+ "') and cs.[CLUB_ID] in ("
				+ nearestClubs
				+ ") ";
		Cursor cursor = null;
		List<Club> clubList = new ArrayList<Club>();

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, null);

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					final Club _club = getClubByClubID(cursor.getString(0));
					_club.distance = 0.0;	
					clubList.add(_club);
					cursor.moveToNext();
				}
				
				
				Collections.sort(clubList, new Comparator<Club>() {
					@Override
					public int compare(Club club1, Club club2) {
						// / club1<club2
						if ((club1.getDistance() < club2.getDistance()))
							return -1;

						// / club1>club2
						if ((club1.getDistance() > club2.getDistance()))
							return 1;

						return 0;
					}
				});
				
				cursor.close();
			}
		}
		cursor = null;

		return clubList;
	}
	

	/****** Amenities **********/

	public List<Club> getNearestClubsWithCourts(double latitude, double longitude) {
		List<Club> nearestClubs = getNearestClubs(latitude, longitude);
		List<Club> courtClubs = new ArrayList<Club>();
		
		for (Club _club : nearestClubs) {
			// The club filter sits in the join condition. DISTINCT c.* gives at most one row per
			// club, even when it has both amenities.
			String query = "select  DISTINCT c.* "
					+ "from ClubAmenity ca join Amenity a on ca.[AmenityID] = a.[AmenityID] join Club c on c.[CLUB_ID] = ca.[CLUB_ID] "
					+ "AND ca.[CLUB_ID] = '" + _club.getClubId() + "'"
					+ " where a.[amenityId] in ('1', '2')"
					+ " order by c.[DESCRIPTION] asc";

			Cursor cursor = null;

			if (mDb != null) {
				cursor = mDb.rawQuery(query, null);

				// if TABLE has rows
				if (cursor != null) {
					// Move to first row
					cursor.moveToFirst();

					while (cursor.isAfterLast() == false) {
						final Club club = cursorToClub(cursor, latitude, longitude);
						courtClubs.add(club);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			cursor = null;

		}

		// Sorted nearest first across all clubs collected in the loop.
		Collections.sort(courtClubs, new Comparator<Club>() {
			@Override
			public int compare(Club club1, Club club2) {
				// / club1<club2
				if ((club1.getDistance() < club2.getDistance()))
					return -1;

				// / club1>club2
				if ((club1.getDistance() > club2.getDistance()))
					return 1;

				return 0;
			}
		});
		
		return courtClubs;
	}
	
	public List<Club> getNearestClubsWithCourts(String clubId) {
		List<Club> nearestClubs = getNearestClubs(clubId);
		List<Club> courtClubs = new ArrayList<Club>();
		
		for (Club _club : nearestClubs) {
			String query = "select  DISTINCT c.* "
					+ "from ClubAmenity ca join Amenity a on ca.[AmenityID] = a.[AmenityID] join Club c on c.[CLUB_ID] = ca.[CLUB_ID] "
					+ "AND ca.[CLUB_ID] = '" + _club.getClubId() + "'"
					+ " where a.[amenityId] in ('1', '2')"
					+ " order by c.[DESCRIPTION] asc";

			Cursor cursor = null;

			if (mDb != null) {
				cursor = mDb.rawQuery(query, null);

				// if TABLE has rows
				if (cursor != null) {
					// Move to first row
					cursor.moveToFirst();

					while (cursor.isAfterLast() == false) {
						final Club club = cursorToClub(cursor, clubId);
						courtClubs.add(club);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			cursor = null;

		}

		Collections.sort(courtClubs, new Comparator<Club>() {
			@Override
			public int compare(Club club1, Club club2) {
				// / club1<club2
				if ((club1.getDistance() < club2.getDistance()))
					return -1;

				// / club1>club2
				if ((club1.getDistance() > club2.getDistance()))
					return 1;

				return 0;
			}
		});
		
		return courtClubs;
	}
	
	/**
	 * Builds a quoted, comma-separated list for an SQL IN clause. Example: ids 12 and 34 give
	 * "'12','34'". An empty list gives "".
	 */
	public String GetNearestClubIDs(List<Club> nearestClubs)
	{
		String commaSeperatedClubs = "";

		if( nearestClubs.size() > 0 )
		{
			for (int i = 0; i < nearestClubs.size(); i++) {

				// need to enclose club ids in quotes because database stores
				// the clubs as strings
				commaSeperatedClubs = commaSeperatedClubs + "'"
						+ nearestClubs.get(i).club_id + "'";

				if (i < nearestClubs.size() - 1)
					commaSeperatedClubs = commaSeperatedClubs + ",";
			}
		}
		
		return commaSeperatedClubs;
	}

	public ArrayList<Amenity> getClubAmenities(String club_id) {
		ArrayList<Amenity> amenities = new ArrayList<Amenity>();

		String selectQuery = "select distinct a.AmenityId, a.Description, a.PublicSiteURL, a.TrackingIdLoggedIn, a.TrackingIdNotLoggedIn, a.ImageId "
				+ " from ClubAmenity ca join Amenity a on a.[AmenityID] = ca.AmenityID "
				+ " join Club cl on cl.CLUB_ID = ca.CLUB_ID "
				+ " where ca.Club_Id = ? "
				+ " AND a.PublicSiteBrandID =  cl.Brand_Id order by a.Description";

		Cursor cursor = null;

		if (mDb != null) {
			// club id is bound as a text parameter
			cursor = mDb.rawQuery(selectQuery, new String[] { String.valueOf(club_id) });

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					final Amenity _amenity = new Amenity(
							cursor.getInt(0), cursor.getString(1));
					_amenity.PublicSiteURL = cursor.getString(2);
					_amenity.TrackingIdLoggedIn = cursor.getString(3);
					_amenity.TrackingIdNotLoggedIn = cursor
							.getString(4);
					_amenity.ImageId = cursor.getInt(5);

					amenities.add(_amenity);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		cursor = null;

		return amenities;
	}

	public ArrayList<Amenity> getClubLicensedAmenities(String club_id) {

		ArrayList<Amenity> amenities = new ArrayList<Amenity>();

		
		try {
		String selectQuery = "select distinct AmenityId, Description, AmenityEmail, AmenityHours, AmenityManagerName, "
				+ "AmenityName, AmenityPhone, MoreInfoUrl, AmenityShortDescription, AmenityLongDescription, "
				+ "AmenityIconId, LicensedAmenityId, AmenityServiceId, ShowDetail, l.ImageId  from LicensedAmenity l "
				+ "inner join Images img on img.ImageId =  l.ImageId "
				+ "where Club_Id = cast(? as integer) order by Description";

		Cursor cursor =null;

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, new String[] { String.valueOf(club_id) });

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					final Amenity _amenity = new Amenity(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getInt(10),
							cursor.getInt(11), cursor.getInt(12),
							cursor.getInt(13));

					_amenity.ImageId = cursor.getInt(14);
					amenities.add(_amenity);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		
		} catch (Exception e) {
			// Rows added before the failure stay in the returned list. The message goes to the
			// shared static _lastError.
			ClubDBOpenHelper._lastError = e.getMessage();
		}

		return amenities;
	}

	public Amenity getClubLicensedAmenity(String licensedAmenity_id) {

		ArrayList<Amenity> amenities = new ArrayList<Amenity>();

		try {
			String selectQuery = "select AmenityId, "
					+ "l.Description, "
					+ "AmenityEmail, AmenityHours, AmenityManagerName, "
					+ "AmenityName, AmenityPhone, MoreInfoUrl, "
					+ "AmenityShortDescription, AmenityLongDescription, "
					+ "AmenityIconId, LicensedAmenityId, AmenityServiceId, ShowDetail, c.DESCRIPTION, l.ImageId  from LicensedAmenity l "
					+ "inner join Club c on c.CLUB_ID=l.Club_Id "
					+ "where LicensedAmenityId = cast(? as integer)";
			// The compiled statement is not kept. This call only makes an SQL error appear here,
			// where the catch below records it.
			mDb.compileStatement(selectQuery);


		Cursor cursor = null;

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, new String[] { String.valueOf(licensedAmenity_id) });

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				if (cursor.isAfterLast() == false) {
					final Amenity _amenity = new Amenity(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getInt(10),
							cursor.getInt(11), cursor.getInt(12),
							cursor.getInt(13));

					_amenity.ClubName = cursor.getString(14);
					_amenity.ImageId = cursor.getInt(15);

					// Only the first matching row is used.
					return _amenity;
				}
				cursor.close();
			}
		}
		
		} catch (Exception e) {
			ClubDBOpenHelper._lastError = e.getMessage();
		}

		// Returns null when no row matches or on any error. The error message is in _lastError.
		return null;
	}

	public String getClubLicensedAmenitiesIcon(int icon_id) {
		String selectQuery = "select ICON from AmenityIcon where AmenityIconId = "
				+ icon_id;
		mDb.compileStatement(selectQuery);


		String _image_url = "";
		Cursor cursor = null;

		if (mDb != null) {
			cursor = mDb.rawQuery(selectQuery, null);

			// if TABLE has rows
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				// If several rows match, the last one wins. Returns "" when none match.
				while (cursor.isAfterLast() == false) {
					_image_url = cursor.getString(0);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		cursor = null;

		return _image_url;
	}

}
