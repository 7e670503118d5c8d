/*
 * Refreshes the logged-in member's session on a background thread by passing the stored username
 * and password to ReAuthenticate. Nothing happens when no user is logged in. Any exception,
 * including one from the account lookup, is discarded, so the thread ends with no result or
 * broadcast.
 */
package com.garrorex.services;

import android.content.Context;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;

public class ReAuthenticateService
		implements Runnable
{
	boolean highPriority = false;
	Context context = null;

	public ReAuthenticateService(boolean priority)
	{
		context = App.AppContext();
		if(priority)
			highPriority = true;
	}

	public void run()
	{
		try
		{
			if(highPriority)
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
			else
				android.os.Process.setThreadPriority(10);

			Lib customerLib = new Lib();

			boolean userIsLoggedIn = customerLib.IsUserLoggedIn(App.AppContext());
			if(userIsLoggedIn)
			{
				MemberAccount member = customerLib.GetUser(context);
				customerLib.ReAuthenticate(context, member.Username, member.Password);
			}
		}
		catch(Exception ignore) { }
	}
}
