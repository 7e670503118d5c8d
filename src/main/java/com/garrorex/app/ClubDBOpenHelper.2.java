package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomePageSuggestedClasses;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClubDBOpenHelper extends SQLiteOpenHelper {
    private SQLiteDatabase mDb;
    public String TABLE_CLASS = "class2";

    /**
     * This returns true only when the club has a ClubAmenity row with this amenity id. It returns
     * false when there is no open database, no cursor, or no match. The cursor is closed on both
     * the match path and the no-match path.
     */
    public boolean checkClubAmenity(String club_id, int amenity) {
        String sql = " select AmenityId from ClubAmenity cm where cm."
                + "CLUB_ID = ? and cm."
                + "AmenityID = '" + amenity + "'";

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(club_id) });
            if (cursor == null) {
                return false;
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String i = cursor.getString(0);
                    // The column value is compared as text against the decimal form of amenity. A
                    // null value in the column would throw here.
                    if (i.equals(Integer.toString(amenity))) {
                        cursor.close();
                        return true;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Clubs in the given zip code come first, sorted by distance among themselves. They are
     * followed by the other clubs within the radius, also sorted by distance. The ZIP <> ? filter
     * keeps the zip clubs out of the second list, so no club appears twice. zipCode must not be
     * null because equalsIgnoreCase is called on it.
     */
    public List<Club> getNearestClubsByDistance(double latitude,
                                                double longitude, int radius, int preferredBrandId, String zipCode) {
        List<Club> clubs;
        List<Club> resultClubs = new ArrayList<Club>();
        clubs = new ArrayList<Club>();
        if (!zipCode.equalsIgnoreCase(""))
            clubs = getClubByZipCode(latitude, longitude, radius, zipCode);
        String selection = " ZIP <> ?";
        if(preferredBrandId != -1)
            selection += " and Brand_ID = "+preferredBrandId;

        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, selection, new String[] { zipCode }, null,
                    null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    // Only clubs strictly closer than radius are kept, in the units cursorToClub
                    // uses for getDistance.
                    if (club.getDistance() < radius) {
                        resultClubs.add(club);
                    }
                    cursor.moveToNext();
                }
                // This sorts by ascending distance. Collections.sort is stable, so clubs at equal
                // distance keep the order the cursor returned them in.
                Collections.sort(resultClubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }
        for (Club club : resultClubs) {
            // Inserting at clubs.size() appends, which keeps every zip-code club ahead of the
            // distance-only clubs.
            clubs.add(clubs.size(), club);
        }

        return clubs;
    }

    /**
     * A box of 1 degree in each direction is used as a prefilter before the exact distance check.
     * For example, latitude 34.5 searches 33.5 to 35.5. A club outside this box is never returned,
     * however large radius is.
     */
    public List<Club> getNearestClubsByDistance(double latitude,
                                                double longitude, double radius, int preferredBrandId) {
        List<Club> clubs = new ArrayList<Club>();
        double lat1 = latitude + 1;
        double lat2 = latitude - 1;
        double lon1 = longitude + 1;
        double lon2 = longitude - 1;
        String selection = "LAT <= '" + lat1 + "' and "
                + "LAT >= '" + lat2 + "' AND "
                + "LON <= '" + lon1 + "' and "
                + "LON >= '" + lon2 + "'";
        if(preferredBrandId != -1)
            selection += " and Brand_ID = "+preferredBrandId;
        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, selection, null, null,
                    null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    if (club.getDistance() < radius) {
                        clubs.add(club);
                    }
                    cursor.moveToNext();
                }
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }

        return clubs;
    }

    /**
     * An empty zip code leaves the selection empty, so every club is read and only the radius
     * filters them. Otherwise only clubs whose ZIP equals zipCode are considered.
     */
    public List<Club> getClubByZipCode(double latitude,
                                       double longitude, double radius, String zipCode) {
        List<Club> clubs = new ArrayList<Club>();
        String selection = "";
        String[] selectionArgs = null;
        if (!zipCode.equalsIgnoreCase("")) {
            selection = " ZIP = ?";
            selectionArgs = new String[] { zipCode };
        }
        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, selection, selectionArgs, null,
                    null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    if (club.getDistance() < radius) {
                        clubs.add(club);
                    }
                    cursor.moveToNext();
                }
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }
        return clubs;
    }

    public ArrayList<HomePageSuggestedClasses> getSuggestedClasses(double lat, double lng, int preferredBrandId, FavoriteInstructors2 instructors, FavoriteClasses3 classes) {
        // This uses today's weekday, as a Calendar DAY_OF_WEEK value.
        return getSuggestedClasses(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), lat, lng, preferredBrandId, instructors, classes);
    }

    public ArrayList<HomePageSuggestedClasses> getSuggestedClassesMultiDays(int numberOfDays, double lat, double lng, int preferredBrandId, FavoriteInstructors2 instructors, FavoriteClasses3 classes) {
        ArrayList<HomePageSuggestedClasses> list = new ArrayList<HomePageSuggestedClasses>();
        Calendar calendar = Calendar.getInstance();
        int dayId = calendar.get(Calendar.DAY_OF_WEEK);
        // The cap means each weekday is queried at most once.
        if (numberOfDays > 7)
            numberOfDays = 7;
        for (int i = 0; i < numberOfDays; i++){
            for(HomePageSuggestedClasses item: getSuggestedClasses(dayId, lat, lng, preferredBrandId, instructors, classes)) {
                list.add(item);
            }

            // Saturday (7) wraps to Sunday (1) so that consecutive days cycle through the week.
            // For example, starting on Friday (6) with three days queries 6, 7 and then 1.
            if (dayId == Calendar.SATURDAY) {
                dayId = 1;
            } else {
                dayId = dayId + 1;
            }
        }
        return list;
    }

    public ArrayList<HomePageSuggestedClasses> getSuggestedClasses(int dayId, double lat, double lng, int preferredBrandId, FavoriteInstructors2 instructors, FavoriteClasses3 classes) {
        ArrayList<HomePageSuggestedClasses> list = new ArrayList<HomePageSuggestedClasses>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US);
        String startDate = dateFormat.format(new Date());

        Calendar now = Calendar.getInstance();
        int currentDoW = now.get(Calendar.DAY_OF_WEEK);
        long unixTime = now.getTimeInMillis();
        // dayId and currentDoW are Calendar DAY_OF_WEEK values, from 1 for Sunday to 7 for
        // Saturday. This moves now forward to the next date with that weekday, and leaves today
        // when they are equal. For example, if today is Thursday (5) and dayId is Tuesday (3), the
        // shift is 7 - 5 + 3 = 5 days.
        if(dayId > currentDoW) { //add to get next date
            now.add(Calendar.DATE, dayId - currentDoW);
        } else if(dayId < currentDoW) {
            int futureDoW = 7 - currentDoW;
            futureDoW = futureDoW + dayId;
            now.add(Calendar.DATE, futureDoW);
        }

        startDate = dateFormat.format(now.getTime());

        // This keeps the first 10 characters, which are the yyyy-MM-dd date part of the formatted
        // value.
        startDate = startDate.substring(0, 4 + 6);

        String instructorIds = instructors.listForSql();
        String classIds = classes.listForSql();
        String clubIds = "";
        List<Club> clubs = getNearestClubsByDistance(lat, lng, preferredBrandId);
        int clubsCount = clubs.size();
        if (clubsCount > 0) {
            for (Club club : clubs) {
                clubIds += "'" + club.club_id + "',";
            }

            // This drops the trailing comma, so "'a','b'," becomes "'a','b'". With no clubs the
            // string stays empty and the substring is skipped, which avoids a negative end index.
            clubIds = clubIds.substring(0, clubIds.length() - 1);
        }
        String sql = "";

        // A query runs only when there is at least one favorite instructor and at least one club
        // id or class id. Otherwise the list comes back empty. The second select also needs both
        // club ids and class ids.
        if (instructorIds.length() != 0 && (clubIds.length() != 0 || classIds.length() != 0)) {
            if (instructorIds.length() > 0) {
                sql = "select "
                        + "1 as type, "
                        + "ii.InstructorId as InstructorId, "
                        + "ii.InstructorName as InstructorName, "
                        + "sc.DAY_ID as DAY_ID, "
                        + "sc.START_TIME as START_TIME, "
                        + "c.CLUB_ID as CLUB_ID, "
                        + "c.DESCRIPTION as DESCRIPTION, "
                        + "c.ADDRESS as ADDRESS, "
                        + "c.CITY as CITY, "
                        + "c.STATE as STATE, "
                        + "c.ZIP as ZIP, "
                        + "cl.CLASSES_ID as CLASSES_ID, "
                        + "cl.NAME as NAME "
                        + "from InstructorInfo ii "
                        + "join ClassSchedule2 sc on ii.InstructorId = sc.INSTRUCTOR_ID "
                        + "join Club c on c.CLUB_ID = sc.CLUB_ID "
                        + "join " + TABLE_CLASS + " cl on cl.CLASSES_ID = sc.CLASSES_ID "
                        + "where ii.InstructorId in (" + instructorIds + ") ";
            }
            if (clubIds.length() > 0 && classIds.length() > 0) {
                // The type column is 1 for rows from favorite instructors and 2 for rows from
                // favorite classes at nearby clubs. Ordering by type first puts the instructor
                // rows ahead of the class rows.
                if (sql.length() > 0)
                    sql += " union ";
                sql += "select "
                        + "2 as type, "
                        + "ii.InstructorId as InstructorId, "
                        + "ii.InstructorName as InstructorName, "
                        + "sc.DAY_ID as DAY_ID, "
                        + "sc.START_TIME as START_TIME, "
                        + "c.CLUB_ID as CLUB_ID, "
                        + "c.DESCRIPTION as DESCRIPTION, "
                        + "c.ADDRESS as ADDRESS, "
                        + "c.CITY as CITY, "
                        + "c.STATE as STATE, "
                        + "c.ZIP as ZIP, "
                        + "cl.CLASSES_ID as CLASSES_ID, "
                        + "cl.NAME as NAME "
                        + "from InstructorInfo ii "
                        + "join ClassSchedule2 sc on ii.InstructorId = sc.INSTRUCTOR_ID "
                        + "join Club c on c.CLUB_ID = sc.CLUB_ID "
                        + "join " + TABLE_CLASS + " cl on cl.CLASSES_ID = sc.CLASSES_ID "
                        + "where cl.CLASSES_ID in (" + classIds + ")  "
                        + " and c.CLUB_ID in (" + clubIds + ") ";
            }

            // This text is appended after the last select, so the day filter joins that select's
            // where clause. The order by that follows sorts the whole union.
            sql += "and sc.DAY_ID = '" + dayId + "' ";
            sql += "order by type, sc.StartTime ";
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            // StartTime is compared with the current time taken once before the
                            // query. Only rows later than that time become items.
                            long startTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
                            if(startTime > unixTime) {
                                HomePageSuggestedClasses item = new HomePageSuggestedClasses();

                                item.classId = cursor.getString(cursor.getColumnIndex("CLASSES_ID"));
                                item.className = cursor.getString(cursor.getColumnIndex("NAME"));
                                item.classTime = cursor.getString(cursor.getColumnIndex("Time"));
                                item.startTime = formatToOldFormat(startTime * 1000L);
                                item.classDayId = cursor.getInt(cursor.getColumnIndex("DAY_ID"));
                                item.clubAddress = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                                item.clubCity = cursor.getString(cursor.getColumnIndex("CITY"));
                                item.clubId = cursor.getString(cursor.getColumnIndex("CLUB_ID"));
                                item.clubName = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                                item.clubState = cursor.getString(cursor.getColumnIndex("STATE"));
                                item.clubZip = cursor.getString(cursor.getColumnIndex("ZIP"));
                                item.instructorId = cursor.getString(cursor.getColumnIndex("InstructorId"));
                                item.instructorName = cursor.getString(cursor.getColumnIndex("InstructorName"));

                                list.add(item);
                            }
                        } catch(Exception ex) {
                        }
                        // a row that cannot be read is skipped
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * This returns every club, with no radius limit, sorted by distance from the given point.
     */
    public List<Club> getAllClubs(double latitude,
                                  double longitude) {
        List<Club> clubs = new ArrayList<Club>();
        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, null, null, null, null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    clubs.add(club);
                    cursor.moveToNext();
                }
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }
        return clubs;
    }

    public List<Club> getNearestClubs(String query) {
        return getNearestClubsByBrand(query, -1);
    }

    /**
     * A club matches when "City, State" equals the query, when the state code equals it, or when
     * the description or state name contains it. The query is upper-cased, so the two equality
     * tests only match stored values that are upper case. The LIKE tests ignore ASCII case. A
     * preferredBrandId of -1 means no brand filter. Results are ordered by city.
     */
    public List<Club> getNearestClubsByBrand(String query, int preferredBrandId) {
        List<Club> clubs = new ArrayList<Club>();
        String upperQuery = query.toUpperCase();
        String sql = "select DISTINCT c.* from Club"
                + " c inner join States"
                + " st on st.STATE_ID = c.STATE "
                + "  where "
                + "("
                + "City || ', ' || c.State=?"
                + " or c.State = ?"
                + " or DESCRIPTION LIKE ? "
                + " or st.STATE LIKE ?"
                + ")"
                +(preferredBrandId != -1?" and BRAND_ID=" + preferredBrandId:"")
                + " order by CITY ASC";
        String[] args = new String[] { upperQuery, upperQuery, "%" + upperQuery + "%", "%" + upperQuery + "%" };
        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, args);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClubCity(cursor, query);
                    clubs.add(club);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return clubs;
    }

    /**
     * A preferredBrandId of -1 returns clubs of every brand. The inner join with States drops any
     * club whose STATE has no matching States row.
     */
    public List<Club> getAllClubsByBrand(int preferredBrandId) {
        List<Club> clubs = new ArrayList<Club>();
        String sql = "select DISTINCT c.* from Club"
                + " c inner join States"
                + " st on st.STATE_ID = c.STATE "
                + (preferredBrandId != -1 ? " where BRAND_ID=" + preferredBrandId : "");
        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClubCity(cursor, "");
                    clubs.add(club);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return clubs;
    }

    public List<Club> getNearestClubsByCity(String query,
                                            double latitude, double longitude, int distance) {
        return getNearestClubsByCity(query, latitude, longitude, distance, -1);
    }
    /**
     * This uses the same matching rules as getNearestClubsByBrand, but orders the results by
     * distance from the given point instead of by city.
     */
    public List<Club> getNearestClubsByCity(String query,
                                            double latitude, double longitude, int distance, int preferredBrandId) {
        List<Club> clubs = new ArrayList<Club>();
        query = query.toUpperCase();
        String sql = "select DISTINCT c.* from Club"
                + " c inner join States"
                + " st on st.STATE_ID = c.STATE "
                + "  where "
                + "("
                + "City || ', ' || c.State=?"
                + " or c.State = ?"
                + " or DESCRIPTION LIKE ? "
                + " or st.STATE LIKE ?"
                + ")"
                +(preferredBrandId != -1?" and BRAND_ID=" + preferredBrandId:"");
        String[] args = new String[] { query, query, "%" + query + "%", "%" + query + "%" };

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, args);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, latitude, longitude);
                    clubs.add(club);
                    cursor.moveToNext();
                }
                Collections.sort(clubs, new Comparator<Club>() {
                    public int compare(Club club1, Club club2) {
                        if(club1.getDistance() < club2.getDistance())
                            return -1;
                        else if(club1.getDistance() > club2.getDistance())
                            return  1;
                        else
                            return 0;
                    }
                });
                cursor.close();
            }
        }

        return clubs;
    }

    /**
     * No filter is applied here; query is only handed to cursorToClub for each row.
     */
    public List<Club> getAllClubs(String query) {
        List<Club> clubs = new ArrayList<Club>();
        if (mDb != null) {
            Cursor cursor = mDb.query("Club", null, null, null, null, null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Club club = cursorToClub(cursor, query);
                    clubs.add(club);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return clubs;
    }

    public ArrayList<AerobicClass> getNearestClasses(double latitude,
                                                     double longitude) {
        ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

        List<Club> clubs = getNearestClubs(latitude, longitude);


        String clubIds = GetNearestClubIDs(clubs);

        String sql = "select DISTINCT c.[NAME],"
                + "c.[DESCRIPTION], " + "c.[CLASSES_ID"
                + "]" + " from " + TABLE_CLASS + " c " + "" + "inner join "
                + "ClassSchedule2 cs" + " on cs.[CLASSES_ID"
                + "] = c.[CLASSES_ID]" + "  where cs.["
                + "CLUB_ID] IN (" + clubIds + ") order by c.["
                + "NAME] asc";

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    classes.add(new AerobicClass(cursor.getString(0), cursor
                            .getString(1), cursor.getInt(2)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return classes;

    }

    public String GetNearestClubIDs(double latitude,
                                    double longitude, int distance) {
        List<Club> clubs = new ArrayList<Club>();
        clubs = getNearestClubsByDistance(latitude, longitude, distance);

        return GetNearestClubIDs(clubs);
    }

    /**
     * The first select takes scheduled classes that have no substitute. The second takes the
     * substitute class of slots that are substituted and not canceled. The union removes duplicate
     * rows. Columns 0 to 4 are name, description, class id, class type and UI category, in that
     * order.
     */
    public ArrayList<AerobicClass> getNearestClasses(double latitude, double longitude, int distance) {
        ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

        List<Club> clubs = getNearestClubsByDistance(latitude, longitude, distance);


        String clubIds = GetNearestClubIDs(clubs);

        String sql = "select DISTINCT c.name as className, "
                + "c.description, "
                + "c.classes_id ,"
                + "c.ClassTypeId,"
                + "c.UICategoryId "
                + " from " + TABLE_CLASS + " c"
                + " inner join ClassSchedule2 cs"
                + " on cs.[CLASSES_ID] = c.[CLASSES_ID]"
                + " where cs.[CLUB_ID] IN (" + clubIds + ")"
                + " and cs.SubstituteClassId = 0"
                + " union"
                + " select c.name as className, "
                + "c.description, "
                + "c.classes_id,"
                + "c.ClassTypeId, "
                + "c.UICategoryId"
                + " from " + TABLE_CLASS + " c"
                + " inner join ClassSchedule2 cs"
                + " on cs.[SubstituteClassId] = c.[CLASSES_ID]"
                + " where cs.[CLUB_ID] IN (" + clubIds + ")"
                + " and cs.SubstituteClassId != 0 and cs.ClassCanceled = 0";

        // This order by applies to the whole union, not just the second select.
        sql += " order by className asc ";

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int category = cursor.getInt(3);
                    AerobicClass ac = new AerobicClass(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
                    ac._UICategoryID = cursor.getInt(4);
                    classes.add(ac);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return classes;

    }

    public String GetNearestClubIDs(String query) {
        List<Club> clubs = new ArrayList<Club>();
        clubs = getNearestClubs(query);

        return GetNearestClubIDs(clubs);
    }

    public ArrayList<AerobicClass> getNearestClasses(String query) {
        ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

        List<Club> clubs = getNearestClubs(query);


        String clubIds = GetNearestClubIDs(clubs);

        String sql = "select DISTINCT c.[NAME],"
                + "c.[DESCRIPTION], " + "c.[CLASSES_ID"
                + "]"
                + "," + "c.ClassTypeId"
                + " from " + TABLE_CLASS + " c "

                + "inner join "
                + "ClassSchedule2 cs" + " on cs.[CLASSES_ID"
                + "] = c.[CLASSES_ID]" + "  where cs.["
                + "CLUB_ID] IN (" + clubIds + ") order by c.["
                + "NAME] asc";

        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int category = cursor.getInt(3);

                    // Brand 5 keeps every class. Any other brand keeps only rows whose ClassTypeId
                    // (column 3) is 1.
                    if (App.ClubBrandId == 5) {
                        classes.add(new AerobicClass(cursor.getString(0), cursor
                                .getString(1), cursor.getInt(2)));
                    } else if (App.ClubBrandId != 5) {
                        if (category == 1) {
                            classes.add(new AerobicClass(cursor.getString(0), cursor
                                    .getString(1), cursor.getInt(2)));
                        }
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return classes;

    }

    /**
     * Amenities are ordered by description. The select * relies on the Amenity table's first
     * column being the id and its second being the description.
     */
    public ArrayList<Amenity> getAllAmenities() {
        ArrayList<Amenity> amenities = new ArrayList<Amenity>();
        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(
                    "select * from Amenity order by ["
                            + "Description] asc", null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Amenity a = new Amenity(cursor.getInt(0), cursor
                            .getString(1));
                    amenities.add(a);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return amenities;
    }

}
