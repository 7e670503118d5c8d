package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.lib.Lib;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Read-only lookups against the club database held in mDb. Every reader checks mDb first and gives
 * null, an empty result or a default when it is null.
 */
public class ClubDBOpenHelper extends SQLiteOpenHelper {

	private SQLiteDatabase mDb;

	/**
	 * Name of the class table spliced into several queries; changing it redirects all of them.
	 */
	public String TABLE_CLASS = "class2";


	public AerobicClass getClassDetail(String clubId, String classId, int dayId, String StartTime) {
		String instructorSubstituteName = "";
		String substituteClassName = "";
		String address = "";
		AerobicClass classObj = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		Date today = new Date();

		Calendar c = Calendar.getInstance();

		int todayInt = c.get(Calendar.DAY_OF_WEEK);
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		int milliseconds = c.get(Calendar.MILLISECOND);
		long msCurrentTime = c.getTimeInMillis();

		// Rows match on club, class, day and only the clock-time part of cs.StartTime, which is
		// stored as Unix seconds. The StartTime argument must be a string SQLite's time() can
		// parse, and the date part is never compared.
		String query = "select DAY_ID, ii.InstructorName, cs.START_TIME, cs.END_TIME, cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city], c.CardioEffort, c.BalanceEffort,"
				+ " c.ToneEffort, c.DanceEffort, cs.instructor_id, ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance,"
				+ " cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, cs.CanceledDate, cs.StartTime, cs.EndTime "
				+ " from ClassSchedule2 cs "
				+ "join "
				+ TABLE_CLASS
				+ " c on cs.[CLASSES_ID] = c.[CLASSES_ID] join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] "
				+ "where cb.CLUB_ID = ? " + "  and c.classes_id = ? "
				+ "  and day_id = '" + Integer.toString(dayId) + "' " +
				"  and time(cs.StartTime, 'unixepoch') = time(?)" + " order by day_id, cs.StartTime";
		Cursor cursor = null;
		try {

			// Returns null both when no database is open and when no row matches.
			if (this.mDb == null) {
				return classObj;
			}

			cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(clubId), String.valueOf(classId),
					String.valueOf(StartTime) });

			if (cursor == null || cursor.getCount() <= 0) {
				return classObj;
			}
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				address = cursor.getString(15) + ", " + cursor.getString(16);

