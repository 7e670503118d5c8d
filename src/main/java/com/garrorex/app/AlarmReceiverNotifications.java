/*
 * Receives the notification alarm broadcast and, only when its action equals Process, starts
 * AlarmServiceNotifications on a new thread so the work runs outside onReceive's main-thread call.
 */
package com.garrorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrorex.services.AlarmServiceNotifications;

public class AlarmReceiverNotifications extends BroadcastReceiver {
  public static final String Process = "com.garrorex.app.AlarmReceiverNotifications.Process";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent.getAction().equals(Process))
		{
			try
			{
				new Thread(new AlarmServiceNotifications(false)).start();
			}
			catch (Exception e) {}
		}
	}
}
