/*
 * Wraps the Android calendar content provider. It lists writable calendars and colors, creates and
 * deletes local calendars, and adds or removes events tagged with a fixed organizer string. Adding
 * an event first looks it up by start time, organizer, uppercase title and location, so adding the
 * same appointment again returns the existing event instead of a duplicate. Writes and event
 * lookups use the application context's resolver, while the two list methods use the resolver the
 * caller passes in. The add and delete methods catch exceptions and report failure as false or 0.
 */
package com.garrorex.lib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarLib {

    /**
     * Stored as each added event's organizer and used as a query filter, so lookups match only
     * events whose organizer equals this value.
     */
    private final String ORGANIZER = "Fitness International";
    private final String CALENDAR_PROVIDER = "content://com.android.calendar/calendars";
    private final String EVENTS_PROVIDER = "content://com.android.calendar/events";
    private final String REMINDERS_PROVIDER = "content://com.android.calendar/reminders";
    private final String COLORS_PROVIDER = "content://com.android.calendar/colors";

    /**
     * Entry returned by CalanderList: the provider row id and the calendar's display name.
     */
    public class Calendar {
        public int id;
        public String name;

        public Calendar() {}

        public Calendar(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public class CalendarColors {
        public int id;
        public String type;
        public String color;

        public CalendarColors(int id, String type, String color) {
            this.id = id;
            this.type = type;
            this.color = color;
        }
    }

    public ArrayList<Calendar> CalanderList(Activity activity) {
        return CalanderList(activity.getContentResolver());
    }

    /**
     * Returns an empty list unless both calendar permissions are granted. Otherwise it keeps only
     * visible calendars on which the user has owner access.
     */
    public ArrayList<Calendar> CalanderList(ContentResolver cr) {

        ArrayList<Calendar> list = new ArrayList<Calendar>();

        if (ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {

            Uri calendars = Uri.parse(CALENDAR_PROVIDER);
            Cursor cursor = cr.query(calendars, new String[]{"_id", "calendar_access_level", "visible", "calendar_displayName"}, null, null, null);

            // Column indexes follow the projection above: 1 is access level, 2 is visible, and 0
            // and 3 are id and display name.
            while (cursor.moveToNext()) {
                if (cursor.getInt(1) == CalendarContract.CalendarEntity.CAL_ACCESS_OWNER && cursor.getInt(2) == 1)
                    list.add(new Calendar(cursor.getInt(0), cursor.getString(3)));
            }
            cursor.close();
        }

        return list;
    }

    public ArrayList<CalendarColors> CalendarColorList(Activity activity) {
        return CalendarColorList(activity.getContentResolver());
    }

    /**
     * The query has no projection and no filter, so the indexes below follow the provider's own
     * column order.
     */
    public ArrayList<CalendarColors> CalendarColorList(ContentResolver cr) {

        ArrayList<CalendarColors> list = new ArrayList<CalendarColors>();

        Uri colorTable = Uri.parse(COLORS_PROVIDER);
        Cursor cursor = cr.query(colorTable, null, null, null, null);

        while (cursor.moveToNext()) {
            // Keeps rows whose fifth column is 1. That same column is stored as the type, so every
            // listed entry has type "1".
            if (cursor.getInt(4) == 1)
                list.add(new CalendarColors(cursor.getInt(1), cursor.getString(4), cursor.getString(3)));
        }
        cursor.close();

        return list;
    }

    public boolean AddCalendar(String calendarName, String calendarDisplayName, String Category, String SyncAccountName) {

        try {
            Uri SyncUri = Uri.parse("content://com.android.calendar/calendars");
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, SyncAccountName);
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);

            // calendarName goes into the name column, which DeleteCalendar(String) matches on. The
            // display name is what CalanderList returns.
            values.put("name", calendarName);
            values.put("calendar_displayName", calendarDisplayName);
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, -16744320);
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.CalendarEntity.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, SyncAccountName);

            // These query parameters make the insert act as a sync adapter for a local account,
            // which the provider requires before it accepts a new calendar row.
            Uri.Builder uriBuilder = SyncUri.buildUpon();
            uriBuilder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, SyncAccountName);
            uriBuilder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            uriBuilder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");

            SyncUri = uriBuilder.build();
            App.AppContext().getContentResolver().insert(SyncUri, values);
            // True only means no exception was thrown; the URI returned by the insert is not
            // checked.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean DeleteCalendar(int id) {

        try {
            Uri calendarsUri = Uri.parse("content://com.android.calendar/calendars");
            String[] list = new String[1];
            list[0] = Integer.toString(id);
            // Returns true even when no row has this id; false comes only from an exception in the
            // provider call.
            App.AppContext().getContentResolver().delete(calendarsUri, "_id=?", list);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean DeleteCalendar(String name) {

        try {
            Uri calendarsUri = Uri.parse("content://com.android.calendar/calendars");
            String[] list = new String[1];
            list[0] = name;
            App.AppContext().getContentResolver().delete(calendarsUri, "name=?", list);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Convenience form with no repeat rule and no event count, passing STATUS as -1.
     */
    public long AddAppointment(int CalendarId, String Title, String Description, String Location, Date StartDate, long TimeMinutes, boolean AllDay, int MinutesBeforeAlarm, int AlarmMethodId) {
        return AddAppointment(CalendarId, Title, Description, Location, StartDate, TimeMinutes, AllDay, MinutesBeforeAlarm, AlarmMethodId, -1, 0, "");
    }

    public long AddAppointment(int CalendarId, String Title, String Description, String Location, int Color, Date StartDate, long TimeMinutes, boolean AllDay, int MinutesBeforeAlarm, int AlarmMethodId, int STATUS) {
        return AddAppointment(CalendarId, Title, Description, Location, StartDate, TimeMinutes, AllDay, MinutesBeforeAlarm, AlarmMethodId, STATUS, 0, "");
    }

    /**
     * Returns the new event id, the id of an existing matching event, or 0 when anything throws.
     */
    public long AddAppointment(int CalendarId, String Title, String Description, String Location, Date StartDate, long TimeMinutes, boolean AllDay, int MinutesBeforeAlarm, int AlarmMethodId, int STATUS, int EventCount, String Repeat) {

        long eventID = 0;
        long endDate = 0;

        TimeZone tz = TimeZone.getDefault();
        ContentValues event = new ContentValues();
        ContentResolver cr = App.AppContext().getContentResolver();

        try {
            // Looks for a live event this class created at the same start time with the same
            // uppercase title and location. ev.id is 0 when none is found.
            EventData ev = FindLAFEvent(StartDate, Title.toUpperCase(Locale.US), Location);
            if (ev.id != 0) {

                // The existing event is kept only when its recurrence kind agrees with the
                // request. For example, an existing one-off event requested again with Repeat "W"
                // is deleted and recreated as weekly. The same request made twice returns the
                // first event's id without applying a new description or alarm.
                if ((ev.rrule == null && Repeat.length() > 0) || (ev.rrule != null && Repeat.length() == 0))
                    cr.delete(ContentUris.withAppendedId(Uri.parse(EVENTS_PROVIDER), ev.id), null, null);
                else
                    return ev.id;
            }

            if (CalendarId == 0) CalendarId = 1;    //Use default if not passed in

            event.put(CalendarContract.Events.CALENDAR_ID, CalendarId);
            event.put(CalendarContract.Events.ORGANIZER, ORGANIZER);

            // Stored uppercase with Locale.US so that the lookups, which also uppercase the title,
            // compare equal strings.
            event.put(CalendarContract.Events.TITLE, Title.toUpperCase(Locale.US));
            if (Description.length() > 0)
                event.put(CalendarContract.Events.DESCRIPTION, Description);

            if (Location.length() > 0)
                event.put(CalendarContract.Events.EVENT_LOCATION, Location);

            if (AllDay)
                event.put(CalendarContract.Events.ALL_DAY, 1);

            event.put(CalendarContract.Events.DTSTART, StartDate.getTime());
            // Converts the duration from minutes to milliseconds: 45 minutes adds 2,700,000 ms to
            // DTSTART.
            event.put(CalendarContract.Events.DTEND, StartDate.getTime() + (TimeMinutes * 60000));

            event.put(CalendarContract.Events.EVENT_COLOR_KEY, "");
            event.put(CalendarContract.Events.ACCESS_LEVEL, 0);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());

            // HAS_ALARM is 1 exactly when a reminder row is inserted after the event.
            if (MinutesBeforeAlarm > 0)
                event.put(CalendarContract.Events.HAS_ALARM, 1);
            else
                event.put(CalendarContract.Events.HAS_ALARM, 0);

            // Any non-blank code yields a rule. D, W and M map, in either case, to daily, weekly
            // and monthly, and any other code falls back to weekly. With Repeat "d" and EventCount
            // 4 the rule is FREQ=DAILY;COUNT=4, while a count of 0 leaves the event repeating
            // without end.
            if (Repeat.trim().length() > 0) {

                String recurrence = "";
                if (Repeat.toUpperCase().equals("D")) recurrence = "DAILY";
                else if (Repeat.toUpperCase().equals("W")) recurrence = "WEEKLY";
                else if (Repeat.toUpperCase().equals("M")) recurrence = "MONTHLY";
                else recurrence = "WEEKLY";

                if (recurrence.length() > 0) {
                    recurrence = "FREQ=" + recurrence;
                    if (EventCount > 0) recurrence = recurrence + ";COUNT=" + Integer.toString(EventCount);
                    event.put(CalendarContract.Events.RRULE, recurrence);
                }
            }

            Uri eventUri = cr.insert(Uri.parse(EVENTS_PROVIDER), event);
            // The provider returns the new row's URI, and its last segment is the event id. A null
            // URI throws here and the method returns 0.
            eventID = Long.parseLong(eventUri.getLastPathSegment());

            // Reminder rows need the event id, so they are inserted only after the event. A failed
            // reminder insert is ignored and the event id is still returned.
            if (MinutesBeforeAlarm > 0) {
                ContentValues reminder = new ContentValues(3);
                reminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
                reminder.put(CalendarContract.Reminders.MINUTES, MinutesBeforeAlarm);
                reminder.put(CalendarContract.Reminders.METHOD, AlarmMethodId);
                try {
                    cr.insert(Uri.parse(REMINDERS_PROVIDER), reminder);
                } catch (Exception e) {
                }
            }
            return eventID;

        } catch (Exception e) {
            return 0;
        }
    }

    //Can we replace the other delete method with this one?
    public boolean DeleteLAFEvent2(String Title, Date Start) {
        // Uses the public lookup, which matches start time, organizer and title but not location.
        // Only the last matching live event is deleted, and false means none was found or a call
        // threw.
        try {
            CalendarLib.EventData ev = FindLAFEvent(Title.toUpperCase(Locale.US), Start);
            if (ev.id > 0 && ev.id != 0) {
                Uri eventsUri = Uri.parse("content://com.android.calendar/events");
                Uri eventUri = ContentUris.withAppendedId(eventsUri, ev.id);
                App.AppContext().getContentResolver().delete(eventUri, null, null);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean DeleteLAFEvent(String Title, Date Start) {
        try {

            long time = Start.getTime();

            ContentResolver resolver = App.AppContext().getContentResolver();
            // Scans every event in the provider, with no filter and no organizer check. It deletes
            // each row whose title equals Title, as given or in US uppercase, and whose start
            // equals Start to the millisecond. Returns true even when nothing matched.
            Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, null);

            while (cursor.moveToNext()) {
                final long id = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events._ID));
                final String title = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE));
                final long startMS = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART));

                if ((title.equals(Title.toUpperCase(Locale.US)) || title.equals(Title)) && (time == startMS)) {
                    Uri deleteUri = null;
                    deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                    App.AppContext().getContentResolver().delete(deleteUri, null, null);
                }
            }
            cursor.close();
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lookup result in which id 0 means no match. rrule, once read from the provider, is null for
     * a non-repeating event.
     */
    private class EventData {
        public int id;
        public String rrule;
        public int status;

        public EventData() {
            id = 0;
            rrule = "";
            status = -1;
        }
    }

    /**
     * Title is compared as given, so callers pass it uppercased, as AddAppointment stores it.
     */
    public EventData FindLAFEvent(String Title, Date Start) {

        ContentResolver cr = App.AppContext().getContentResolver();
        EventData event = new EventData();
        long time = Start.getTime();

        Uri calendars = Uri.parse(EVENTS_PROVIDER);
        Cursor cursor = cr.query(calendars, new String[]{"_id", "rrule", "eventStatus", "deleted"}, "dtstart=? and organizer=? and title=?", new String[]{Long.toString(time), ORGANIZER, Title}, null);

        while (cursor.moveToNext()) {
            // Skips rows whose deleted flag is set. When several rows match, the last one read
            // wins.
            if (cursor.getInt(3) == 0) {
                event.id = cursor.getInt(0);
                event.rrule = cursor.getString(1);
                event.status = cursor.getInt(2);
            }
        }
        cursor.close();
        return event;
    }

    /**
     * Same lookup as the public one with eventLocation added to the filter; AddAppointment uses it
     * to detect duplicates.
     */
    private EventData FindLAFEvent(Date Start, String Title, String Location) {

        ContentResolver cr = App.AppContext().getContentResolver();
        EventData event = new EventData();
        long time = Start.getTime();

        Uri calendars = Uri.parse(EVENTS_PROVIDER);
        Cursor cursor = cr.query(calendars, new String[]{"_id", "rrule", "eventStatus", "deleted"}, "dtstart=? and organizer=? and title=? and eventLocation=?", new String[]{Long.toString(time), ORGANIZER, Title, Location}, null);

        while (cursor.moveToNext()) {
            if (cursor.getInt(3) == 0) {
                event.id = cursor.getInt(0);
                event.rrule = cursor.getString(1);
                event.status = cursor.getInt(2);
            }
        }
        cursor.close();
        return event;
    }
}
