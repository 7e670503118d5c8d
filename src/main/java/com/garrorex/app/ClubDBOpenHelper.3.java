package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.garrorex.lib.Lib;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Database helper that builds favorite class and favorite club lists from
 * SQLite queries, formatting schedule and holiday hours for display.
 */
public class ClubDBOpenHelper extends SQLiteOpenHelper {
	private SQLiteDatabase mDb;
	public String TABLE_CLASS = "class2";
	/**
	 * Builds one display entry per favorite, in the order of items. An empty ClassHours gives a
	 * name-only entry with instructor "TBD". Otherwise the entry comes from the schedule slot that
	 * matches club, class, weekday and start time.
	 */
	public ArrayList<FavoriteClassListItem> getFavoriteClasses(FavoriteClasses3 items)
	{
		ArrayList<FavoriteClassListItem> list = new ArrayList();
	    
		FavoriteClass2 item = null;
		String query ; 
		Calendar c = Calendar.getInstance(); 
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		String weekDay = Integer.toString(weekday); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		
	for (int i=0;i<items.size();i++)
		{
			if(items.get(i).ClassHours.equals(""))
			{ 
				// Both ids are bound, so at most the single club/class pairing is read; the first
				// row is used.
				query = "select club.club_id, club.description, club.address, class2.classes_id, class2.name from class2, club where class2.classes_id = ? and club.club_id = ?";
				Cursor cursor = mDb.rawQuery(query, new String[] { items.get(i).ClassId, items.get(i).ClubId });
					if(cursor.moveToFirst()){
						list.add(new FavoriteClassListItem(cursor.getString(0),		//clubID
								 cursor.getString(1),			//clubDesc
								 cursor.getString(2),			//clubAddress
								 cursor.getString(3),			//classID
								 cursor.getString(4), 			//eventname
								 " ", "TBD", 0,"",false,0));
						}
					else{
						// No matching pairing: the entry is built from the stored ids alone and
						// labelled "Unknown class".
						list.add(new FavoriteClassListItem(items.get(i).ClubId,		//clubID
								 "",			//clubDesc
								 items.get(i).ClassId,			//clubAddress
								 "Unknown class",			//classID
								 "", 			//eventname
								 "", 			//desc2
								 "", 0,"",false,0));
					}
					
					cursor.close();	
			}
			else{
				try{
					item = items.get(i);
					String ClubId=item.ClubId;
					String ClassId=item.ClassId;
					String StartTimeStr=Integer.toString(item.ClassDay);
					String qStartTime = item.ClassHours;

								// cs.StartTime holds epoch seconds and is compared by time of day
								// only against ClassHours. The four bound values must stay in
								// placeholder order: club, class, day, time.
								query="select "+
										  "ii.instructorName ,c.NAME,cb.[description] as [ClubName],cb.[address],cb.[city] ,"+
										  "cs.[ClassCanceled] , cs.[CanceledDate] , cs.[SubstituteClassId] , cs.[SubstituteInstructorId]," +
										  "ii2.instructorName " +
										  "from "+
										  "ClassSchedule2 cs "+
										  "join "+TABLE_CLASS+" c on cs.[CLASSES_ID] = c.[CLASSES_ID] "+
										  "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "+
										  "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "+
										  "left join InstructorInfo ii2 on ii2.[InstructorId] = cs.[SubstituteInstructorId] "+
										  "where "+
										  "cs.CLUB_ID = ? "+
										  "  and cs.classes_id = ? "+
										  "  and cs.day_id = ? "+
										  "  and time(cs.StartTime, 'unixepoch') = time(?) "+
										  "order by day_id";
					Cursor sched = null,clubInfo=null; 
										
					String instructor="", eventname="",substituteClass="", sinstructor="", result="";
					String clubInfoStr="",clubAddress="";
					Boolean isCanceled=false;
					int substituteClassId=0;
					// -1 means the query threw, so neither branch below runs and the entry keeps
					// its blank defaults. 0 means the slot no longer exists.
					int schedCount=-1;
					try {							
						  sched = mDb.rawQuery(query, new String[] { ClubId, ClassId, StartTimeStr, qStartTime });
						  if (sched != null)
							  schedCount = sched.getCount();
					} catch (Exception e) {
						// schedule could not be read; the entry stays empty and not canceled
					}
					if (schedCount > 0) {
						try {
						sched.moveToFirst();

						while (!sched.isAfterLast()) {	
							// Every matching row overwrites these fields, so the last row's values
							// are shown.
							clubInfoStr=sched.getString(2);
							clubAddress=sched.getString(3)+" "+sched.getString(4);
							eventname=sched.getString(1);
							sinstructor=sched.getString(10);
							instructor=sched.getString(0);
							if(instructor==null)
								instructor="";
							if(instructor.equals(""))
								instructor="TBD";
							//Class# is replaced!
							substituteClassId=sched.getInt(sched.getColumnIndex("SubstituteClassId"));
							// A positive id means another class replaced this one in the slot; its
							// name is looked up for display.
							if (substituteClassId>0) 
							{
								String clubInfoQuery = "select c.NAME from "+TABLE_CLASS+" c where c.classes_id = '"
										+ substituteClassId + "' ";
								
								try {	
									clubInfo = mDb.rawQuery(clubInfoQuery, null);
									if (clubInfo != null && clubInfo.getCount() > 0) {
											clubInfo.moveToFirst();
											substituteClass=clubInfo.getString(0);
									}
									clubInfo.close();
								} catch (Exception ex) {}
							}
							
							// Column 5 is ClassCanceled. A cancellation takes precedence over a
							// substitute instructor.
							if(sched.getInt(5)==1)
							{
								isCanceled=true;
								// an unreadable cancel date ends reading the schedule
								String cnDate=sched.getString(6);
								if(cnDate.length()==0)
								{
									result = "Class Canceled";
								}
								else{
									SimpleDateFormat tempDate = new SimpleDateFormat("MM-dd-yyyy");
									SimpleDateFormat tempDateToDisplay = new SimpleDateFormat("MMM d");
									Date now1 = new Date();
									Date checkThis = tempDate.parse(cnDate);
									// The window is 1000*60*60*24*6 = 518,400,000 ms, that is 6
									// days. The end date is shown as month and day only when it
									// lies beyond that window.
									if (checkThis.getTime() > now1.getTime() + (1000L * 60L * 60L * 24L * 6L)) 
											result = "Class Canceled until " + tempDateToDisplay.format(checkThis.getTime());
									else	result = "Class Canceled";
								}
							}
							else if(sched.getInt(8)>0) { 
									String cnDate=sched.getString(9);
									SimpleDateFormat tempDate = new SimpleDateFormat("MM-dd-yyyy");
									SimpleDateFormat tempDateToDisplay = new SimpleDateFormat("MMM d");
									Date now1 = new Date();
									Date checkThis = tempDate.parse(cnDate);
									if (checkThis.getTime() > now1.getTime() + (1000L * 60L * 60L * 24L * 6L)) 
											result = "Sub until " + tempDateToDisplay.format(checkThis.getTime())+" - "+sched.getString(10);
									else	result = "Sub "+ tempDateToDisplay.format(checkThis.getTime())+" - "+sched.getString(10);
								}
								sched.moveToNext();
							}
						sched.close();
						} catch (Exception e) {
							// keep whatever was read before the failure
						}
					}
					else if (schedCount == 0) {
						// A vanished slot is shown as canceled. Class and club details then come
						// from their own tables because there is no schedule row to join.
						isCanceled=true;
						clubInfoStr="";
						clubAddress="";
						String ClassQuery = "select NAME from "+TABLE_CLASS+" where classes_id = ? ";
						result="This class is no longer offered in this time slot.";
						try {	
							clubInfo = mDb.rawQuery(ClassQuery, new String[] { ClassId });
							if (clubInfo != null && clubInfo.getCount() > 0) {
									clubInfo.moveToFirst();
									eventname=clubInfo.getString(0);
							}
							clubInfo.close();
						} catch (Exception ex) {}
						
						String clubInfoQuery = "select description, address, city " +
						" from Club where Club_Id = ? ";
						
						try {	
							clubInfo = mDb.rawQuery(clubInfoQuery, new String[] { ClubId });
							if (clubInfo == null) {
								clubInfoStr="";
								clubAddress="";
							} else if (clubInfo.getCount() <= 0) {
								clubInfoStr="Club Closed";
							} else {
								clubInfo.moveToFirst();
								clubInfoStr=clubInfo.getString(0);
								clubAddress=clubInfo.getString(1)+" "+clubInfo.getString(2);
							}
							clubInfo.close();
						} catch (Exception ex) {
							clubInfoStr="";
							clubAddress="";
						}
					}
					String datetostr = "";
					try {
				    	// The time is parsed with no date and then moved to ClassDay. For example,
				    	// "18:30:00.000" with ClassDay 2 (Calendar.MONDAY) formats as "Mon 6:30
				    	// PM".
				    	String time = item.ClassHours;
						SimpleDateFormat fromFormat = new SimpleDateFormat("HH:mm:ss.sss");
						Date parse = fromFormat.parse(time);
						Calendar cal = Calendar.getInstance();
						cal.setTime(parse);
						cal.set(Calendar.DAY_OF_WEEK, item.ClassDay);
						SimpleDateFormat fomat = new SimpleDateFormat("EEE h:mm a");
						datetostr = fomat.format(cal.getTime());
				    	} catch (Exception e) 
						{
				    		// unparseable class time: shown without a day and time
				    	}
					FavoriteClassListItem favoritelist= new FavoriteClassListItem (item.ClubId,		//clubID
									 clubInfoStr,			//clubDesc
									 clubAddress,			//clubAddress
									 item.ClassId,			//classID
									 eventname, 			//eventname
									 "@"+datetostr, 			//desc2
									 instructor,0,result,isCanceled,substituteClassId);
					favoritelist.SubstituteClassName=substituteClass;
					favoritelist.SubstituteClassInstructor=sinstructor;
					list.add(favoritelist);
					}
						catch(Exception ex){
						}
			}			
		} 
		return list;
	}
	
