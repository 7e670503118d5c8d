/*
 * Refreshes the member's court reservations on a background thread. It makes sure a customer
 * record is cached, then asks ServiceLib for court reservations. Only when that call reports a
 * changed list does it record lastCtReservationDownloadTime and send a local ACTION_RESP
 * broadcast.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.lib.Util;

import java.util.Calendar;

public class ReserveCourtService
		implements Runnable
{
	boolean highPriority = false;
	public static final String ACTION_RESP = "com.garrorex.garrorex.intent.CTRESERVATION";
	Context context = null;

	public ReserveCourtService()
	{
		context = App.AppContext();
	}

	public ReserveCourtService(boolean priority)
	{
		highPriority = priority;
		context = App.AppContext();
	}

	private Lib lib;
	private Util util;

	public void run()
	{
		// Any negative connection state, not just -1, ends the run before the priority change.
		int connectionState = com.garrorex.lib.Lib.ConnectionState();
		//discontinue if no connection
		if(connectionState < 0)
			return;

		if(highPriority)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else
			android.os.Process.setThreadPriority(10);

		try
		{
			ServiceLib sLib = new ServiceLib();
			lib = new Lib();
			util = new Util();

			// The cached customer is used first and the server is asked only when none is cached;
			// whichever record is found is saved back.
			CustomerBasic cache = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
			if(cache == null)
				cache = lib.GetCustomerInfo(context);

			if(cache != null)
				util.SaveObject(App.AppContext(), "CustomerBasic", cache);

			// This return value decides everything below. When it is false, no time is stored and
			// no broadcast is sent, so listeners are not woken for an unchanged list.
			boolean listHasChanged = sLib.getCourtReservations(context);

			if(listHasChanged)
			{
				SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor prefEditor = defaultPref.edit();
				prefEditor.putLong("lastCtReservationDownloadTime", Calendar.getInstance().getTime().getTime());
				prefEditor.apply();

				Intent intent = new Intent();
				intent.setAction(ACTION_RESP);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
		catch(Exception ignored) { }
	}

}
