/*
 * Downloads the personal trainer schedule, with photos, for one club and saves it under
 * Reservation_PTSchedule, where GetReservationsService.checkClubSchedule looks up trainer photos.
 * It then sends a local ACTION_RESP broadcast.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

public class ReserveScheduleService
	implements Runnable
{
	boolean highPriority = false;
	public static final String ACTION_RESP = "com.garrorex.garrorex.ReserveScheduleService";
	Context context = null;
	String clubId = "";

	public ReserveScheduleService()
	{
		context = App.AppContext();
	}

	public ReserveScheduleService(boolean priority,String clubid)
	{
		highPriority = priority;
		clubId = clubid;
		context = App.AppContext();
	}

	public void run()
	{
		// The no-argument constructor leaves clubId empty, so run does nothing for it. A club id
		// must be supplied, and it must parse as an int.
		if(!clubId.equals(""))
		{
			if(highPriority)
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
			else
				android.os.Process.setThreadPriority(10);

			Lib lib = new Lib();
			Util util = new Util();
			ClubPTSchedule scheduleOut0 = lib.GetScheduledTrainerBiosWithPhoto(context,Integer.parseInt(clubId));
			// The result is saved without a null check, and the broadcast fires whatever the
			// request returned.
			util.SaveObject(context,"Reservation_PTSchedule",scheduleOut0);

			Intent intent = new Intent();
			intent.setAction(ACTION_RESP);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
