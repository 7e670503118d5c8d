/*
 * Lists a club's classes, scrolls the list to the first class that started no more than 15 minutes
 * ago or starts later, and opens a description screen when a row is tapped. The club id arrives
 * through newInstance arguments, and onCreateView loads the classes from the club database. While
 * the fragment is resumed, a local broadcast receiver refreshes the list when a favorite changes.
 * onPause unregisters the receiver and, if the adapter marked favorites as changed, starts
 * UpdateFavoritesService.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpdateFavoritesService;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;

public class ClubClassesFragment extends Fragment {
	private String clubID;
	private ListView classView;
	private ListView listView;
	private ArrayList<AerobicClass> classes;
	ClubClassesAdapter2 classAdapter;
	UpdateFavoriteBroadcastReceiver msgReceiver;
	private IntentFilter intentFilters;
	boolean receiverRegistered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null unless the fragment was built through newInstance, which stores the
		// club id under this same key.
		clubID = getArguments().getString("selectedClub");
		setRetainInstance(true);
		intentFilters = new IntentFilter();
		// This action string has to match the one that onReceive checks, or incoming broadcasts
		// are ignored.
		intentFilters.addAction("com.garrorex.garrorex.UpdateFavorite");

		intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
	}
	public static ClubClassesFragment newInstance(String clubID) {
		Bundle args = new Bundle();
		args.putString("selectedClub", clubID);
		ClubClassesFragment f = new ClubClassesFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vw = inflater.inflate(R.layout.search_fragment_clubclasses2, container,false);

		ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		dbHelper.open();
		// The database is opened only for this single query and closed straight after it.
		classes = dbHelper.getClassesByClubIdTimeSensitiveNew(clubID);
		dbHelper.close();
		classAdapter = new ClubClassesAdapter2(getActivity(), classes);
		classView = (ListView) vw.findViewById(R.id.listView_findclass);
		classView.setAdapter(classAdapter);


		{
			long timeMs = Calendar.getInstance().getTimeInMillis();
			// If it is now 10:00, the cut-off is 9:45, so a class that started at 9:50 is selected
			// and one at 9:40 is skipped. When no class qualifies, or the list is empty, the list
			// keeps its top position.
			long timeMinus15Minutes = timeMs - (15 * 60000); //Scroll 15 minutes into the past to keep classes up if they are just starting
			for (int i = 0; i < classes.size(); i++) {
				if (classes.get(i).getStartTm() > timeMinus15Minutes) {
					classView.setSelection(i);
					break;
				}
			}
		}

		// Uses the same view id as classView, so the click listener goes on the list that was just
		// filled.
		listView = (ListView) vw.findViewById(R.id.listView_findclass);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), FindClassDescriptionActivity.class);
				intent.putExtra("classDetail", classAdapter.getClass(position));
				startActivity(intent);
			}
		});





		return vw;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is created once and reused across later resumes.
		if (msgReceiver == null)
		{
			msgReceiver = new UpdateFavoriteBroadcastReceiver();
		}
		// receiverRegistered keeps the receiver from being registered twice.
		if (!receiverRegistered) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			localBroadcastManager.registerReceiver(msgReceiver, intentFilters);
			receiverRegistered = true;
		}
		AnalyticsLib.TrackScreen(getActivity(), this.getResources().getString(R.string.event_scr_club_classesTab));
	}

	@Override
	public void onPause() {
		try {
			// The adapter raises this flag, and the service is started only when favorites
			// actually changed.
			if (classAdapter.FavoritesUpdated)
			{
				{Intent intent = new Intent(App.AppContext(), UpdateFavoritesService.class);
					App.AppContext().startService(intent);
				}
			}
			// Any exception in this block is swallowed, so super.onPause always runs.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
			receiverRegistered = false;
		}
		catch (Exception e)
		{
			//Do nothing.
		}
		super.onPause();

	}


	/**
	 * Declared as an inner class so onReceive can reach the fragment's current classAdapter.
	 */
	public class UpdateFavoriteBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				if (intent.getAction().equals("com.garrorex.garrorex.UpdateFavorite")) {
					// Only redraws the rows from the list already in memory; the database is not
					// queried again.
					classAdapter.notifyDataSetChanged();
				}
			}
			catch (Exception ex) {}
		}
	}
}