	// THIS METHOD ACCEPTS CHECKED CLUB ID, AND RETURNS THE SAME LIST OF CHECKED CLUBS WITH THIER STUB INFORMATION
	public FavoriteClubs2 getFavoriteClubs(FavoriteClubs2 checkedItems) { 	
		FavoriteClubs2 result = new FavoriteClubs2();
		String currentClub, currentClubDescription = "", clubID, countryCode, currentPhone = "", hoursToday = "";
		Double latitude= 0.0, longitude = 0.0;
		Calendar c = Calendar.getInstance(); 
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		String weekDay = Integer.toString(weekday);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		
		currentClub = "";
		String[] clubIds = new String[checkedItems.size()];
		// Adds one placeholder per club, e.g. three clubs give "?,?,?". clubIds fills in the same
		// order, so each query below binds every id.
		for (int i=0;i<checkedItems.size();i++)
		{
  		  clubIds[i] = checkedItems.get(i).ClubId;
  		  if(i<checkedItems.size()-1)
  			  currentClub += "?,";
  		  else currentClub = currentClub + "?";
		}
		String holidayQuery = "SELECT DISTINCT ch.Description, ch.CountryCode, t1.Time AS OPEN_TIME, "
				+ "t2.Time AS CLOSE_TIME, REGULAR_HOURS, CLOSED, t3.Time AS KK_OPEN_TIME, t4.Time AS KK_CLOSE_TIME, "
				+ "KK_CLOSED, KK_REGULAR_HOURS FROM ClubHoliday ch "
				+ "JOIN Club c ON ch.CountryCode = c.COUNTRYCODE "
				+ "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME "
				+ "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "JOIN Time t3 on t3.TimeID=ch.KK_OPEN_TIME "
				+ "JOIN Time t4 on t4.TimeID=ch.KK_CLOSE_TIME "
				+ "WHERE date(ObservedDate) = date('now', 'localtime') AND c.CLUB_ID IN (" + currentClub + ") ";
		String openHoursQuery = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED "
				+ "FROM ClubHours ch "
				+ "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME "
				+ "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "WHERE CLUB_ID IN (" + currentClub + ") AND SCHEDULE_TYPE_ID = '1' AND DAY_ID = '" + weekDay + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";
		String kidsHoursQuery = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, "
				+ "OPEN24, CLOSED FROM ClubHours ch "
				+ "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME "
				+ "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "WHERE CLUB_ID IN (" + currentClub + ") AND SCHEDULE_TYPE_ID = '2' AND DAY_ID = '" + weekDay + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID";
		// The hours cursors are read once for all clubs and rescanned from the start for each
		// club.
		Cursor cursor1 = mDb.rawQuery(openHoursQuery, clubIds);
		Cursor cursor2 = mDb.rawQuery(kidsHoursQuery, clubIds);
		Cursor holidayCursor = mDb.rawQuery(holidayQuery, clubIds);
		try {
			for (int i=0;i<checkedItems.size();i++)
			{
				String basicQuery = "SELECT CLUB_ID, DESCRIPTION, PHONE, COUNTRYCODE, LAT, LON FROM Club WHERE CLUB_ID = ?" ;

				Cursor cursor = mDb.rawQuery(basicQuery, new String[] { checkedItems.get(i).ClubId });
				boolean todayDone = false;
				int competeOpen = 1, kidsOpen = 1;

				// Ids with no Club row add nothing to the result.
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					clubID = cursor.getString(0);
					currentClubDescription = cursor.getString(1);
					currentPhone = cursor.getString(2);
					countryCode = cursor.getString(3);
					latitude = cursor.getDouble(4);
					longitude = cursor.getDouble(5);

					// After this scan, isAfterLast means the club has no regular hours row for
					// today.
					cursor1.moveToFirst();
					while (cursor1.isAfterLast() == false){
						if(cursor1.getString(0).equals(clubID)) {
							break;
						}
						cursor1.moveToNext();
					}

					holidayCursor.moveToFirst();
					// Only the sign of hol matters: -1 means no holiday applies today.
					int hol = -1;

					while (holidayCursor.isAfterLast() == false){
						hol++;
						if(holidayCursor.getString(1).equals(countryCode)) {
							break;
						}
						holidayCursor.moveToNext();
					}
					// no holiday row for this club's country
					if (holidayCursor.isAfterLast())
						hol = -1;

					// REGULAR_HOURS "0" means holiday hours replace the regular schedule. CLOSED
					// "1" closes the whole club.
					if (hol > -1 && (holidayCursor.getString(4).equals("0"))) {
						competeOpen = 0;
						if ((holidayCursor.getString(5).equals("1"))) {
							hoursToday = "Closed\nKids Klub: Closed";
							todayDone = true;
							kidsOpen = 1;
						} else
							kidsOpen = 0;
						if (!todayDone) {
							// this placeholder time means the regular opening time applies
							if (holidayCursor.getString(2).equals("1900-01-01 01:00:00.000"))
								hoursToday = "Today's Hours:" + Lib.FormatTimeForSchedule(dateFormat.parse(cursor1.getString(1)));
							else
								hoursToday = "Today's Hours:" + Lib.FormatTimeForSchedule(dateFormat.parse(holidayCursor.getString(2)));
							// The placeholder close time shows only the opening time.
							if (!holidayCursor.getString(3).equals("1900-01-01 01:00:00.000")) {
								hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(holidayCursor.getString(3)));
							}

							// KK_CLOSED is column 8. When KK_REGULAR_HOURS is not "0", the regular
							// kids schedule applies and is appended below.
							if (!holidayCursor.getString(8).equals("1")) {
								if (!holidayCursor.getString(9).equals("0")) {
									kidsOpen = 1;
								} else {
									hoursToday += "\nKids Klub: " + Lib.FormatTimeForSchedule(dateFormat.parse(holidayCursor.getString(6)));
									hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(holidayCursor.getString(7)));
								}
							} else {
								hoursToday += "\nKids Klub: Closed";
								kidsOpen = 0;
							}
						}
					}

					// With no holiday override, the regular hours replace whatever hoursToday
					// held.
					if (competeOpen == 1) {
						if (cursor1.isAfterLast()) {
							hoursToday = "Today's Hours: Closed";
						} else {
							hoursToday = "Today's Hours: " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor1.getString(1)));
							hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor1.getString(2)));
						}
					}

					if (kidsOpen == 1) {
						cursor2.moveToFirst();
						while (cursor2.isAfterLast() == false) {
							if ((cursor2.getString(0).equals(clubID))) {
								if (cursor2.getString(4).equals("1")) {
									hoursToday += "Kids Klub: Closed";
								} else {
									hoursToday += "Kids Klub: " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor2.getString(1)));
									hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor2.getString(2)));
								}
								// A second adjacent row for the same club adds a second time
								// range. Any further rows are ignored.
								cursor2.moveToNext();
								if (!cursor2.isAfterLast() && cursor2.getString(0).equals(clubID)) {
									hoursToday += ", " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor2.getString(1)));
									hoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursor2.getString(2)));
								}
								break;
							}
							cursor2.moveToNext();
						}
					}

					// Schedule types 3 to 5 are each queried for all clubs. A type with no row for
					// this club adds nothing to otherHours.
					int[] HOURTYPE = new int[]{3, 4, 5};

					ArrayList<String> otherHours = new ArrayList<>();

					for (int k = 0; k < HOURTYPE.length; k++) {
						String otherHoursQuery = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED, cht.DESCRIPTION " +
								"FROM ClubHours ch JOIN Time t1 on t1.TimeID=ch.OPEN_TIME JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME " +
								"JOIN ClubHourType cht on ch.Schedule_Type_ID = cht.ClubHourType WHERE CLUB_ID IN (" +
								"" + currentClub + ") AND SCHEDULE_TYPE_ID = '" + HOURTYPE[k] + "' AND DAY_ID = '" + weekDay + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID";

						Cursor cursorOtherHours = mDb.rawQuery(otherHoursQuery, clubIds);

						cursorOtherHours.moveToFirst();
						if (cursorOtherHours.isAfterLast() == false) {
							// The description comes from the first row. All rows share one
							// schedule type, so it is the same for every club.
							String desc = cursorOtherHours.getString(5);
							while (cursorOtherHours.isAfterLast() == false) {
								if ((cursorOtherHours.getString(0).equals(clubID))) {
									String otherHoursToday;
									if (cursorOtherHours.getString(4).equals("1")) {
										otherHoursToday = desc + ": Closed";
									} else {
										otherHoursToday = desc + ": " + Lib.FormatTimeForSchedule(dateFormat.parse(cursorOtherHours.getString(1)));
										otherHoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursorOtherHours.getString(2)));
									}
									cursorOtherHours.moveToNext();
									if (!cursorOtherHours.isAfterLast() && cursorOtherHours.getString(0).equals(clubID)) {
										otherHoursToday += ", " + Lib.FormatTimeForSchedule(dateFormat.parse(cursorOtherHours.getString(1)));
										otherHoursToday += " - " + Lib.FormatTimeForSchedule(dateFormat.parse(cursorOtherHours.getString(2)));
									}
									otherHours.add(otherHoursToday);
									break;
								}
								cursorOtherHours.moveToNext();
							}
						}
						cursorOtherHours.close();
					}

					result.add(new FavoriteClub2(clubID,currentClubDescription, currentPhone, hoursToday, otherHours, latitude, longitude));
					cursor.moveToNext();
				}
				cursor.close();
			}
			cursor1.close();
			cursor2.close();
			holidayCursor.close();
			return result;
		}
		catch(Exception e) {return result;}
	}

}
