/*
 * Downloads the member's training history on a background thread and saves it under
 * MembershipTraining. It then clears MembershipTrainingFragment.updateContent and sends the list
 * as an extra on a local ACTION_RESP broadcast.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainingHistory;
import com.garrorex.garrorex.membership.MembershipTrainingFragment;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class GetTrainingHistoryService
		implements Runnable
{
	boolean highPriority = false;
	Context context = null;

	public static final String ACTION_RESP = "com.garrorex.garrorex.GetTrainingHistory.resp";

	public GetTrainingHistoryService()
	{
		context = App.AppContext();
	}

	public GetTrainingHistoryService(boolean priority)
	{
		highPriority = priority;
		context = App.AppContext();
	}

	public void run()
	{
		if(highPriority)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else
			android.os.Process.setThreadPriority(10);

		Lib lib = new Lib();
		Util util = new Util();

		ArrayList<TrainingHistory> list = lib.GetTrainingHistory(App.AppContext(), "");

		// A null result leaves the saved list and the updateContent flag unchanged and sends no
		// broadcast.
		if(list != null)
		{
			util.SaveObject(App.AppContext(), "MembershipTraining", list);
			Intent intent = new Intent();
			MembershipTrainingFragment.updateContent = false;
			intent.setAction(ACTION_RESP);
			intent.putExtra("MembershipTraining", list);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
