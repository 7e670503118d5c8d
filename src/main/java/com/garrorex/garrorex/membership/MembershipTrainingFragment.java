/*
 * Shows the member's training history in a ListView, starting from the list util.LoadObject
 * returns for "MembershipTraining". When onCreate finds the static updateContent false, it sets
 * the flag and calls ServiceUtil.GetTrainingHistory. After that, onResume registers
 * MembershipTrainingReceiver for the "GetTrainingHistory.resp" action. The receiver reads the
 * stored list again, and once the list is non-empty it rebuilds the adapter and unregisters
 * itself; onPause drops any registration that remains. The options menu inflates an entry that
 * opens ReservationActivity but hides it.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.TrainingHistory;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class MembershipTrainingFragment extends Fragment {

	/**
	 * Static, so all instances share it; once onCreate sets it, it stays true and later instances
	 * skip the history request.
	 */
	public static boolean updateContent = false;
	 
	private ListView list;
	private ArrayList<TrainingHistory> history;
	private String date;
	private MembershipTrainingAdapter adapter;
	/**
	 * Static, so one instance's register or unregister changes what every other instance reads.
	 */
	private static boolean registered;
	private Util util;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	private Intent i;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	    util = new Util();
	    filter = new IntentFilter("com.garrorex.garrorex.GetTrainingHistory.resp");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MembershipTrainingReceiver();
		// Unchecked cast of the object stored under "MembershipTraining"; onCreateView skips the
		// adapter when it is null.
		history = (ArrayList<TrainingHistory>) util.LoadObject(getActivity(), "MembershipTraining");

		// Only an onCreate that finds the flag false requests fresh history, and it sets the flag
		// so that onResume will register the receiver.
		if(!updateContent) {
			updateContent = true;
			ServiceUtil.GetTrainingHistory(true);
		}	
		
		
		setHasOptionsMenu(true);
		// Retaining the instance keeps history, adapter and receiver across configuration changes,
		// since onCreate does not run again.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.membership_fragment_list, container, false);
		
		list = (ListView) rootView.findViewById(R.id.listView_MembershipList);
		
		if(history != null){
			adapter = new MembershipTrainingAdapter(getActivity(), history);
			list.setAdapter(adapter);
		}
		
		return rootView;
	}
	
public class MembershipTrainingReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			history = (ArrayList<TrainingHistory>) util.LoadObject(getActivity(), "MembershipTraining");
			
			// An empty list leaves the receiver registered so a later broadcast can still fill the
			// list; the toast shows in both cases.
			if(history.size() != 0){
				adapter = new MembershipTrainingAdapter(getActivity(), history);
				list.setAdapter(adapter);
				// Unregistering here stops further updates until onResume registers again.
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
				registered = false;
			}
			
			Toast.makeText(getActivity(), "Account Training Updated", Toast.LENGTH_SHORT).show();
			
		}	
	}
	
	@Override
	public void onResume() {

		// Nothing is registered until an onCreate has set updateContent.
		if(updateContent) {
			if(!registered) {
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
				registered = true;
			}
		}
		
		super.onResume();
		AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_myAccount_myAccount_trainingTab));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.membership_menu_training, menu);
		// The item is inflated but hidden, so the branch in onOptionsItemSelected runs only if
		// other code makes it visible.
		menu.findItem(R.id.menu_MembershipTraining).setVisible(false);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_MembershipTraining) {
			startActivity(new Intent(getActivity(), ReservationActivity.class));
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {

		// Pairs with onResume and also covers the case where the receiver never got a non-empty
		// list.
		if (registered) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			registered = false;
		}

		super.onPause();
	}
}
