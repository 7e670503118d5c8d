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

	private SQLiteDatabase mDb;
	/**
	 * Only the first query and the name lookups use this field. The other two queries name Class2
	 * directly, so changing it does not affect them.
	 */
	public String TABLE_CLASS = "class2";

	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitiveNew(String clubId) {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		
		Date currenDateTime = new Date();
	    Calendar cal = Calendar.getInstance();
	    Calendar localToday = Calendar.getInstance();
	    
	    int localDayOfWeek = localToday.get(Calendar.DAY_OF_WEEK);
	    int localHour = localToday.get(Calendar.HOUR_OF_DAY);
	    int localMin = localToday.get(Calendar.MINUTE);
	    int localSec = localToday.get(Calendar.SECOND);
	    int localMSec = localToday.get(Calendar.MILLISECOND);

	    long localUTCMSec = localToday.getTimeInMillis();
	    
	    ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();	

	    // Rows are read by column position below, so the order of this select list must not
	    // change. Index 26 is SubstituteInstructorId, 27 is SubstituteClassId and 29 is
	    // ClassCanceled.
	    String query = "select DAY_ID, '' as INSTRUCTOR, cs.StartTime as [START_TIME], cs.EndTime as [END_TIME], "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, "
				+ "CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON],  "
				+ "cb.[description] as [ClubName], cb.[address], cb.[city], "
				+ "c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, "
				+ "cs.instructor_id, ii.instructorName, "
				+ " cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, cs.CanceledDate, cs.CanceledTime " 
				+ " from ClassSchedule2 cs join "+TABLE_CLASS+" c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "where cb.CLUB_ID = ?"
				+ " order by cs.StartTime";
		
		// With no open database every method here skips its query and returns an empty list, false
		// or a default object.
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(clubId) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				try {
					while (!cursor.isAfterLast()) {
						int classId = cursor.getInt(0);
						long startTime = cursor.getLong(2);
						long endtime = cursor.getLong(3);
						// StartTime and EndTime are stored in seconds, so they are scaled to
						// milliseconds here; 1,700 seconds becomes 1,700,000 ms.
						long timeInMiliseconds = startTime * 1000;
						long timeInMilisecondsEnd = endtime * 1000;

						String nt =Lib.FormatLocalTime(timeInMiliseconds);
						String ts =Lib.FormatUTCTime(timeInMiliseconds);
						String et =Lib.FormatUTCTime(timeInMilisecondsEnd);
						
						String clubAdd = cursor.getString(15) + ", " + cursor.getString(16);
						int reschId = cursor.getInt(0);
						String originalClassName = "";
						
						// Only a positive SubstituteClassId triggers the lookup. Otherwise
						// originalClassName stays empty.
						int sClassId = cursor.getInt(27);
						if( sClassId > 0)
						{
							query = "select [Name] from "+TABLE_CLASS+" where classes_id = '"+ cursor.getString(27) + "'";
							Cursor cClassName = mDb.rawQuery(query, null);

							if (cursor != null && cClassName.getCount() > 0) 
							{
								cClassName.moveToFirst();
								originalClassName = cClassName.getString(0);
							}
							cClassName.close();
						}
						
						String SubstituteInstructor = "";
						// The same variable now holds the substitute instructor id. A positive
						// value looks up that instructor's name, otherwise it stays empty.
						sClassId = cursor.getInt(26);
						if( sClassId > 0)
						{
							query = "select InstructorName from InstructorInfo where InstructorId = '"+ cursor.getString(26) + "'";
							Cursor cClassIns = mDb.rawQuery(query, null);

							if (cursor != null && cClassIns.getCount() > 0) 
							{
								cClassIns.moveToFirst();
								SubstituteInstructor = cClassIns.getString(0);
							}
							cClassIns.close();
						}
						
						AerobicClass ac =  new AerobicClass(cursor.getString(5), cursor.getString(6), 
							cursor.getInt(4), cursor.getString(14), reschId, null, ts, 
							cursor.getDouble(13), cursor.getDouble(12), 0.0, 0.0, cursor.getString(8), 
							cursor.getString(9), cursor.getString(10), clubAdd, et, 
							cursor.getString(1), cursor.getInt(21), cursor.getString(11), 
							timeInMiliseconds, cursor.getString(22),SubstituteInstructor, 
							cursor.getInt(23)==1,cursor.getInt(24),cursor.getInt(25), cursor.getInt(26), 
							cursor.getInt(27),cursor.getInt(29),cursor.getString(28), cursor.getString(30), originalClassName);
						
						// Minutes are counted from the moment this method started, not from when
						// each row is read.
						ac.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11),currenDateTime.getTime()); 
						
						classes.add(ac);
						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.close();
			}
		}
		
		
		// The list is sorted again even though the query orders by StartTime. Ties on getStartTm
		// are broken by the smaller getDistance first.
		Collections.sort(classes, new Comparator<AerobicClass>() {
			@Override
			public int compare(final AerobicClass object1, final AerobicClass object2) {
				
				
				if (object1.getStartTm() < object2.getStartTm())
					return -1;
				if (object1.getStartTm() > object2.getStartTm())
					return 1;
				if (object1.getStartTm() < object2.getStartTm())
					return -1;
				if (object1.getDistance() < object2.getDistance())
					return -1;
				if (object1.getDistance() > object2.getDistance())
					return 1;
				return 0;

			}
			
		});
		return classes;
	}
	
	/**
	 * Returns true when the club has at least one scheduled class whose UICategoryId matches a
	 * SearchClassCategory row. The inner join drops classes without one.
	 */
	public boolean getCSTClassesByClubId(String clubId) {
	
	    ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();	
		String query = "select DAY_ID, '' as  INSTRUCTOR, cs.StartTime as [START_TIME], cs.EndTime as [END_TIME], cs.CLASSES_ID, NAME, c.DESCRIPTION,"
				+ " CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], "
				+ "cb.[description] as [ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, "
				+ "cs.instructor_id, ii.instructorName, "
				+ "cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, cs.CanceledDate,"
				+ " c.UICategoryId, sc.ReserveType,cs.CanceledTime "
				+ " from ClassSchedule2 cs join Class2 c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "join SearchClassCategory sc on sc.CategoryId = c.UICategoryId "
				+ "where cb.CLUB_ID = ?";
		
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(clubId) });
			if (cursor != null) 
			{
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					if(!cursor.isAfterLast())
					{
						cursor.close();
						return true;
					}
				}
				cursor.close();
			}
			
		}
		return false;
	}
	
	public ArrayList<AerobicClass> getClassesByClubIdByDateByCustomerID(String clubId, String ClassDay) {
		MyZone myz = (MyZone) new Util().LoadObject(App.AppContext(), "myzone");
		int IsPilatesAvailable = myz.IsPilatesAvailable;
		int IsHIITAvailable = myz.IsHIITAvailable;
		int IsHotYogaAvailable = myz.IsHotYogaAvailable;

		// ClassDay must be MM/dd/yyyy and is read as midnight UTC. If parsing fails, date keeps
		// the current time.
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date();
		long dt = 0;
		try {
			date = df.parse(ClassDay);
		} catch (Exception e) {
		}
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		// The value is converted to seconds to match ClassTime, and it is compared as a quoted
		// literal. 86,400,000 ms becomes 86400.
		dt = date.getTime() / 1000;
		
	    ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();	

	    String query = "select DAY_ID, '' as  INSTRUCTOR, cs.StartTime as [START_TIME], cs.EndTime as [END_TIME], cs.CLASSES_ID, NAME, c.DESCRIPTION,"
				+ " CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], "
				+ "cb.[description] as [ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort, "
				+ "c.ToneEffort, c.DanceEffort, "
				+ "cs.instructor_id, ii.instructorName, "
				+ "cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, cs.CanceledDate,"
				+ " c.UICategoryId, sc.ReserveType,cs.CanceledTime "
				+ " from ClassSchedule2 cs join Class2 c on cs.[CLASSES_ID] = c.[CLASSES_ID] "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "join SearchClassCategory sc on sc.CategoryId = c.UICategoryId "
				+ "where cb.CLUB_ID = ?"
				+ " and  ClassTime=  '"+dt+"' "
				+ " order by cs.StartTime";
		
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(clubId) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				try {
					while (!cursor.isAfterLast()) {
						long startTime = cursor.getLong(2);
						long endtime = cursor.getLong(3);
						long timeInMiliseconds = startTime * 1000;
						long timeInMilisecondsEnd = endtime * 1000;
						
						String ts =Lib.FormatUTCTime(timeInMiliseconds);
						String et =Lib.FormatUTCTime(timeInMilisecondsEnd);
						
						String clubAdd = cursor.getString(15) + ", " + cursor.getString(16);
						String originalClassName = "";
						
						
						int sClassId = cursor.getInt(27);
						if( sClassId > 0)
						{
							query = "select [Name] from "+TABLE_CLASS+" where classes_id = '"+ cursor.getString(27) + "'";
							Cursor cClassName = mDb.rawQuery(query, null);

							if (cursor != null && cClassName.getCount() > 0) 
							{
								cClassName.moveToFirst();
								originalClassName = cClassName.getString(0);
							}
							cClassName.close();
						}
						
						String SubstituteInstructor = "";
						sClassId = cursor.getInt(26);
						if( sClassId > 0)
						{
							query = "select InstructorName from InstructorInfo where InstructorId = '"+ cursor.getString(26) + "'";
							Cursor cClassIns = mDb.rawQuery(query, null);

							if (cursor != null) 
							{
								if(cClassIns.getCount() > 0)
								{
									cClassIns.moveToFirst();
									SubstituteInstructor = cClassIns.getString(0);
								}
								cClassIns.close();
							}
							
						}
						
						AerobicClass ac = new AerobicClass(cursor.getString(5), cursor.getString(6), 
							cursor.getInt(4), cursor.getString(14), cursor.getInt(0), null, ts, 
							cursor.getDouble(13), cursor.getDouble(12), 0.0, 0.0, cursor.getString(8), 
							cursor.getString(9), cursor.getString(10), clubAdd, et, 
							cursor.getString(1), cursor.getInt(21), cursor.getString(11), 
							timeInMiliseconds, cursor.getString(22),SubstituteInstructor, 
							cursor.getInt(23)==1,cursor.getInt(24),cursor.getInt(25), cursor.getInt(26), 
							cursor.getInt(27),cursor.getInt(29),cursor.getString(28), cursor.getString(30), originalClassName);
						
						// Minutes are measured from the requested day's midnight UTC, or from now
						// if ClassDay failed to parse.
						ac.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11),date.getTime()); 

						// Columns 31 and 32 exist only in this query's select list.
						ac._classCategoryID = cursor.getInt(31);
						ac._reserveTypeID = cursor.getInt(32);
						
						// categories 17, 18 and 19 are listed only when the matching MyZone option is available
						int classCategory = ac._classCategoryID;

						if( (classCategory == 17 && IsPilatesAvailable==1)
							||(classCategory==18 && IsHIITAvailable==1)
							||(classCategory==19 && IsHotYogaAvailable==1)
							||(classCategory!=17 && classCategory!=18	&& classCategory!=19)
						  )
						{				
							classes.add(ac);
						}
						cursor.moveToNext();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.close();
			}
		}
		
		Collections.sort(classes, new Comparator<AerobicClass>() {
			@Override
			public int compare(final AerobicClass object1, final AerobicClass object2) {
				
				
				if (object1.getStartTm() < object2.getStartTm())
					return -1;
				if (object1.getStartTm() > object2.getStartTm())
					return 1;
				if (object1.getStartTm() < object2.getStartTm())
					return -1;
				if (object1.getDistance() < object2.getDistance())
					return -1;
				if (object1.getDistance() > object2.getDistance())
					return 1;
				return 0;

			}
			
		});
		return classes;
	}
	
	public ArrayList<AerobicClass> getClassesByClubIdByDateByCustomerID(
			String CustomerId, String clubId, String ClassDay) {
		// This overload passes zero coordinates and an empty city/state string.
		return getClassesByClubIdByDateByCustomerID(CustomerId,
				clubId,
				 ClassDay, 0.0, 0.0,"");
	}
	

	/**
	 * If no row matches, the returned object keeps its default field values.
	 */
	public ClassScheduleStatus GetClassScheduleStatus(int StatusId)
	{
		ClassScheduleStatus css = new ClassScheduleStatus();

		// When several brands define the same StatusId, the row with the highest BrandId wins.
		String query = "select ButtonText,MessageText,TextIndicator, TextColor, UserInteractionEnable, Description from ClassScheduleStatus where StatusId = "
				+ StatusId +" order by BrandId desc limit 1";

		
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor != null) 
			{
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					css.ButtonText = cursor.getString(0);
					css.MessageText = cursor.getString(1);
					css.TextIndicator = cursor.getString(2);
					css.TextColor = cursor.getString(3);
					css.UserInteractionEnable = cursor.getInt(4);
				}
				cursor.close();
			}
		}
		return css;
	}
	
	/**
	 * The caller's lat/longi are used unless cityState is non-empty. In that case they are
	 * replaced by the centre of the bounding box of that city's clubs.
	 */
	public AerobicClass GetClassDistance(double lat, double longi, String cityState, AerobicClass oClass)
	{
		String strCityState = "";
		if(!cityState.equals(""))
		{
			strCityState = cityState;
			
			// the reference point becomes the centre of the clubs in the given city
			String query = "select min(lat) as minLat, max(lat) as maxLat, min(lon) as minLon, max(lon) as maxLon from club where City || ', ' || State = ?";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(query, new String[] { strCityState.toUpperCase() });
				if (cursor != null) 
				{
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						// An aggregate query without GROUP BY returns one row, so this loop runs
						// once.
						while(!cursor.isAfterLast())
						{
							try
							{
								double minLat = cursor.getDouble(0);
								double maxLat = cursor.getDouble(1);
								double lot = cursor.getDouble(2);
								double lon = cursor.getDouble(3);
								// Midpoint of the extremes: minLat 33.0 and maxLat 34.0 give 33.5.
								lat = (minLat+maxLat)/2;
								longi = (lot+lon)/2;
							}
							catch(Exception ex)
							{

							}
							try
							{
								cursor.moveToNext();
							}
							catch(Exception ex)
							{
								
							}
							
						}
					}
					cursor.close();
				}
			}
		}
		
		// The distance is from the club's stored coordinates to the reference point. The object
		// passed in is changed and then returned.
		Club c = getClubByClubID(oClass.getClubID());
		c.distance = DistanceCalc.calculateDistance(
				c.getLatitude(), c.getLongitude(), lat,
				longi);
		oClass.setDistance(c.distance);
		return oClass;
	}
}
