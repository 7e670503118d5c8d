/*
 * Shows one club in a four-tab ViewPager (details, hours, classes, trainers) and offers sharing,
 * favoriting, directions, and guest or VIP passes from its options menu. onCreate resolves the
 * club id in this order: saved state, then a "clubid" query parameter in the launching URI, then
 * the "selectedClub" extra. It then loads the Club from the local database and picks the first
 * tab, with deep links going to classes. The club loaded there feeds the menu and share intent.
 * SectionsPagerAdapter creates each tab's fragment once and caches it. The details fragment can
 * switch tabs through goToTab.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.App;
import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClubs2;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.garrorex.reserve.ReserveClassCSTFragment;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;
import com.lib.apachex.NameValuePair;
import com.lib.apachex.URLEncodedUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class ClubDetailActivity extends BaseNonFragmentActivity implements
		ClubDetailsFragment.GoToTabInterface {

	/**
	 * Loaded once in onCreate; onCreateOptionsMenu, getDefaultIntent and the menu actions all read
	 * it, so they rely on that lookup having found the club.
	 */
	private Club club;

	private ViewPager viewPager;
	private SectionsPagerAdapter sectionsAdapter;

	private String clubID;
	private Lib lib;
	/**
	 * Holds a tab index as text, "0" to "3"; any other value leaves the pager on its default first
	 * page.
	 */
	private String initialPage = "0";
	private double currLatitude;
	private double currLongitude;
	/**
	 * Set true only when the club id came from the launching URI's query, which sends the pager to
	 * the classes tab.
	 */
	private Boolean IsDeepLink;
	private boolean swipeAction;
	TabLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lib = new Lib();
		IsDeepLink = false;
		setContentView(R.layout.search_fragment_viewpager);
		// On recreation the intent is not parsed again, so initialPage stays "0" and IsDeepLink
		// stays false.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("clubID")) {
			clubID = savedInstanceState.getString("clubID");
		} else {

			try {
				Intent i = getIntent();
				Uri u = i.getData();
				String uriString = "";
				if (u != null)
					uriString = u.getSchemeSpecificPart();

				Map<String, String> params = new HashMap<>();

				if (uriString != "") {
					// Get all parameters of the deep link URL
					params = extractParamsFromURL(uriString);
					// Get Parameter by specific Key
					clubID = params.get("clubid");
					if (clubID != null) {
						IsDeepLink = true;
					}
				}

				// Falls back to the "selectedClub" extra when there is no URI or it carries no
				// clubid.
				if (clubID == null) {
					clubID = i.getStringExtra("selectedClub");
				}
				
				if (i.hasExtra("ClubDetailsTab")){
					initialPage = i.getStringExtra("ClubDetailsTab");
				}
				// The "deeplink" flag overrides "ClubDetailsTab" with the int extra "deeplinktab",
				// converted to text; for example, 3 becomes "3".
				if (i.getBooleanExtra("deeplink", false)) {
					initialPage = String.valueOf(i.getIntExtra("deeplinktab", 0));
				}
			} catch (Throwable e) {
			}
		}

		// Opens, queries and closes the club database on the calling thread before the UI is
		// built.
		ClubDBOpenHelper openHelper = ClubDBOpenHelper
				.getInstance(App.AppContext());

		openHelper.open();
		club = openHelper.getClubByClubID(clubID);
		openHelper.close();

		// Missing coordinates default to 0 and are passed unchanged to the details fragment.
		currLatitude = getIntent().getDoubleExtra("latitude", 0);
		currLongitude = getIntent().getDoubleExtra("longitude", 0);

		tabs = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewPager_Search);
		tabs.setupWithViewPager(viewPager);

		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Keeping three pages on each side of the current one keeps all four tabs alive, so
		// switching tabs does not rebuild their fragments.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(sectionsAdapter);
		// deep links open on the classes tab
		if (IsDeepLink) {
			viewPager.setCurrentItem(2);
		} else {
			switch (initialPage) {
				case "0" :
					viewPager.setCurrentItem(0);
					break;
				case "1" :
					viewPager.setCurrentItem(1);
					break;
				case "2" :
					viewPager.setCurrentItem(2);
					break;
				case "3" :
					viewPager.setCurrentItem(3);
					break;
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the id lets onCreate skip intent parsing when the activity is recreated.
		outState.putString("clubID", clubID);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		clubID = savedInstanceState.getString("clubID");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends screen and tap analytics for a tab; positions match the pager order, and any other
	 * position sends nothing.
	 */
	private void Tracking(int position){
		switch (position) {
		case 0:
            AnalyticsLib.TrackScreen(getResources().getString(R.string.event_scr_club_detailsTab));
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"tapClubDetailsTab", "");
			break;
		case 1:
			AnalyticsLib.TrackScreen(getResources().getString(R.string.event_scr_club_hoursTab));
			AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"tapClubHoursTab", "");
			break;
		case 2:
			AnalyticsLib.TrackScreenEvent("Club Class Schedule_Club");
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"tapClubClassesTab", "");
			break;
		case 3:
			AnalyticsLib.TrackScreen(getResources().getString(R.string.event_scr_club_trainersTab));
			AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"tapClubTrainersTab", "");
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_favoriteshare, menu);
		((ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_SearchShare))).setShareIntent(getDefaultIntent());


		// Logged-out users lose the favorite and VIP items, and logged-in users lose the guest
		// pass; brand 5 also hides VIP in both cases.
		if (!lib.IsUserLoggedIn(this)){
			MenuItem menuFavorites = menu.findItem(R.id.menu_SearchFavorite);
			menuFavorites.setVisible(false);
			MenuItem vip = menu.findItem(R.id.menu_vip);
			vip.setVisible(false);
		}
		else
		{
			MenuItem guest = menu.findItem(R.id.menu_guestpass);
			guest.setVisible(false);
		}

		if (App.ClubBrandId == 5){
			MenuItem vip = menu.findItem(R.id.menu_vip);
			vip.setVisible(false);
		}

		// The icon switches to "on" only when stored favorites exist and contain this club;
		// otherwise the menu resource's own icon stays.
		Util util = new Util();
		FavoriteClubs2 favoriteClubs = (FavoriteClubs2) util.LoadObject(this,
				"FavoriteClubs");
		if (favoriteClubs != null) {
			// check favorite, and set image
			MenuItem menuFavorites = menu.findItem(R.id.menu_SearchFavorite);
			if (favoriteClubs.containsId(club.getClubId())) {
				menuFavorites.setIcon(this.getResources().getDrawable(
						R.drawable.favorite_on));
			}
		}

		return super.onCreateOptionsMenu(menu);

	}


	/**
	 * Builds a plain-text share with the club's description, address, city and state, and phone,
	 * each on its own line; the subject is the app name, a colon, and the description.
	 */
	private Intent getDefaultIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String message = club.getDescription() + "\n";
		message += club.getAddress() + "\n";
		message += club.getCityState() + "\n";
		message += club.getPhone() + "\n\n";

		String appName = getString(com.rensavia.graphview.R.string.app_name);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra(Intent.EXTRA_SUBJECT, appName + ": " + club.getDescription());

		AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub),"Find Club","Share_Info");
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		int id = item.getItemId();

		if (id == R.id.menu_SearchFavorite) {
			Util util = new Util();
			AppUtil appUtil = new AppUtil();

			FavoriteClubs2 favClubs = (FavoriteClubs2) util.LoadObject(this,
					"FavoriteClubs");

			// No stored favorites means none exist yet, so the club is added without a toast.
			if (favClubs == null) {
				// no favorites yet, so add this one
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_favoriteClub","");
				appUtil.AddFavoriteClub(club.getClubId());
				item.setIcon(this.getResources().getDrawable(
						R.drawable.favorite_on));
			} else {
				AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_removefavoriteClub","");

				if (favClubs.containsId(club.getClubId())) {
					appUtil.RemoveFavoriteClub(club.getClubId());
					item.setIcon(this.getResources().getDrawable(
							R.drawable.favorite_off));
					Toast.makeText(this, "Club removed from favorites", Toast.LENGTH_SHORT).show();
				} else {
					AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_favoriteClub","");
					appUtil.AddFavoriteClub(club.getClubId());
					AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub),"F_Clubs","AddtoFavClub");
					item.setIcon(this.getResources().getDrawable(
							R.drawable.favorite_on));
					Toast.makeText(this, "Club added to favorites", Toast.LENGTH_SHORT).show();

				}
			}

			return true;

		} else if (id == R.id.menu_SearchDirections) {

			// Opens a Maps directions URL with the club's latitude and longitude as the
			// destination, for whichever app handles ACTION_VIEW on that URL.
			Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?f=d" + "&daddr="
							+ club.getLatitude() + "," + club.getLongitude()));

			startActivity(navigation);

			return true;
		} else if (id == R.id.menu_guestpass) {

			AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_findclub),"F_Clubs","Club_GuestPass");

			Intent i = new Intent(this, FreePassActivity.class);
			i.putExtra("selectedClub", club);
			startActivity(i);

			return true;
		} else if (id == R.id.menu_vip) {
			AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club),"clubDetails_addVipPass","");

			Intent i = new Intent(this, GuestsActivity.class);
			i.putExtra("selectedClub", club);

			startActivity(i);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fills an anonymous HashMap subclass from its instance initializer. A later duplicate name
	 * overwrites an earlier one; for example, "?clubid=12&clubid=15" gives "15". A
	 * URISyntaxException leaves the constructor, and onCreate's catch swallows it.
	 */
	private Map<String, String> extractParamsFromURL(String url) throws URISyntaxException {
		Map<String, String> params = new HashMap<String, String>() {
			{
				URI uri = new URI(url);
				for (NameValuePair parameter : URLEncodedUtils.parse(uri, "UTF-8")) {
					this.put(parameter.getName(), parameter.getValue());
				}
			}
		};
		return params;
	}

	/**
	 * Called by the details fragment through GoToTabInterface to move the pager to another tab.
	 */
	@Override
	public void goToTab(int position) {
		viewPager.setCurrentItem(position);
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Caches one fragment per tab so that getItem returns the same instance when the pager
		 * asks again.
		 */
		Fragment[] fragments;

		public SectionsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			fragments = new Fragment[4];
		}

		@Override
		public Fragment getItem(int position) {
			// Returned only for positions outside 0 to 3, as a blank fragment.
			Fragment fragment = new Fragment();

			switch (position) {
				case 0:
					if (fragments[position] == null) {
						fragments[position] = ClubDetailsFragment.newInstance(clubID, currLatitude, currLongitude);
					}
					return fragments[position];
				case 1:
					if (fragments[position] == null) {
						fragments[position] = ClubHoursFragment.newInstance(clubID);
					}
					return fragments[position];
				case 2:
					if (fragments[position] == null) {
						fragments[position] = ReserveClassCSTFragment.newInstance(clubID);
					}
					return fragments[position];
				case 3:
					if (fragments[position] == null) {
						fragments[position] = ClubTrainersFragment.newInstance(clubID);
					}
					return fragments[position];
			}

			return fragment;
		}

		@Override
		public int getCount() {

			// Brand 5 gets three pages, so the trainers tab at index 3 is not shown.
			if (App.ClubBrandId == 5)
				return 3;
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			switch (position) {
				case 0:
					return getString(R.string.details);
				case 1:
					return (getString(R.string.hours));
				case 2:
					return (getString(R.string.classes));
				case 3:
					return getString(R.string.trainers);

			}
			// No title for positions outside 0 to 3.
			return null;
		}

	}

}
