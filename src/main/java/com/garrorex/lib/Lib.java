/*
 * Static helpers for an Android app: converting and formatting dates between server text formats,
 * UTC and the device time zone; checking connectivity and warning with a toast; showing and hiding
 * the soft keyboard; building circular avatar and count-badge bitmaps; measuring distance between
 * coordinates; and gathering home page parameters from the local database. Nearly every date
 * method builds a fresh SimpleDateFormat on each call. The only shared state is the pair of
 * formatters that convertUTCtoLocalTime creates on its first call. Methods differ in the zone they
 * apply, UTC/GMT or the device default. On bad input most return null, an empty string or 0,
 * though several use their argument before their try block and so throw.
 */
package com.garrorex.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.App;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageLib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Lib {

    /**
     * Both are created together on the first convertUTCtoLocalTime call and reused after it. DF1
     * formats in UTC and DF2 parses in the device default zone; no other method reads them.
     */
    private static SimpleDateFormat convertUTCtoLocalTimeDF1;
    private static SimpleDateFormat convertUTCtoLocalTimeDF2;

    /**
     * Installs a delegate that runs the default node setup first and then adds the focus action,
     * so accessibility services can focus the view. Any delegate set on the view before is
     * replaced.
     */
    public static void SetNoclickAccessibility(View view){
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfoCompat.ACTION_FOCUS);
            }
        });
    }

    /**
     * SimpleDateFormat reads the patterns below. A formatter built without a Locale takes day
     * names, month names and AM/PM text from the device default locale, so output such as "Tue" or
     * "PM" varies by device.
     */
    private final static String _DateFormat = "MM-dd-yyyy";
    private final static String _DateFormat1 = "E MMM d yyyy";
    private final static String _DateFormat2 = "MMM d";
    private final static String _DateFormat3 = "EEEE, MMMM d, yyyy";
    private final static String _DateFormat4 = "EEE MMM d, yyyy h:mm a";
    private final static String _DateFormat5 = "EEE - h:mma";
    private final static String _DateFormat6 = "EEE MMM d HH:mm:ss z yyyy";
    private final static String _DateFormat7 = "MM/dd/yyyy h:mm a";
    private final static String _TimeFormat = "h:mm a";
    private final static String _ShortDateFormat = "MMM d, yyyy";
    private final static String _DateTimeFormat = "MM-dd-yyyy h:mm a";
    private final static String _DateTimeFormat24 = "MM-dd-yyyy HH:mm";
    private final static String reservationDate = "h:mm a, EEE, MMM dd";
    private final static String _ServerFormat = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Holds the same pattern as apiDateFormat; only FormatDateToInteger reads it.
     */
    private final static String z_apiDateFormat = "yyyy-MM-dd HH:mm:ss";

    private final static String apiDateFormat = "yyyy-MM-dd HH:mm:ss";
    private final static String apiDateFormatShort = "yyyy-MM-dd";

    private final static String UTCDATEFORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";

    /**
     * Formats in the device default zone on a 24-hour clock, so an instant at 3:48 PM local prints
     * its time part as "15:48".
     */
    public static String FormatLocalDateTime24(Date d) {
        DateFormat df = new SimpleDateFormat(_DateTimeFormat24);
        return df.format(d);
    }

    /**
     * Reads the weekday in the device default zone. The names are fixed English strings whatever
     * the locale, and the empty string is reached only if DAY_OF_WEEK falls outside the seven
     * constants.
     */
    public static String getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return "Sunday";
            case Calendar.MONDAY:
                return "Monday";
            case Calendar.TUESDAY:
                return "Tuesday";
            case Calendar.WEDNESDAY:
                return "Wednesday";
            case Calendar.THURSDAY:
                return "Thursday";
            case Calendar.FRIDAY:
                return "Friday";
            case Calendar.SATURDAY:
                return "Saturday";
        }
        return "";
    }

    /**
     * Reads the text as UTC wall time but prints it in the device zone, so the day can move: "...
     * 02:00:00" UTC shown in a UTC-5 zone is the previous evening, which gives the previous day.
     * Parse reads only a leading match, so trailing ".SSS" text is ignored. Any failure, null
     * included, gives "".
     */
    public static String FormatshortUTCdate(String ds){
        try{
            SimpleDateFormat sdf1 = new SimpleDateFormat(apiDateFormat);
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf1.parse(ds);
            SimpleDateFormat form = new SimpleDateFormat(_ShortDateFormat);
            String sd = form.format(d);
            return sd;
        }
        catch(Exception ex){
            return "";
        }
    }

    /**
     * Parses the text as device-local time and prints it again in UTC, which moves the wall clock
     * by the zone offset: in a UTC-5 zone "... 10:00:00" becomes "... 15:00:00". On failure it
     * prints the stack trace and returns null.
     */
    public static String ConvertStringToUTCDateString(String string) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(apiDateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String myDate = sdf.format(new SimpleDateFormat(apiDateFormat).parse(string));
            return myDate;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the text as UTC wall time and returns that instant. Returns null, after a stack trace,
     * when the text cannot be parsed.
     */
    public static Date ConvertStringToUTCDate2(String string){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(apiDateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf.parse(string);
            return d;
        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Parses in the device default zone, not UTC, with English names. In any zone other than UTC
     * the same text yields a different instant than ConvertStringToUTCDate2 does. Returns null on
     * failure.
     */
    public static Date ConvertUTCStringToDate(String ds){
        try{
            SimpleDateFormat sdf1 = new SimpleDateFormat(apiDateFormat, Locale.ENGLISH);
            Date d = sdf1.parse(ds);
            return d;
        }
        catch(Exception ex){
            return null;
        }
    }

    /**
     * Requires milliseconds and a space between date and time. Text with a 'T' separator fails and
     * gives null, unlike ConvertStringToDate, which swaps the 'T' first. Parses in the device
     * zone.
     */
    public static Date ConvertToServerDate(String string) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(_ServerFormat);
            Date d = sdf.parse(string);
            return d;
        } catch (Exception ex) {
            return null;
        }

    }
    /**
     * Expects the text Date.toString produces. The zone name in the text sets the instant, and day
     * and month names must match the device locale. Returns null on failure, which
     * GetTotalWorkoutDuration relies on.
     */
    public static Date ConvertToDate(String string){

        try{
            SimpleDateFormat sdf = new SimpleDateFormat(_DateFormat6);
            Date d = sdf.parse(string);
            return d;
        }
        catch(Exception ex){
            return null;
        }

    }
    /**
     * Locale.US on the parse lets "AM"/"PM" match on any device; the output time uses the default
     * locale. Returns "" on failure.
     */
    public static String FormatshortTime(String string){

        try{
            Date dt = new SimpleDateFormat(_DateFormat7, Locale.US).parse(string);
            SimpleDateFormat form = new SimpleDateFormat(_TimeFormat);
            return form.format(dt);
        }
        catch(Exception ex){
            return "";
        }
    }
    /**
     * Parses the server pattern in the device zone and prints "MMM d, yyyy". Returns null on
     * failure, where FormatshortUTCdate returns "".
     */
    public static String FormatshortServerdate(String ds){
        try{
            SimpleDateFormat sdf1 = new SimpleDateFormat(_ServerFormat);
            Date d = sdf1.parse(ds);
            SimpleDateFormat form = new SimpleDateFormat(_ShortDateFormat);
            String sd = form.format(d);
            return sd;
        }
        catch(Exception ex){
            return null;
        }
    }
    /**
     * Returns the epoch milliseconds of the text read as device-local time; the Calendar round
     * trip gives the same value as the parsed Date. Returns 0 on failure, which cannot be told
     * apart from the epoch itself.
     */
    public static long FormatDateToInteger(String string){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(z_apiDateFormat);
            Date d = sdf.parse(string);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c.getTimeInMillis();
        }
        catch(Exception e){
            return 0;
        }
    }
    /**
     * Reads text in Date.toString style and prints only "h:mm a" in the device zone. Returns "" on
     * failure.
     */
    public static String FormatTimeOnly(String ds){

        try{
            SimpleDateFormat sdf1 = new SimpleDateFormat(_DateFormat6);
            Date d = sdf1.parse(ds);
            SimpleDateFormat form = new SimpleDateFormat(_TimeFormat);
            String sd = form.format(d);
            return sd;
        }
        catch(Exception ex){
            return "";
        }
    }
    public static int ConnectionState(){
        int retval = -1;// -1=not connected, 0=mobile, 1=wifi, 6=mobile MMS
        // Any exception, such as an absent service, leaves retval at its starting -1.
        try {
            ConnectivityManager cm = (ConnectivityManager)App.AppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    switch (activeNetwork.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            retval= 0;

                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            retval= 1;
                            break;
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                            retval = 6;
                            break;
                        // Connected networks of other types also report -1 here.
                        default:
                            retval = -1;
                            break;
                    }
                } else {
                    retval= -1;
                }
            } else {
                retval = -1;
            }
        }catch (Exception s){}
        return retval;
    }

    /**
     * Returns true for any state of 0 or more. Otherwise it shows a short, centred toast built on
     * the application context and returns false.
     */
    public static boolean WarnIfNoConnection() {
        if (ConnectionState() < 0) {// disconnected
            Toast toast = Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        } else
            return true;
    }

    /**
     * Runs the same check, but the toast belongs to the given context; its text is still read
     * through the application context.
     */
    public static boolean WarnIfNoConnection(Context currentActivity) {
        if (ConnectionState() < 0) {// disconnected
            Toast toast = Toast.makeText(currentActivity, App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        } else
            return true;
    }

    /**
     * Uses the window token of the decor view's root, so no focused view is needed. Any exception,
     * including one from a null activity, is swallowed.
     */
    public static void HideKeyboard(Activity currentActivity){
        try {
            InputMethodManager imm = (InputMethodManager) currentActivity.getWindow().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentActivity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
        catch (Exception ex){
        }
    }
    /**
     * A null view does nothing. A view that is not attached has no window token, so nothing is
     * hidden.
     */
    public static void HideKeyboard(View view) {
        if(view!=null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * toggleSoftInput flips the current state, so calling this while the keyboard is already shown
     * can hide it. A null view throws.
     */
    public static void ShowKeyboard(View view){
        ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    /**
     * The long overloads below treat their argument as epoch milliseconds and format in the device
     * default zone, as the Date versions do.
     */
    public static String FormatDateLongMonthDay(Date dt){
        DateFormat df =  new SimpleDateFormat(_DateFormat2);
        return df.format(dt);
    }
    public static String FormatDateLongMonthDay(long dt) {
        DateFormat df = new SimpleDateFormat(_DateFormat2);
        Date d = new Date();
        d.setTime(dt);
        return df.format(d);
    }
    public static String FormatDateLong(Date dt){
        DateFormat df =  new SimpleDateFormat(_DateFormat3);
        return df.format(dt);
    }
    public static String FormatDateLong(long dt) {
        DateFormat df = new SimpleDateFormat(_DateFormat3);
        Date d = new Date();
        d.setTime(dt);
        return df.format(d);
    }
    public static String FormatDate_MonthDayName(Date dt){
        DateFormat df =  new SimpleDateFormat(_DateFormat4);
        return df.format(dt);
    }
    public static String FormatDate_MonthDayName(long dt) {
        DateFormat df = new SimpleDateFormat(_DateFormat4);
        Date d = new Date();
        d.setTime(dt);
        return df.format(d);
    }
    /**
     * The 'T' swap runs before the try, so a null string throws rather than returning null. The
     * text must carry milliseconds. A trailing offset or "Z" is ignored because parse reads only a
     * leading match, so the wall time is taken in the device zone.
     */
    public static Date ConvertStringToDate(String ds) {
        DateFormat df =  new SimpleDateFormat(_ServerFormat, Locale.US);
        ds = ds.replace("T"," ");
        try {
            return df.parse(ds);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Follows the same steps as ConvertStringToDate but reads the wall time as UTC. Null input
     * still throws from the swap.
     */
    public static Date ConvertStringToUTCDate(String ds) {
        ds = ds.replace("T", " ");
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat(_ServerFormat);
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf1.parse(ds);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Parses and formats in UTC, so the wall clock is kept; the effect is to normalise the text.
     * The 'T' becomes a space, anything after the milliseconds is dropped, and short fractions are
     * padded, so "...T15:48:23.1Z" becomes "... 15:48:23.001". Null input throws before the try; a
     * parse failure gives "".
     */
    public static String GetUTCdatetimeAsString(String dateStr) {
        dateStr = dateStr.replace("T", " ");
        SimpleDateFormat formatterFrom = new SimpleDateFormat(_ServerFormat, Locale.US);
        formatterFrom.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = formatterFrom.parse(dateStr);
            SimpleDateFormat formatterTo = new SimpleDateFormat(_ServerFormat);
            formatterTo.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatterTo.format(date);
        } catch (Exception ex) {
            return "";
        }
    }
    /**
     * Needs the literal 'T' and milliseconds, parses in the device zone and prints "MM-dd-yyyy".
     * Null input or any mismatch returns null, since the parse runs inside the try.
     */
    public static String FormatDateString(String ds) {

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date d = sdf1.parse(ds);
            SimpleDateFormat form = new SimpleDateFormat(_DateFormat);
            String sd = form.format(d);
            return sd;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * The 'T' swap comes before the try, so null throws. Otherwise it parses in the device zone
     * with the US locale and prints "MM-dd-yyyy h:mm a" in the default locale, returning null on
     * failure.
     */
    public static String FormatDateString2(String d)  {

        d = d.replace("T", " ");
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            Date dt = format.parse(d);
            SimpleDateFormat f2 = new SimpleDateFormat(_DateTimeFormat);
            return f2.format(dt);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Uses GMT, so the printed day is the UTC calendar day: 23:00 in a UTC-5 zone prints as the
     * next day. FormatLocalDate prints the device-zone day instead.
     */
    public static String FormatDate(Date dt){
        DateFormat df =  new SimpleDateFormat(_DateFormat);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(dt);
    }
    public static String FormatLocalDate(Date dt){
        DateFormat df =  new SimpleDateFormat(_DateFormat);
        return df.format(dt);
    }

    /**
     *
     * @return ex. 2018-06-26 15:48:23.113
     */
    public static String FormatServerDate(Date dt){
        // Prints device-zone wall time, not UTC; Locale.US fixes the digits and symbols on every
        // device.
        DateFormat df =  new SimpleDateFormat(_ServerFormat, Locale.US);
        return df.format(dt);
    }

    /**
     * Prints GMT wall time with US "AM"/"PM": an instant at 15:48 UTC prints its time as "3:48 PM"
     * in any zone.
     */
    public static String FormatDateTime(Date dt) {
        DateFormat df =  new SimpleDateFormat(_DateTimeFormat, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(dt);
    }

    /**
     * Uses the device zone and default locale; the long overload below treats its value as epoch
     * milliseconds.
     */
    public static String formatReservationDate(Date dt){
        DateFormat df =  new SimpleDateFormat(reservationDate);
        return df.format(dt);
    }

    public static String formatReservationDate(long dt){
        DateFormat df =  new SimpleDateFormat(reservationDate);
        Date d = new Date(dt);
        return df.format(d);
    }
    
    /**
     * Uses the same pattern in UTC, so a value of 0 starts with "12:00 AM" in every zone.
     */
    public static String formatReservationDateUTC(long dt){
    	DateFormat df =  new SimpleDateFormat(reservationDate);
    	df.setTimeZone(TimeZone.getTimeZone("UTC"));
    	Date d = new Date(dt);
    	return df.format(d);
    }

    /**
     * Drops the last six characters before parsing, such as a "+00:00" or "-05:00" offset. The
     * offset is lost, and the wall time left is read and printed in GMT, so
     * "...T15:48:23.113-05:00" prints "3:48 PM" as its time. Text shorter than six characters, or
     * null, throws before the try.
     */
    public static String FormatDateTimeString(String ds) {
        ds = ds.replace("T", " ");
        ds = ds.substring(0, ds.length() - 6);
        DateFormat df =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date dt = df.parse(ds);
            DateFormat f2 = new SimpleDateFormat(_DateTimeFormat);
            f2.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f2.format(dt);
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Puts no space before the marker: an instant at 3:48 PM on a Tuesday prints "Tue - 3:48PM" in
     * an English locale.
     */
    public static String FormatDateDayTime(Date d){
        DateFormat ft = new SimpleDateFormat(_DateFormat5);
        return ft.format(d);
    }

    /**
     * Prints the GMT time of day, not the device's.
     */
    public static String FormatTime(Date dt){
        DateFormat df =  new SimpleDateFormat(_TimeFormat);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(dt);
    }

    /**
     * Uses the device zone. Only the exact hours are renamed, so "12:30 AM" stays as it is, and
     * the checks match only when the default locale prints these English markers.
     */
    public static String FormatTimeForSchedule(Date dt){
        DateFormat df =  new SimpleDateFormat(_TimeFormat);
        String time = df.format(dt);
        if(time.equals("12:00 AM"))
            time = "Midnight";
        if(time.equals("12:00 PM"))
            time = "Noon";
        return time;
    }


    /**
     * Parses and prints in GMT, so the wall clock of the text is kept: "...T15:48:23.113" gives
     * "3:48 PM". Null throws from the 'T' swap, and text without a millisecond part returns null.
     */
    public static String FormatTimeString(String ds) {
        ds = ds.replace("T", " ");
        DateFormat df =  new SimpleDateFormat(_ServerFormat, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date dt = df.parse(ds);
            DateFormat f2 = new SimpleDateFormat(_TimeFormat);
            f2.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f2.format(dt);
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Uses the device zone and default locale; the long overload of FormatLocalTime reads epoch
     * milliseconds.
     */
    public static String FormatLocalDateTime(Date dt){
        DateFormat df =  new SimpleDateFormat(_DateTimeFormat);
        return df.format(dt);
    }

    public static String FormatLocalTime(Date dt){
        DateFormat df =  new SimpleDateFormat(_TimeFormat);
        return df.format(dt);
    }

    public static String FormatLocalTime(long dt){
        Date d = new Date();
        d.setTime(dt);
        DateFormat df =  new SimpleDateFormat(_TimeFormat);
        return df.format(d);
    }

    /**
     * Prints the UTC time of day with US markers, so 0 gives "12:00 AM".
     */
    public static String FormatUTCTime(long dt){
        Date d = new Date();
        d.setTime(dt);
        DateFormat df =  new SimpleDateFormat(_TimeFormat, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(d);
    }
    /**
     * Formats and parses with one UTC formatter at millisecond precision, so for ordinary dates
     * the result is a new Date holding the same value as dt. It returns null only if the second
     * parse fails.
     */
    public static Date GetUTCDateFromLong(long dt){
           Date d = new Date(dt);
            SimpleDateFormat sdf1 = new SimpleDateFormat(_ServerFormat);
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            String sd = sdf1.format(d);
            try {
                return sdf1.parse(sd);
            } catch (Exception ex) {
                return null;
            }
    }
    /**
     * Treats the UTC wall time of dt as if it were device-local, which shifts it by the zone
     * offset and cuts it to the minute. In a UTC-5 zone, 15:48:23 UTC prints "3:48 PM" in UTC and
     * parses again as 15:48 local, which is 20:48 UTC. The result is five hours later, with the 23
     * seconds lost. Returns 0 on failure.
     */
    public static long convertUTCtoLocalTime(long dt){
        try{
            // Both formatters are built inside this one null check, so DF2 exists whenever DF1
            // does.
            if(convertUTCtoLocalTimeDF1==null) {
                convertUTCtoLocalTimeDF1 = new SimpleDateFormat(_DateTimeFormat);
                convertUTCtoLocalTimeDF2 = new SimpleDateFormat(_DateTimeFormat);
                convertUTCtoLocalTimeDF1.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            Date d = new Date(dt);

            String formattedDate = convertUTCtoLocalTimeDF1.format(d);
            d = convertUTCtoLocalTimeDF2.parse(formattedDate);

            return d.getTime();
        }
        catch (Exception ex){
            return 0;
        }
    }
    /**
     * Returns the haversine distance in miles for coordinates given in degrees. One degree of
     * latitude at equal longitude gives c ≈ 0.01745, about 69.1 miles.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double earthRadius = 3958.75; // in miles, change to 6371 for kilometer output
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) *
                Math.sin(dLat / 2) +
                Math.pow(Math.sin(dLng / 2),2) *
                Math.cos(Math.toRadians(lat1)) *
                Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadius * c;
    }


    /**
     * Uses the device zone and default locale, with no milliseconds.
     */
    public static String currentDateTime() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return formatter.format(now);
    }


    /**
     * Compares calendar days only: the pattern reads the leading "yyyy-MM-dd", ignores the time,
     * and takes both days at UTC midnight. Returns true only when the start day is strictly
     * earlier. The same day, a later start or a parse failure give false, and null throws from the
     * 'T' swap before the try.
     */
    public static boolean compareDatesByCompareTo(String startDate, String endDate) {
        startDate = startDate.replace("T", " ");
        endDate = endDate.replace("T", " ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date1 = sdf.parse(startDate);
            Date date2 = sdf.parse(endDate);

            if (date1.compareTo(date2) < 0) return true;
            if (date1.compareTo(date2) > 0) return false;
            if (date1.compareTo(date2) == 0) return false;
        } catch (Exception ex) {
        }
        return false;
    }
    


    /**
     * Null bytes throw on photo.length; bytes that do not decode fall back to the placeholder.
     */
    public static Bitmap getCroppedBitmap(Context context, byte[] photo) {
        Bitmap bitmap= BitmapFactory.decodeByteArray(photo, 0, photo.length);
        if (bitmap != null) return getCroppedBitmap(context, bitmap);
        return getCroppedPlaceHolder(context);

    }
    /**
     * Scales to an 80dp square whatever the source size or shape, so small photos are enlarged and
     * non-square ones stretched, then masks the result to a circle. The source bitmap is recycled
     * when scaling returns a new one, so the caller must not use it afterwards. Any exception
     * returns the placeholder.
     */
    public static Bitmap getCroppedBitmap(Context context, Bitmap bitmap2){
        try {
            if (bitmap2 != null) {
                // scale the photo and crop it to a circle

                int DESIREDHEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
                int DESIREDWIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());

                // Both targets are the same 80dp, so the ratio d is 1 and the sizes stay equal: at
                // density 2.0 both stay 160 px.
                if (bitmap2.getHeight() > DESIREDHEIGHT || bitmap2.getWidth() > DESIREDWIDTH) {
                    if (DESIREDWIDTH > DESIREDHEIGHT) {
                        float d = (float) DESIREDHEIGHT / (float) DESIREDWIDTH;
                        DESIREDHEIGHT = (int) ((float) DESIREDWIDTH * d);
                    } else {
                        float d = (float) DESIREDWIDTH / (float) DESIREDHEIGHT;
                        DESIREDWIDTH = (int) ((float) DESIREDWIDTH * d);
                    }
                }
                Bitmap newb = Bitmap.createScaledBitmap(bitmap2, DESIREDWIDTH, DESIREDHEIGHT, true);
                // createScaledBitmap may hand back the source bitmap itself
                if (newb != bitmap2) bitmap2.recycle();
                bitmap2 = newb;
                Bitmap output = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
                paint.setAntiAlias(true);
                // Clears to transparent and draws an opaque circle as the mask. SRC_IN then keeps
                // the photo's pixels only inside the circle, leaving the corners transparent; only
                // the mask colour's alpha matters.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawCircle(bitmap2.getWidth() / 2, bitmap2.getHeight() / 2, bitmap2.getWidth() / 2, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap2, rect, rect, paint);
                return output;
            } else {
                return getCroppedPlaceHolder(context);
            }
        } catch (Exception ex) {
            return getCroppedPlaceHolder(context);
        }
    }

    /**
     * Applies the same circular mask to the decoded resource at its decoded size, without the 80dp
     * scaling; the red colour only sets the mask's alpha.
     */
    public static Bitmap getCroppedPlaceHolder(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.non_profile);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffff0000);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return output;
    }


    /**
     * Draws the badge with no border.
     */
    public static Bitmap buildNoticeCountImage(Context context, String count, String backgroundHexColor, int label_size, String label_color) {
        return buildNoticeCountImage(context, count, backgroundHexColor, label_size, label_color, null);
    }
    public static Bitmap buildNoticeCountImage(Context context, String count, String backgroundHexColor,int label_size, String textHexColor, String borderHexColor) {

        Paint paint = new Paint();
        //0 - No Preference
//        1 - Small
//        2 - Medium
//        3 - Large
//        4 - Extra Large
        float multiplier=1f;
        // The existing list covers sizes 1 to 4. Here 0 maps to 0.8, -1 to 0.6, and any other
        // value keeps 1.
        switch (label_size){
            case  1:
                multiplier=1f; break;
            case  2:
                multiplier=1.3f; break;
            case  3:
                multiplier=1.6f; break;
            case  4:
                multiplier=1.9f; break;
            case 0:
                multiplier=0.8f; break;

            case -1:
                multiplier=0.6f; break;
        }

        // The text size is the Paint default of 12 px scaled by screen density and the multiplier:
        // density 2 and size 2 give 2 × 12 × 1.3 = 31.2 px.
        float increase = context.getResources().getDisplayMetrics().density;
        float textSize = increase * paint.getTextSize() * multiplier;
        paint.setTextSize(textSize);
        float textSize_count = paint.measureText(count);

        // The radius fits the width of "22" plus 20% and a 2 px margin, so the circle is sized for
        // two digits whatever count holds, and longer counts spill past it. With "22" 34 px wide,
        // radius2 is 2 + 40.8 / 2 = 22.4 and the bitmap is 44 px.
        float radius2 = paint.measureText("22") * 1.2f;
        radius2 = 2 + (radius2 / 2);

        // The border takes 2 px: the outer circle is drawn in the border colour, and the
        // background is drawn 2 px smaller on top.
        if (borderHexColor != null) radius2 += 2;//adding another 2
        int size = (int) (radius2 * 2);
        Bitmap myBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);


        Canvas c = new Canvas(myBitmap);

        // Color.parseColor throws on a null or malformed colour string, so every colour passed in
        // must parse, such as "#FF0000".
        if (borderHexColor != null) {
            paint.setColor(Color.parseColor(borderHexColor));
            c.drawCircle(radius2, radius2, radius2, paint);
            paint.setColor(Color.parseColor(backgroundHexColor));
            c.drawCircle(radius2, radius2, radius2 - 2, paint);
        } else {
            paint.setColor(Color.parseColor(backgroundHexColor));
            c.drawCircle(radius2, radius2, radius2, paint);
        }

        // Puts the baseline below the centre by half of (ascent height − descent), which centres
        // the glyphs vertically; x subtracts half the measured count width to centre them
        // horizontally.
        float y = radius2 + ((0 - paint.ascent()) / 2) - (paint.descent() / 2);
        float x = radius2 - textSize_count / 2;
        paint.setColor(Color.parseColor(textHexColor));
        c.drawText(count, x, y, paint);
        return myBitmap;
    }

    /**
     * Returns the whole minutes elapsed: 90 minutes elapsed gives 90. Unparseable times leave a
     * null Date, setTime throws, and 0 is returned.
     */
    public static int GetTotalWorkoutDuration(String startime, String endtime) {

        try {
            Date d1 = ConvertToDate(startime);
            Date d2 = ConvertToDate(endtime);

            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            startTime.setTime(d1);
            endTime.setTime(d2);

            long ParseEndTime = endTime.getTimeInMillis();
            long ParseStartTime = startTime.getTimeInMillis();
            // Integer division truncates toward zero: 90 minutes 59 seconds gives 90, and an end
            // before the start gives a negative count.
            long totalTime = (ParseEndTime - ParseStartTime) / 1000;
            int minutes = (int) totalTime / 60;

            return minutes;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Null dates throw.
     */
    public static boolean SameDay(Date d1, Date d2) {return SameDay(d1.getTime(), d2.getTime());}

    /**
     * Compares year, month and day in the device zone, so two instants an hour apart on either
     * side of local midnight give false.
     */
    public static boolean SameDay(long unixTime1, long unixTime2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(unixTime1);
        cal2.setTimeInMillis(unixTime2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Null input or any mismatch returns null, as the whole body is inside the try.
     */
    public static Date parseISODate(String datestring) {
        DateFormat formatter;
        Date date = null;
        try {
            String f1 = "yyyy-MM-dd HH:mm:ss";
            // A '.' anywhere in the text switches to the millisecond pattern.
            if(datestring.indexOf(".")>0) f1 = _ServerFormat;
            if (datestring.indexOf("-") == 0 || datestring.indexOf("-") == 0) {
                // Only text starting with '-' gets a general zone field added to the pattern.
                f1 += "z";
            }
            formatter = new SimpleDateFormat(f1);
            datestring = datestring.replace("T", " ");
            // The "Z" to "+00:00" swap matters only when the pattern has a zone field. Otherwise
            // parse stops before the offset and reads the wall time in the device zone.
            if (datestring.indexOf("Z") > 0) {
                datestring = datestring.replace("Z", "+00:00");
            }
            date = formatter.parse(datestring);
        } catch (Exception ex) {

        }
        return date;
    }

    /**
     * Guesses the layout from the text itself. Null, or any text that fails a step, returns null.
     */
    public static Date parseDate(String datestring) {
        try {
            String[] dateAndTime = new String[2];
            if (datestring != null) {
                if (datestring.indexOf(":") > -1) {
                    // A ':' means a space separates date and time. With no space, only one element
                    // is left, and reading dateAndTime[1] throws, which gives null.
                    dateAndTime = datestring.split(" ");
                } else {
                    dateAndTime[0] = datestring;
                    dateAndTime[1] = "";
                }
                String delimiter="";
                // The later checks win, so '.' beats '-', which beats '/'.
                if(dateAndTime[0].indexOf("/")>0) delimiter="/";
                if(dateAndTime[0].indexOf("-")>0) delimiter="-";
                if(dateAndTime[0].indexOf(".")>0) delimiter=".";
                String dateformat = "";
                String[] dateParts = dateAndTime[0].split(Pattern.quote(delimiter));
                if (dateParts.length != 3) return null;
                // A first field above 12 cannot be a month, so it is read year-first; 5 would be
                // read month-first. A first field that is not a number throws into the catch and
                // gives null.
                if (Integer.parseInt(dateParts[0]) > 12) {
                    dateformat = "yyyy/MM/dd";
                } else {
                    dateformat = "MM/dd/yyyy";
                }
                // Milliseconds are expected only if the time part contains a '.'.
                if (dateAndTime[1].length() > 0) {
                    if (dateAndTime[1].indexOf(".") > 0)
                        dateformat += " HH:mm:ss.SSS";
                    else
                        dateformat += " HH:mm:ss";
                }
                // Rewrites every delimiter to '/' so the text matches the slash patterns above;
                // the parse uses the device zone.
                if(!delimiter.equals("/")){
                    datestring = datestring.replace(delimiter,"/");
                }

                return new SimpleDateFormat(dateformat).parse(datestring); //Converts the date  String to Date Object
            }
        } catch (Exception e) {
        }
        return null;
    }

    /*
    * format date as set in phone settings
    * */
    public static String formatDateToSystemDefault(final Date date) {
        // Follows the user's date format setting, read through the application context.
        DateFormat df = android.text.format.DateFormat.getDateFormat(App.AppContext());
        return df.format(date);
    }

    public static String formatDateLong(Date date) {
        // Null gives ""; uses the default locale and zone.
        return date != null ? DateFormat.getDateInstance(DateFormat.LONG).format(date) : "";
    }

    public static String formatDateMedium(Date date) {
        return date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : "";
    }

    public static String formatDateShort(Date date) {
        return date != null ? DateFormat.getDateInstance(DateFormat.SHORT).format(date) : "";
    }

    /**
     * Applies parseDate's layout rules and returns "" when the text is null or cannot be parsed.
     */
    public static String formatDateShort(String dateString) {
        if (dateString != null) {
            Date date = parseDate(dateString);
            if (date != null) {
                return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
            }
        }
        return "";
    }


    public static String formateDateForAPIShort(String dateText) {
        try {
            // Unparseable text leaves d null, format then throws, and the catch returns "".
            Date d = getDateFromAPIDate(dateText);
            SimpleDateFormat sdfShort = new SimpleDateFormat(apiDateFormatShort, Locale.US);
            return sdfShort.format(d);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * A null date throws inside the try and returns "".
     */
    public static String formateDateForAPIShort(Date date) {
        try {
            SimpleDateFormat sdfShort = new SimpleDateFormat(apiDateFormatShort, Locale.US);
            return sdfShort.format(date);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Parses in the device zone with the US locale; returns null on failure.
     */
    public static Date getDateFromAPIDate(String apiDate) {
        try {
            SimpleDateFormat sdfLong = new SimpleDateFormat(apiDateFormat, Locale.US);
            return sdfLong.parse(apiDate);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatApiDateToDateShort(String apiDate) {
        String dateText = "";
        try {
            // A parse failure already yields null here and then "" from formatDateShort, so the
            // catch is seldom reached.
            Date parsedDate = getDateFromAPIDate(apiDate);
            dateText = formatDateShort(parsedDate);
        } catch (Exception e) {
            Log.d("la", e.getMessage());
        }
        return dateText;
    }

    /**
     * Reads hours and minutes only: "1:30" gives 90 and "09:05:30" gives 545. A missing colon, a
     * part that is not a number such as "30 PM", or null give 0.
     */
    public static int timeToMinutes(String time) {
        int minutes = 0;
        try {
            String[] a = time.split(":");
            if (a.length > 1)
                minutes = (60 * Integer.parseInt(a[0]) + Integer.parseInt(a[1]));
        } catch (Exception ex) {
        }
        return minutes;
    }

    /**
     * Prints device-zone wall time with the US locale.
     */
    public static String formateDateForAPI( Date date) {
        SimpleDateFormat sdfLong = new SimpleDateFormat(apiDateFormat, Locale.US);
        return sdfLong.format(date);
    }

    public static String formateDateForAPI(long dt) {
        SimpleDateFormat sdfLong = new SimpleDateFormat(apiDateFormat, Locale.US);
        Date date = new Date(dt);
        return sdfLong.format(date);
    }
    /**
     * Prints the same instant in UTC: in a UTC-5 zone, 10:00 local prints "... 15:00:00" here but
     * "... 10:00:00" from formateDateForAPI.
     */
    public static String formateDateUTCForAPI(long dt) {
        SimpleDateFormat sdfLong = new SimpleDateFormat(apiDateFormat, Locale.US);
        sdfLong.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(dt);
        return sdfLong.format(date);
    }

    public static String formatDateTimeShort(Date date) {
        return date != null ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date) : "";
    }

    /**
     * Uses the device zone. Any day whose "M/d/yy" text equals the literal below becomes "", so
     * that day prints blank in every year ending in 00. A null date throws.
     */
    public static String formatDateShortYear(Date jsDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
        String d = sdf.format(jsDate);
        if (d.equals("1/1/00")) d = "";
        return d;
    }

    /**
     * Applies the same layout rules as formatDateShort(String) and returns "" when the text is
     * null or cannot be parsed.
     */
    public static String formatDateTimeShort(String dateString) {
        if (dateString != null) {
            Date date = parseDate(dateString);
            if (date != null) {
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
            }
        }
        return "";
    }

    /**
     * Top-level tiles of the drawer page and the current home page for the login state, keyed by
     * control type (the home page wins a tie), with the capitalised fields the older tiles read.
     */
    public static HashMap<String, HomePageParameter> getHomePageParameters() {
        HashMap<String, HomePageParameter> parameters = new HashMap<String, HomePageParameter>();
        HomepageLib homepageLib = new HomepageLib();
        // The login state decides which sections HomepageLib returns.
        boolean loggedIn = new com.garrorex.api.Lib().IsUserLoggedIn(App.AppContext());
        // The drawer page comes first and the home page second, so put() lets home page entries
        // replace drawer entries with the same control type. Within one page, later entries win.
        for (int pageId : new int[]{App.drawerPageId, homepageLib.getHomePageId()}) {
            for (HomepageSections section : homepageLib.getHomePageSections(pageId, loggedIn)) {
                for (HomePageParameter p : ClubDBOpenHelper.getInstance(App.AppContext()).getHomePageParameters(section.sectionId, App.ClubBrandId, App.VariantId, 0)) {
                    // Mirrors the lowercase fields into the capitalised ones, so readers of either
                    // spelling see the same values.
                    p.TextLine1 = p.textLine1; p.TextLine2 = p.textLine2; p.Text1Color = p.text1Color;
                    p.Text2Color = p.text2Color; p.BorderColor = p.borderColor; p.IconColor = p.iconColor;
                    parameters.put(p.controlType, p);
                }
            }
        }
        return parameters;
    }

}
