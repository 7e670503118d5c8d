/*
 * Shows the upcoming times of one class at one club, and puts a favorite toggle, a share action
 * and a guest-pass entry in the menu. newInstance sets the club and class IDs as string arguments,
 * and onAttach reads them back. onCreate then loads the club, the class info and the schedule from
 * the club database once, and setRetainInstance keeps them. onCreateView builds the header and the
 * list, onResume binds the schedule to the list, and tapping a row opens the description screen
 * for that row. After each favorite toggle the favorites object is reloaded from storage, so the
 * next tap checks the stored state.
 */
package com.garrorex.garrorex.search.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.garrorex.search.findclass.FindClassListAdapter;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

/**
 * ClassDetailFragment lists the upcoming times of one class at one club
 * and lets the user mark the class as a favorite or share it
 */
public class ClassDetailFragment extends Fragment {
	
	private Util util;
	private ArrayList<AerobicClass> classes;
	private FindClassListAdapter adapter;
	private ListView listView;
	private Lib lib;
	private AppUtil appUtil;
	/**
	 * Loaded in onCreate; its description fills the header, and the whole object is passed to the
	 * guest-pass screen.
	 */
	private Club club;
	private String clubID, classID;
	private ClassInfo classInfo;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Saved favorites, loaded under the key FavoriteClasses; this may be null, and the menu code
	 * then treats the class as not a favorite.
	 */
	private FavoriteClasses3 classFavorites;
	
