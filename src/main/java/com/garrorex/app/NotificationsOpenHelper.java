/*
 * Keeps the member's messages in one SQLite table and serves filtered lists and counts from it.
 * Every read goes through select or count, which turn rows into Notification objects or a number
 * and turn errors into an empty list or 0. New rows go through insertNotification and content
 * changes through updateNotification. Flag changes go through the private update helper. The
 * current member id is read from the stored customer on each call. The data methods are
 * synchronized on the shared instance from getInstance, so only one caller at a time works on the
 * database.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The member's messages (Notifications.db). A row's _id is the backend MessageId. Rows belong to
 * the member who was logged in when they arrived (MemberId); the lists and counts show the current
 * member's rows only. Flags: Viewed (read), Deleted (dismissed by the user, still listed under
 * "Show Deleted"), Active (0 while a reminder holds the message back), ShowPopup (soft/hard
 * decline notice shown as the home popup).
 */
public class NotificationsOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Notifications.db";
    /**
     * Raising this version runs onUpgrade, which throws away every stored message.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String Table_Notification = "Notification";

    /**
     * ReminderDt and ExpDt hold milliseconds and are compared with Calendar time in milliseconds,
     * while DeletedDate holds seconds.
     */
    private static final String NOTIFICATION_TABLE_CREATE =
            "create table " + Table_Notification + " (_id integer primary key, NoticeId int, MemberId int, Category text, "
                    + "Title text, ActionTitle text, RemindTitle text, DismissTitle text, Summary text, Detail text, "
                    + "ExtraInfo text, URL text, Viewed int, ShowPopup int, ReminderPeriod text, ReminderDt long, ExpDt long, "
                    + "CreateDt long, Icon blob, Deleted int, DeletedDate int, Active int)";

    /**
     * This column order fixes the cursor indices read in select, so adding or moving a column
     * means changing both; Active is not among these columns.
     */
    private static final String SELECT_ALL_FIELDS = "_id, NoticeId, MemberId, Category, Title, ActionTitle, RemindTitle, "
            + "DismissTitle, Summary, Detail, ExtraInfo, URL, Viewed, ShowPopup, ReminderPeriod, ReminderDt, ExpDt, CreateDt, "
            + "Icon, Deleted, DeletedDate";

    private static NotificationsOpenHelper _instance;

    /**
     * Keeps the application context rather than the caller's, so the shared helper holds no
     * activity alive.
     */
    public static synchronized NotificationsOpenHelper getInstance(Context context) {
        if (_instance == null)
            _instance = new NotificationsOpenHelper(context.getApplicationContext());
        return _instance;
    }

    public NotificationsOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NOTIFICATION_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with all its rows before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS " + Table_Notification);
        onCreate(db);
    }

    // ------------------------------------------------------------------ writes

    /**
     * Stores a new message for the current member under the given id and returns that id, or -1.
     */
    public synchronized long insertNotification(long id, int noticeId, String category, String title, String actionTitle,
                                                String remindTitle, String dismissTitle, String summary, String detail,
                                                String extraInfo, String url, int[] reminderPeriod, long expDt, long createDt,
                                                byte[] icon) {
        try {
            ContentValues values = new ContentValues();
            // The backend id is the row key, so a second insert with the same id replaces the
            // first row.
            values.put("_id", id);
            values.put("NoticeId", noticeId);
            // currentMemberId gives 0 when no customer is stored, and the lists show such rows
            // only while the current member id is also 0.
            values.put("MemberId", currentMemberId());
            putContent(values, category, title, actionTitle, remindTitle, dismissTitle, summary, detail, extraInfo, url,
                    reminderPeriod, expDt, createDt, icon);
            // A new row starts unread, not dismissed, without a reminder or popup, and active.
            values.put("Viewed", 0);
            values.put("ShowPopup", 0);
            values.put("ReminderDt", 0);
            values.put("Deleted", 0);
            values.put("DeletedDate", 0);
            values.put("Active", 1);
            // CONFLICT_REPLACE overwrites an existing row with this _id, so its read, dismissed,
            // reminder and popup flags go back to the values above.
            getWritableDatabase().insertWithOnConflict(Table_Notification, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // The given id comes back unless an exception was thrown, in which case the result is
            // -1.
            return id;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Rewrites the content columns and Viewed of the row with this id, and returns true when a row
     * matched. NoticeId, MemberId, popup, reminder, dismissal and Active stay as they were.
     */
    public synchronized boolean updateNotification(long id, String category, String title, String actionTitle,
                                                   String remindTitle, String dismissTitle, String summary, String detail,
                                                   String extraInfo, String url, int viewed, int[] reminderPeriod, long expDt,
                                                   long createDt, byte[] icon) {
        try {
            ContentValues values = new ContentValues();
            putContent(values, category, title, actionTitle, remindTitle, dismissTitle, summary, detail, extraInfo, url,
                    reminderPeriod, expDt, createDt, icon);
            values.put("Viewed", viewed);
            return getWritableDatabase().update(Table_Notification, values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shared by insert and update so that both store the content columns in the same form.
     */
    private void putContent(ContentValues values, String category, String title, String actionTitle, String remindTitle,
                            String dismissTitle, String summary, String detail, String extraInfo, String url,
                            int[] reminderPeriod, long expDt, long createDt, byte[] icon) {
        values.put("Category", category);
        values.put("Title", title);
        values.put("ActionTitle", actionTitle);
        values.put("RemindTitle", remindTitle);
        values.put("DismissTitle", dismissTitle);
        values.put("Summary", summary);
        values.put("Detail", detail);
        values.put("ExtraInfo", extraInfo);
        values.put("URL", url);
        // Periods are stored as comma-separated text, for example {24, 48} becomes "24,48", and
        // splitPeriods reads them back.
        values.put("ReminderPeriod", joinPeriods(reminderPeriod));
        values.put("ExpDt", expDt);
        values.put("CreateDt", createDt);
        // A null icon is stored as an empty blob.
        values.put("Icon", icon == null ? new byte[0] : icon);
    }

    /**
     * Removes the row for good. True when a row was removed.
     */
    public synchronized boolean deleteNotification(long id) {
        try {
            return getWritableDatabase().delete(Table_Notification, "_id = ?", new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears the rows of every member, not only the current one; errors are ignored.
     */
    public synchronized void deleteAll() {
        try {
            getWritableDatabase().delete(Table_Notification, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the messages past their end date (ExpDt 0 never expires) and returns their ids.
     */
    public synchronized ArrayList<Integer> deleteExpired() {
        ArrayList<Integer> ids = new ArrayList<>();
        try {
            // One timestamp serves both the select and the delete, so the returned ids match the
            // rows that the delete removes.
            String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("select _id from " + Table_Notification + " where ExpDt > 0 and ExpDt < ?", new String[]{now});
            while (cursor.moveToNext())
                ids.add((int) cursor.getLong(0));
            cursor.close();
            db.delete(Table_Notification, "ExpDt > 0 and ExpDt < ?", new String[]{now});
        } catch (Exception e) {
        }
        return ids;
    }

    /**
     * The user dismissed the message: it leaves the active list but stays under "Show Deleted".
     */
    public synchronized void dismissNotification(long id) {
        ContentValues values = new ContentValues();
        values.put("Deleted", 1);
        // Seconds since the epoch, to fit the int column, unlike the millisecond dates elsewhere
        // in the table.
        values.put("DeletedDate", (int) (Calendar.getInstance().getTimeInMillis() / 1000));
        update(id, values);
    }

    public synchronized void markAsRead(long id) {
        ContentValues values = new ContentValues();
        values.put("Viewed", 1);
        update(id, values);
    }

    /**
     * Holds the message back for the given hours; AlarmServiceNotifications brings it back through
     * getReminderNotifications and markAsActive. active false hides it until then.
     */
    public synchronized void setReminder(long id, int hours, boolean active) {
        ContentValues values = new ContentValues();
        // Multiplying hours by a long constant keeps the product from overflowing int; for
        // example, 24 hours adds 86,400,000 ms to now.
        values.put("ReminderDt", Calendar.getInstance().getTimeInMillis() + hours * 3600000L);
        // With active false the row drops out of the lists and counts that filter on Active = 1
        // until markAsActive runs.
        values.put("Active", active ? 1 : 0);
        update(id, values);
    }

    /**
     * The reminder went off: the message is active and unread again.
     */
    public synchronized void markAsActive(long id) {
        ContentValues values = new ContentValues();
        values.put("Active", 1);
        // Clearing ReminderDt keeps getReminderNotifications, which needs ReminderDt > 0, from
        // returning this row again.
        values.put("ReminderDt", 0);
        values.put("Viewed", 0);
        update(id, values);
    }

    /**
     * Sets only the given columns of that row; a missing row and database errors are both ignored.
     */
    private void update(long id, ContentValues values) {
        try {
            getWritableDatabase().update(Table_Notification, values, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
        }
    }

    /**
     * The current member's soft/hard decline notices (missing EFT, missing card, EFT decline), newest
     * first; they are marked to show as the home popup.
     */
    public synchronized ArrayList<Notification> setSHShowPopup() {
        // The update and the select use the same where clause and args, so the returned list is
        // the set of rows just marked.
        String where = "MemberId = ? and Deleted = 0 and NoticeId in (?, ?, ?)";
        String[] args = new String[]{String.valueOf(currentMemberId()), String.valueOf(Const.notice_NeedEFT),
                String.valueOf(Const.notice_NeedCC), String.valueOf(Const.notice_EFTDeclineWarning)};
        try {
            ContentValues values = new ContentValues();
            values.put("ShowPopup", 1);
            // A failed update is ignored, and the matching rows are still read and returned.
            getWritableDatabase().update(Table_Notification, values, where, args);
        } catch (Exception e) {
        }
        return select(where, args, "CreateDt desc");
    }

    // ------------------------------------------------------------------ reads

    /**
     * The message with this id, or a blank Notification (_id 0) when there is none.
     */
    public synchronized Notification getNotification(long id) {
        ArrayList<Notification> list = select("_id = ?", new String[]{String.valueOf(id)}, null);
        if (list.size() == 0)
            return new Notification();
        return list.get(0);
    }

    /**
     * All the current member's messages, dismissed ones too, newest first.
     */
    public synchronized ArrayList<Notification> getAllNotificationsDesc() {
        // The filter is Active = 1, so messages held back by a reminder are left out while
        // dismissed ones remain.
        return select("MemberId = ? and Active = 1", new String[]{String.valueOf(currentMemberId())}, "CreateDt desc");
    }

    public synchronized ArrayList<Notification> getActiveNotificationsDesc() {
        // Only active, undismissed messages of the current member, newest first;
        // getActiveNotificationCount counts the same set.
        return select("MemberId = ? and Active = 1 and Deleted = 0", new String[]{String.valueOf(currentMemberId())}, "CreateDt desc");
    }

    /**
     * Every row of every member, held-back and dismissed ones included.
     */
    public synchronized ArrayList<Notification> getAllNotificationsAllMembers() {
        return select(null, null, "CreateDt desc");
    }

    /**
     * Messages whose reminder time has come.
     */
    public synchronized ArrayList<Notification> getReminderNotifications() {
        // Not limited to the current member, with the soonest reminder first; a ReminderDt of 0
        // means no reminder is set.
        return select("Deleted = 0 and ReminderDt > 0 and ReminderDt <= ?",
                new String[]{String.valueOf(Calendar.getInstance().getTimeInMillis())}, "ReminderDt asc");
    }

    public synchronized int getActiveNotificationCount() {
        return count("MemberId = ? and Active = 1 and Deleted = 0", new String[]{String.valueOf(currentMemberId())});
    }

    public synchronized int getUnreadNotificationCount() {
        // The same set as the active count, narrowed to unread rows.
        return count("MemberId = ? and Active = 1 and Deleted = 0 and Viewed = 0", new String[]{String.valueOf(currentMemberId())});
    }

    public synchronized int getDeletedNotificationCount() {
        // Counts dismissed rows whatever their Active flag.
        return count("MemberId = ? and Deleted = 1", new String[]{String.valueOf(currentMemberId())});
    }

    /**
     * where is appended after the word "where", so it must hold a condition; any failure yields 0.
     */
    private int count(String where, String[] args) {
        int count = 0;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + Table_Notification + " where " + where, args);
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * A null where returns every row. If a failure happens part way through, the rows read so far
     * are still returned.
     */
    private ArrayList<Notification> select(String where, String[] args, String orderBy) {
        ArrayList<Notification> list = new ArrayList<>();
        try {
            // Splitting on ", " turns SELECT_ALL_FIELDS into the column array, and each cursor
            // index below follows that order.
            Cursor cursor = getReadableDatabase().query(Table_Notification, SELECT_ALL_FIELDS.split(", "), where, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                list.add(new Notification(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getInt(12), cursor.getInt(13),
                        splitPeriods(cursor.getString(14)), cursor.getLong(15), cursor.getLong(16), cursor.getLong(17),
                        cursor.getBlob(18), cursor.getInt(19), cursor.getInt(20)));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * The logged-in member's customer id, 0 without a stored customer.
     */
    private int currentMemberId() {
        // The stored customer is read again on every call, so a change of login shows in the next
        // query.
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), Const.customerBasic);
        return customer == null ? 0 : customer.ID;
    }

    private static String joinPeriods(int[] periods) {
        // null becomes "", which splitPeriods reads back as {0}.
        if (periods == null)
            return "";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < periods.length; i++) {
            if (i > 0)
                text.append(",");
            text.append(periods[i]);
        }
        return text.toString();
    }

    private static int[] splitPeriods(String text) {
        // Missing or empty text gives a single period of 0.
        if (text == null || text.length() == 0)
            return new int[]{0};
        String[] parts = text.split(",");
        int[] periods = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                // A part that is not a number stays 0; for example, "24,x" gives {24, 0}.
                periods[i] = Integer.parseInt(parts[i].trim());
            } catch (Exception e) {
            }
        }
        return periods;
    }
}
