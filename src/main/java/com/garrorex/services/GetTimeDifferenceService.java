/*
 * Measures how far the device clock is from the server clock and stores the gap, in seconds, in
 * three places: the ServerTimeDiff preference, App.serverTimeDiff and the saved check-in values.
 * run sets the thread priority and then calls refreshTimeDifference. That method stops early when
 * the connection state is -1 or when the server time cannot be fetched or parsed.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.lib.Lib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GetTimeDifferenceService implements Runnable
{
	boolean forceUpdate = false;
	boolean highPriority = false;
	Context context = App.AppContext();

	public GetTimeDifferenceService()
	{
	}

	public GetTimeDifferenceService(boolean priority)
	{
		highPriority = priority;
	}

	public void run()
	{
		if(highPriority)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else
			android.os.Process.setThreadPriority(10);

		refreshTimeDifference();
	}

	private void refreshTimeDifference()
	{
        int connectionState = Lib.ConnectionState();
        //discontinue if no connection
        if(connectionState == -1)
            return;
		String serverTime = new com.garrorex.api.Lib().ServerTime(context);
		if(serverTime != null)
		{
			Date date = Lib.ConvertStringToUTCDate(serverTime);
			if(date != null)
			{
				Calendar serverCal = Calendar.getInstance();
				serverCal.setTime(date);
				serverCal.setTimeZone(TimeZone.getTimeZone("UTC"));

				Calendar deviceCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

				// getTimeInMillis counts from the epoch whatever the calendar's zone, so this is
				// device minus server in whole seconds, truncated toward zero. For example, device
				// 12:00:30 and server 12:00:00 give 30, and a device clock running behind gives a
				// negative value.
				long difference = (deviceCal.getTimeInMillis() - serverCal.getTimeInMillis()) / 1000;

				SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences",0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("ServerTimeDiff", difference);
				editor.apply();

				//set current time difference
				App.serverTimeDiff  = (int)difference;
				AppUtil util = new AppUtil();

				//set it's values also
				CheckinValues2 cache = util.GetCheckinValues();
				if(cache != null)
				{
					cache.TimeDiff = (int)difference;
					util.SaveCheckinValues(cache);
				}
			}
		}
	}
}
