/*
 * Measures how far the device clock is from the server clock and stores the gap in seconds, both
 * in private preferences and in the saved check-in values. onHandleIntent does only this, on the
 * IntentService worker thread.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.App;
import com.garrorex.lib.Lib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RefreshService extends IntentService {

    public RefreshService(String name) {
        super(name);
    }

    public RefreshService(){
        super("RefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        refreshTimeDifference();
    }

    /**
     * Only a connection state of exactly -1 stops the refresh.
     */
    private void refreshTimeDifference() {
        // Update the potential difference in the server time vs device time.
        if (Lib.ConnectionState() == -1)
            return;

        com.garrorex.api.Lib apilib = new com.garrorex.api.Lib();
        String serverTime = apilib.ServerTime(getApplicationContext());

        // A null server time or an unparsable string leaves the stored difference unchanged.
        if (serverTime != null) {
            Date serverDate = com.garrorex.lib.Lib.ConvertStringToUTCDate(serverTime);

            if (serverDate != null) {
                Calendar serverCal = Calendar.getInstance();
                serverCal.setTime(serverDate);
                // Setting the zone does not change the instant, so the subtraction below compares
                // instants whatever the zone.
                serverCal.setTimeZone(TimeZone.getTimeZone("UTC"));

                Calendar deviceCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                // Positive when the device is ahead: a device at 12:00:30 UTC and a server at
                // 12:00:00 give 30. Integer division drops the leftover milliseconds.
                long difference = ((deviceCal.getTimeInMillis() - serverCal.getTimeInMillis()) / 1000);

                SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("ServerTimeDiff", difference);
                editor.apply();

                // Update the diff in the checkin values as well.
                AppUtil util = new AppUtil();
                CheckinValues2 checkin = util.GetCheckinValues();
                if (checkin != null) {
                    // The check-in copy is cast to int, which still holds gaps of up to about 68
                    // years in seconds.
                    checkin.TimeDiff = (int)difference;
                    util.SaveCheckinValues(checkin);
                }
            }
        }
    }
}
