/*
 * Shows the user's saved favorite clubs, classes and instructors in a tabbed pager, with one
 * fragment per tab, or only the instructor tab when App.ClubBrandId is 5. Each fragment reads its
 * favorites from an object stored through Util.LoadObject under a fixed key, resolves them against
 * the local club database through ClubDBOpenHelper, and binds the result to a list adapter. When
 * nothing is saved, an instructions panel with find buttons is shown instead of the list. Removing
 * an item asks for confirmation and then updates the stored object; for classes and instructors it
 * also queues a "D" change and calls ServiceUtil.UpdateFavoritesService. While resumed, each
 * fragment reloads when the UpdateFavoritesService RECEIVER_DONE local broadcast arrives, and the
 * static selected* fields carry the long-pressed item into the dialog callback.
 */
package com.garrorex.garrorex.favorites;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.App;
import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClassListItem;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteClub2;
import com.garrorex.app.FavoriteClubs2;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.Instructor;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.instructor.InstructorDetailActivity;
import com.garrorex.garrorex.search.classes.ClassDetailActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.search.findclub.FindClubRedesignActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.SortableListView;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity hosting the favorites pager. onCreate only sets the layout; the pager and tabs are
 * built in onResume, so every return to the screen rebuilds the adapter and its fragments reload
 * their data.
 */
