/*
 * Runnable that refreshes the receipt list saved under "ReceiptSummary". It requests receipts
 * using the CreateDate of the first saved entry, appends saved receipts whose
 * CustomerCommunicationID the reply lacks, saves the merged list and sends a local broadcast. Only
 * the highPriority constructor sets lib and util, which run() needs.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.ReceiptSummary;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.List;

public class DownloadReceiptService implements Runnable {

	public static final String ACTION_RESP = "com.garrorex.garrorex.DownlaodReceipt_RESP";

	boolean highPriority = false;
	private Lib lib;
	private Util util;
	private List<ReceiptSummary> oldList;
	private List<ReceiptSummary> list;

	String date = "";
	Context context = App.AppContext();
	private CustomerBasic customerBasic;

	public DownloadReceiptService() {
		//empty constructor
	}
	/**
	 * 
	 * @param highPriority
	 *            true = foreground thread priority, false = background thread priority
	 */
	public DownloadReceiptService(boolean highPriority) {
		this.highPriority = highPriority;
		lib = new Lib();
		util = new Util();
	}

	@Override
	public void run() {
		// Sets the priority of the current thread
		if (highPriority) {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		} else {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}

		//date of the first saved receipt.
		List<ReceiptSummary> tempList = (List<ReceiptSummary>) util.LoadObject(context,"ReceiptSummary");
		// With no saved list or an empty one, date stays "", and that empty string is what is sent
		// to the API.
		if (tempList != null) {
			if (tempList.size() != 0) {
				date = tempList.get(0).CreateDate;
			}else{
				date = "";
			}
		}
		list = lib.GetReceiptList(App.AppContext(), date);

		oldList = (List<ReceiptSummary>) util.LoadObject(App.AppContext(), "ReceiptSummary");

		// A null reply saves nothing and sends no broadcast, so the old saved list stays as it
		// was.
		if (list != null) {
			//Merge old list with current list.
			if (oldList != null && oldList.size() != 0) {
				// New entries come first, followed by old entries in their saved order. An old
				// entry sharing an ID with a new one is dropped in favour of the new version.
				ArrayList<Integer> currentIds = new ArrayList();
				for (int i = 0; i < list.size(); i++) {
					currentIds.add(list.get(i).CustomerCommunicationID);
				}
				for (int j = 0; j < oldList.size(); j++) {
					if (!currentIds.contains(oldList.get(j).CustomerCommunicationID)) {
						list.add(oldList.get(j));
					}
				}
			}
		util.SaveObject(App.AppContext(), "ReceiptSummary", list);
			Intent intent = new Intent();
			// Receivers listen for this action string, not for ACTION_RESP.
			intent.setAction("com.garrorex.garrorex.intent.ACCOUNT_RECEIPTS");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
