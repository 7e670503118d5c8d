/*
 * Shows check-in history from the saved CheckinHistory object and refreshes it from a background
 * GetCheckinHistoryService thread. The fragment is retained, so the receiver, the loaded list and
 * the running flag outlive view re-creation. showHistory is called both when the view is built and
 * when the response broadcast arrives. isTaskRunning drives the progress bar from the start of the
 * download until its reply.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CheckinSummary;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.GetCheckinHistoryService;

import java.util.ArrayList;

/**
 * Shows the cached check-in history and reloads it when the check-in history response arrives
 * through LocalBroadcastManager.
 */
public class CheckinHistoryFragment extends Fragment {

	/**
	 * True from the download start until the response broadcast, and shown as the progress bar.
	 */
	private boolean isTaskRunning;
	private ListView list;
	private ProgressBar pBar;
	private ArrayList<CheckinSummary> history;
	private MembershipCheckinAdapter adapter;
	private Util util;
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		util = new Util();
		// null until a download has been saved
		history = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(), "CheckinHistory");

		// Registered before the download starts, so its broadcast cannot be missed; unregistered
		// in onDestroy.
		if (Lib.ConnectionState() != -1) {
			IntentFilter filter = new IntentFilter(GetCheckinHistoryService.ACTION_RESP);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new CheckinHistoryReceiver();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
			isTaskRunning = true;
			new Thread(new GetCheckinHistoryService(true, "")).start();
		}

		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.membership_fragment_list, container, false);

		list = (ListView) rootView.findViewById(R.id.listView_MembershipList);
		pBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		showHistory();
		return rootView;
	}

	private void showHistory() {
		// Before any download has been saved, history is null. The list then stays empty and only
		// the progress bar state is updated.
		if (history != null) {
			adapter = new MembershipCheckinAdapter(getActivity(), history);
			list.setAdapter(adapter);
		}
		pBar.setVisibility(isTaskRunning ? View.VISIBLE : View.GONE);
	}

	public class CheckinHistoryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag is cleared first so that showHistory hides the progress bar.
			isTaskRunning = false;
			// The broadcast's intent is not read, and the list is loaded again from the saved
			// object.
			history = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(), "CheckinHistory");
			// The view may not be built yet; onCreateView shows the list then.
			if (list != null) {
				showHistory();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// A receiver exists only if the download was started, so only then is there one to
			// remove.
			LocalBroadcastManager.getInstance(App.AppContext()).unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
