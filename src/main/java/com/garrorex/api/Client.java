/*
 * Describes the device and app to the server. Every field is filled from platform and app values
 * at the moment a Client is constructed.
 */
package com.garrorex.api;

import com.App;
import com.garrorex.app.AppUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Client {

    /**
     * Field initializers run on each construction, so each Client keeps the values that were
     * current when it was built.
     */
    public String Version = App.VersionName;
    public String Platform = "Android";
    public String Model = android.os.Build.MODEL;
    public String OSName = "Android";
    public String OSVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
    public String DeviceID = new AppUtil().GetDeviceId(App.AppContext());
    public String TimezoneOffset = getCurrentTimezoneOffset();
    public int BrandID = App.BrandId;
    public int VariantId = App.VariantId;

    /**
     * Formats the default zone's current UTC offset, including DST, as a sign plus hh:mm. For
     * example, -12600000 ms gives hours -3, shown as 03, and minutes -210 % 60 = -30, shown as 30,
     * so the result is "-03:30".
     */
    public static String getCurrentTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        // The sign is taken from the raw offset because Math.abs dropped it, and a zero offset
        // gets "+".
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
        return offset;
    }


}
