/*
 * Turns a date string into a Date, choosing a parser by the string's shape: a /Date(millis)
 * wrapper, a string with a T between date and time, or a free date with an optional time. The two
 * text parsers fill a DateParts holder. stringToDate then turns that holder into an instant
 * through a Calendar, using UTC with the parsed offset for the T form and the default time zone
 * otherwise. Errors are swallowed at each level, so bad input yields partly filled fields or the
 * current time instead of an exception.
 */
package com.g2.lib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class G2DateLib {
    private static final String _DateMMDDYY = "MM-dd-yy";


    /**
     * Starts from the current time, so input that fails in the first branch, matches no branch or
     * is longer than 100 characters after trimming returns now.
     */
    public static Date stringToDate(String Date) {
        Date ret = new Date();
        SimpleDateFormat SQLDateFormat = new SimpleDateFormat(_DateMMDDYY);

        Date = Date.trim();
        if (Date.toLowerCase().contains("/date(")) {
            try {
                int plusIndex = Date.indexOf("+");
                // The search starts at index 7, past a minus at index 6 that belongs to a negative
                // millisecond count, so only a later minus counts as an offset sign.
                int minusIndex = Date.indexOf("-", 7);
                long mili;
                if (plusIndex < 0 && minusIndex < 0) {
                    // Index 6 is just past the six-character prefix, and with no sign the last two
                    // characters are dropped; when a sign is present only the digits before it are
                    // read, and the offset is not applied.
                    mili = Long.parseLong(Date.substring(6, Date.length() - 2));
                } else if (minusIndex > 0) {
                    mili = Long.parseLong(Date.substring(6, minusIndex));
                } else {
                    mili = Long.parseLong(Date.substring(6, plusIndex));
                }
                ret = new Date(mili);
            } catch (Exception ex) {
                //do nothing
            }
        } else if (Date.indexOf("T") > 0) {
            DateParts dp = parseUnixDate(Date);
            Calendar calStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Zeroing first clears the millisecond field, which set() below would otherwise leave
            // at the value taken from the current time.
            calStart.setTimeInMillis(0);
            calStart.set(dp.year, dp.month - 1, dp.day,
                    dp.hour, dp.minute, dp.second);
            // Subtracting the offset reaches UTC: +05:30 is 19800000 ms, so a local 10:00 becomes
            // 04:30.
            calStart.setTimeInMillis(calStart.getTimeInMillis() + dp.milisecond - dp.timezoneOffset);
            ret = calStart.getTime();

        } else if (Date.length() <= 100) {
            DateParts dp = parseDate(Date);
            Calendar calStart = Calendar.getInstance();
            calStart.setTimeInMillis(0);
            calStart.set(dp.year, dp.month - 1, dp.day,
                    dp.hour, dp.minute, dp.second);
            ret = calStart.getTime();

        }

        return ret;
    }


    /**
     * Splits off a time after the first space, turns dashes and dots into slashes, and orders the
     * three date numbers. Date fields stay zero unless there are exactly three parts.
     */
    private static G2DateLib.DateParts parseDate(String DateStr) {
        DateParts dp = new DateParts();
        String DayTime = DateStr.trim().toLowerCase();
        String Time = "";
        String AmPm = "";

        int TimeStart = DayTime.indexOf(':');
        if (TimeStart > 0) {
            TimeStart = DayTime.indexOf(' ');
            if (TimeStart > 0) {
                Time = DayTime.substring(TimeStart).trim();
                DayTime = DayTime.substring(0, TimeStart);
            }
        }

        try {
            if (DayTime.indexOf('-') > 0) {
                DayTime = DayTime.replace('-', '/');
            }
            if (DayTime.indexOf('.') > 0) {
                DayTime = DayTime.replace('.', '/');
            }

            String[] dateInfo = DayTime.split("/");
            if (dateInfo.length == 3) {
                int[] monthday = new int[3];
                monthday[0] = Integer.parseInt(dateInfo[0]);
                monthday[1] = Integer.parseInt(dateInfo[1]);
                monthday[2] = Integer.parseInt(dateInfo[2]);

                Calendar cal = Calendar.getInstance();
                // The current year rounded down to a multiple of 100; a parsed year of 7 becomes
                // that century start plus 7.
                int currentCenturyStart = (cal.get(Calendar.YEAR) / 100) * 100;

                // A first number above 12 cannot be a month: above 1000 it is the year, otherwise
                // the day; 12 or less is taken as the month.
                if (monthday[0] > 12) {
                    if (monthday[0] > 1000) {
                        //YYYY/MM/DD
                        dp.day = monthday[2];
                        dp.month = monthday[1];
                        dp.year = monthday[0];
                    } else {
                        //DD/MM/YYYY
                        dp.day = monthday[0];
                        dp.month = monthday[1];
                        dp.year = monthday[2];
                    }
                } else {
                    //MM/DD/YYYY
                    dp.day = monthday[1];
                    dp.month = monthday[0];
                    dp.year = monthday[2];
                }
                if (dp.year < 1000) {
                    dp.year += currentCenturyStart;
                }
            }

            if (Time.length() > 0) {
                // one of the two indexOf calls yields -1, so the sum points just before the am/pm marker
                int ampmPos = Time.indexOf("a") + Time.indexOf("p");
                // For "5:30 pm", p is at index 5, so ampmPos is 4, the marker is "pm" and the time
                // is "5:30".
                if (ampmPos > 0) {
                    AmPm = Time.substring(ampmPos + 1).toLowerCase().replace(".", "");
                    Time = Time.substring(0, ampmPos + 1).trim();
                }
                String[] timeInfo = Time.split(":");
                dp.hour = Integer.parseInt(timeInfo[0]);
                if (timeInfo.length > 1) {
                    dp.minute = Integer.parseInt(timeInfo[1]);
                    if (timeInfo.length > 2) {
                        dp.second = Integer.parseInt(timeInfo[2]);
                    }
                }
                // An empty marker is found at 0 and a or am not at all, so only the p forms pass;
                // 5 pm becomes 17 while 12 pm stays 12.
                if ((",p,pm,pm.").indexOf(AmPm) > 0 && dp.hour < 12) {
                    dp.hour += 12;
                }
            }
        } catch (Exception err) {
            //do nothing
        }
        return dp;
    }

    /**
     * Reads a fixed layout: ten date characters, then hh:mm:ss at fixed places after index 11,
     * three digits after a dot, and an offset after a sign unless a z appears.
     */
    private static G2DateLib.DateParts parseUnixDate(String Date) {
        DateParts dp = new DateParts();
        try {
            dp = parseDate(Date.substring(0, 10));
            String Time = Date.substring(11);
            dp.hour = Integer.parseInt(Time.substring(0, 2));
            dp.minute = Integer.parseInt(Time.substring(3, 5));
            dp.second = Integer.parseInt(Time.substring(6, 8));

            int MilisecondPos = Time.indexOf(".");
            if (MilisecondPos > 0) {
                dp.milisecond = Integer.parseInt(Time.substring(MilisecondPos + 1, MilisecondPos + 4));
            }

            if (!Time.toLowerCase().contains("z")) {
                // For "10:00:00+05:30" the plus at 8 gives 7, so the zone text taken from 9 is
                // "05:30".
                int TimeZoneSignPos = Time.indexOf("+") + Time.indexOf("-");
                if (TimeZoneSignPos > 0) {
                    String TimeZone = Time.substring(TimeZoneSignPos + 2);
                    dp.timezoneHour = Integer.parseInt(TimeZone.substring(0, 2));
                    if (TimeZone.length() > 2) {
                        if (TimeZone.indexOf(":") > 0) {
                            dp.timezoneMin = Integer.parseInt(TimeZone.substring(3, 5));
                        } else {
                            dp.timezoneMin = Integer.parseInt(TimeZone.substring(2, 4));
                        }
                    }
                    if (Time.indexOf("-") > 0) {
                        dp.timezoneHour = -1 * dp.timezoneHour;
                        dp.timezoneMin = -1 * dp.timezoneMin;
                    }
                    dp.timezoneOffset = (dp.timezoneHour * 60 + dp.timezoneMin) * 60 * 1000;
                }
            }
        } catch (Exception ex) {
            //do nothing
        }
        return dp;
    }

    /**
     * Shared by both parsers and stringToDate; month is 1-based and timezoneOffset is in
     * milliseconds.
     */
    private static class DateParts {
        public int year = 0;
        public int month = 0;
        public int day = 0;
        public int hour = 0;
        public int minute = 0;
        public int second = 0;
        public int milisecond = 0;
        public int timezoneHour = 0;
        public int timezoneMin = 0;
        public int timezoneOffset = 0;
    }
}
