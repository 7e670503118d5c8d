package com.garrorex.services;

import android.content.Context;

import com.App;

/**
 * run() does nothing, and the constructor ignores testStatus.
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


	}

}
