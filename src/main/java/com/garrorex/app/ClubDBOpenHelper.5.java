package com.garrorex.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.api.MyZone;
import com.garrorex.lib.DistanceCalc;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class ClubDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Used for the class join in the schedule-ID queries and for substitute-class name lookups.
	 * The date-filtered query joins Class2 directly.
	 */
	public String TABLE_CLASS = "class2";

	/**
	 * Every query here checks this for null and then returns an empty list, 0 or null.
	 */
	private SQLiteDatabase mDb;


	public ArrayList<AerobicClass> getClassesByClubIdByDateByCustomerID(
			String clubIds, String classIds, String classDate, double latitude, double longitude,String city) {

		String sql = "";

		// When a "City, State" text is given, the search point moves to the middle of the box
		// around that city's clubs. For example, latitudes 33.0 to 34.0 give 33.5. The city is
		// upper-cased before the comparison, so only upper-case City and State values in Club
		// match.
		if(!city.equals(""))
		{
			//so need to change latitude and longitude based on center of text city input.
			sql = "select min(lat) as minLat, max(lat) as maxLat, min(lon) as minLon, max(lon) as maxLon from club where City || ', ' || State = ?";
			if (mDb != null){
				Cursor c = mDb.rawQuery(sql, new String[] { city.toUpperCase() });
				if (c != null){
					if(c.getCount() > 0){
						c.moveToFirst();
						while (c.isAfterLast() == false) {
							try{
								double minLat = c.getDouble(0);
								double maxLat = c.getDouble(1);
								double minLon = c.getDouble(2);
								double maxLon = c.getDouble(3);
								latitude = (minLat + maxLat) / 2;
								longitude = (minLon + maxLon) / 2;
							}catch (Exception err){
								continue;
							}

							try{
								c.moveToNext();
							}
							catch (Exception err2)
							{

							}
						}
					}
					c.close();
				}
			}
		}

		Util util = new Util();
		// The zone flags decide whether classes in categories 17, 18 and 19 are kept. A value of 1
		// means available.
		MyZone localMyZone = (MyZone) util.LoadObject(App.AppContext(), "myzone");
		int pilates = localMyZone.IsPilatesAvailable;
		int hiit = localMyZone.IsHIITAvailable;
		int yoga = localMyZone.IsHotYogaAvailable;

		// The date is read as midnight UTC so it lines up with ClassTime. If parsing fails, d
		// stays at the current instant, and the filter then matches only rows stored at that exact
		// second.
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
		sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date d = new Date();
		try {
			d = sdf2.parse(classDate);
		} catch (Exception err) {
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		Long tms = d.getTime() / 1000;

		ArrayList<AerobicClass> c2 = new ArrayList<AerobicClass>();
		AerobicClass ab = null;

		ArrayList<String> args = new ArrayList<String>();

		// ClassTime must equal the class date's midnight UTC in whole seconds. Two dates one day
		// apart differ by exactly 86400.
		sql = " where " +
				"ClassTime=  " + tms;

		if (!clubIds.contains(",")) {
			sql = sql + " and  " + "cs.CLUB_ID = ?";
			args.add(clubIds.trim());
		} else {
			sql = sql + " and cs.CLUB_ID in ("+bindList(clubIds, args)+")";
		}

		// Rows are read by column position below, so the order of this select list matters. Column
		// 11 is CLUB_ID, 26 and 27 are the substitute ids, 31 is UICategoryId, 32 is ReserveType
		// and 34 is ClassTypeId. Inserting or removing a column shifts every later index. The
		// inner join on SearchClassCategory drops classes whose UICategoryId has no category row.
		sql = "select DAY_ID, "
				+ "'' as  INSTRUCTOR,"
				+ "cs.StartTime as [START_TIME], "
				+ "cs.EndTime as [END_TIME]," +

				" cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID," +
				"  WHAT_TO_BRING, CALORIES, YOUTUBE_ID,  " +
				"cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], " +
				"c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, " +
				"cs.instructor_id, ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, " +
				"cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, " +
				"cs.CanceledDate, c.UICategoryId, sc.ReserveType,cs.CanceledTime,c.ClassTypeId  from ClassSchedule2 cs "
				+"join Class2 c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+"join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+"left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+"join SearchClassCategory sc on sc.CategoryId = c.UICategoryId "
				+ sql;

		// Class ids are bound after the club ids because their placeholders come later in the SQL.
		// The args list must keep that order.
		sql = ((classIds.equals("")) ? sql : sql + "  and cs.[CLASSES_ID] in (" + bindList(classIds, args) + ")");
		sql = sql + " order by cs.StartTime";

		if (mDb != null) {
			Cursor c = mDb.rawQuery(sql, args.toArray(new String[args.size()]));

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();

					while (c.isAfterLast() == false) {

						try {
							// Stored times are seconds since the epoch. They are scaled to
							// milliseconds for formatting and for the start time used in sorting.
							long s = c.getLong(2) * 1000;
							long e = c.getLong(3) * 1000;

							String startTime  = Lib.FormatUTCTime(s);
							String endTime = Lib.FormatUTCTime(e);

							String clubName = "";

							clubName = c.getString(15);

							String substituteClassName = "";
							// Substitute names are looked up only for ids above zero; otherwise
							// they stay empty.
							if (c.getInt(27) > 0) {
								String clubSQL2 = "select [Name] from " + TABLE_CLASS
										+ " where classes_id = '" + c.getString(27)
										+ "'";
								Cursor c2Club = mDb.rawQuery(clubSQL2, null);
								if (c != null) {
									if (c2Club.getCount() > 0) {
										c2Club.moveToFirst();
										substituteClassName = c2Club.getString(0);
									}
								}
								c2Club.close();
							}

							String substituteInstructorName = "";
							if (c.getInt(26) > 0) {
								String clubSQ3L = "select InstructorName from InstructorInfo"
										+ " where InstructorId = '" + c.getString(26)
										+ "'";
								Cursor c3Club = mDb.rawQuery(clubSQ3L, null);
								if (c != null) {
									if (c3Club.getCount() > 0) {
										c3Club.moveToFirst();
										substituteInstructorName = c3Club
												.getString(0);
									}
								}
								c3Club.close();
							}

							ab = new AerobicClass(c.getString(5), //cName
									c.getString(6), //cDescritpion
									c.getInt(4),
									c.getString(14),
									c.getInt(0), //dayID
									null,
									startTime,
									c.getDouble(13), // Clonger,
									c.getDouble(12), // CLat,
									0,
									0,
									c.getString(8), // What2Bring,
									c.getString(9), // Culories,
									c.getString(10), // CYouTube,
									clubName,
									endTime, //  end time formated
									c.getString(1), // instrName
									c.getInt(21),
									c.getString(11),
									s,
									c.getString(22),
									substituteInstructorName,
									(c.getInt(23)) == 1 ? true : false,
									c.getInt(24),
									c.getInt(25),
									c.getInt(26),
									c.getInt(27),
									c.getInt(29),  // classCanceed
									c.getString(28),
									c.getString(30),
									substituteClassName
							);

							// The reference time is d, the requested class date, rather than the
							// current time unless the date failed to parse.
							ab.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(c.getInt(11),d.getTime());

							ab._classCategoryID = c.getInt(31);
							ab._reserveTypeID = c.getInt(32);
							ab.ClassTypeId = c.getInt(34);

							// Categories 17, 18 and 19 are only listed when available in the user's zone
							boolean _b1 = ((ab._classCategoryID == 17) && (pilates == 1));
							boolean _b2 = ((ab._classCategoryID == 18) && (hiit == 1));
							boolean _b3 = ((ab._classCategoryID == 19) && (yoga == 1));
							boolean _b4 = !(ab._classCategoryID == 17);
							boolean _b5 = !(ab._classCategoryID == 18);
							boolean _b6 = !(ab._classCategoryID == 19);

							if (_b1 || _b2 || _b3 || (_b4 && _b5 && _b6)){

								// Distance is measured from the club to the search point, which is
								// the recentred city point when a city was given.
								Club club = getClubByClubID(ab.getClubID());
								club.distance = DistanceCalc.calculateDistance(club.getLatitude() ,club.getLongitude(), latitude,longitude);
								ab.setDistance(club.distance);
								c2.add(ab);
							}
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

						c.moveToNext();
					}

				}
				c.close();
			}
		}
		// The query already orders by StartTime. This sort keeps that order and breaks ties by
		// distance, nearest first.
		Collections.sort(c2, new Comparator<AerobicClass>() {
			@Override
			public int compare(final AerobicClass object1, final AerobicClass object2) {
				long time1, time2;
				time1 = object1.getStartTm();
				time2 = object2.getStartTm();

				if (time1 < time2) {
					return -1;
				} else if (object1.getStartTm() > object2.getStartTm()) {
					return 1;
				} else if (object1.getStartTm() < object2.getStartTm()) {
					return -1;
				} else if (object1.getDistance() < object2.getDistance()) {
					return -1;
				} else if (object1.getDistance() > object2.getDistance()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		return c2;
	}

	/**
	 * Returns every scheduled class of one club across all days. There is no date or zone-category
	 * filter, and no distance is set.
	 */
	@Deprecated
	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitive2(
			String clubId) {
		String sql;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date d = new Date();

		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int currentHour24 = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMin = calendar.get(Calendar.MINUTE);
		int secondsNow = calendar.get(Calendar.SECOND);
		int millisecondsNow = calendar.get(Calendar.MILLISECOND);

		long timeNow = calendar.getTimeInMillis();

		ArrayList<AerobicClass> c2 = new ArrayList<AerobicClass>();

		AerobicClass ab = null;
		sql = "select DAY_ID, ii.InstructorName, cs.START_TIME, cs.END_TIME, "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, "
				+ "CALORIES, YOUTUBE_ID,  cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as "
				+ "[ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, cs.instructor_id, ii.instructorName, cs.Can_Reserve, "
				+ "cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, "
				+ "'' as [SubstituteDate], cs.ClassCanceled, cs.CanceledDate,"
				+ " c.CLASS_CATEGORY_ID, cs.StartTime, cs.EndTime "

				+ " from ClassSchedule2 cs " + "join " + TABLE_CLASS
				+ " c on cs.[CLASSES_ID] = c.[CLASSES_ID] "

				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "

				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ " where cb.CLUB_ID = ? " +
				" order by day_id, cs.StartTime";

		if (mDb != null) {
			Cursor c = mDb.rawQuery(sql, new String[] { clubId });

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();

					while (c.isAfterLast() == false) {

						try {
							int day = c.getInt(0);
							String cLocation = c.getString(15) + ", "
									+ c.getString(16);

							String substituteClassName = "";
							if (c.getInt(27) > 0) {
								String clubSQL2 = "select [Name] from " + TABLE_CLASS
										+ " where classes_id = '" + c.getString(27)
										+ "'";
								Cursor c2Club = mDb.rawQuery(clubSQL2, null);
								if (c != null) {
									if (c2Club.getCount() > 0) {
										c2Club.moveToFirst();
										substituteClassName = c2Club.getString(0);
									}
								}
								c2Club.close();
							}

							String substituteInstructorName = "";
							// Here substitute instructor ids of 0 and 1 both skip the lookup.
							if (c.getInt(26) > 1) {
								String clubSQ3L = "select InstructorName from InstructorInfo"
										+ " where InstructorId = '" + c.getString(26)
										+ "'";
								Cursor c3Club = mDb.rawQuery(clubSQ3L, null);
								if (c != null) {
									if (c3Club.getCount() > 0) {
										c3Club.moveToFirst();
										substituteInstructorName = c3Club
												.getString(0);
									}
									c3Club.close();
								}
							}

							// StartTime and EndTime are found by name, so they may move in the
							// select list. All other columns are still read by position.
							ab = new AerobicClass(c.getString(5), // cName
									c.getString(6), // cDescritpion
									c.getInt(4),
									c.getString(14),
									c.getInt(0), // dayID
									null,
									Lib.FormatUTCTime(c.getLong(c.getColumnIndex("StartTime")) * 1000),
									c.getDouble(13), // Clonger,
									c.getDouble(12), // CLat,
									0,
									0,
									c.getString(8), // What2Bring,
									c.getString(9), // Culories,
									c.getString(10), // CYouTube,
									cLocation,
									Lib.FormatUTCTime(c.getLong(c.getColumnIndex("EndTime")) * 1000),
									c.getString(1), // instrName
									c.getInt(21),
									c.getString(11),
									(c.getLong(c.getColumnIndex("StartTime")) * 1000),
									c.getString(22),
									substituteInstructorName,
									(c.getInt(23)) == 1 ? true : false,
									c.getInt(24),
									c.getInt(25),
									c.getInt(26),
									c.getInt(27), c.getInt(29),
									c.getString(28), c.getString(30),substituteClassName);

							// In this select list, column 31 is CLASS_CATEGORY_ID.
							ab._classCategoryID = c.getInt(31);

							ab.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(
									c.getInt(11), d.getTime());
							c2.add(ab);

						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

						c.moveToNext();
					}
				}
				c.close();
			}

		}
		Collections.sort(c2, new Comparator<AerobicClass>() {
			@Override
			public int compare(final AerobicClass object1, final AerobicClass object2) {
				long time1, time2;
				time1 = object1.getStartTm();
				time2 = object2.getStartTm();

				if (time1 < time2) {
					return -1;
				} else if (object1.getStartTm() > object2.getStartTm()) {
					return 1;
				} else if (object1.getStartTm() < object2.getStartTm()) {
					return -1;
				} else if (object1.getDistance() < object2.getDistance()) {
					return -1;
				} else if (object1.getDistance() > object2.getDistance()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		return c2;
	}

	/**
	 * Returns the brand of the club hosting the given schedule, or 0 when no row matches or the
	 * database is not open. Despite its name, clubId holds the brand id.
	 */
	public int getClubBrandForClass(int classId) {
		String clubSQL = "select c.BRAND_ID from ClassSchedule2 cs "
				+ "join Club c on c.CLUB_ID = cs.CLUB_ID  "
				+ "where cs.CLASS_SCHEDULES_ID = '" + classId + "'";
		int clubId = 0;
		if (mDb != null) {
			Cursor c = mDb.rawQuery(clubSQL, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					clubId = c.getInt(0);
				}
				c.close();
			}
		}
		return clubId;
	}

	/**
	 * Returns 0 when the club is not found or the database is not open.
	 */
	public int getClubBrand(String clubId) {
		String clubSQL = "select c.BRAND_ID from Club c "
				+ "where c.CLUB_ID = ?";
		int brandId = 0;
		if (mDb != null) {
			Cursor c = mDb.rawQuery(clubSQL, new String[] { clubId });
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					brandId = c.getInt(0);
				}
				c.close();
			}
		}
		return brandId;
	}

	public AerobicClass getClassScheduleByClassScheduleID(int classScheduleID) {
		 return getClassByClassScheduleID(classScheduleID);
	}

	/**
	 * Emits one placeholder per comma-separated piece and appends each trimmed id to args in the
	 * same order. For example, "3, 7,9" gives "?,?,?" and adds "3", "7", "9". String.split drops
	 * trailing empty pieces, so "3,7," gives two placeholders, while "3,,7" binds an empty string
	 * in the middle.
	 */
	private static String bindList(String ids, ArrayList<String> args) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("?");
			args.add(id.trim());
		}
		return sb.toString();
	}

	public AerobicClass getClassScheduleByClassScheduleID(
			int classScheduleID, String classDate) {
		getClubBrandForClass(classScheduleID);
		return getClassScheduleByClassScheduleIDCST(classScheduleID,
				classDate);
	}

	/**
	 * The timestamp is formatted in the device's default time zone, so near midnight the resulting
	 * date can differ from the UTC date.
	 */
	public AerobicClass getClassScheduleByClassScheduleID(
			int classScheduleID, long timelong) {
		getClubBrandForClass(classScheduleID);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date sampleDate = new Date();
		sampleDate.setTime(timelong);
		String classDate = sdf.format(sampleDate);
		return getClassScheduleByClassScheduleIDCST(classScheduleID,
				classDate);
	}

	/**
	 * Reads only the first matching row. Returns null when no row matches, the database is not
	 * open, or reading fails before the object is built.
	 */
	public AerobicClass getClassByClassScheduleID(int classID) {

		AerobicClass ab = null;

		String sql = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date d = new Date();

		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int currentHour24 = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMin = calendar.get(Calendar.MINUTE);
		int secondsNow = calendar.get(Calendar.SECOND);
		int millisecondsNow = calendar.get(Calendar.MILLISECOND);

		long timeNow = calendar.getTimeInMillis();

		sql = "select DAY_ID, ii.InstructorName, cs.START_TIME, cs.END_TIME, "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, "
				+ "CALORIES, YOUTUBE_ID,  cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as "
				+ "[ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, cs.instructor_id, ii.instructorName, cs.Can_Reserve, "
				+ "cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, "
				+ "'' as [SubstituteDate], cs.ClassCanceled, cs.CanceledDate,"
				+ " c.CLASS_CATEGORY_ID, cs.StartTime, cs.EndTime "

				+ " from ClassSchedule2 cs " + "join " + TABLE_CLASS
				+ " c on cs.[CLASSES_ID] = c.[CLASSES_ID] "

				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "

				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "where cs.CLASS_SCHEDULES_ID = '" + String.valueOf(classID)
				+ "' order by day_id, cs.StartTime";

		if (mDb != null) {
			Cursor c = mDb.rawQuery(sql, null);

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();

					// Only the first row is read
					if (c.isAfterLast() == false) {

						try {
							int day = c.getInt(0);
							String cLocation = c.getString(15) + ", "
									+ c.getString(16);

							String substituteClassName = "";
							if (c.getInt(27) > 0) {
								String clubSQL2 = "select [Name] from " + TABLE_CLASS
										+ " where classes_id = '" + c.getString(27)
										+ "'";
								Cursor c2Club = mDb.rawQuery(clubSQL2, null);
								if (c != null) {
									if (c2Club.getCount() > 0) {
										c2Club.moveToFirst();
										substituteClassName = c2Club.getString(0);
									}
								}
								c2Club.close();
							}

							String substituteInstructorName = "";
							if (c.getInt(26) > 1) {
								String clubSQ3L = "select InstructorName from InstructorInfo"
										+ " where InstructorId = '" + c.getString(26)
										+ "'";
								Cursor c3Club = mDb.rawQuery(clubSQ3L, null);
								if (c != null) {
									if (c3Club.getCount() > 0) {
										c3Club.moveToFirst();
										substituteInstructorName = c3Club
												.getString(0);
									}
									c3Club.close();
								}
							}

							ab = new AerobicClass(c.getString(5), // cName
									c.getString(6), // cDescritpion
									c.getInt(4),
									c.getString(14),
									c.getInt(0), // dayID
									null,
									Lib.FormatUTCTime(c.getLong(c.getColumnIndex("StartTime")) * 1000),
									c.getDouble(13), // Clonger,
									c.getDouble(12), // CLat,
									0,
									0,
									c.getString(8), // What2Bring,
									c.getString(9), // Culories,
									c.getString(10), // CYouTube,
									cLocation,
									Lib.FormatUTCTime(c.getLong(c.getColumnIndex("EndTime")) * 1000),
									c.getString(1), // instrName
									c.getInt(21),
									c.getString(11),
									(c.getLong(c.getColumnIndex("StartTime")) * 1000),
									c.getString(22),
									substituteInstructorName,
									(c.getInt(23)) == 1 ? true : false,
									c.getInt(24),
									c.getInt(25),
									c.getInt(26),
									c.getInt(27), c.getInt(29),
									c.getString(28), c.getString(30),
									substituteClassName, 0);

							ab.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(
									c.getInt(11), d.getTime());

							// The reserve type is set only for brand 5; for other brands it is
							// left as constructed.
							if (App.BrandId == 5){
								ab._reserveTypeID = c.getInt(32);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				c.close();
			}

		}

		return ab;
	}

}
