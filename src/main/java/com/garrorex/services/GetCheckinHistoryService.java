package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CheckinSummary;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Downloads the last year of check-ins, saves them under "CheckinHistory" and broadcasts
 * ACTION_RESP. The constructor ignores testStatus.
 */
@Deprecated
public class GetCheckinHistoryService implements Runnable {
	
	public static final String ACTION_RESP = "com.garrorex.garrorex.GetCheckinHistory.resp";
	
	boolean highPriority = false;
	String date = "";
	Context context = App.AppContext();
	
	public GetCheckinHistoryService() {
		//empty constructor
	}

	public GetCheckinHistoryService(boolean highPriority, String testStatus) {
		this.highPriority = highPriority;

	}


	@Override
	public void run() {
		if (highPriority)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		Calendar cal = Calendar.getInstance();
		String toDate = Lib.formateDateForAPIShort(cal.getTime());
		cal.add(Calendar.YEAR, -1);
		String fromDate = Lib.formateDateForAPIShort(cal.getTime());

		// null means no rows or a failed call; the saved list is then kept
		ArrayList<CheckinSummary> list = new com.garrorex.api.Lib().GetCheckinHistory(context, fromDate, toDate);
		if (list != null) {
			new Util().SaveObject(context, "CheckinHistory", list);
		}
		// Sent either way, so the list screen can stop waiting.
		Intent intent = new Intent();
		intent.setAction(ACTION_RESP);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
