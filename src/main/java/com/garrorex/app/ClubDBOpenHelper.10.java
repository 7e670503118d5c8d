package com.garrorex.app;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.lib.Util;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Queries the local club database for club time zones, today's class schedule, member services and
 * home-page layout. Most reads return an empty or default result when mDb is null or a row fails
 * to read.
 */
public class ClubDBOpenHelper extends SQLiteOpenHelper {

    /**
     * The class table name is spliced into the schedule query's join.
     */
    public String TABLE_CLASS = "class2";
    private SQLiteDatabase mDb;

    public long GetClassTimeAtClubUTC(int btcClubId, long classTimeUTC){
        return GetClassTimeAtClubUTC(Integer.toString(btcClubId), classTimeUTC);
    }

    public long GetClassTimeAtClubUTC(String btcClubId, long classTimeUTC){
        Calendar myCal = Calendar.getInstance();
        Calendar clubCal = Calendar.getInstance();
        myCal.setTimeInMillis(classTimeUTC);
        clubCal.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(btcClubId)));
        // set() with six fields leaves MILLISECOND as it was, so resetting to 0 first makes the
        // result land on a whole second.
        clubCal.setTimeInMillis(0);
        // The device-local wall-clock fields of classTimeUTC are re-read as the same wall-clock
        // time in the club's zone. For example, 6:00 PM on a Central-time device with an Eastern
        // club gives the instant of 6:00 PM Eastern, one hour earlier than the input.
        clubCal.set(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH), myCal.get(Calendar.HOUR_OF_DAY), myCal.get(Calendar.MINUTE), myCal.get(Calendar.SECOND));
        return clubCal.getTimeInMillis();
    }

    public Calendar CurrentTimeAtClub(int btcClubId){
        return CurrentTimeAtClub(Integer.toString(btcClubId));
    }

    public Calendar CurrentTimeAtClub(String btcClubId){
        Calendar clubCal = Calendar.getInstance();
        clubCal.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(btcClubId)));
        long localUTCTime = Calendar.getInstance().getTimeInMillis();
        // Only the size of each UTC offset is compared, so the result is never negative. For
        // example, a device at -6h and a club at -5h give 1h; so do -5h and -6h.
        long myOffset = Math.abs(Calendar.getInstance().getTimeZone().getOffset(localUTCTime));
        long clubOffset = Math.abs(GetClubTimeOffset(btcClubId));
        long Offset = 0;
        if (clubOffset > myOffset)
            Offset = clubOffset - myOffset;
        else Offset = myOffset - clubOffset;

        clubCal.setTimeInMillis(clubCal.getTimeInMillis() + Offset);
        return  clubCal;
    }

    public String GetClubTimeZone(int btcClubId){
        return GetClubTimeZone(Integer.toString(btcClubId));
    }

    // Maps the club's state, or else its UTC offset, to a time zone ID.
    public String GetClubTimeZone(String btcClubId){
        // Without an open database, the device's own zone display name is returned.
        if(mDb != null) {
            String sSQL = "SELECT utc, dst, state FROM Club WHERE CLUB_ID = ?";
            int utc = 0;
            int dst = 0;
            String state = "";
            Cursor c = mDb.rawQuery(sSQL, new String[]{String.valueOf(btcClubId)});
            if (c != null) {
                c.moveToFirst();
                // If several rows match, the last row's values win. With no rows, utc stays 0 and
                // state stays "", which falls through to the device zone below.
                while (c.isAfterLast() == false) {
                    utc = c.getInt(0);
                    dst = c.getInt(1);
                    state = c.getString(2).toLowerCase();
                    c.moveToNext();
                }
                c.close();
            }

            // State is checked before the UTC column, so these states get their fixed zone
            // whatever utc holds.
            if (state.equals("ak")) {
                return "US/Alaska";
            } else if (state.equals("az")) {
                return "US/Arizona";
            } else if (state.equals("hi")) {
                return "US/Hawaii";
            } else if (state.equals("mi")) {
                return "US/Michigan";
            } else if (state.equals("as")) {
                return "US/Samoa";
            } else if (utc == -5) {
                return "US/Eastern";
            } else if (utc == -6) {
                return "US/Central";
            } else if (utc == -7) {
                return "US/Mountain";
            } else if (utc == -8) {
                return "US/Pacific";
            } else {
                return Calendar.getInstance().getTimeZone().getDisplayName();
            }
        }
        else{
            return Calendar.getInstance().getTimeZone().getDisplayName();
        }
    }

    public long GetClubTimeOffset(int btcClubId){
        return GetClubTimeOffset(Integer.toString(btcClubId));
    }

    public long GetClubTimeOffset(String btcClubId){
        Calendar clubCal = Calendar.getInstance();
        clubCal.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(btcClubId)));
        return clubCal.getTimeZone().getOffset(clubCal.getTimeInMillis());
    }

    public int MinutesUntilClassStartsAtClub(int btcClubId, long classTimeUTC){
        return MinutesUntilClassStartsAtClub(Integer.toString(btcClubId), classTimeUTC);
    }

    public int MinutesUntilClassStartsAtClub(String btcClubId, long classTimeUTC) {
        // Uses the same never-negative offset gap as CurrentTimeAtClub. That gap is always
        // subtracted from the time left.
        long clubOffset = Math.abs(GetClubTimeOffset(btcClubId));
        long localUTCTime = Calendar.getInstance().getTimeInMillis();
        long myOffset = Math.abs(Calendar.getInstance().getTimeZone().getOffset(localUTCTime));
        long Offset = 0;
        if (clubOffset > myOffset)
            Offset = clubOffset - myOffset;
        else Offset = myOffset - clubOffset;

        // Minutes are truncated toward zero, so 89,999 ms gives 1. The result goes negative once
        // the class has started, for example -90,000 ms gives -1.
        long msUntilClass = classTimeUTC - localUTCTime - Offset;
        return (int) (msUntilClass / 60000);
    }

    public ArrayList<WorkoutItem> MyCal_GetAvailableClassesToScan(
            String clubid,
            int minutes,
            int EventTypeID
    ) {
        Util u = new Util();
        CustomerBasic b = (CustomerBasic)u.LoadObject(App.AppContext(), "CustomerBasic");
        int CustomerID = b.ID;
        // Parses START_TIME and END_TIME strings from the Time table. A string that does not fit
        // this pattern skips its row.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.sss");
        ArrayList<WorkoutItem> Events = new ArrayList<WorkoutItem>();

        Calendar calStart = Calendar.getInstance();
        Date StartDate = new Date();
        Date EndDate = new Date();

        int myDOW = calStart.get(Calendar.DAY_OF_WEEK);
        int year = calStart.get(Calendar.YEAR);
        int month = calStart.get(Calendar.MONTH);
        int day = calStart.get(Calendar.DAY_OF_MONTH);

        // The search window is now ± minutes. With minutes = 30 and a time of 10:00, it runs from
        // 9:30 to 10:30.
        calStart.add(Calendar.MINUTE, -minutes);
        Date searchStartDate = calStart.getTime();
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(new Date());
        calEnd.add(Calendar.MINUTE, minutes);

        Date searchEndDate = calEnd.getTime();

        Calendar foundEvent = Calendar.getInstance();
        Calendar foundEventEnd = Calendar.getInstance();

        String dow = "";
        switch (myDOW) {
            case 1:
                dow = "Sun";
                break;
            case 2:
                dow = "Mon";
                break;
            case 3:
                dow = "Tue";
                break;
            case 4:
                dow = "Wed";
                break;
            case 5:
                dow = "Thu";
                break;
            case 6:
                dow = "Fri";
                break;
            case 7:
                dow = "Sat";
                break;

        }

        String sSQL = "";

        sSQL += "select cs.DAY_ID, cs.INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, c.NAME, c.DESCRIPTION, ";
        sSQL += " cb.[description] as [ClubName], cb.[address], cb.[city], cs.instructor_id, ii.instructorName, cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate, cs.CLASS_SCHEDULES_ID from ClassSchedule cs ";
        sSQL += "join " + TABLE_CLASS + " c on cs.[CLASSES_ID] = c.[CLASSES_ID] ";
        sSQL += "join Club  cb on cb.CLUB_ID = cs.CLUB_ID ";
        sSQL += "join Time t1 on t1.[TimeID] = cs.[START_TIME] ";
        sSQL += "join Time t2 on t2.[TimeID] = cs.[END_TIME] ";
        sSQL += "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] ";
        sSQL += "where cb.CLUB_ID = ? and ";
        // DAY_ID is compared, as quoted text, with Calendar.DAY_OF_WEEK numbering: 1 = Sunday
        // through 7 = Saturday. The switch above uses the same numbering for the label.
        sSQL += " DAY_ID = " + "'" + myDOW + "'" + " and  cs.ClassCanceled = 0 ";
        sSQL += " order by day_id, t1.Time, c.NAME asc ";
        if(mDb != null) {
            Cursor c = mDb.rawQuery(sSQL, new String[]{String.valueOf(clubid)});

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                while (c.isAfterLast() == false) {
                    try {
                        // A row whose times fail to parse throws here. The catch below skips that
                        // row without losing the rest of the list.
                        Date tmpStartDate = sdf.parse(c.getString(2));
                        Date tmpEndDate = sdf.parse(c.getString(3));
                        // Move the scheduled times onto today's date
                        foundEvent.setTime(tmpStartDate);
                        // The parsed time carries the stored date, so it is moved onto today's
                        // device date before it is compared with the window.
                        foundEvent.set(Calendar.YEAR, year);
                        foundEvent.set(Calendar.MONTH, month);
                        foundEvent.set(Calendar.DAY_OF_MONTH, day);
                        StartDate = foundEvent.getTime();
                        long offsetStartDate = foundEvent.getTimeInMillis();

                        foundEventEnd.setTime(tmpEndDate);
                        foundEventEnd.set(Calendar.YEAR, year);
                        foundEventEnd.set(Calendar.MONTH, month);
                        foundEventEnd.set(Calendar.DAY_OF_MONTH, day);
                        EndDate = foundEventEnd.getTime();
                        long offsetEndDate = foundEventEnd.getTimeInMillis();

                        WorkoutItem tmpEvent;

                        SimpleDateFormat Time_df = new SimpleDateFormat(
                                "h:mm a");

                        String timestring = Time_df.format(tmpStartDate);
                        // Both ends of the window are inclusive. Only the start time is tested, so
                        // a class still running past its start is left out once its start falls
                        // outside the window.
                        if (StartDate.compareTo(searchStartDate) >= 0
                                && StartDate.compareTo(searchEndDate) <= 0
                                ) {
                            tmpEvent = new WorkoutItem();
                            tmpEvent.InstructorName = c.getString(1);
                            tmpEvent.ClubName = c.getString(7);
                            tmpEvent.WorkoutTime = dow + "-" + timestring;
                            tmpEvent.ClassSchedulesID = c.getInt(17);
                            tmpEvent.InstructorID = c.getInt(10);
                            // clubid must parse as an int. If it does not, every matching row is
                            // dropped by the catch.
                            tmpEvent.ClubID = Integer.parseInt(clubid);
                            tmpEvent.StartDate = StartDate;
                            tmpEvent.LongStartDate = offsetStartDate;
                            tmpEvent.EndDate = EndDate;
                            tmpEvent.LongEndDate = offsetEndDate;
                            tmpEvent.EventDescription = c.getString(5);
                            tmpEvent.EventTypeID = EventTypeID;
                            tmpEvent.CustomerID = CustomerID;
                            Events.add(tmpEvent);

                        }

                    } catch (Exception e) {

                    }
                    // Kept in its own try so the cursor still advances after a row fails.
                    try {
                        c.moveToNext();
                    } catch (Exception e) {

                    }
                }
                c.close();
            }
        }
        return Events;
    }

    public void CleanUpClubDB(){
        com.garrorex.api.Lib appLib = new com.garrorex.api.Lib();
        Context con = App.AppContext();
        SharedPreferences myPreference =  con.getSharedPreferences("private_preferences", con.MODE_PRIVATE);
        String brands = "0";
        brands =  myPreference.getString("BrandList", "");

        String sSQL = "";
        // BrandList is spliced in as raw SQL. It must be a comma-separated list of numeric brand
        // ids, for example "1,4", which gives "not in (1,4)".
        sSQL = "delete from Club where BRAND_ID not in (";
        sSQL += brands + ")";
        mDb.execSQL(sSQL);

        // Clubs are given no suffix when App.BrandId is 5.
        if(App.BrandId != 5) {
            // Appends the brand's OutOfBrandSuffix to clubs whose brand differs from
            // App.ClubBrandId and has a BrandInfo row. ifnull keeps a null suffix from turning the
            // whole description null. Each call appends again, so calling twice doubles the
            // suffix.
            sSQL = "UPDATE Club SET DESCRIPTION = " +
                    "DESCRIPTION " +
                    "||" +
                    "(SELECT ifnull(OutOfBrandSuffix ,'') FROM BrandInfo WHERE PublicSiteBrandID = Club.BRAND_ID and PublicSiteBrandID <>" + App.ClubBrandId + ")" +
                    " where exists(" +
                    "SELECT *  FROM  BrandInfo  WHERE PublicSiteBrandID = Club.BRAND_ID   and PublicSiteBrandID <> " + App.ClubBrandId + ")";
            mDb.execSQL(sSQL);
        }
    }

    public ArrayList<Service> getMemberServices(){
        ArrayList<Service> Services = new ArrayList<Service>();

        Context con = App.AppContext();
        SharedPreferences myPreference =  con.getSharedPreferences("private_preferences", con.MODE_PRIVATE);
        String sFlags = "";
        sFlags =  myPreference.getString("ServiceList", "");
        // Drops one trailing comma so the IN list stays valid, for example "3,7," becomes "3,7".
        // ServiceList is spliced in as raw SQL.
        sFlags = sFlags.substring(sFlags.length() - 1).equals(",") ? (sFlags.substring(0, sFlags.length() - 1)) : (sFlags);

        String sSQL = "";
        sSQL += "select RefID as ServiceID, UIDescription as ServiceName from MemberFlags ";
        sSQL += "where RefID in (" + sFlags + " ) ";
        sSQL += "and UIDisplayFlag = 1 ";
        sSQL += "AND PublicSiteBrandID =" + App.ClubBrandId + " ";
        sSQL += "order by Sequence, UIDescription";
        if(mDb != null) {
            Cursor c = mDb.rawQuery(sSQL, null);
            if (c != null) {
                c.moveToFirst();
                // Service names already added, separated by '|'
                String serviceIds = "|";
                while (c.isAfterLast() == false) {
                    String cServiceName = c.getString(1);
                    // The '|' on both sides makes this match whole names only, so "Spa" does not
                    // match "|Spa Plus|". For a repeated name, the first row in Sequence order is
                    // kept.
                    if (!serviceIds.contains("|" + cServiceName + "|")) {
                        Service NewService = new Service();
                        NewService.ServiceID = c.getInt(0);
                        NewService.ServiceName = c.getString(1);
                        Services.add(NewService);
                        serviceIds += cServiceName + "|";
                    }
                    c.moveToNext();
                }
                c.close();
            }
        }
        return Services;

    }

    public HomepageSections getHomePageSection(int SectionId){

        HomepageSections section = new HomepageSections();
        try {
            String sSQL = "select Name, Type, UserIsLoggedIn, UserCanCustomize from HomePage_Section where SectionId = " + SectionId;

            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, null);
                if (c != null) {
                    c.moveToFirst();
                    // On an empty result getString throws, and the catch returns a section with
                    // default fields, where sectionId is also left unset.
                    try {
                        section.sectionName = c.getString(0);
                        section.sectionId = SectionId;
                        section.layoutName = "";
                        section.type = c.getString(1);
                        section.loggedIn = c.getInt(2) == 1 ? true : false;
                        section.UserCanCustomize =  c.getInt(3) == 1 ? true : false;
                    } catch (Exception e) {

                    }
                    c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return section;
    }

    public HomepageSections getSectionForPage(int PageId, int BrandId, int VersionCode, String _Type, int loggedIn){

        HomepageSections section = new HomepageSections();
        try {
            String sSQL = "SELECT s.Name AS [SectionName], s.SectionId AS [SectionId], ps.LayoutType, s.Type, s.UserIsLoggedIn, s.UserCanCustomize, ps.backgroundColorStart, ps.backgroundColorEnd, ps.Rows, ps.Columns ";
            sSQL += "from HomePage_PageSection ps ";
            sSQL += "join HomePage_Section s on s.SectionId = ps.SectionId ";
            sSQL += "join HomePage_Version v on v.VersionId = ps.VersionId ";
            sSQL += "where ps.PageId = " + PageId + " ";
            sSQL +=  "and ps.BrandId in (0, " + BrandId + ") ";
            // The version range is inclusive at both ends. BrandId 0 rows apply to every brand,
            // and an empty Platform applies to all platforms.
            sSQL +=  "and (v.StartVariantId <= " + VersionCode + " and v.EndVariantId >= " + VersionCode + " and v.Platform = 'android') ";
            sSQL +=  "and ps.Platform in ('', 'android') ";
            sSQL += "and ps.LoggedIn = " + loggedIn + " ";
            sSQL += "and s.Type = ? ";
            sSQL += "Order by ps.Seq";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, new String[]{String.valueOf(_Type)});
                if (c != null) {
                    c.moveToFirst();
                    // Only the first row, the one with the lowest Seq, is used.
                    try {
                        section.sectionName = c.getString(0);
                        section.sectionId = c.getInt(1);
                        section.layoutName = c.getString(2);
                        section.type = c.getString(3);
                        section.loggedIn = c.getInt(4) == 1 ? true : false;
                        section.UserCanCustomize =  c.getInt(5) == 1 ? true : false;
                        section.backgroundStartColor = formatColorString(c.getString(6));
                        section.backgroundEndColor = formatColorString(c.getString(7));
                        section.rows = c.getInt(8);
                        section.columns = c.getInt(9);
                    } catch (Exception e) {

                    }
                  c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return section;
    }

    public ArrayList<HomepageSections> getHomePageSections(int PageId, int BrandId, int VersionCode, int loggedIn){

        ArrayList<HomepageSections> Sections = new ArrayList<HomepageSections>();
        try {
            String sSQL = "SELECT s.Name AS [SectionName], s.SectionId AS [SectionId], ps.LayoutType, s.Type, s.UserIsLoggedIn, s.UserCanCustomize, ps.backgroundColorStart, ps.backgroundColorEnd, ps.Rows, ps.Columns ";
            sSQL += "from HomePage_PageSection ps ";
            sSQL += "join HomePage_Section s on s.SectionId = ps.SectionId ";
            sSQL += "join HomePage_Version v on v.VersionId = ps.VersionId ";
            sSQL += "where ps.PageId = " + PageId + " ";
            sSQL +=  "and ps.BrandId in (0, " + BrandId + ") ";
            sSQL +=  "and (v.StartVariantId <= " + VersionCode + " and v.EndVariantId >= " + VersionCode + " and v.Platform = 'android') ";
            sSQL +=  "and ps.Platform in ('', 'android') ";
            sSQL +=  "and ps.LoggedIn = " + loggedIn + " ";
            sSQL += "Order by ps.Seq";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, null);
                if (c != null) {
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        try {
                            HomepageSections section = new HomepageSections();
                            section.sectionName = c.getString(0);
                            section.sectionId = c.getInt(1);
                            section.layoutName = c.getString(2);
                            section.type = c.getString(3);
                            section.loggedIn = c.getInt(4) == 1 ? true : false;
                            section.UserCanCustomize =  c.getInt(5) == 1 ? true : false;
                            section.backgroundStartColor = formatColorString(c.getString(6));
                            section.backgroundEndColor = formatColorString(c.getString(7));
                            section.rows = c.getInt(8);
                            section.columns = c.getInt(9);
                            // Sections come back in ps.Seq order. A row that throws while being
                            // read is left out.
                            Sections.add(section);
                        } catch (Exception e) {

                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return Sections;
    }

    /**
     * Adds the '#' prefix, so "ff0000" becomes "#ff0000". Null or empty gives "".
     */
    private String formatColorString(String _color){
        return (_color == null || _color.isEmpty()) ? "" : "#" + _color;
    }

    public WebLink getWebLink(String WebLinkId, int BrandId, int VersionId){
        ArrayList<HomePageParameter> Parameters = new ArrayList<HomePageParameter>();
        WebLink link = new WebLink();
        try {
            String sSQL = "SELECT w.Text, w.URL ";
            sSQL += "from HomePage_WebLinks w ";
            sSQL += "join HomePage_Version v on v.VersionId = w.VersionId ";
            sSQL += "where w.WebLinkId = ? ";
            sSQL +=  "and w.BrandId in (0, " + BrandId + ") ";
            sSQL +=  "and (v.StartVariantId <= " + VersionId + " and v.EndVariantId >= " + VersionId + " and v.Platform = 'android') ";

            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, new String[]{String.valueOf(WebLinkId)});
                if (c != null) {
                    c.moveToFirst();
                    // If several links match, the last row returned wins. With none, the link
                    // keeps its default fields.
                    while (c.isAfterLast() == false) {
                        try {
                            link.webLinkId = WebLinkId;
                            link.text = c.getString(0);
                            link.url = c.getString(1);

                        } catch (Exception e) {

                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return link;
    }

    public ArrayList<HomePageParameter> getHomePageParameters(int Section, int BrandId, int VersionId, int ParentId){
        return getHomePageParameters(Section, BrandId, VersionId, ParentId, false);
    }


    public ArrayList<HomePageParameter> getHomePageParametersByName(int Section, int BrandId, int VersionId, int ParentId){
        return getHomePageParameters(Section, BrandId, VersionId, ParentId, true);
    }
    public ArrayList<HomePageParameter> getHomePageParameters(int Section, int BrandId, int VersionId, int ParentId, boolean IsSortByName){
        ArrayList<HomePageParameter> Parameters = new ArrayList<HomePageParameter>();
        try {
            String sSQL = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, p.IconColor, p.BackgroundColor, p.WebLinkId, ip.ItemId, ip.ParentId, ip.ItemParmId,ip.ParmId, p.AllowedForService, ip.ImageId, p.Data ";
            sSQL += "from HomePage_Item i ";
            sSQL += "join HomePage_ItemParm ip on ip.ItemId = i.ItemId ";
            sSQL += "join HomePage_Parm p on p.ParmId = ip.ParmId ";
            sSQL += "join HomePage_Version v on v.VersionId = ip.VersionId ";
            sSQL += "where ip.ParentId = " + ParentId + " ";
            sSQL +=  "and ip.SectionId = " + Section + " ";
            sSQL +=  "and ip.BrandId in (0, " + BrandId + ") ";
            sSQL +=  "and (v.StartVariantId <= " + VersionId + " and v.EndVariantId >= " + VersionId + " and v.Platform = 'android') ";
            sSQL +=  "and ip.Platform in ('', 'android') ";
            sSQL +=  "and ip.Status = 0 ";
            if(IsSortByName)
                sSQL +=  "Order by p.TextLine1, p.TextLine2";
            else
                sSQL += "Order by ip.Row, ip.Col, ip.VersionId desc, ip.Alternate";


            if (mDb != null) {
                Cursor c = mDb.rawQuery(sSQL, null);
                if (c != null) {
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        // A row that throws while being read is skipped and the rest are still
                        // returned.
                        try {
                            HomePageParameter parameter = new HomePageParameter();
                            parameter.sectionId = Section;
                            parameter.controlType = c.getString(0);
                            parameter.row = c.getInt(1);
                            parameter.col = c.getInt(2);
                            parameter.alternate = c.getInt(3);
                            String iconName = c.getString(4);
                            if(iconName != null && !iconName.isEmpty())
                                parameter.iconName = iconName;
                            else
                                parameter.iconName = "";
                            String text1 = c.getString(5);
                            if(text1 != null && !text1.isEmpty())
                                parameter.textLine1 = text1;
                            else
                                parameter.textLine1 = "";
                            String text1Color = c.getString(6);

                            if(text1Color != null && !text1Color.isEmpty())
                                parameter.text1Color = "#" + text1Color;
                            else
                                parameter.text1Color = "";
                            String text2 = c.getString(7);
                            if(text2 != null && !text2.isEmpty())
                                parameter.textLine2 = text2;
                            else
                                parameter.textLine2 = "";
                            String text2Color = c.getString(8);
                            if(text2Color != null && !text2Color.isEmpty())
                                parameter.text2Color = "#" + text2Color;
                            else
                                parameter.text2Color = "";
                            String borderColor = c.getString(9);
                            // Border and icon colors fall back to #606060. The text and background
                            // colors fall back to "".
                            if(borderColor != null && !borderColor.isEmpty())
                                parameter.borderColor = "#"+ borderColor;
                            else
                                parameter.borderColor = "#606060";
                            String iconColor = c.getString(10);
                            if(iconColor != null && !iconColor.isEmpty()) {
                                parameter.iconColor = "#" + iconColor;
                            }
                            else
                                parameter.iconColor = "#606060";
                            String backgroundColor = c.getString(11);
                            if(backgroundColor != null && !backgroundColor.isEmpty())
                                parameter.backgroundColor = "#"+ backgroundColor;
                            else
                                parameter.backgroundColor = "";
                            // A null WebLinkId becomes "" so callers can test it without a null
                            // check.
                            if(c.getString(12) == null)
                                parameter.urlId = "";
                            else
                                parameter.urlId = c.getString(12);
                            parameter.itemId = c.getInt(13);
                            parameter.parentId = c.getInt(14);
                            parameter.itemParmId = c.getInt(15);
                            parameter.paramId = c.getInt(16);
                            parameter.allowedForService = c.getString(17);
                            parameter.imageId = c.getInt(18);
                            parameter.data = c.getString(19);

                            Parameters.add(parameter);
                        } catch (Exception e) {

                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        }
        catch(Exception ex){

        }
        return Parameters;
    }

}