public class FavoritesActivity extends BaseNonFragmentActivity {
	private SectionsPagerAdapter sectionsAdapter;
	private ViewPager viewPager;
	/**
	 * Static, so it is shared by every fragment instance; removeClub writes the chosen club id
	 * here and the dialog's Yes handler reads it back later.
	 */
	private static String selectedClub;
	/**
	 * Holds the class item picked by removeClass until the Yes handler of its confirmation dialog
	 * runs.
	 */
	private static FavoriteClassListItem selectedClass;
	/**
	 * Instructor id picked by removeInstructor, read later by its dialog's Yes handler.
	 */
	private static int selectedInstructor;
	TabLayout tabs;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.favorites_activity);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    if(viewPager != null) {
	    	int pageId = viewPager.getCurrentItem();
	    	SetupPage();
	    	viewPager.setCurrentItem(pageId);
	    }
	    else {
	    	// On the first resume viewPager is still null, because onCreate never looks it up, so
	    	// there is no page index to keep.
	    	SetupPage();
	    }
	    
	}  
	/**
	 * Builds a fresh SectionsPagerAdapter and attaches it to the pager. It also adds a page
	 * listener that sends an analytics event for each tab tap, and links the tab strip to the
	 * pager so the tab labels come from getPageTitle.
	 */
	private void SetupPage() {
		sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

    	viewPager = findViewById(R.id.pagerFavorites);
    	viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The positions follow the three-tab order used by SectionsPagerAdapter: 0 is
				// clubs, 1 is classes and 2 is instructors.
				switch(position) {
					case 0:
						AnalyticsLib.TrackHome(getResources().getString(R.string.event_cat_favorites), "tapClubTab", "");
						break;
					case 1:
						AnalyticsLib.TrackHome(getResources().getString(R.string.event_cat_favorites), "tapClassesTab", "");
						break;
					case 2:
						AnalyticsLib.TrackHome(getResources().getString(R.string.event_cat_favorites), "tapInstructorsTab", "");
						break;
				}
			}
		});
    	// With at most three pages, a limit of 3 keeps each page's fragment alive while the user
    	// swipes, so tabs are not torn down and reloaded on every swipe.
    	viewPager.setOffscreenPageLimit(3);
    	viewPager.setAdapter(sectionsAdapter);

		// tabs is assigned before setupWithViewPager runs. That call reads getPageTitle, which
		// uses this field in the single-page case.
		tabs =  findViewById(R.id.tabs);
    	tabs.setupWithViewPager(viewPager);
	}
	/**
	 * Supplies the pages and their titles, both chosen by App.ClubBrandId. The normal case gives
	 * three pages (clubs, classes, instructors); when the id is 5 there is a single instructors
	 * page. Being a FragmentStatePagerAdapter, it can destroy pages outside the offscreen limit
	 * and keep their saved state.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    @Override
	    public Fragment getItem(int position) {
	        // getItem is called to instantiate the fragment for the given page.
	    	Fragment fragment = new Fragment();
	    	// Any position not matched by the switch returns the empty Fragment created above.
	    	// With getCount limiting positions to 0..2, or to 0 alone, that does not happen in
	    	// normal paging.
	    	if(App.ClubBrandId != 5) {
				switch(position) {
					case 0: {
						fragment = new ClubFavoritesFragment();
						break;
					}
					case 1: {
						fragment = new ClassFavoritesFragment();
						break;
					}
					case 2: {
						fragment = new InstructorsFavoritesFragment();
						break;
					}
				}
			}
			else {
				switch(position) {
					case 0: {
						fragment = new InstructorsFavoritesFragment();
						break;
					}
				}
			}
	        return fragment;
	    }

	    @Override
	    public int getCount() {
			// Must stay consistent with getItem and getPageTitle: 1 page when App.ClubBrandId is
			// 5, otherwise 3.
			if(App.ClubBrandId == 5)
				return 1;
			else
	        	return 3;
	    }
	    @Override
	    public CharSequence getPageTitle(int position) {
 			// In the single-page case this returns no title and, as a side effect, hides the whole
 			// tab strip, because one page does not need tabs. tabs is non-null here because
 			// SetupPage assigns it before linking the strip to the pager.
 			if(App.ClubBrandId != 5) {
				switch (position) {
					case 0:
						return "Clubs";
					case 1:
						return "Classes";
					case 2:
						return "Instructors";
					default:
						return null;
				}
			}
			else {
				tabs.setVisibility(View.GONE);
				return null;
			}
	     }
	}
	/**
	 * Tab listing the favorite clubs, sorted by the user. Reordering is done in place in the
	 * SortableListView and saved only when the user picks Save. A long press removes a club after
	 * confirmation, and a tap opens the club's detail screen.
	 */
	public static class ClubFavoritesFragment extends Fragment {
		private FavoritesClubsListAdapter _txtAdapter;
		private Menu _menu;
		private boolean _editing = false;
		private SortableListView _listView;
		private BroadcastReceiver msgReceiver;
		private boolean registered;
		/**
		 * Static, so it is shared by all instances. LoadData sets it, and onCreateOptionsMenu
		 * reads its size to decide whether the reorder action appears.
		 */
		private static FavoriteClubs2 clubFavorites;
		private LinearLayout _divMain;
		private LinearLayout _divInstructions;
		private Button _btnFindClub;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// setRetainInstance keeps this instance, including _editing, across activity
			// recreation, so an unfinished reorder is resumed by LoadData and the menu.
			setHasOptionsMenu(true);
			setRetainInstance(true);
		}
		@Override
		public void onResume() {
			super.onResume();
			// The receiver object is created once and reused. The registered flag stops a second
			// registration across resumes, and onPause clears it, so reloads by broadcast only
			// happen while the fragment is resumed.
			if(msgReceiver == null) {
				msgReceiver = new MsgBroadcastReceiver();
			}
			//register receiver only if not already registered
			if(!registered) {
				// This action string must match the check in MsgBroadcastReceiver.onReceive, or
				// the reload will not run.
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, new IntentFilter("com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE"));
				registered = true;
			}

			AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_favorite_clubTab));
		}  
		@Override
		public void onPause() {
			if(registered) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
				registered = false;
			}
			super.onPause();
		}  

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// All views are looked up before LoadData runs, because LoadData sets their visibility
			// and adapters.
			View rootView = inflater.inflate(R.layout.favorites_list_club, container, false);
			_divInstructions = (LinearLayout) rootView.findViewById(R.id.instructions);
			_divMain = (LinearLayout) rootView.findViewById(R.id.main);
			_btnFindClub = (Button) rootView.findViewById(R.id.btnFindClub);
			_listView = (SortableListView) rootView.findViewById(R.id.listViewClubFavorites);
			LoadData();	
			return rootView;
		}
		/**
		 * Loads the saved club favorites, using an empty collection when nothing is stored, which
		 * shows the instructions panel. Otherwise it resolves the favorites through the club
		 * database, attaches the adapter with the current location, and wires the tap and
		 * long-press handlers. This method also runs on each update broadcast, so it rebuilds the
		 * adapter every time.
		 */
		private void LoadData() {
			Context con = App.AppContext();
			Util f = new Util();
			clubFavorites = (FavoriteClubs2)f.LoadObject(con, "FavoriteClubs");
			if(clubFavorites == null)
				clubFavorites = new FavoriteClubs2();

			// Setting the listener on each load replaces the previous one, so repeated reloads do
			// not stack click handlers.
			_btnFindClub.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent;
					intent = new Intent(getActivity(), FindClubRedesignActivity.class);
					startActivity(intent);
				}
			});

			if(clubFavorites.size() == 0) {
				_divInstructions.setVisibility(View.VISIBLE);
				_divMain.setVisibility(View.GONE);
			}
			else {
				_divInstructions.setVisibility(View.GONE);
				_divMain.setVisibility(View.VISIBLE);

				// The saved collection goes to the database helper, and the returned collection
				// replaces clubFavorites. It is opened and closed around the single query.
				ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
				clubDB.open();
				clubFavorites = clubDB.getFavoriteClubs(clubFavorites);
				clubDB.close();

				_txtAdapter = new FavoritesClubsListAdapter(getActivity().getApplicationContext(), R.layout.favorites_row_club, clubFavorites.list());
				// The location is given to the adapter only when GPSTracker can get one. A null
				// fix is passed as 0.0, 0.0, and if no location is available setLocation is never
				// called. stopUsingGPS runs either way.
				GPSTracker g = new GPSTracker(getActivity());
				if (g.canGetLocation()) {
					Location l = g.getLocation();
					if(l == null)
						_txtAdapter.setLocation(0.0, 0.0);
					else
						_txtAdapter.setLocation(l.getLatitude(), l.getLongitude());
				}
				g.stopUsingGPS();
				_listView.setAdapter(_txtAdapter);
				// If a reload happens during a reorder, for example from an update broadcast or on
				// a retained instance, the new adapter is put straight back into edit mode.
				if(_editing)
					_listView.StartEdit();	
				_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
					              int pos, long id) {
						// Long presses are ignored in edit mode, so dragging rows to reorder them
						// never opens the remove dialog.
						if(!_editing) {
					    	AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "club", "remove");
							FavoriteClub2 club = ((FavoritesClubsListAdapter)parent.getAdapter()).get(pos);
							removeClub(club);
					    }
						// Returning true consumes the long press, so the normal item click does
						// not fire as well.
						return true;
					}
			    });
			    _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    	@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			    		if(!_editing) {
				    		AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "club", "selectFavClub");
				    		FavoriteClub2 club = ((FavoritesClubsListAdapter)adapter.getAdapter()).get(position);
				    		
							showClub(club.ClubId);
			    		}
			    	}
			   	});
			}
		}
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.reorder_menu, menu);
	        _menu = menu;
			if(clubFavorites.size() > 1)
				_menu.findItem(R.id.action_edit).setVisible(true);
			else
				_menu.findItem(R.id.action_edit).setVisible(false);

			if(_editing) {
				_menu.findItem(R.id.action_edit).setVisible(false);
				_menu.findItem(R.id.menu_Settings).setVisible(false);
				_menu.findItem(R.id.action_save).setVisible(true);
				_menu.findItem(R.id.action_cancel).setVisible(true);
			}
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
	    	// Edit puts the list into drag mode and swaps the menu so that only Save and Cancel
	    	// are offered until one of them is chosen.
	    	if(id == R.id.action_edit) {
	    		AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "fav_club_reorder", "");
	    		_listView.StartEdit();
	    		_editing = true;
	    		_menu.findItem(R.id.action_edit).setVisible(false);
	    		_menu.findItem(R.id.menu_Settings).setVisible(false);
	    		_menu.findItem(R.id.action_save).setVisible(true);
	    		_menu.findItem(R.id.action_cancel).setVisible(true);
	    		return true;
	    	}
	    	else if(id == R.id.action_save) {
	    		// Save ends drag mode and stores the adapter's current row order under
	    		// "FavoriteClubs", so the dragged order becomes the saved order.
	    		_listView.EndEdit();
	    		_editing = false;
	    		_menu.findItem(R.id.action_edit).setVisible(true);
	    		_menu.findItem(R.id.menu_Settings).setVisible(true);
	    		_menu.findItem(R.id.action_save).setVisible(false);
	    		_menu.findItem(R.id.action_cancel).setVisible(false);
	    		
	    		Util u = new Util();
	    		// The new FavoriteClubs2 is built from the adapter's list, which reflects the
	    		// order after dragging, not from clubFavorites.
	    		FavoriteClubs2 fc = new FavoriteClubs2(((FavoritesClubsListAdapter)_listView.getAdapter()).getList());
	    		u.SaveObject(App.AppContext(), "FavoriteClubs", fc);
	    		return true;
	    	}
			else if(id == R.id.action_cancel) {
				// Cancel drops the dragged order. It reads the stored "FavoriteClubs" object
				// again, resolves it through the database as LoadData does, and puts that list
				// back into the adapter before leaving edit mode.
				_editing = false;
				Util f = new Util();
				FavoriteClubs2 fc = (FavoriteClubs2)f.LoadObject(getActivity(), "FavoriteClubs");
				
				ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
				clubDB.open();
				fc = clubDB.getFavoriteClubs(fc);
				clubDB.close();
				
				((FavoritesClubsListAdapter)_listView.getAdapter()).setList(fc.list());
				// EndEdit runs after setList, so the list leaves drag mode already showing the
				// saved order.
				_listView.EndEdit();
				MenuItem m = _menu.findItem(R.id.action_edit);
				m.setVisible(true);
				m.setVisible(true);
				_menu.findItem(R.id.menu_Settings).setVisible(true);
				_menu.findItem(R.id.action_save).setVisible(false);
				_menu.findItem(R.id.action_cancel).setVisible(false);
				return true;
			}
			else {
				return super.onOptionsItemSelected(item);
			}
		}
		/**
		 * Opens the club detail screen, passing the club id as the "selectedClub" extra.
		 */
		public void showClub(String ClubId) {
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Clubs", "Fav_Club_Specific Club");
			Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
			intent.putExtra("selectedClub", ClubId);
			startActivity(intent);
		}
		/**
		 * Reloads the tab when the favorites update service reports it is done. Any exception from
		 * the reload is caught and ignored, so the broadcast delivery does not crash.
		 */
		public class MsgBroadcastReceiver extends BroadcastReceiver{
			@Override
		    public void onReceive(Context context, Intent intent) {
		    	try {
					if(intent.getAction().equals("com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE")) {
						LoadData();
					}
				}
		        catch (Exception e){}
		    }
		}
		/**
		 * Asks before removing a club. The id is kept in the static selectedClub because the Yes
		 * handler runs later. On Yes, AppUtil removes the favorite, the row is dropped from the
		 * adapter, and the instructions panel is shown once the adapter list is empty. No only
		 * closes the dialog.
		 */
		public void removeClub(FavoriteClub2 club) {
			selectedClub = club.ClubId;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Remove Favorite Club");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Remove " + club.ClubName + " from my favorites?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Edit", "Fav_Delete");
					AppUtil appUtil = new AppUtil();
					appUtil.RemoveFavoriteClub(selectedClub);

					// The list is found again through the activity rather than through _listView,
					// and its adapter is cast to the club adapter type.
					SortableListView lv = (SortableListView) getActivity().findViewById(R.id.listViewClubFavorites);
			    	FavoritesClubsListAdapter fcla = (FavoritesClubsListAdapter)lv.getAdapter();
			    	fcla.removeClub(selectedClub);
			    	// Emptiness is judged from the adapter's list. For example, removing the last
			    	// of one club leaves size 0 and brings back the find-club instructions.
			    	if(fcla.getList().size() == 0) {
						_divInstructions.setVisibility(View.VISIBLE);
						_divMain.setVisibility(View.GONE);
					}
				}
			});
			builder.setNegativeButton("No", null);
			builder.show();
		}
	}
	/**
	 * Tab listing favorite instructors. It works like the club tab, with drag reordering and
	 * confirmed removal, and also drops saved ids that the local database no longer knows. It
	 * listens to two local broadcasts: the favorites update, which reloads the tab, and the
	 * employee photo download, which redraws the rows.
	 */
	public static class InstructorsFavoritesFragment extends Fragment implements PermissionsPromptInterface {
		private FavoritesInstructorsListAdapter _txtAdapter;
		private Menu _menu;
		private boolean _editing = false;
		private SortableListView _listView;
		private BroadcastReceiver msgReceiver;
		private boolean registered;
		private LinearLayout _divMain;
		private LinearLayout _divInstructions;
		private Button _btnFindClass;
		private Button _btnFindClub;

		/**
		 * The filter and receiver for photo downloads are built once in onCreate and registered
		 * again on every resume.
		 */
		private IntentFilter filter;
		private BroadcastReceiver receiver;
		private PermissionsPromptInterface thisFragment;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			thisFragment = this;
			setHasOptionsMenu(true);
			setRetainInstance(true);

			// Matches the broadcast sent when an employee photo download finishes;
			// EmployeePhotoReceiver checks the same action.
			filter = new IntentFilter("com.garrorex.DownloadEmployeePhotoService2.intent.RECEIVER_DONE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			receiver = new EmployeePhotoReceiver();
		}
		@Override
		public void onResume() {
			super.onResume();
			if(msgReceiver == null) {
				msgReceiver = new MsgBroadcastReceiver();
			}
			//register receiver only if not already registered
			if(!registered) {
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, new IntentFilter("com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE"));
				registered = true;
			}

			// The photo receiver has no registered flag. Registration and the matching unregister
			// in onPause are wrapped in try blocks that ignore failures.
			try {
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
			}
			catch(Exception ex) {}
			AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_favorite_instructorTab));
		}
		@Override
		public void onPause() {
			if(registered) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
				registered = false;
			}
			try {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			} catch (Exception e) {
			}
			super.onPause();
		}
		/**
		 * When a photo download finishes, the adapter is notified so visible rows redraw and can
		 * show the new image. Both null checks are needed because no adapter exists while the
		 * favorites are empty.
		 */
		public class EmployeePhotoReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.garrorex.DownloadEmployeePhotoService2.intent.RECEIVER_DONE")) {
					if(_listView != null && _listView.getAdapter() != null)
						((FavoritesInstructorsListAdapter)_listView.getAdapter()).notifyDataSetChanged();
				}

			}
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Views are looked up first because LoadData writes to all of them.
			View rootView = inflater.inflate(R.layout.favorites_list_instructor, container, false);
			_divInstructions = (LinearLayout) rootView.findViewById(R.id.instructions);
			_divMain = (LinearLayout) rootView.findViewById(R.id.main);
			_btnFindClub = (Button) rootView.findViewById(R.id.btnFindClub);
			_btnFindClass = (Button) rootView.findViewById(R.id.btnFindClass);
			_listView = (SortableListView) rootView.findViewById(R.id.listViewInstructorFavorites);
			LoadData();
			return rootView;
		}
		/**
		 * Loads the saved instructor ids, using an empty set when nothing is stored, and fetches
		 * matching Instructor rows from the database. Saved ids without a row are pruned, and the
		 * resulting list is bound. Any exception is swallowed, which leaves the view as far as the
		 * load got.
		 */
		private void LoadData() {
			try {
				Context con = App.AppContext();
				Util f = new Util();
				FavoriteInstructors2 instructorFavorites = (FavoriteInstructors2) f.LoadObject(con, "FavoriteInstructors");
				if (instructorFavorites == null)
					instructorFavorites = new FavoriteInstructors2();

				_btnFindClub.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), FindClubRedesignActivity.class);
						startActivity(intent);
					}
				});

				// Both find buttons open the same club search screen.
				_btnFindClass.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), FindClubRedesignActivity.class);
						startActivity(intent);
					}
				});

				if(instructorFavorites.size() == 0) {
					_divInstructions.setVisibility(View.VISIBLE);
					_divMain.setVisibility(View.GONE);
				}
				else {
					_divInstructions.setVisibility(View.GONE);
					_divMain.setVisibility(View.VISIBLE);

					ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
					clubDB.open();
					// Returns the Instructor records found locally for the saved ids; the list can
					// be shorter than the saved set.
					ArrayList<Instructor> favorites = clubDB.getFavoriteInstructorsInfo(instructorFavorites);
					clubDB.close();
					// Pruning only runs when the two counts differ. Example: saved ids 4, 9 and 12
					// with rows returned for 4 and 12; id 9 has no row whose Id matches, so it is
					// passed to removeInstructorNoPrompt.
					if (instructorFavorites.size() != favorites.size()) {
						// remove favorites that are no longer in the local db
						for (int i = 0; i < instructorFavorites.size(); i++) {
							boolean found = false;
							for (int j = 0; j < favorites.size(); j++) {
								if (instructorFavorites.get(i).InstructorId == favorites.get(j).Id) {
									found = true;
									break;
								}
							}
							if (!found)
								removeInstructorNoPrompt(instructorFavorites.get(i).InstructorId);
						}
					}

					// This checks the resolved list, not the saved set. If every saved id was
					// missing locally, the instructions panel is shown even though favorites were
					// stored.
					if (favorites.size() == 0) {
						_divInstructions.setVisibility(View.VISIBLE);
						_divMain.setVisibility(View.GONE);
					} else {
						// _txtAdapter stays null until this point. onCreateOptionsMenu uses that
						// null to hide the reorder action.
						_txtAdapter = new FavoritesInstructorsListAdapter(getActivity().getApplicationContext(), R.layout.favorites_row_instructor, favorites);
						_listView.setAdapter(_txtAdapter);
						if (_editing)
							_listView.StartEdit();
						_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
								// As in the club tab, long press and tap do nothing during
								// reordering, so a drag cannot start a removal or navigation.
								if (!_editing) {
									AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "instructor", "remove");
									Instructor instructor = ((FavoritesInstructorsListAdapter) parent.getAdapter()).get(pos);
									removeInstructor(instructor);
								}
								return true;
							}
						});
						_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
								if (!_editing) {
									AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "instructor", "selectFavInstructor");
									Instructor instructor = ((FavoritesInstructorsListAdapter) adapter.getAdapter()).get(position);
									showInstructor(instructor);
								}
							}
						});
					}
				}
			} catch (Exception ex) {

			}
		}
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.reorder_menu,menu);
			_menu = menu;
			if(_txtAdapter == null)
				menu.findItem(R.id.action_edit).setVisible(false);
			else if(_txtAdapter.getList().size() > 1)
				_menu.findItem(R.id.action_edit).setVisible(true);
			else
				_menu.findItem(R.id.action_edit).setVisible(false);
			if(_editing) {
				_menu.findItem(R.id.action_edit).setVisible(false);
				_menu.findItem(R.id.menu_Settings).setVisible(false);
				_menu.findItem(R.id.action_save).setVisible(true);
				_menu.findItem(R.id.action_cancel).setVisible(true);
			}
		}

	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
	    	int id = item.getItemId();
	    	// Starts drag reordering and changes the menu to Save and Cancel.
	    	if(id == R.id.action_edit) {
	    		AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "fav_classes_reorder", "");
	    		_listView.StartEdit();
	    		_editing = true;
	    		_menu.findItem(R.id.action_edit).setVisible(false);
	    		_menu.findItem(R.id.menu_Settings).setVisible(false);
	    		_menu.findItem(R.id.action_save).setVisible(true);
	    		_menu.findItem(R.id.action_cancel).setVisible(true);
	    		return true;
	    	}
	    	else if(id == R.id.action_save) {
	    		// Save rebuilds the stored favorites from the adapter's current order, keeping
	    		// only the ids. For example, rows dragged into the order 12, 4 are saved as ids 12
	    		// then 4 under "FavoriteInstructors".
	    		_listView.EndEdit();
	    		_editing = false;
	    		_menu.findItem(R.id.action_edit).setVisible(true);
	    		_menu.findItem(R.id.menu_Settings).setVisible(true);
	    		_menu.findItem(R.id.action_save).setVisible(false);
	    		_menu.findItem(R.id.action_cancel).setVisible(false);
	    		
	    		Util u = new Util();
				// The adapter list is copied into a new ArrayList before its ids are read.
				ArrayList<Instructor> list = new ArrayList<Instructor>(((FavoritesInstructorsListAdapter)_listView.getAdapter()).getList());
				FavoriteInstructors2 fi = new FavoriteInstructors2();
				for (int i = 0; i < list.size(); i++) {
					fi.add(list.get(i).Id);
				}

	    		u.SaveObject(App.AppContext(), "FavoriteInstructors", fi);
	    		return true;
	    	}
			else if(id == R.id.action_cancel) {
				// Cancel reloads the saved ids, resolves them through the database again, and
				// hands that list back to the adapter, which discards the dragged order.
				_editing = false;
				Util f = new Util();
				FavoriteInstructors2 instructorFavorites = (FavoriteInstructors2)f.LoadObject(getActivity(), "FavoriteInstructors");

				ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
				clubDB.open();
				ArrayList<Instructor> list = clubDB.getFavoriteInstructorsInfo(instructorFavorites);
				clubDB.close();

				((FavoritesInstructorsListAdapter)_listView.getAdapter()).setList(list);
				_listView.EndEdit();
				MenuItem m = _menu.findItem(R.id.action_edit);
				m.setVisible(true);
				m.setVisible(true);
				_menu.findItem(R.id.menu_Settings).setVisible(true);
				_menu.findItem(R.id.action_save).setVisible(false);
				_menu.findItem(R.id.action_cancel).setVisible(false);
				return true;
			}
	    	else
	    		return super.onOptionsItemSelected(item);
		}
		/**
		 * Opens the instructor detail screen with the instructor's Id as the "id" extra.
		 */
		public void showInstructor(Instructor i) {
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Instructor", "Fav_Instructor_Specific Instructor");
			Intent intent = new Intent(getActivity(), InstructorDetailActivity.class);
			intent.putExtra("id", i.Id);
			startActivity(intent);
		}
		/**
		 * Reloads the instructor tab when the favorites update broadcast arrives. Any exception
		 * from LoadData is ignored.
		 */
		public class MsgBroadcastReceiver extends BroadcastReceiver{
			@Override
		    public void onReceive(Context context, Intent intent) {
		    	try {
					if(intent.getAction().equals("com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE")) {
						LoadData();
					}
				}
		        catch (Exception e){}
		    }
		}
		/**
		 * Confirms removal of one instructor, keeping its Id in static selectedInstructor for the
		 * Yes handler. On Yes the row leaves the adapter, the id is removed from the stored
		 * "FavoriteInstructors" object and saved, and a "D" change is queued before the update
		 * service is called.
		 */
		public void removeInstructor(Instructor instructor) {
			selectedInstructor = instructor.Id;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Remove Favorite Instructor");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Remove " + instructor.Name + " from my favorites?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Edit", "Fav_Delete");
			    	ListView lv = (ListView) getActivity().findViewById(R.id.listViewInstructorFavorites);
			    	FavoritesInstructorsListAdapter fila = (FavoritesInstructorsListAdapter)lv.getAdapter();
					fila.removeInstructor(selectedInstructor);

					Util f = new Util();
					FavoriteInstructors2 instructorFavorites = (FavoriteInstructors2)f.LoadObject(getActivity(), "FavoriteInstructors");
					instructorFavorites.removeFavorite(selectedInstructor);
			    	f.SaveObject(getActivity(), "FavoriteInstructors", instructorFavorites);

					FavoritesChangeQueueManager favChangeQueueManager = new FavoritesChangeQueueManager();
					favChangeQueueManager.Add("D", new FavoriteInstructor2(selectedInstructor));
					ServiceUtil.UpdateFavoritesService(false);

					// This check uses the stored object's size after removal, not the adapter's,
					// to decide whether to show the instructions panel.
					if(instructorFavorites.size() == 0) {
						_divInstructions.setVisibility(View.VISIBLE);
						_divMain.setVisibility(View.GONE);
					}
				}
			});
			builder.setNegativeButton("No", null);
			builder.show();
		}
		/**
		 * Removes one instructor id from the stored favorites and queues the same "D" change as
		 * the confirmed path, but without a dialog or any view changes. LoadData uses it to prune
		 * ids that are missing locally.
		 */
		public void removeInstructorNoPrompt(int instructorId) {
			Util f = new Util();
			FavoriteInstructors2 instructorFavorites = (FavoriteInstructors2)f.LoadObject(getActivity(), "FavoriteInstructors");
			instructorFavorites.removeFavorite(instructorId);
			f.SaveObject(getActivity(), "FavoriteInstructors", instructorFavorites);

			FavoritesChangeQueueManager favChangeQueueManager = new FavoritesChangeQueueManager();
			favChangeQueueManager.Add("D", new FavoriteInstructor2(instructorId));
			ServiceUtil.UpdateFavoritesService(false);
		}

		@Override
		public void OnPermessionPromptResult(boolean isAllowed, int requestCode) {
			if (requestCode == 1) {
				if (isAllowed) {
					AnalyticsLib.TrackScreenEvent("FindClass_GPS");
					GeofenceLib g = new GeofenceLib(getActivity());
					g.SaveGeoFencingLocationState(1);
				} else {
					AnalyticsLib.TrackScreenEvent("FindClass_NoGPS");
				}

				AnalyticsLib.TrackScreenEvent("FindClass_NoGPS");
				if(App.BrandId == 5) {
					startActivity(new Intent(getActivity(), FindClubRedesignActivity.class));
				}
				else {
					Intent intent = new Intent(App.AppContext(), FindClubActivity.class);
					intent.putExtra("ClubSearchType", "findclass");
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Tab listing favorite classes in two lists: favorites tied to a specific time go to lv1, and
	 * the rest go to lv2. It has no reorder mode. A tap opens either a single class session or the
	 * class's schedule, and a long press removes after confirmation.
	 */
	public static class ClassFavoritesFragment extends Fragment implements PermissionsPromptInterface {
		/**
		 * Both lists are cleared and refilled on every load, and the adapters are built directly
		 * on them.
		 */
		private ArrayList<FavoriteClassListItem> favorites1 = new ArrayList<>();
		private ArrayList<FavoriteClassListItem> favorites2 = new ArrayList<>();
		private FavoritesClassesListAdapter _txtAdapter1, _txtAdapter2;
		private Menu _menu;
		private ListViewNoScroll _listView1;
		private ListViewNoScroll _listView2;
		private LinearLayout _llFavoriteClassesType;
		private LinearLayout _llFavoriteClassesl;
		private BroadcastReceiver msgReceiver;
		private boolean registered;
		/**
		 * Static and shared across instances; LoadData replaces it each time it runs.
		 */
		private static FavoriteClasses3 classFavorites;
		private ScrollView _divMain;
		private LinearLayout _divInstructions;
		private Button _btnFindClass;
		
		private ListViewNoScroll _lv1, _lv2;
		private PermissionsPromptInterface thisFragment;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			thisFragment = this;
			setHasOptionsMenu(true);
			setRetainInstance(true);
		}
	  
		@Override
		public void onResume() {
			super.onResume();
			if(msgReceiver == null)
				msgReceiver = new MsgBroadcastReceiver();
			if(!registered) {
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, new IntentFilter("com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE"));
				registered = true;
			}
			AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_favorite_classTab));
		}  
		@Override
		public void onPause() {
			//remove message "subscription"
			if(registered) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
				registered = false;
			}
			super.onPause();
		}  
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.favorites_list_class, container, false);
			_divInstructions = (LinearLayout) rootView.findViewById(R.id.instructions);
			// The main area here is a ScrollView that holds the two non-scrolling lists.
			_divMain = (ScrollView) rootView.findViewById(R.id.main);
			_btnFindClass = (Button) rootView.findViewById(R.id.btnFindClass);
			_llFavoriteClassesl = (LinearLayout) rootView.findViewById(R.id.llFavoriteClasses);
			
			_lv1 = (ListViewNoScroll) rootView.findViewById(R.id.lv1);
			_lv2 = (ListViewNoScroll) rootView.findViewById(R.id.lv2);
			LoadData();	
			return rootView;
		}
		/**
		 * Loads the saved class favorites (empty when none are stored), resolves them to list
		 * items through the database, splits them by ClassHours and binds each non-empty group.
		 * Exceptions are logged rather than rethrown.
		 */
		private void LoadData() {
			try {
				Context con = App.AppContext();
				Util f = new Util();
				classFavorites = (FavoriteClasses3) f.LoadObject(con, "FavoriteClasses");
				if(classFavorites == null)
					classFavorites = new FavoriteClasses3();

				_btnFindClass.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent;
						intent = new Intent(getActivity(), FindClubRedesignActivity.class);
	
						startActivity(intent);
					}
				});
				if (classFavorites.size() == 0) {
					_divInstructions.setVisibility(View.VISIBLE);
					_divMain.setVisibility(View.GONE);
				} else {
	
					_divInstructions.setVisibility(View.GONE);
					_divMain.setVisibility(View.VISIBLE);
					ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
					clubDB.open();
					ArrayList<FavoriteClassListItem> favorites = clubDB.getFavoriteClasses(classFavorites);
					clubDB.close();
					favorites1.clear();
					favorites2.clear();
					// classes with a specific time start with "@"; the rest are class types
					for (int i = 0; i < favorites.size(); i++) {
						// Example of the split: "@Mon 06:00 AM" goes to favorites1, and "Mon" or
						// any single character goes to favorites2. An empty ClassHours lands in
						// neither list, so such an item is not shown.
						if (favorites.get(i).ClassHours.length() >= 2) {
							if (favorites.get(i).ClassHours.substring(0, 1).equals("@")) {
								favorites1.add(favorites.get(i));
							} else {
								favorites2.add(favorites.get(i));
							}
						} else {
							if (favorites.get(i).ClassHours.length() > 0)
								favorites2.add(favorites.get(i));
						}
					}
					// The timed section is hidden when no favorite has a time. The null check
					// allows for a layout without that container.
					if (favorites1.size() == 0) {
						if (_llFavoriteClassesl != null)
							_llFavoriteClassesl.setVisibility(View.GONE);
					} else {
						if (_llFavoriteClassesl != null)
							_llFavoriteClassesl.setVisibility(View.VISIBLE);
						_txtAdapter1 = new FavoritesClassesListAdapter(getActivity().getApplicationContext(), R.layout.favorites_row_class, favorites1);
						_lv1.setAdapter(_txtAdapter1);
						// A tap on a timed item opens that exact session via showClass; items in
						// lv2 open the class schedule via showClassList instead.
						_lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> av, View v, int index, long id) {
								FavoriteClassListItem item = ((FavoritesClassesListAdapter) av.getAdapter()).get(index);
								showClass(item);
							}
						});
						_lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view,
							                               int pos, long id)
							{
								AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Edit", "");
								FavoriteClassListItem item = ((FavoritesClassesListAdapter) parent.getAdapter()).get(pos);
								removeClass(item);
								return true;
							}
						});
					}
					// The type section is hidden only if _llFavoriteClassesType is non-null.
					if (favorites2.size() == 0) {
						if (_llFavoriteClassesType != null)
							_llFavoriteClassesType.setVisibility(View.GONE);
					} else {
						_txtAdapter2 = new FavoritesClassesListAdapter(getActivity().getApplicationContext(), R.layout.favorites_row_class, favorites2);
						_lv2.setAdapter(_txtAdapter2);
						_lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> av, View v, int index, long id) {
								FavoriteClassListItem item = ((FavoritesClassesListAdapter) av.getAdapter()).get(index);
								showClassList(item);
							}
						});
						_lv2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view,
							                               int pos, long id) {
								AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Edit", "");
								FavoriteClassListItem item = ((FavoritesClassesListAdapter) parent.getAdapter()).get(pos);
								removeClass(item);
								return true;
							}
						});
					}
				}
			} catch (Exception ex) {
				Log.d("Favorites: Clubs: ", ex.getLocalizedMessage());
			}
		}
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}
	
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return super.onOptionsItemSelected(item);
		}
		public void showClass(FavoriteClassListItem favClass) {
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Classed", "Fav_Club_Specific Class");
			try {
				ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
	    		clubDB.open();
				Date d = new SimpleDateFormat("EEE hh:mm a", Locale.US).parse(favClass.ClassHours.replace("@", ""));
				// Example: if the parsed date falls on a Monday, getDay() is 1 and day becomes 2.
				int day = d.getDay() + 1; //d.getDay is 0 based, let's make 1 based
				// Only the time of day matters, so it is placed on the fixed date 1900-01-01. The
				// parsed value has no seconds, which makes the seconds part "000".
				String time = "1900-01-01 " + new SimpleDateFormat("HH:mm:ss.sss").format(d);
				AerobicClass c = clubDB.getClassDetail(favClass.ClubId, favClass.ClassId, day, time );
				clubDB.close();
				if (c != null) {
					Intent intent = new Intent(getActivity(), FindClassDescriptionActivity.class);
					intent.putExtra("classDetail", c);
					startActivity(intent);
				}
			}
			catch (Exception ex) {}
		}
		/**
		 * Opens the class detail screen for a class type, passing the club and class ids as
		 * "selectedClub" and "selectedClass".
		 */
		public void showClassList(FavoriteClassListItem favClass) {
			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_favorites), "Fav_Classed", "Fav_Club_Specific Class");
			Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
			intent.putExtra("selectedClub", favClass.ClubId);
			intent.putExtra("selectedClass", favClass.ClassId);
			startActivity(intent);
		}
		/**
		 * Confirms removal of one class favorite. The dialog message shows the time without "@"
		 * when the item has one. On Yes, a non-blank ClassHours takes the timed path (match on day
		 * and hours, update lv1); otherwise removal matches club and class only and updates lv2.
		 * In both paths the stored object is saved and a "D" change is queued.
		 */
		public void removeClass(FavoriteClassListItem fc) {
			selectedClass = fc;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Remove Favorite Class");
			builder.setIcon(R.drawable.ic_launcher);
			if(fc.ClassHours.trim().length() > 0) {
				builder.setMessage("Remove " + fc.ClassName + ", " + fc.ClassHours.replace("@", "") + ", from my favorites?");
			}
			else {
				builder.setMessage("Remove " + fc.ClassName + " from my favorites?");
			}
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Util f = new Util();
			    	FavoriteClasses3 classes = (FavoriteClasses3)f.LoadObject(getActivity(), "FavoriteClasses");
			    	// ClassId is converted to a String because this FavoriteClass2 constructor
			    	// takes it as text. The same object later describes the queued "D" change.
			    	FavoriteClass2 fc = new FavoriteClass2(selectedClass.ClubId, String.valueOf(selectedClass.ClassId), selectedClass.ClassHours);
			    	// When nothing is stored under "FavoriteClasses", the Yes handler does
			    	// nothing: no row is removed, nothing is saved and no change is queued.
			    	if(classes != null) {
				    	if(selectedClass.ClassHours.trim().length() > 0) {
					    	// Splits the time into the day and hours fields that the timed
					    	// removeFavorite overload needs to match the right session.
					    	fc.setClassDayAndTime(selectedClass.ClassHours);
					    	classes.removeFavorite(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);
							ListViewNoScroll lv = (ListViewNoScroll) getActivity().findViewById(R.id.lv1);
							FavoritesClassesListAdapter fcla = (FavoritesClassesListAdapter)lv.getAdapter();
							fcla.removeClass(String.valueOf(selectedClass.ClubId), String.valueOf(selectedClass.ClassId), selectedClass.ClassHours);
						    f.SaveObject(App.AppContext(), "FavoriteClasses", classes);
				    	}
				    	else {
				    		classes.removeFavorite(selectedClass.ClubId, String.valueOf(selectedClass.ClassId));
							ListViewNoScroll lv = (ListViewNoScroll) getActivity().findViewById(R.id.lv2);
							FavoritesClassesListAdapter fcla = (FavoritesClassesListAdapter)lv.getAdapter();
							fcla.removeClass(String.valueOf(selectedClass.ClubId), String.valueOf(selectedClass.ClassId));
							f.SaveObject(App.AppContext(), "FavoriteClasses", classes);
				    	}
				    	// Emptiness is judged from the stored collection after removal, covering
				    	// both timed and untimed favorites.
				    	if(classes.size() == 0) {
							_divInstructions.setVisibility(View.VISIBLE);
							_divMain.setVisibility(View.GONE);
						}
			    		FavoritesChangeQueueManager favChangeQueueManager = new FavoritesChangeQueueManager();
			    		favChangeQueueManager.Add("D", fc);
						ServiceUtil.UpdateFavoritesService(false);
			    	}
				}
			});
			builder.setNegativeButton("No", null);
			builder.show();
		}
		/**
		 * Reloads the class tab when the favorites update broadcast arrives. Any exception thrown
		 * by LoadData is ignored.
		 */
		public class MsgBroadcastReceiver extends BroadcastReceiver{
			@Override
		    public void onReceive(Context context, Intent intent) {
		    	try {
					if(intent.getAction().equals("com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE")) {
						LoadData();
					}
				}
		        catch (Exception e){}
		    }
		}

		@Override
		public void OnPermessionPromptResult(boolean isAllowed, int requestCode) {
			if (requestCode == 1) {
				if (isAllowed) {
					AnalyticsLib.TrackScreenEvent("FindClass_GPS");
				} else {
					AnalyticsLib.TrackScreenEvent("FindClass_NoGPS");
				}

				AnalyticsLib.TrackScreenEvent("FindClass_NoGPS");
				if(App.BrandId == 5) {
					startActivity(new Intent(getActivity(), FindClubRedesignActivity.class));
				}
				else {
					Intent intent = new Intent(App.AppContext(), FindClubActivity.class);
					intent.putExtra("ClubSearchType", "findclass");
					startActivity(intent);
				}
			}
		}
	}

}