	public ClassDetailFragment(){}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		util = new Util();
		lib = new Lib();
		appUtil = new AppUtil();
		// Arguments must have been set through newInstance. Both IDs are kept as strings, and
		// classID is parsed with Integer.parseInt wherever the database needs it, so it must hold
		// a decimal integer or a NumberFormatException follows.
		classID = getArguments().getString("selectedClass");
        clubID = getArguments().getString("selectedClub");
		//Load the favorites
		classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
	}

	/**
	 * Stores the IDs under the same keys ClassDetailActivity reads from its intent, and fragment
	 * arguments survive recreation, so onAttach always finds them.
	 */
	public static ClassDetailFragment newInstance(String clubID, String classID) {
		Bundle args = new Bundle();
		args.putString("selectedClass", classID);
		args.putString("selectedClub", clubID);
		ClassDetailFragment fragment = new ClassDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance is not created again on configuration changes, so the three queries
		// below run once per fragment rather than on every rotation.
		setRetainInstance(true);
		// onAttach runs before onCreate, so clubID and classID are already set here; the helper is
		// opened only for these three reads and closed right after.
		ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
		helper.open();
		club = helper.getClubByClubID(clubID);
		classInfo = helper.getClassByClassID(Integer.parseInt(classID));
		classes = helper.getClassScheduleforClubClassTimeSensitive(clubID, Integer.parseInt(classID));
		helper.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((BaseActivity)getActivity()).getSupportActionBar().setSubtitle(classInfo._name);
		View view = inflater.inflate(R.layout.findclass_fragment_list, container, false);
		LinearLayout divHeader = (LinearLayout) view.findViewById(R.id.divHeader);
		// The header is shown here and holds the club name with an @ prefix; a club described as
		// Downtown, for example, shows as @Downtown.
		divHeader.setVisibility(View.VISIBLE);
		TextView txtClubName =(TextView) view.findViewById(R.id.txtClubName);
		txtClubName.setText("@" + club.getDescription());

		listView = (ListView) view.findViewById(R.id.listView_findclass);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_findclass), "F_ClassbyType", "F_ClassType_ClassDetails");
				Intent intent = new Intent(getActivity(),FindClassDescriptionActivity.class);
				// The row's class object travels as an intent extra, so its type must be one an
				// Intent can carry.
				intent.putExtra("classDetail", adapter.getClass(pos));
				startActivity(intent);
			}
		});

		setupMenu();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// classes is null only when the onCreate query returned null; then GetClassSchedule
		// queries again. Otherwise a new adapter over the loaded list is bound on each resume,
		// with distance hidden and only name and time shown.
		if (classes == null) {
			GetClassSchedule();
		} else {
			adapter = new FindClassListAdapter(getActivity(), classes);
			adapter.showDistance = false;
			adapter.nameAndTimeOnly = true;
			listView.setAdapter(adapter);
		}
	}

	private void setupMenu() {
		androidx.core.view.MenuProvider menuProvider = new MenuProvider() {
			@Override
			public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
				onCreateOptionsMenuNew(menu, menuInflater);
			}

			@Override
			public boolean onMenuItemSelected(MenuItem menuItem) {
				return onOptionsItemSelectedNew(menuItem);
			}
		};
		// Tying the provider to the view lifecycle removes its items when this view is destroyed,
		// and the next onCreateView adds them again.
		getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner());
	}

	//***************************************************************************
	// This is called by the menu provider
	//it displays new menu icons
	public void onCreateOptionsMenuNew(Menu menu,
								 MenuInflater menuInflater) {

		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.search_favoriteshare, menu);

		// Set up ShareActionProvider's default share intent
		try {
			// Any exception while setting up the share provider is caught, so the login and
			// favorite handling below still runs.
			MenuItem shareItem = menu.findItem(R.id.menu_SearchShare);
			if (shareItem != null) {
				mShareActionProvider = (ShareActionProvider) MenuItemCompat
						.getActionProvider(shareItem);
				mShareActionProvider.setShareIntent(getDefaultIntent());
			}
		} catch (Exception e) {
		}

		// Logged-in users see the favorite item but not the guest-pass item; other users see guest
		// pass but not favorite.
		if (!lib.IsUserLoggedIn(getActivity())) {
			MenuItem favoriteItem = menu.findItem(R.id.menu_SearchFavorite);
			favoriteItem.setVisible(false);
		} else {
			MenuItem menuItem = menu.findItem(R.id.menu_guestpass);
			menuItem.setVisible(false);
		}

		// The filled icon is set only when the saved favorites already hold this club and class
		// pair; otherwise the icon from the menu resource stays.
		if (classFavorites != null) {
			MenuItem menuItem = menu.findItem(R.id.menu_SearchFavorite);
			if ( classFavorites.containsId(clubID, String.valueOf(classID)) )
				menuItem.setIcon(getResources().getDrawable(R.drawable.favorite_on));
		}
	}


	//***************************************************************************//
	//Share Menu
	private Intent getDefaultIntent() {
		// A plain-text send intent with an empty body and a subject made of the app name plus a
		// colon and a space, such as "Gym: ".
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String appName = getString(com.rensavia.graphview.R.string.app_name);
		intent.putExtra(Intent.EXTRA_TEXT, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName + ": ");
		return intent;
	}

	//***************************************************************************
	// This is called by the menu provider
	//it handles the selected menu item
	public boolean onOptionsItemSelectedNew(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Favorites that are null, or a pair not yet saved, lead to adding the class and showing
		// the filled icon; a saved pair is removed and shows the empty icon. Each branch reloads
		// classFavorites so it matches what was stored.
		if (id == R.id.menu_SearchFavorite) {
			if(classFavorites == null)    { //no favorites have been added
				appUtil.AddFavoriteClass(clubID, String.valueOf(classID));
				classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
				item.setIcon(getResources().getDrawable(R.drawable.favorite_on));
			} else if (classFavorites.containsId(clubID, String.valueOf(classID) )) { //we have some favorites
				appUtil.RemoveFavoriteClass(clubID, String.valueOf(classID));  //   user wants to turn favorites off,
				classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
				item.setIcon(getResources().getDrawable(R.drawable.favorite_off));
			} else {
				appUtil.AddFavoriteClass(clubID, String.valueOf(classID));
				classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
				item.setIcon(getResources().getDrawable(R.drawable.favorite_on));
			}
			return true;
		} else if (id == R.id.menu_guestpass) {
			// The guest-pass screen receives the club loaded in onCreate under the key
			// selectedClub.
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_findclass), "F_Clubs", "Club_GuestPass");
			Intent intent = new Intent(getActivity(),FreePassActivity.class);
			intent.putExtra("selectedClub", club);
			startActivity(intent);
			return true;
		}
		// Returning false lets other menu handlers process items this fragment does not own.
		return false;
	}
	
	//Obtain class schedule for a given club from the database
	private void GetClassSchedule() {
		// Runs the same schedule query as onCreate. The adapter is bound, and the subtitle taken
		// from the first entry, only when the result is non-empty; an empty result leaves the list
		// without an adapter.
		ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
		helper.open();
		classes = helper.getClassScheduleforClubClassTimeSensitive(clubID, Integer.parseInt(classID));
		helper.close();
		adapter = new FindClassListAdapter(getActivity(), classes);
		adapter.showDistance = false;
		if (classes.size() > 0) {
			((BaseActivity)getActivity()).getSupportActionBar().setSubtitle(classes.get(0).getClassName());
			listView.setAdapter(adapter);
		}
	}
}
