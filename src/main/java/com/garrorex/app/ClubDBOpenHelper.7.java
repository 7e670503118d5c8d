package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.garrorex.lib.Lib;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClubDBOpenHelper extends SQLiteOpenHelper {

    private SQLiteDatabase mDb;
    public String TABLE_CLASS = "class2";

    /**
     * Looks up the nearest clubs, then builds their schedules with the list-based overload.
     */
    @Deprecated
    public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(double latitude, double longitude, int classId, int maxClubs){
        List<Club> clubs;
        clubs = getNearestClubs(latitude, longitude, classId, maxClubs);
        return getNearestClubsClassScheduleTimeSensitive(clubs, classId);
    }
    @Deprecated
    public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(List<Club> clubs, int classId){
        ArrayList<ClubClassSchedule> clubSchedule = new ArrayList<ClubClassSchedule>();
        String query;
        // Both the start and end times are parsed with this pattern. A string that doesn't match
        // throws and the row is skipped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

        Calendar cToday = Calendar.getInstance();
        Calendar cClass = Calendar.getInstance();


        ArrayList<AerobicClass> items;
        Cursor cursor, classCursor;
        int nCounter = 0;

        int nRightDay;
        int nLatestDay;
        ArrayList<AerobicClass> lateList = new ArrayList<AerobicClass>();
        ArrayList<AerobicClass> earlyList = new ArrayList<AerobicClass>();

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the same numbering as Day_ID.
        int currentDay = cToday.get(Calendar.DAY_OF_WEEK);
        // Minutes since midnight. For example, 14:05 gives 60*14 + 5 = 845.
        int currentMin = 60*cToday.get(Calendar.HOUR_OF_DAY) + cToday.get(Calendar.MINUTE);
        int classMin;

        AerobicClass currentClass;
        for (Club club: clubs){
            clubSchedule.add(new ClubClassSchedule(club));

            items = new ArrayList<AerobicClass>();

            lateList.clear();
            earlyList.clear();
            query = "select Day_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, cs.Can_Reserve, cs.class_schedules_id, cs.Minutes_In_Advance, cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate  from ClassSchedule cs " +
                    " JOIN Time t1 on t1.[TimeID] = cs.[START_TIME] " +
                    " JOIN Time t2 on t2.[TimeID] = cs.[END_TIME] " +
                    " WHERE  cs.[CLASSES_ID] = '" + String.valueOf(classId) + "' and cs.[CLUB_ID] = ? and cs.SubstituteClassId = 0 order by cs.DAY_ID, t1.Time ASC";

            cursor = mDb.rawQuery(query, new String[]{String.valueOf(club.getClubId())});
            if (cursor != null) {
                // Get the class detail
                cursor.moveToFirst();
                lateList.clear();
                earlyList.clear();
                nRightDay = 0;
                nLatestDay = 0;
                while (!cursor.isAfterLast()) {

                    // Populate with classes more than 30 minutes from present as earlyList
                    // Populate classes less than or up to 30 minutes from present as lateList
                    try{
                        // Each matching row in the class table produces one entry. With no match,
                        // this schedule row adds nothing.
                        query = "select NAME, DESCRIPTION, WHAT_TO_BRING, YOUTUBE_ID  from " + TABLE_CLASS + " cl  where CLASSES_ID = '" + cursor.getInt(4) + "'";
                        classCursor = mDb.rawQuery(query, null);
                        classCursor.moveToFirst();
                        while (!classCursor.isAfterLast()) {
                            // Get start (and end) time
                            cClass.setTime(simpleDateFormat.parse(cursor.getString(2)));
                            String curStartTime = Lib.FormatLocalTime(cClass.getTime());
                            String curEndTime = Lib.FormatLocalTime(simpleDateFormat.parse(cursor.getString(3)));
                            // Uses the same minutes-since-midnight scale as currentMin, so a 14:45
                            // class (885) counts as late at 14:15 (855 + 30).
                            classMin = 60*cClass.get(Calendar.HOUR_OF_DAY) + cClass.get(Calendar.MINUTE);
                            // Split into early and late lists
                            if((cursor.getInt(0) <= currentDay) && ((cursor.getInt(0) != currentDay) || (classMin <= currentMin + 30))){
                                // Add day of the week if not yet added
                                if(nLatestDay != cursor.getInt(0)){
                                    nLatestDay = cursor.getInt(0);
                                    Calendar cDay = Calendar.getInstance();
                                    int nDayCount = cursor.getInt(0) - currentDay;
                                    // In the late list the same weekday means next week, so 0
                                    // becomes 7. For example, with today Wednesday (4), a Monday
                                    // (2) row gives -2 + 7 = 5 days ahead.
                                    if(nDayCount <= 0){
                                        nDayCount = 7 + nDayCount;
                                    }
                                    cDay.add(Calendar.DATE, nDayCount);
                                    // Locale.US keeps the short day names in English whatever the
                                    // device locale is.
                                    String dayTitle = cDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);

                                    lateList.add(new AerobicClass(dayTitle));
                                }

                                currentClass = new AerobicClass(cursor.getInt(0), null, cursor.getString(1), curStartTime, curEndTime,
                                        cursor.getInt(4), classCursor.getString(0), classCursor.getString(1),
                                        classCursor.getString(2), classCursor.getString(3), (cursor.getInt(5)==1)?true:false, cursor.getInt(6),
                                        cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(11), cursor.getString(10), cursor.getString(12));

                                lateList.add(currentClass);
                            } else {
                                // Add day of the week if not yet added
                                if(nRightDay != cursor.getInt(0)){
                                    nRightDay = cursor.getInt(0);
                                    Calendar cDay = Calendar.getInstance();
                                    int nDayCount = cursor.getInt(0) - currentDay;
                                    // Early-list rows are never on an earlier weekday, so a
                                    // same-day row stays at 0 and its header shows today's name.
                                    if(nDayCount < 0){
                                        nDayCount = 7 + nDayCount;
                                    }
                                    cDay.add(Calendar.DATE, nDayCount);
                                    String dayTitle = cDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);

                                    earlyList.add(new AerobicClass(dayTitle));
                                }
                                currentClass = new AerobicClass(cursor.getInt(0), null, cursor.getString(1), curStartTime, curEndTime,
                                        cursor.getInt(4), classCursor.getString(0), classCursor.getString(1),
                                        classCursor.getString(2), classCursor.getString(3), (cursor.getInt(5)==1)?true:false, cursor.getInt(6),
                                        cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(11), cursor.getString(10), cursor.getString(12));

                                earlyList.add(currentClass);
                            } //end of if-else
                            classCursor.moveToNext();
                        }
                        classCursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();

                }
                // Make sure to close the cursor
                cursor.close();
            }
            // earlyList goes first and lateList after, so classes still ahead this week come
            // before those that roll over to next week.
            for(int i = 0; i < earlyList.size(); i++){
                items.add(earlyList.get(i));
            }
            for(int i = 0; i < lateList.size(); i++){
                items.add(lateList.get(i));
            }

            // One schedule is added per club at the top of the loop, so nCounter always points at
            // the current club's entry.
            clubSchedule.get(nCounter).setClasses(items);
            nCounter++;
        }

        return clubSchedule;
    }

    public ArrayList<ClubHours> getClubHours(String clubId){
        ArrayList<ClubHours> hoursList = new ArrayList<ClubHours>();
        // Runs one query per weekday, 1 (Sunday) to 7 (Saturday), so rows reach
        // cursorToHoursDetail grouped by day in order.
        for(int nDay = 1; nDay <= 7; nDay++){
            String[] columns = {"Schedule_type_id","day_id", "open24", "closed", "t1.Time", "t2.Time", "cht.Description"};
            String whereClause, query;
            whereClause = "Club_ID = ? and Day_ID = '" + nDay + "'";
            // With no open database, the result is an empty list.
            if(mDb != null) {
                query = "ClubHours ch join Time t1 on ch.[OPEN_TIME] = t1.TimeID join Time t2 on ch.[CLOSE_TIME] = t2.TimeID join ClubHourType cht on ch.Schedule_Type_ID = cht.ClubHourType";
                Cursor cursor = mDb.query(query, columns, whereClause, new String[]{String.valueOf(clubId)}, null, null, null);
                if(cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        cursorToHoursDetail(cursor, hoursList);
                        cursor.moveToNext();
                    }
                    // Make sure to close the cursor
                    cursor.close();
                }
            }
        }
        return hoursList;
    }


    private void cursorToHoursDetail(Cursor cursor, ArrayList<ClubHours> gridList) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        Date openDate, closeDate;
        String hours, open, close, nType, dayName;
        int nDay;
        // Column order follows the columns array: 0 type, 1 day, 2 open24, 3 closed, 4 open, 5
        // close, 6 description.
        nType = cursor.getString(6);
        nDay = cursor.getInt(1);
        switch(nDay){
            case 1:
                dayName = "Sun";
                break;
            case 2:
                dayName = "Mon";
                break;
            case 3:
                dayName = "Tue";
                break;
            case 4:
                dayName = "Wed";
                break;
            case 5:
                dayName = "Thu";
                break;
            case 6:
                dayName = "Fri";
                break;
            case 7:
                dayName = "Sat";
                break;
            default:
                dayName = "";
                break;
        }

        // Schedule type 1 creates the day's entry, type 2 fills in the Kids Klub hours, and any
        // other type adds extra hours under its description.
        if(cursor.getInt(0) == 1){
            try {
                openDate = simpleDateFormat.parse(cursor.getString(4));
                closeDate = simpleDateFormat.parse(cursor.getString(5));
                // The same formatter is switched to output form only after both times are parsed.
                // Parsing after this line would use "h:mm a".
                simpleDateFormat.applyPattern("h:mm a");
                open = simpleDateFormat.format(openDate);
                close = simpleDateFormat.format(closeDate);
            } catch (ParseException p) {
                open = close = "";
            }
            // A closed flag of 1 overrides any times. If parsing failed and the day is open, the
            // text is just " - ".
            hours =  (cursor.getInt(3) == 1)?"Closed":open + " - " + close;
            ClubHours hour = new ClubHours(dayName, hours);
            gridList.add(hour);
        } else if(cursor.getInt(0) == 2){
            try {
                openDate = simpleDateFormat.parse(cursor.getString(4));
                closeDate = simpleDateFormat.parse(cursor.getString(5));
                simpleDateFormat.applyPattern("h:mm a");
                open = simpleDateFormat.format(openDate);
                close = simpleDateFormat.format(closeDate);
            } catch (ParseException p) {
                open = close = "";
            }
            hours =  (cursor.getInt(3) == 1)?"Closed":open + " - " + close;
            // Uses Day_ID - 1 as an index into gridList. This holds only if each day's type-1 row
            // was added first, one per day, in day order.
            gridList.get(cursor.getInt(1) -1).setKidsKlub(hours);
        } else {
            try {
                openDate = simpleDateFormat.parse(cursor.getString(4));
                closeDate = simpleDateFormat.parse(cursor.getString(5));
                simpleDateFormat.applyPattern("h:mm a");
                open = simpleDateFormat.format(openDate);
                close = simpleDateFormat.format(closeDate);
            } catch (ParseException p) {
                open = close = "";
            }
            hours =  (cursor.getInt(3) == 1)?"Closed":open + " - " + close;
            gridList.get(cursor.getInt(1) -1).setExtraHours(createExtraHours(nType, hours, cursor.getInt(0)));
        }
    }

    /**
     * Returns the list [description, hours text, schedule type id as text].
     */
    private ArrayList<String> createExtraHours(String type, String hours, int index){
        ArrayList<String> strings = new ArrayList<String>();
        strings.add(type);
        strings.add(hours);
        strings.add(Integer.toString(index));
        return strings;
    }

    public String getClubHolidayHours(String clubCountryCode, String clubId){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String firstDateStr = dateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        Date d = new Date();
        calendar.setTime(d);

        // The holiday window runs from today to 15 days ahead. Both bounds are yyyy-MM-dd strings.
        calendar.add(Calendar.DATE, 15);
        d = calendar.getTime();
        String lastDateStr = dateFormat.format(d);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        Date openDate, closeDate, kkOpenDate, kkCloseDate, obsDate;
        Date regOpenDate, regCloseDate, regKkOpenDate, regKkCloseDate;
        String query;
        Cursor cursor, hoursCursor, kkCursor;
        String dayStatus = "";

        boolean isClosed, isKkClosed;

        query = "select ObservedDate, CountryCode, Description, " +
                "t1.Time as [OpenTime], t2.Time as [CloseTime], Regular_Hours, Closed, " +
                "t3.Time as [KK_OpenTime], t4.Time as [KK_CloseTime], KK_Regular_Hours, KK_Closed, KK_REGULAR_HOURS " +
                "from ClubHoliday ch " +
                "join Time t1 on ch.[OPEN_TIME] = t1.[TimeID] " +
                "join Time t2 on ch.[CLOSE_TIME] = t2.[TimeID] " +
                "join Time t3 on ch.[KK_OPEN_TIME] = t3.[TimeID] " +
                "join Time t4 on ch.[KK_CLOSE_TIME] = t4.[TimeID] " +
                "where ObservedDate between '" + firstDateStr + "' and '" + lastDateStr + "' and CountryCode =?";

        if(mDb != null) {
            cursor = mDb.rawQuery(query, new String[]{String.valueOf(clubCountryCode)});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try{
                        isClosed = (cursor.getInt(6) == 1)?true:false;
                        isKkClosed = (cursor.getInt(10) == 1)?true:false;
                        openDate = simpleDateFormat.parse(cursor.getString(3));
                        closeDate = simpleDateFormat.parse(cursor.getString(4));
                        kkOpenDate = simpleDateFormat.parse(cursor.getString(7));
                        kkCloseDate = simpleDateFormat.parse(cursor.getString(8));
                        obsDate = simpleDateFormat.parse(cursor.getString(0));
                        // Each holiday starts with its description and date on one line.
                        dayStatus = dayStatus + cursor.getString(2) + " : " + Lib.FormatDate(obsDate) + "\n";
                        if(isClosed){
                            dayStatus = dayStatus + "Club Hours: Closed\n";
                        } else {
                            // Find normal hours to compare...
                            Calendar calObservedDate = Calendar.getInstance();
                            calObservedDate.setTime(obsDate);
                            // The holiday's weekday selects which day's regular hours to compare
                            // against.
                            int nDay = calObservedDate.get(Calendar.DAY_OF_WEEK);
                            query = "SELECT t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME FROM ClubHours ch " +
                                    "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME WHERE CLUB_ID = ? AND SCHEDULE_TYPE_ID = '1' AND DAY_ID = '" + Integer.toString(nDay) + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";

                            hoursCursor = mDb.rawQuery(query, new String[]{String.valueOf(clubId)});
                            if(hoursCursor != null) {
                                // get the open hours
                                hoursCursor.moveToFirst();
                                regOpenDate = simpleDateFormat.parse(hoursCursor.getString(0));
                                regCloseDate = simpleDateFormat.parse(hoursCursor.getString(1));
                                hoursCursor.close();
                                // Placeholders only. When Kids Klub is open they are replaced by
                                // the queried values.
                                regKkOpenDate = new Date();
                                regKkCloseDate = new Date();
                                if(!isKkClosed){
                                    // Kids Klub regular hours span from the earliest type-2 open
                                    // to the latest type-2 close for that weekday.
                                    query = "SELECT min(t3.Time) as [KK_OpenTime], max(t4.Time) as [KK_CloseTime] FROM ClubHours ch " +
                                            "JOIN Time t3 on t3.TimeID=ch.OPEN_TIME JOIN Time t4 on t4.TimeID=ch.CLOSE_TIME WHERE CLUB_ID = ? AND SCHEDULE_TYPE_ID = '2' AND DAY_ID = '" + Integer.toString(nDay) + "' ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";

                                    kkCursor = mDb.rawQuery(query, new String[]{String.valueOf(clubId)});
                                    if(kkCursor != null) {
                                        // get the kids klub hours
                                        kkCursor.moveToFirst();
                                        regKkOpenDate = simpleDateFormat.parse(kkCursor.getString(0));
                                        regKkCloseDate = simpleDateFormat.parse(kkCursor.getString(1));
                                    } else {
                                        regKkOpenDate.setTime(0);
                                        regKkCloseDate.setTime(0);
                                    }
                                }
                                // Keep the holiday hours within the regular hours
                                if(openDate.getTime() < regOpenDate.getTime()) openDate.setTime(regOpenDate.getTime());
                                // When regular close equals open, the close is moved 86,400,000 ms
                                // (24 h) later. Without this, the clamp below would shrink the
                                // holiday hours to nothing.
                                if(regCloseDate.getTime() == regOpenDate.getTime()) regCloseDate.setTime(regCloseDate.getTime() + 24*60*60*1000);
                                if(regCloseDate.getTime() < closeDate.getTime()) closeDate.setTime(regCloseDate.getTime());
                                if(!isKkClosed){
                                    if(kkOpenDate.getTime() < regKkOpenDate.getTime()) kkOpenDate.setTime(regKkOpenDate.getTime());
                                    if(regKkCloseDate.getTime() < kkCloseDate.getTime()) kkCloseDate.setTime(regKkCloseDate.getTime());
                                }
                            }

                            dayStatus += "Club Hours: " + Lib.FormatLocalTime(openDate) + " to " + Lib.FormatLocalTime(closeDate) + "\n";

                            if(isKkClosed){
                                dayStatus += "Kids Klub Hours: Closed";
                            } else{
                                dayStatus += "Kids Klub Hours: " + Lib.FormatLocalTime(kkOpenDate) + " to " + Lib.FormatLocalTime(kkCloseDate);
                            }

                            // When there is more than one holiday, a blank line follows each
                            // open-day entry.
                            if(cursor.getCount()>1) dayStatus+="\n\n";

                        }

                    }catch(ParseException p){
                        ;
                    }
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            }
        }
        return dayStatus;
    }



    /**
     * Builds a club from columns 0 to 9, 13 and 14 only.
     */
    private Club cursorToClub(Cursor cursor, String strExtra) {
        return new Club(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getString(9), cursor.getInt(13), cursor.getString(14));
    }
    private Club cursorToClub(Cursor cursor) {
        Club oClub = new Club(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getString(9), cursor.getInt(13), cursor.getString(14), cursor.getString(15),
                cursor.getString(16), cursor.getString(17));
        // BrandID is read from column 12 and set after construction, since the constructor does
        // not take it.
        oClub.BrandID = cursor.getInt(12);
        return oClub;
    }

    private Club cursorToClubCity(Cursor cursor, String cityName) {
        Club oClub = new Club(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getString(9), -1.00, cursor.getInt(13), cursor.getString(14),cursor.getInt(15));
        // BrandID is read from column 12 and set after construction.
        oClub.BrandID = cursor.getInt(12);
        return oClub;
    }


    private Club cursorToClub(Cursor cursor, double nLat, double nLng) {
        Club oClub = new Club(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getDouble(7), cursor.getDouble(8),
                cursor.getString(9), nLat, nLng, cursor.getInt(13), cursor.getString(14));
        // BrandID is read from column 12 and set after construction.
        oClub.BrandID = cursor.getInt(12);
        return oClub;

    }



}
