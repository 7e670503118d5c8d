/*
 * Shows a list of receipt summaries and, when a row is tapped, fetches that receipt's HTML on a
 * background task and opens it in a MembershipReceiptDialogFragment. The first list is whatever
 * util.LoadObject returns for "ReceiptSummary" in onCreate. While updateContent is true, onResume
 * registers MembershipReceiptReceiver with LocalBroadcastManager for ACTION_RESP. On that
 * broadcast the receiver reads the same key again, rebuilds the adapter and unregisters itself.
 * The registered flag is shared by onResume, onPause and the receiver so that register and
 * unregister calls stay paired.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.Lib;
import com.garrorex.api.ReceiptSummary;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.List;

public class MembershipReceiptFragment extends Fragment {

	/**
	 * Public and true by default, so the receiver is registered on each resume unless other code
	 * sets this to false.
	 */
	public boolean updateContent = true;
	 
	private ListView listView;
	private List<ReceiptSummary> receiptList;
	private MembershipReceiptAdapter adapter;
	/**
	 * True only between a registerReceiver call and its matching unregisterReceiver; onResume and
	 * onPause read it, and the receiver clears it.
	 */
	private boolean registered;
	private Util util;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	private Intent i;
	private Lib lib;
	/**
	 * Set to true in onPreExecute and back to false in onPostExecute once the dialog is shown.
	 */
	private boolean isTaskRunning;
	private ProgressBar pBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    util = new Util();
	    lib = new Lib();
	    
	    // Unchecked cast of whatever is stored under "ReceiptSummary"; onCreateView checks the
	    // result for null before building an adapter.
	    receiptList = (List<ReceiptSummary>) util.LoadObject(getActivity(), "ReceiptSummary");
	    
	    filter = new IntentFilter(MembershipReceiptReceiver.ACTION_RESP);
		// With CATEGORY_DEFAULT added, broadcasts that carry that category still pass the filter,
		// provided their action is ACTION_RESP.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MembershipReceiptReceiver();
		setHasOptionsMenu(true);
		// A retained fragment does not run onCreate again after a configuration change, so
		// receiptList, adapter and the flags carry over when the view is recreated.
		setRetainInstance(true);
	}
	
	@Override
	public void onResume() {
		// The registered flag prevents a second registration.
		if(updateContent) {
			if(!registered) {
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
				registered = true;
			}	
		}

		super.onResume();
		
		AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_myAccount_receiptsTab));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.membership_fragment_list, container,false);
		
		listView = (ListView) rootView.findViewById(R.id.listView_MembershipList);
		
		// With no stored list the ListView gets no adapter and stays empty until the receiver
		// supplies one.
		if(receiptList != null){
			adapter = new MembershipReceiptAdapter(getActivity(), receiptList);
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// Rows exist only when an adapter has been set, so adapter is non-null whenever
				// this listener fires.
				ReceiptSummary item = adapter.getItem(position);
				// Each tap starts a new task, and the dialog opens from that task's onPostExecute.
				new RetrieveReceipt().execute(item);

			}

		});		
		
		pBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		return rootView;
	}
	
	private class RetrieveReceipt extends AsyncTask<ReceiptSummary, Void, String> {

		/**
		 * Set in doInBackground and used as the dialog title in onPostExecute: the subject, a
		 * newline, then the formatted creation date.
		 */
		String title;
		
		@Override
		protected void onPreExecute() {
		
			isTaskRunning = true;
			// The visible bar also serves as the condition onPostExecute checks before it shows
			// the dialog.
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(ReceiptSummary... args) {

			// Any exception here, including one from the receipt request, yields a null result.
			try{
				int communicationID = args[0].CustomerCommunicationID;
				title = args[0].Subject + "\n" + com.garrorex.lib.Lib.FormatDateString(args[0].CreateDate);
				
				// Runs off the main thread; the returned string reaches onPostExecute as html.
				return lib.GetReceipt(getActivity(), communicationID);
			}catch(Exception ex){
				return null;
			}
			

		}

		@Override
		protected void onPostExecute(String html) {
			
			 try{
					// Proceeds only while the progress bar is still on screen; if the view has
					// been hidden or detached, the fetched HTML is discarded.
					if(pBar.isShown()){
					
						isTaskRunning = false;
						
						 FragmentManager fm = getActivity().getSupportFragmentManager();
						 MembershipReceiptDialogFragment dialog = MembershipReceiptDialogFragment.newInstance(html, title);
						 // The html string also serves as the fragment tag.
						 dialog.show(fm, html);
						 pBar.setVisibility(View.GONE);
					}
					 
			 }catch(Exception ex){}
			 
		}
	}
	
	@Override
	public void onPause() {

		// Pairs with onResume so the receiver is not left registered while the fragment is paused.
		if (registered) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			registered = false;
		}

		super.onPause();
	}
	
/**
 * Inner receiver that reads the outer fragment's util, listView and receiver fields, so it depends
 * on the view that onCreateView built.
 */
public class MembershipReceiptReceiver extends BroadcastReceiver{
		
		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_RECEIPTS";
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Reads the list again from the stored key rather than from the Intent's extras, so
			// the sender must store the list before it broadcasts.
			receiptList = (List<ReceiptSummary>) util.LoadObject(getActivity(), "ReceiptSummary");
			adapter = new MembershipReceiptAdapter(getActivity(), receiptList);
			listView.setAdapter(adapter);
			// Handles one update per registration: it removes itself here, and onResume registers
			// it again only while updateContent is true.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			registered = false;
			Toast.makeText(getActivity(), "Account Receipts Updated", Toast.LENGTH_SHORT).show();
			
		}	
	}
}