				// Check to see if there is a substitute class
				if (cursor.getInt(27) > 0) {
					String query2;
					query2 = "select [Name] from " + TABLE_CLASS + " where classes_id = '" + cursor.getString(27)
							+ "'";

					Cursor cursor2 = null;
					cursor2 = this.mDb.rawQuery(query2, null);

					if (cursor != null) {
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();
							substituteClassName = cursor2.getString(0);
						}
						cursor2.close();
					}
				}

				// A substitute name is looked up only for ids above 1, so 0 and 1 leave
				// instructorSubstituteName empty.
				if (cursor.getInt(26) > 1) {
					String query2;
					query2 = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(26)
							+ "'";

					Cursor cursor2 = null;
					cursor2 = this.mDb.rawQuery(query2, null);

					if (cursor != null) {
						if (cursor2.getCount() > 0) {
							// This is the correct instructor
							cursor2.moveToFirst();
							instructorSubstituteName = cursor2.getString(0);
						}
						cursor2.close();
					}
				}

				// Positions follow the select list above: 26 SubstituteInstructorId, 27
				// SubstituteClassId, 28 the empty SubstituteDate, 29 ClassCanceled, 30
				// CanceledDate. Adding or moving a selected column shifts every index here.
				// StartTime and EndTime hold seconds, so 5400 becomes 5400000 ms.
				classObj = new AerobicClass(cursor.getString(5), cursor.getString(6), cursor.getInt(4),
						cursor.getString(14), cursor.getInt(0), null, Lib.FormatUTCTime(cursor.getLong(cursor
								.getColumnIndex("StartTime")) * 1000), cursor.getDouble(13), cursor.getDouble(12), 0, 0,
						cursor.getString(8), cursor.getString(9), cursor.getString(10), address,
						Lib.FormatUTCTime(cursor.getLong(cursor.getColumnIndex("EndTime")) * 1000), cursor.getString(1), cursor.getInt(21),
						cursor.getString(11), cursor.getLong(cursor.getColumnIndex("StartTime")) * 1000,
						cursor.getString(22),
						instructorSubstituteName, cursor.getInt(23) == 1 ? true : false, cursor.getInt(24),
						cursor.getInt(25), cursor.getInt(26), cursor.getInt(27), cursor.getInt(29),
						cursor.getString(28), cursor.getString(30), substituteClassName);

				try {
					// Column 11 is the club id. If this throws, MinutesUntilClassStart keeps its
					// default and the class is still returned.
					classObj.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cursor.getInt(11), today.getTime());
				} catch (Exception e) {
				}

				// Only the first matching row becomes a class; any later rows are ignored.
				break;
			}

			cursor.close();

		} catch (Exception ex) {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return classObj;
	}

	/**
	 * Returns null when no row exists for the id. When no database is open it returns the
	 * Instructor built with empty strings.
	 */
	public Instructor getInstructorInfo(int InstructorId) {
		Instructor instructor = new Instructor(InstructorId, "", "", "");

		instructor.Id = InstructorId;
		// See if a descripition already exists for this instructor
		String query = "select instructorBio, instructorTitle, instructorName from instructorInfo where instructorId = '"
				+ Integer.toString(InstructorId) + "'";

		if (this.mDb != null) {
			Cursor cursor = null;

			cursor = this.mDb.rawQuery(query, null);

			if (cursor == null) {
				return null;
			}

			cursor.moveToFirst();

			if (cursor.isAfterLast()) {
				cursor.close();
				return null;
			}

			// With several rows for one id the last row wins.
			while (!cursor.isAfterLast()) {
				instructor.Bio = cursor.getString(0);

				// Blank and " ." names are shown as TBD.
				if (cursor.getString(2).equals("") || cursor.getString(2).equals(" .")) {
					instructor.Name = "TBD";
				} else {
					instructor.Name = cursor.getString(2);
				}

				instructor.Title = cursor.getString(1);

				cursor.moveToNext();
			}

			cursor.close();

			if(instructor.Name.length() == 0)
				instructor.Name = "TBD";

			// An empty title falls back to Instructor.
			if(instructor.Title.length() == 0)
				instructor.Title = "Instructor";
		}

		return instructor;
	}

	/**
	 * Favourites with no InstructorInfo row are skipped, so the result can be shorter than faves
	 * and its positions need not match.
	 */
	public ArrayList<Instructor> getFavoriteInstructorsInfo(FavoriteInstructors2 faves) {

		ArrayList<Instructor> instructors = new ArrayList<Instructor>();
		Instructor insTr = null;
		int InstructorId = 0;

		for (int x = 0; x < faves.size(); x++) {

			InstructorId = faves.get(x).InstructorId;

			insTr = getInstructorInfo(InstructorId);
			if (insTr != null)
				instructors.add(insTr);
		}

		return instructors;
	}

	public ArrayList<AerobicClass> getInstructorClassList(int instructorId) {

		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

		// Returns classes the instructor teaches that have no substitute class or are cancelled,
		// plus classes they cover as substitute that are not cancelled. The inner join on
		// InstructorInfo drops schedules whose regular instructor has no info row.
		String query = "select DISTINCT c.classes_id, c.name, cs.club_id, cs.day_id, cs.START_TIME,"
				+ " cb.description, ii.InstructorName, cs.Can_Reserve, cs.class_schedules_id,"
				+ "  cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, '' as SubstituteDate, cs.ClassCanceled, "
				+ "cs.CanceledDate, cs.instructor_id, cb.[address], cb.[city], cs.StartTime, cs.EndTime from " + TABLE_CLASS
				+ " c inner join ClassSchedule2 cs on cs.classes_id = c.classes_id "
				+ "join club cb on cs.club_id = cb.club_id "
				+ "join InstructorInfo ii on ii.InstructorId = cs.INSTRUCTOR_ID "
				+ "where (cs.instructor_id = '"
				+ Integer.toString(instructorId)
				+ "'" + " and (cs.SubstituteClassId = 0 or cs.ClassCanceled = 1))  " + " or  (cs.SubstituteInstructorId = '" + Integer.toString(instructorId)
				+ "' and cs.ClassCanceled = 0)" + "  order by cs.StartTime";

		Cursor cursor = null;
		if (this.mDb != null) {
			String instructorSubstituteName = "";
			String substituteClassName = "";
			String clubAddress = "";
			long msStartTime = 0;

			cursor = this.mDb.rawQuery(query, null);

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					// Reset for next instance of class
					substituteClassName = "";
					instructorSubstituteName = "";

					// Check to see if there is a substitute class
					if (cursor.getInt(11) > 0) {
						
						String query2;
						query2 = "select [Name] from " + TABLE_CLASS + " where classes_id = '" + cursor.getString(11)
								+ "'";

						Cursor cursor2 = null;
						cursor2 = this.mDb.rawQuery(query2, null);

						if (cursor != null) {
							if (cursor2.getCount() > 0) {
								cursor2.moveToFirst();
								substituteClassName = cursor2.getString(0);
							}
							cursor2.close();
						}
					}
					
					// Same rule as getClassDetail: substitute instructor ids of 0 or 1 get no
					// name.
					if(cursor.getInt(10) > 1) {
						String query2;
						query2 = "select InstructorName from InstructorInfo where InstructorId = '"
								+ cursor.getString(10) + "'";

						Cursor cursor2 = null;
						cursor2 = this.mDb.rawQuery(query2, null);

						if (cursor != null) {
							if (cursor2.getCount() > 0) {
								// This is the correct instructor
								cursor2.moveToFirst();
								instructorSubstituteName = cursor2.getString(0);
							}
							cursor2.close();
						}
					}
					

					// Unlike getClassDetail, address and city are joined with a space, not a
					// comma.
					clubAddress = cursor.getString(16) + " " + cursor.getString(17);

					// 0 classes_id, 1 name, 2 club_id, 3 day_id, 4 START_TIME, 5 description, 6 InstructorName,
					// 7 Can_Reserve, 8 class_schedules_id,
					// 9 Minutes_In_Advance, 10 SubstituteInstructorId, 11 SubstituteClassId, 12 SubstituteDate, 13
					// ClassCanceled, 14 CanceledDate, 15 Instructor_id
					
					msStartTime = cursor.getLong(cursor.getColumnIndex("StartTime"))*1000;
					// msStartTime is in milliseconds because the stored seconds were multiplied by
					// 1000.
					String StartTime = formatToOldFormat(msStartTime);
					
					AerobicClass sc = new AerobicClass(cursor.getInt(0), cursor.getInt(2), cursor.getString(1),
							cursor.getString(5), cursor.getInt(3), StartTime, cursor.getInt(15),
							cursor.getString(6), instructorSubstituteName, (cursor.getInt(7) == 1 ? true : false),
							(cursor.getInt(8)), cursor.getInt(9), (cursor.getInt(10)), (cursor.getInt(11)),
							(cursor.getInt(13)), cursor.getString(12), cursor.getString(14), substituteClassName, msStartTime);
					sc.setclubAddress(clubAddress);

					classes.add(sc);

					cursor.moveToNext();
				}
				cursor.close();
			}
		}

		return classes;
	}

	public String GetURL(String TextId) {
		String Description = "";
		String query;

		// Rows for brand 1 and the current brand are both fetched. Sorting by brand descending
		// puts the current brand's row first when its id is above 1, so it overrides the brand 1
		// text.
		query = "select * from DynamicText where TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
		
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });

			if (cursor != null) {

				cursor.moveToFirst();

				if (cursor.getCount() > 0) {
					// Column 1 of select * is read, so this depends on the column order of
					// DynamicText.
					Description = cursor.getString(1);
				}
				cursor.close();
			}

		}
		return Description;
	}

	/**
	 * Same lookup as GetURL, but any exception yields an empty string.
	 */
	public String GetDynamic(String TextId) {
		String Description = "";
		String query;

		try 
		{
			query = "select * from DynamicText where TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
			 
			if (this.mDb != null) {
	
				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });
	
				if (cursor != null) {
	
					cursor.moveToFirst();
	
					if (cursor.getCount() > 0) {
						Description = cursor.getString(1);
					}
					cursor.close();
				}
	
			}
		}
		catch(Exception ex){}
		return Description;
	}

	public String GetClassBookintWindow(int VIPGold) {
		String Description = "";
		String query;
		// For example, VIPGold 2 looks up ClassBookingWindow_2. If that gives no text, the plain
		// ClassBookingWindow entry is tried.
		String classWindowId = "ClassBookingWindow_" + VIPGold;
		
		
		try 
		{
			query = "select * from DynamicText where TextId='" + classWindowId + "' and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
			 
			if (this.mDb != null) {
	
				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, null);
	
				if (cursor != null) {
	
					cursor.moveToFirst();
	
					if (cursor.getCount() > 0) {
						Description = cursor.getString(1);
					}
					cursor.close();
				}
	
				if(Description.length()==0)
				{
					classWindowId = "ClassBookingWindow";
					query = "select * from DynamicText where TextId='" + classWindowId + "' and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
							+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
						 
					cursor = null;
					cursor = this.mDb.rawQuery(query, null);
		
					if (cursor != null) {
		
						cursor.moveToFirst();
		
						if (cursor.getCount() > 0) {
							Description = cursor.getString(1);
						}
						cursor.close();
					}

				}
			}
		}
		catch(Exception ex){}
		return Description;
	}
	
	public ArrayList<MobileAppLink> GetMobileLinks(String Category, String Screen) {
		
		ArrayList<MobileAppLink> Links = new ArrayList<MobileAppLink>();
		ArrayList<String> args = new ArrayList<String>();
		
		// The login state picks which link set applies, since IsLoggedin is compared to 1 or 0.
		String query = "select Name,Sequence,Text, URL from MobileAppLinks where  Screen=? and IsLoggedin=" + (new com.garrorex.api.Lib().IsUserLoggedIn(App.AppContext())?1:0) + " and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + " )";
		args.add(String.valueOf(Screen));
				
		// An empty Category drops the category filter. Arguments must be added in placeholder
		// order: Screen first, then Category.
		if(!Category.equals("")) {
			query += " and Category=?";
			args.add(Category);
		}
		
		query += " order by Sequence ASC";
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, args.toArray(new String[0]));

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
				
				MobileAppLink Link = new MobileAppLink();
				
				Link.Name = cursor.getString(0);
				Link.Sequence = cursor.getInt(1);
				Link.Text = cursor.getString(2);
				Link.URL = cursor.getString(3);
			
				Links.add(Link);
					
				cursor.moveToNext();
				}
				cursor.close();
			}
		}
		
		return Links;
	}
	
	public MobileAppLink GetMobileLink(String LinkName) {
		
		// Never returns null: a missing row or a failed query gives an empty MobileAppLink. With
		// several matches the lowest Sequence is used.
		MobileAppLink Link = new MobileAppLink();
		
		String query = "select Name,Sequence,Text, URL from MobileAppLinks where  Name=? and IsLoggedin=" + (new com.garrorex.api.Lib().IsUserLoggedIn(App.AppContext())?1:0) + " and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + " )";
						
		query += " order by Sequence ASC";
		if (this.mDb != null) {

			Cursor cursor = null;
			try {
				cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(LinkName) });

				if (cursor != null) {

					cursor.moveToFirst();

					if (!cursor.isAfterLast()) {
					
					Link.Name = cursor.getString(0);
					Link.Sequence = cursor.getInt(1);
					Link.Text = cursor.getString(2);
					Link.URL = cursor.getString(3);
					}
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		
		return Link;
	}
	
	public String GetGuestPassDocument() {
		String Description = "";
		String query;

		query = "select * from DynamicText where  TextId='GuestPass-AssumptionOfRisk'and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";	
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, null);

			if (cursor != null) {

				cursor.moveToFirst();

				Description = cursor.getString(1);

				cursor.close();
			}

		}
		return Description;
	}
	
	public String GetGuestPassRules() {
		String Description = "";
		String query;

		query = "select * from DynamicText where  TextId='GuestPass-Rules'and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";	
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, null);

			if (cursor != null) {

				cursor.moveToFirst();

				Description = cursor.getString(1);

				cursor.close();
			}

		}
		return Description;
	}
	
	public String GetGuestPassInfo(String TextId) {
		String Description = "";
		String query;

		query = "select * from DynamicText where  TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";	
		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });

			if (cursor != null) {

				cursor.moveToFirst();

				Description = cursor.getString(1);

				cursor.close();
			}

		}
		return Description;
	}
	
	public VIPDynamicText GetVIPDynamicText(String TextId) {

		VIPDynamicText vipDynamicText = new VIPDynamicText(); //Create the object.

		String query = "";

		// Matches any TextId that contains the argument, not only an exact match.
		query = "select distinct TextId, Description from DynamicText where  TextId like '%' || ? || '%' and (PublicSiteBrandID = 1  or PublicSiteBrandID = "
				+ App.ClubBrandId  + ") order by PublicSiteBrandID desc ";


		if (this.mDb != null) {

			Cursor cursor = null;
			cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });

			if (cursor != null) {

				cursor.moveToFirst();
				String textId = "";
				String textDescription = "";

				while (!cursor.isAfterLast()) {
					// A failure on one row, such as a null value, skips only that row.
					try 
					{
						textId = cursor.getString(0).trim();
						textDescription = cursor.getString(1).trim();

						if (textId.equals("VIPGuestPass-TitleText")) 
						{
							// Only the first non-empty value per field is kept. Because rows
							// arrive brand-descending, the current brand's text wins over brand 1.
							if (vipDynamicText.VipGuestPass_TitleText.isEmpty()) 
							{
								vipDynamicText.VipGuestPass_TitleText = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg1Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1Text.isEmpty())
								vipDynamicText.VipGuestPass_Msg1Text = textDescription;
						} 
						else if (textId.equals("VIPGuestPass-Msg1URL1")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1URL1.isEmpty())
								vipDynamicText.VipGuestPass_Msg1URL1 = textDescription;
						} 
						else if (textId.equals("VIPGuestPass-Msg1URL1Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1URL1Text.isEmpty())
								vipDynamicText.VipGuestPass_Msg1URL1Text = textDescription;
						}
						else if (textId.equals("VIPGuestPass-Msg1URL2")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1URL2.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg1URL2 = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg1URL2Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg1URL2Text.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg1URL2Text = textDescription;
							}
						}
						else if (textId.equals("VIPGuestPass-Msg2Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2Text.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg2Text = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg2URL1")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2URL1.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg2URL1 = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg2URL2")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2URL2.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg2URL2 = textDescription;
							}
						} 
						else if (textId.equals("VIPGuestPass-Msg2URL1Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2URL1Text.isEmpty())
							{
								vipDynamicText.VipGuestPass_Msg2URL1Text = textDescription;
							}
						}
						else if (textId.equals("VIPGuestPass-Msg2URL2Text")) 
						{
							if (vipDynamicText.VipGuestPass_Msg2URL2Text.isEmpty())
								vipDynamicText.VipGuestPass_Msg2URL2Text = textDescription;
						} 
					}
					catch (Exception ex) {
					}

					cursor.moveToNext();
				}

				cursor.close();
			}
		}

		return vipDynamicText;
	}
	
	public PauseCallDynamicText GetPauseCallDynamicText(String TextId) {

		PauseCallDynamicText pauseCallDynamicText = new PauseCallDynamicText();

		try 
		{

			String query = "";

			query = "select TextId, Description from DynamicText where  TextId like '%' || ? || '%' and PublicSiteBrandID = 1 or PublicSiteBrandID = "
					+ App.ClubBrandId + " order by PublicSiteBrandID desc";

			if (this.mDb != null) 
			{
				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(TextId) });

				if (cursor != null) 
				{
					cursor.moveToFirst();
					String textId = "";
					String textDescription = "";

					while (!cursor.isAfterLast()) 
					{
						try 
						{
							textId = cursor.getString(0).trim();
							textDescription = cursor.getString(1).trim();

							// Unlike GetVIPDynamicText, each matching row overwrites the field, so
							// the last row in cursor order decides the value.
							if (textId.equals("PauseCalls-Flag")) 
							{
								// Flag is true only when the trimmed text is exactly "1"; any
								// other value, including "true", leaves it false.
								pauseCallDynamicText.Flag = textDescription.equals("1") ? true : false;
							} 
							else if (textId.equals("PauseCalls-Text")) 
							{
								pauseCallDynamicText.DisplayText = textDescription;
							} 
							else if (textId.equals("PauseCalls-URL")) 
							{
								pauseCallDynamicText.Url = textDescription;
							}
						}
						catch (Exception ex) {
						}

						cursor.moveToNext();
					}

					cursor.close();
				}
			}
		}
		catch (Exception ex) {
		}

		return pauseCallDynamicText;
	}
	
	public int GetPTVideoRefreshtime() {
		String TrainingVideoRefreshTime = "";
		// 360 is used when no row exists, when the value is not an integer, or when the query
		// fails.
		int refreshtime = 360;
		String query;
		
		try 
		{
			query = "select * from DynamicText where TextId='TrainingVideoRefreshTime'and (PublicSiteBrandID = 1 or PublicSiteBrandID = "
				+ App.ClubBrandId + ") order by PublicSiteBrandID desc";
			if (this.mDb != null) {

				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, null);

				if (cursor != null) {

					cursor.moveToFirst();
					if (cursor.getCount() > 0) 
					{
						TrainingVideoRefreshTime = cursor.getString(1);
						try 
						{
							refreshtime = Integer.parseInt(TrainingVideoRefreshTime);
						} 
						catch (Exception et) {refreshtime = 360 ; }
					}
					cursor.close();
				}
			}
		}
		catch(Exception ex){}
		return refreshtime;
	}

	public int GetFrequencyRefreshtime(String refreshTimeVariableName) {
		String RefreshTime = "";
		// 5 is the fallback when no row exists or the value is not an integer.
		int refreshtime = 5;
		// There is no brand filter here, so with several rows for one TextId the first row SQLite
		// returns is used.
		String query = "select * from DynamicText where TextId=?";
		
		if (this.mDb != null) 
			{
				Cursor cursor = null;
				cursor = this.mDb.rawQuery(query, new String[] { String.valueOf(refreshTimeVariableName) });
				
				if (cursor != null) 
				{
					cursor.moveToFirst();
					if (cursor.getCount() > 0) 
					{
						RefreshTime = cursor.getString(1);
						try 
						{
							refreshtime = Integer.parseInt(RefreshTime);
						} 
						catch (Exception et) { refreshtime = 5 ; }
					}
					cursor.close();
				}
			}
		
		return refreshtime;
		
	}

	}
