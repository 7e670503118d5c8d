package com.garrorex.app;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import com.garrorex.lib.Lib;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Query helper over the club, class schedule and amenity tables in mDb. The list-returning methods
 * return empty results when mDb is null.
 */
public class ClubDBOpenHelper extends SQLiteOpenHelper {

	private SQLiteDatabase mDb;
	/**
	 * Spliced into the schedule joins and the substitute-name lookups, so changing it switches the
	 * class table for all of them.
	 */
	public String TABLE_CLASS = "class2";
    
	/**
	 * City overload: takes the clubs near the city that offer classId and measures distance from
	 * the centre of the bounding box around the city's clubs. For example, latitudes 33.0 to 34.0
	 * give centerLat 33.5.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(String cityState, int classId, int id)
	{
		List<Club>clubs = getNearestClubs(cityState, classId);
		// The centre stays at 0,0 when mDb is null.
		double centerLat = 0, centerLon = 0;
		
		// center of the bounding box of all clubs in the city
		String selectQuery = "select min(lat) as minLat, max(lat) as maxLat, "
				+ "min(lon) as minLon, max(lon) as maxLon from club "
				+ "where City || ', ' || State = ?";		
		if(mDb != null)
		{
			Cursor cursor = mDb.rawQuery(selectQuery, new String[] {cityState.toUpperCase()});
			if(cursor != null)
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) 
					{
						try
						{
						
							double minLat = cursor.getDouble(0);
							double maxLat = cursor.getDouble(1);
							double minLon = cursor.getDouble(2);
							double maxLon = cursor.getDouble(3);
							centerLat = (minLat + maxLat) / 2;
							centerLon = (minLon + maxLon) / 2;
						}
						catch(Exception ex)
						{
							continue;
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
		
		return getNearestClubsClassScheduleTimeSensitive2(clubs, centerLat, centerLon, classId, id);
		
	}
	
	 /**
	  * Instructor overload: returns schedules for the comma-separated instructor ids at any club.
	  * lat and lon are only the distance reference.
	  */
	 public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double lat, double lon, String instructorId, int id) {
			
		 	SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
	        Date currentDate = new Date();
	        Calendar c = Calendar.getInstance();
	        c = Calendar.getInstance();
	        int dow = c.get(Calendar.DAY_OF_WEEK);
	        int hh = c.get(Calendar.HOUR_OF_DAY);
	        int mm = c.get(Calendar.MINUTE);
	        int ss = c.get(Calendar.SECOND);
	        int ms = c.get(Calendar.MILLISECOND);
	        long currentTimeMilliseconds = c.getTimeInMillis();
			
			ArrayList<String> instructorArgs = new ArrayList<String>();
			StringBuilder instructorList = new StringBuilder("(");
			if(instructorId != null)
			{
				// Blank parts are skipped, e.g. "12, ,7" yields "(cast(? as int),cast(? as int))"
				// with arguments "12" and "7".
				for(String part : instructorId.split(","))
				{
					String value = part.trim();
					if(value.length() == 0)
						continue;
					if(instructorArgs.size() > 0)
						instructorList.append(",");
					// Both sides are cast to int, so a stored "07" matches the input "7".
					instructorList.append("cast(? as int)");
					instructorArgs.add(value);
				}
			}
			// With null or all-blank input the list is "()", which SQLite accepts as an empty IN
			// list, so no rows match and an empty list is returned.
			instructorList.append(")");
			String instructors = instructorList.toString();
			
			ArrayList<AerobicClass>classes = new ArrayList<AerobicClass>();
			
			// Columns are read by position below, so adding or removing a select item shifts every
			// later index; instructor name appears at both 1 and 22, and 26 to 30 are the
			// substitute and cancel fields.
			String selectQuery = "select DAY_ID, " +					//0
				   "ii.InstructorName, " +							//1
				   "cs.START_TIME, " +								//2
				   "cs.END_TIME, " +								//3
				   "cs.CLASSES_ID, " +								//4
				   "NAME, " +										//5
				   "c.DESCRIPTION, "+								//6
				   "CLASS_CATEGORY_ID, "+							//7
				   "WHAT_TO_BRING, " +								//8
				   "CALORIES, " +									//9
				   "YOUTUBE_ID, " +									//10
				   "cb.CLUB_ID, " +									//11
				   "cb.[LAT], " +									//12
				   "cb.[LON], " +									//13
				   "cb.[description] as [ClubName], " +				//14
				   "cb.[address], " +
				   "cb.[city], " +
				   "c.CardioEffort, " +
				   "c.BalanceEffort, " +
				   "c.ToneEffort, " +
				   "c.DanceEffort, " +
				   "cs.instructor_id, " + 
				   "ii.instructorName, " +							//22
				   "cs.Can_Reserve, " +	
				   "cs.class_schedules_id, " +
				   "cs.Minutes_In_Advance, " +						//25
				   "cs.SubstituteInstructorId, " +
				   "cs.SubstituteClassId, " +
				   "cs.SubstituteDate, " +
				   "cs.ClassCanceled, " +
				   "cs.CanceledDate, " +
				   "cs.StartTime, " +
				   "cs.EndTime " +
				   " from ClassSchedule2 cs join " + TABLE_CLASS + " c on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
				   " join Club  cb on cb.CLUB_ID = cs.CLUB_ID " + 
				   " left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id]" +
				   " where cast(cs.instructor_id as int) in " + instructors +
				   " order by day_id, cs.StartTime";
			
			if(mDb != null)
			{
				Cursor cursor = mDb.rawQuery(selectQuery, instructorArgs.toArray(new String[instructorArgs.size()])); 
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) 
					{
						try{
						AerobicClass aerobicClass;
							int day_id = cursor.getInt(0);
							String clubAddress = cursor.getString(15) + ", " + cursor.getString(16);
							String substituteName = "";
							// A positive substitute class id looks up that class's name; otherwise
							// the name stays empty.
							if(cursor.getInt(27) > 0)
							{
								String selectsubquery = "select [Name] from " + TABLE_CLASS + " where classes_id = '" + cursor.getString(27) + "'";
								Cursor suc = mDb.rawQuery(selectsubquery,null);
								if(cursor != null && suc.getCount() > 0)
								{
									suc.moveToFirst();
									substituteName =suc.getString(0); 
								}
								suc.close();
							}
							String substituteInstructorName = "";
							// Only substitute instructor ids above 1 trigger the name lookup; 0
							// and 1 leave the name empty.
							if(cursor.getInt(26) > 1)
							{
								String selectsubquery = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(26) + "'";
								Cursor suc = mDb.rawQuery(selectsubquery,null);
								if(cursor != null)
								{
									if(suc.getCount() > 0)
									{
									suc.moveToFirst();
										substituteInstructorName =suc.getString(0); 
									}
									suc.close();
								}
							}
							// StartTime and EndTime are stored in seconds and scaled to
							// milliseconds, e.g. 1700000000 becomes 1700000000000. Each coordinate
							// pair is passed longitude first: club lon (13), club lat (12), then
							// the reference lon, lat.
							aerobicClass = new AerobicClass(cursor.getString(5), cursor.getString(6), 
							    cursor.getInt(4),cursor.getString(14), cursor.getInt(0),
					        	null, Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("StartTime"))*1000), cursor.getDouble(13), cursor.getDouble(12),
					        	lon, lat,  cursor.getString(8), cursor.getString(9),cursor.getString(10), clubAddress,
					        	Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("EndTime"))*1000),cursor.getString(1), cursor.getInt(21), cursor.getString(11),
					        	cursor.getLong(cursor.getColumnIndex("StartTime")) * 1000, cursor.getString(22), substituteInstructorName, cursor.getInt(23) == 1,
					        	cursor.getInt(24), cursor.getInt(25),  cursor.getInt(26),  cursor.getInt(27),
					        	cursor.getInt(29), cursor.getString(28),cursor.getString(30),substituteName);
							
							
							// Every row uses the same "now", taken once at the start of the
							// method.
							aerobicClass.MinutesUntilClassStart
							
								= MinutesUntilClassStartsAtClub(cursor.getInt(11), currentDate.getTime());
							classes.add(aerobicClass);
						
						cursor.moveToNext();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							// The first failing row ends the scan; rows already read are still
							// sorted and returned.
							break;
						}
							
					}
					cursor.close();		
				}
			}
			// The final order is start time ascending, then nearer distance, replacing the query's
			// day_id ordering.
			Collections.sort(classes, new Comparator<AerobicClass>() {
	            public int compare(AerobicClass con1, AerobicClass con2) {
	                
	                long retVal = 0;
	              	                                
	                	if (con1.getStartTm() < con2.getStartTm()) retVal = -1; 
	                	else if (con1.getStartTm() > con2.getStartTm()) retVal = 1;
	                	else {
	                		if (con1.getStartTm() < con2.getStartTm()) retVal = -1; 
	                		else if (con1.getStartTm() > con2.getStartTm()) retVal = 1;
	                		else {
	                			if (con1.getDistance() < con2.getDistance()) retVal = -1;
	                			else if (con1.getDistance() > con2.getDistance()) retVal = 1; 
	                		}
	                	}	                	
                return (int) retVal;
	            }
	        });
			return classes;	
		}
			

	 /**
	  * Location overload: the same point is used both to pick nearby clubs and as the distance
	  * reference.
	  */
	 public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double lat, double lon, int classId, int id) {
			
		 List<Club>clubs = getNearestClubs(lat, lon, classId, id);
		 return getNearestClubsClassScheduleTimeSensitive2(clubs, lat, lon, classId, id);
	 }
	 
		/**
		 * Club-list overload: returns schedules of classId at the given clubs, with distances
		 * measured from lat and lon.
		 */
		public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(List<Club>clubs,  double lat, double lon, int classId, int id) {
			
		 	SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
	        Date currentDate = new Date();		 
	        Calendar c = Calendar.getInstance();
	        c = Calendar.getInstance();
	        int dow = c.get(Calendar.DAY_OF_WEEK);
	        int hh = c.get(Calendar.HOUR_OF_DAY);
	        int mm = c.get(Calendar.MINUTE);
	        int ss = c.get(Calendar.SECOND);
	        int ms = c.get(Calendar.MILLISECOND);
	        long currentTimeMilliseconds = c.getTimeInMillis();
			String clubIds = "(", selectQuery;
			ArrayList<AerobicClass>classes = new ArrayList<AerobicClass>();
			AerobicClass  aerobicClass ;
			boolean first = true;
			// Builds a quoted IN list, e.g. clubs 101 and 205 give "('101','205')". An empty list
			// gives "()" and no rows.
			for(Club cb : clubs)
			{
				if(first)
				{
					clubIds += "'" + cb.getClubId() + "'";
					first = false;
				}
				else
					clubIds += ",'" + cb.getClubId() + "'";
			}
			clubIds += ")";
			
			// The where clause keeps three cases: classId with no substitute class, any schedule
			// substituted into classId that is not canceled, and canceled occurrences of classId
			// so they still appear. SubstituteDate is an empty literal here, so column 28 is
			// always "" in this overload.
			selectQuery = "select DAY_ID, " +					//0
				   "ii.InstructorName, " +							//1
				   "cs.START_TIME, " +								//2
				   "cs.END_TIME, " +								//3
				   "cs.CLASSES_ID, " +								//4
				   "NAME, " +										//5
				   "c.DESCRIPTION, "+								//6
				   "CLASS_CATEGORY_ID, "+							//7
				   "WHAT_TO_BRING, " +								//8
				   "CALORIES, " +									//9
				   "YOUTUBE_ID, " +									//10
				   "cb.CLUB_ID, " +									//11
				   "cb.[LAT], " +									//12
				   "cb.[LON], " +									//13
				   "cb.[description] as [ClubName], " +				//14
				   "cb.[address], " +
				   "cb.[city], " +
				   "c.CardioEffort, " +
				   "c.BalanceEffort, " +
				   "c.ToneEffort, " +
				   "c.DanceEffort, " +
				   "cs.instructor_id, " + 
				   "ii.instructorName, " +							//22
				   "cs.Can_Reserve, " +							//23
				   "cs.class_schedules_id, " +
				   "cs.Minutes_In_Advance, " +						//25
				   "cs.SubstituteInstructorId, " +
				   "cs.SubstituteClassId, " +
				   "'' as SubstituteDate, " +
				   "cs.ClassCanceled, " +
				   "cs.CanceledDate, " +
				   "cs.StartTime, " +
				   "cs.EndTime " +
				   " from ClassSchedule2 cs join " + TABLE_CLASS + " c on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
				   " join Club  cb on cb.CLUB_ID = cs.CLUB_ID " + 
				   " left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id]" +
				   " where cb.CLUB_ID in " + clubIds +
				   "   and ((c.classes_id = '" + Integer.toString(classId) + "' and cs.SubstituteClassId = 0)" +
				   "     or (cs.SubstituteClassId = '" + Integer.toString(classId) + "' and cs.ClassCanceled = 0)" +
				   "     or (c.classes_id = '" + Integer.toString(classId) + "' and cs.ClassCanceled = 1)) " +
				   " order by day_id, cs.StartTime";
			
			if(mDb != null)
			{
				Cursor cursor = mDb.rawQuery(selectQuery,null); 
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) 
					{
						try{
						
							int day_id = cursor.getInt(0);
							String clubAddress = cursor.getString(15) + ", " + cursor.getString(16);
							String substituteName = "";
							if(cursor.getInt(27) > 0)
							{
								String selectsubquery = "select [Name] from " + TABLE_CLASS + " where classes_id = '" + cursor.getString(27) + "'";
								Cursor suc = mDb.rawQuery(selectsubquery,null);
								if(cursor != null && suc.getCount() > 0)
								{
									suc.moveToFirst();
									substituteName =suc.getString(0); 
								}
								suc.close();
							}
							String substituteInstructorName = "";
							if(cursor.getInt(26) > 1)
							{
								String selectsubquery = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(26) + "'";
								Cursor suc = mDb.rawQuery(selectsubquery,null);
								if(cursor != null)
								{
									if(suc.getCount() > 0)
									{
									suc.moveToFirst();
										substituteInstructorName =suc.getString(0); 
									}
									suc.close();
								}
							}
							aerobicClass = new AerobicClass(cursor.getString(5), cursor.getString(6), 
							    cursor.getInt(4),cursor.getString(14), cursor.getInt(0),
					        	null, Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("StartTime"))*1000), cursor.getDouble(13), cursor.getDouble(12),
					        	lon, lat,  cursor.getString(8), cursor.getString(9),cursor.getString(10), clubAddress,
					        	Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("EndTime"))*1000),cursor.getString(1), cursor.getInt(21), cursor.getString(11),
					        	cursor.getLong(cursor.getColumnIndex("StartTime")) * 1000, cursor.getString(22), substituteInstructorName, cursor.getInt(23) == 1,
					        	cursor.getInt(24), cursor.getInt(25),  cursor.getInt(26),  cursor.getInt(27),
					        	cursor.getInt(29), cursor.getString(28),cursor.getString(30),substituteName);
							
							
							aerobicClass.MinutesUntilClassStart
							
								= MinutesUntilClassStartsAtClub(cursor.getInt(11), currentDate.getTime());
							classes.add(aerobicClass);
						
						cursor.moveToNext();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							break;
						}
							
					}
					cursor.close();		
				}
			}
			// Same ordering as the instructor overload: start time, then distance.
			Collections.sort(classes, new Comparator<AerobicClass>() {
	            public int compare(AerobicClass con1, AerobicClass con2) {
	                
	                long retVal = 0;
	                     
	                	if (con1.getStartTm() < con2.getStartTm()) retVal = -1; 
	                	else if (con1.getStartTm() > con2.getStartTm()) retVal = 1;
	                	else {
	                		if (con1.getStartTm() < con2.getStartTm()) retVal = -1; 
	                		else if (con1.getStartTm() > con2.getStartTm()) retVal = 1;
	                		else {
	                			if (con1.getDistance() < con2.getDistance()) retVal = -1;
	                			else if (con1.getDistance() > con2.getDistance()) retVal = 1; 
	                			
	                		}
	                	}	        
                return (int) retVal;
	            }
	        });
			return classes;	

		}


    /**
     * Returns distinct "City, State" strings ordered by City. An empty table gives an empty list
     * because isAfterLast is true on an empty cursor.
     */
    public ArrayList<String> getAllCityNames()
    {
    	ArrayList<String>cityNames = new ArrayList<String>();
        String selectQuery = "SELECT DISTINCT " + "City || ', ' || State" + " FROM Club cs ORDER BY City";
       
        if(mDb != null)
        {
        	Cursor cursor = mDb.rawQuery(selectQuery,null); 
	        
	        if(cursor != null)
	        {
		        cursor.moveToFirst();
		        while (!cursor.isAfterLast()) 
	            {
		        	
		            cityNames.add(cursor.getString(0));
	                cursor.moveToNext();
	            }		
		        cursor.close();
	        }
        }
        return cityNames;
    }
    
    /**
     * UNION merges city entries and "Description - City, State" entries into one list sorted by
     * display text, dropping duplicates.
     */
    public ArrayList<String> getAllCityAndClubNames()
    {
    	ArrayList<String>cityNames = new ArrayList<String>();
        String selectQuery = "SELECT DISTINCT " + "City || ', ' || State" + 
        					" as DisplayName FROM Club union " + 
        					"select distinct Description || ' - ' || City || ', ' || State as DisplayName from Club order by DisplayName";
       
        
        if(mDb != null)
        {
        	Cursor cursor = mDb.rawQuery(selectQuery,null); 
	        
	        if(cursor != null)
	        {
		        cursor.moveToFirst();
		        while (!cursor.isAfterLast()) 
	            {
		        	
		            cityNames.add(cursor.getString(0));
	                cursor.moveToNext();
	            }		
		        cursor.close();
	        }
        }
        return cityNames;
    }
	
	
	
	/**
	 * Projection map for getLikeCityNames. SQLiteQueryBuilder rejects requested columns that are
	 * not keys here, and null columns select every mapped column.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	/**
     * Returns a Cursor over all cities that match the given selection
     *
     * @param selection The where clause to apply
     * @param selectionArgs The arguments bound to the selection
     * @param columns The columns to include, if null then all are included
     * @return Cursor over all cities that match, or null if none found.
     */
    public Cursor getLikeCityNames(String selection, String[] selectionArgs, String[] columns) {
        /* The SQLiteBuilder provides a map for all possible columns requested to
         * actual columns in the database, creating a simple column alias mechanism
         * by which the caller does not need to know the real column names
         */
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("Club");
        builder.setProjectionMap(mColumnMap);

        // Grouping by the "City, State" string returns each city once. No match gives null rather
        // than an empty cursor, and the caller closes a returned cursor.
        Cursor cursor = builder.query(mDb,
                columns, selection, selectionArgs, "City || ', ' || State", null, null);


        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        return cursor;
    }

    /**
     * Returns a Cursor over the cities whose name starts with the given query
     *
     * @param query The start of the city name to find
     * @param columns The columns to include, if null then all are included
     * @return Cursor over matching cities, or null if none found.
     */
    public Cursor getCityMatches(String query, String[] columns) {
        String selection =  "City Like ?";
        // Prefix match, e.g. "Ho" becomes "Ho%". SQLite LIKE ignores ASCII case.
        String[] selectionArgs = new String[] {query+"%"};
        return getLikeCityNames(selection, selectionArgs, columns);
    }
    
    /**
     * Returns a Cursor positioned at the city specified by rowId
     *
     * @param rowId The id of the cityState to retrieve
     * @param columns The columns to include, if null then all are included
     * @return Cursor positioned to matching cityState, or null if not found.
     */
    public Cursor getCity(String rowId, String[] columns) {
    	String comparison = "rowid = ?";
        String[] selectionArgs = new String[] {rowId};
        return getLikeCityNames(comparison, selectionArgs, columns);
    }
    
    public Cursor FindClubSearchCursor(String cityNameToFind) {
        return FindClubSearchCursorByBrand(cityNameToFind, 0);
    }
    
    /**
     * Input shorter than 3 characters is treated as a state code or city prefix, e.g. "TX" matches
     * State "TX" or cities starting "TX". Longer input is a substring search over cities, club
     * descriptions and state names. A brandId above 0 adds the brand condition.
     */
    public Cursor FindClubSearchCursorByBrand(String cityNameToFind, int brandId) {
    	String sql_div_brand = "";
    	if(brandId > 0)
    		sql_div_brand = " and Brand_Id = " + brandId + " ";
    	
    	String query = "";
    	String[] queryArgs;
    	if(cityNameToFind.length() < 3)
    	{
    		query = "select distinct City || ', ' || State  "
        		   + "AS suggest_text_1 from Club where State = ?"
        		   + " or City like ? " +
        		   		sql_div_brand + "order by suggest_text_1"; 
    		queryArgs = new String[] {cityNameToFind.toUpperCase(), cityNameToFind + "%"};
    	}
    	else 
    	{
    		query = "select distinct City || ', ' || State  "
     		   + "AS suggest_text_1 from Club where City like ? "
     		   + sql_div_brand + 
     		   " union select distinct Description AS suggest_text_1 from club where "
 			   + "Description like ? "
			   + sql_div_brand + 
    		   "union select distinct State AS suggest_text_1 from States where State like ? order by suggest_text_1";
    		// The same "%text%" pattern is bound to all three placeholders.
    		String pattern = "%" + cityNameToFind + "%";
    		queryArgs = new String[] {pattern, pattern, pattern};
    	}
        
        Cursor c = mDb.rawQuery(query, queryArgs); 
        
        if (c == null) {
            return null;
        } else if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        
        // Copies results into a cursor with the _id column that suggestion adapters need. The ids
        // are 0-based row positions, not rowids.
        MatrixCursor cursor = new MatrixCursor(new String [] {"_id", "suggest_text_1"}, 1);
        
        for(int i = 0; i < c.getCount(); i++)
        {
        	try 
        	{
	        	MatrixCursor.RowBuilder rb = cursor.newRow();
	        	rb.add(i);
	        	rb.add(c.getString(0));
        	}
        	catch(Exception ex)
        	{
        		
        	}
        	c.moveToNext();
        	if(c.isAfterLast())        	
        		break;
        }
        
        return cursor;
    }
    
    /**
     * memberId is matched against the Club rowid. Null input or no match returns null.
     */
    public Cursor FindClubWordCursor(String memberId) {
       
    	if (memberId == null) {
    		return null;
    	}
    	String query = "select distinct City || ', ' || State  "
    		   + "AS suggest_text_1 from Club where rowid = ? ";
        
        Cursor cursor = mDb.rawQuery(query, new String[] {memberId}); 
        
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        
        
        return cursor;
    }

	

    /**
     * All three suggestion id columns alias the same rowid.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("City || ', ' || State", "City || ', ' || State");

        // rowid serves as the row id and as the search suggestion ids
        map.put("_id", "rowid AS _id");
        map.put("suggest_intent_data_id", "rowid AS suggest_intent_data_id");
        map.put("suggest_shortcut_id", "rowid AS suggest_shortcut_id");

        return map;
    }

	/**
	 * Keeps only clubs offering every requested amenity, with one query per club. Empty amenities
	 * keep every club, and nothing is filtered when mDb is null.
	 */
	public ArrayList<ClubExtended> filterOutClubs(ArrayList<Amenity> amenities,
			ArrayList<ClubExtended> clubs) {
		ArrayList<Object> clubIds = new ArrayList<Object>();
		
		for(ClubExtended clubExtended : clubs) {
			ArrayList<Integer> amenityIds = new ArrayList<Integer>();
			// Club amenity ids count only when shorter than 4 characters; licensed amenity ids
			// always count.
			String selectQuery = "select AmenityId FROM ClubAmenity WHERE Club_ID = '" +
					clubExtended.club.getClubId() + "' and length(AmenityID) < 4 " + 
					"union select AmenityId FROM LicensedAmenity WHERE Club_ID in ('" + clubExtended.club.getClubId() + "')";
				    
			if(mDb != null)
			{
				Cursor cursor = mDb.rawQuery(selectQuery,null); 
				
				if(cursor != null)
				{
					cursor.moveToFirst();
			        while (!cursor.isAfterLast()) 
		            {
			        	amenityIds.add(cursor.getInt(0));
			            cursor.moveToNext();
		            }		
			        cursor.close();
	
			        // clubs missing any of the requested amenities are filtered out
			        boolean hasAllAmenities = true;
                    for(Amenity a : amenities) {
                        if(!amenityIds.contains(a.AmenityID)) {
                            hasAllAmenities = false;
                            break;
                        }
                    }
                    
                    if(!hasAllAmenities) {
                    	clubIds.add(clubExtended.club.getClubId());
                    }			        
				}
			}
		}
		
		ArrayList<ClubExtended> validClubs = new ArrayList<ClubExtended>();
		for(ClubExtended ce : clubs) {
			// Exclusion is by club id, so every entry sharing an excluded id is dropped.
			if(!clubIds.contains(ce.club.getClubId())) {
				validClubs.add(ce);
			}
		}
		
		return validClubs;
	}
}
