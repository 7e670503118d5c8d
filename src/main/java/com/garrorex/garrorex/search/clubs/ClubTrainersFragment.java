/*
 * Shows a club's trainers. Each resume starts a background task that fetches trainer bios with
 * photos for the club ID passed in the fragment's arguments, and pause cancels it. The result
 * fills a ListView through ClubTrainersAdapter. The item click listener set here expands or
 * collapses a row's biography panel only when the adapter reports the row as expandable and marked
 * by its expander icon. With no network, an empty or null result, or a timeout, the list's empty
 * view is shown, with a message for the offline and timeout cases.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.g2.lib.G2AsyncTask;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class ClubTrainersFragment extends Fragment {
	private ProgressBar progressBar;
	private G2AsyncTask task;
	private ListView listView;
	Context context;
	private String clubID;

	/**
	 * The club ID travels in the arguments bundle under "selectedClub" so it survives fragment
	 * re-creation; onCreate reads it back.
	 */
	public static ClubTrainersFragment newInstance(String clubID){
		Bundle args = new Bundle();
		args.putString("selectedClub", clubID);
		ClubTrainersFragment downloadFragment = new ClubTrainersFragment();
		downloadFragment.setArguments(args);
		return downloadFragment;		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		clubID = getArguments().getString("selectedClub");
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task starts on every resume, so returning to the screen refetches the list; the
		// task is kept in a field so onPause can cancel it.
		if (clubID!=null){
			GetSetOfTrainers trainersTask = new GetSetOfTrainers();
			task = trainersTask;
			trainersTask.execute(clubID);
		}
		AnalyticsLib.TrackScreen(context.getResources().getString(R.string.event_scr_club_trainersTab));
	}
	@Override
	public void onPause(){
		super.onPause();
		if (task != null) {
			task.cancel(true);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_fragment_trainers, container, false);
		progressBar=(ProgressBar) rootView.findViewById(R.id.progressBar);
		listView=(ListView) rootView.findViewById(R.id.listView_trainers);
		return rootView;
	}

	private class GetSetOfTrainers extends G2AsyncTask <String, ArrayList<TrainerBioWithPhoto>> {
		/**
		 * Connection state is sampled once, when the task object is created, and both
		 * doInBackground and onPostExecute read this same value.
		 */
		int connectionState = Lib.ConnectionState();

		@Override
		protected ArrayList<TrainerBioWithPhoto> doInBackground(String... arg0) {
			ArrayList<TrainerBioWithPhoto> result=new ArrayList<TrainerBioWithPhoto>();
			if (connectionState>=0){
				// The club ID must be a decimal integer string. When offline, an empty list is
				// returned without any request.
				int i=Integer.valueOf(arg0[0]);
				com.garrorex.api.Lib lib=new com.garrorex.api.Lib();
				result=lib.GetTrainerBiosWithPhoto(context,i);
			}
			return result;
		}

		@Override
		protected void onTimeout(){
			progressBar.setVisibility(View.GONE);
			TextView emptyView=(TextView)getView().findViewById(R.id.textView_emptyView);
			listView.setEmptyView(emptyView);
			emptyView.setText("Unable to retrieve trainer information.\n  ");
		}

		@Override
		protected void onPostExecute(ArrayList <TrainerBioWithPhoto> result){
			// Any exception in this block is caught and dropped, for example when getView()
			// returns null because the fragment's view is gone; the spinner and list then stay as
			// they were at that point.
			try {
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (connectionState<0){
				TextView emptyView=(TextView)getView().findViewById(R.id.textView_emptyView);
				listView.setEmptyView(emptyView);
				emptyView.setText("Unable to retrieve trainer information.\nYour device is not connected to a network.");
			} else {
				// Once data has loaded, this fragment instance is kept across activity
				// re-creation.
				setRetainInstance(true);
				final ClubTrainersAdapter adapter;
				if (result != null) {
					if (result.size() > 0) {
						adapter = new ClubTrainersAdapter(
								context, result);
						listView.setAdapter(adapter);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
								AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubTrainers_trainerDetails", "");
								// Only a click relayed from the expander icon sets showMore, so
								// tapping elsewhere in a row logs analytics but does not toggle.
								// The flag is cleared after each toggle, so the next plain tap is
								// ignored again.
								if (adapter.isExpandable(i) && adapter.showMore(i)){
									LinearLayout moreDetail=(LinearLayout)arg1.findViewById(R.id.linearLayout_extendBio);
									ImageView showBio=(ImageView)arg1.findViewById(R.id.imgShowBio);
									if (moreDetail.getVisibility()==View.GONE){
										moreDetail.setVisibility(View.VISIBLE);
										showBio.setImageResource(R.drawable.expander_close_holo_light);
									} else {
										moreDetail.setVisibility(View.GONE);
										showBio.setImageResource(R.drawable.expander_open_holo_light);
									}
									adapter.showMore(i, false);
								}
							}
						});	
					} else {
						listView.setEmptyView(getView().findViewById(R.id.textView_emptyView));
					}
				} else {
					listView.setEmptyView(getView().findViewById(R.id.textView_emptyView));
				}
			}
			} catch (Exception e){
			}
		}
	}
}
