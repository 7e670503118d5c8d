/*
 * Hosts each screen inside a shared drawer layout that holds a toolbar, a side drawer, an optional
 * bottom navigation bar and a permissions-prompt overlay. onCreate installs the drawer layout and
 * toolbar, and later setContentView calls from subclasses fill only its content frame.
 * onPostCreate then wires the drawer toggle, drawer list and bottom bar. Between onResume and
 * onPause a local broadcast receiver closes the drawer on request. PromptForPermission shows one
 * tagged prompt fragment, and HidePermissionPrompt stores its result and removes it either at once
 * or on the next onResumeFragments, where the stored callback fires.
 */
package com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g2.lib.GPSLocationLib;
import com.garrorex.api.Lib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.about.DeviceInfoActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.settings.PrivacySettings1;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.garrorex.util.PermissionsPromptFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.workoutjournal.lib.BottomNavBar_WorkoutJournal;
import com.lib.AnalyticsLib;

public class BaseActivityWorkoutJournal extends NotifyBaseActivity {

	/**
	 * Only action the drawer receiver's filter accepts; other components send it through
	 * LocalBroadcastManager to close an open drawer.
	 */
	public static final String ACTION_CLOSE_DRAWER = "com.garrorex.drawer.action.CLOSE";

	/**
	 * Read only in onPostCreate, so a subclass must set it to false before then, for example in
	 * its onCreate, to hide the bottom bar.
	 */
	public boolean showBottomNav = true;

	private int drawerPosition = -1;

	private LinearLayout drawerBody;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private BroadcastReceiver msgReceiver;
	/**
	 * Lets onResume register the receiver at most once and onPause unregister only a registered
	 * receiver.
	 */
	private boolean receiverRegistered;
	private LinearLayout bottomNav;
	/**
	 * Empty until onCreate sets it to the lowercased simple class name, which is later compared
	 * with "mainactivity" and searched for in PagesWithDrawerIndicator.
	 */
	private String currentActivityName = "";
	protected String menuAction = "";
	/**
	 * Read once per onCreate; onStart and onCreateOptionsMenu use this value and do not query
	 * login state again.
	 */
	private boolean isLoggedIn = false;
	/**
	 * Set when HidePermissionPrompt defers removal; onResumeFragments consumes it and
	 * removePermissionspromptFragment clears it.
	 */
	boolean RemovePermissionsPromptFragment = false;
	Toolbar toolbar;
	public Menu menu;

	ActionBar ab;
	Context context;
	Activity activity;

	MenuInflater menuInflater;

	Menu mainMenu;

	Fragment mainFragment;

	@Override
	public void onStart() {
		super.onStart();
		// Only the main screen is split by login state, e.g.
		// com.garrorex.garrorex.navigation.MainActivity.guest, and other screens report their
		// plain full class name.
		if (!(currentActivityName.equals("mainactivity"))) {
			AnalyticsLib.TrackScreen(this.getClass().getName());
		} else {
			if(isLoggedIn){
				AnalyticsLib.TrackScreen(this.getClass().getName() + ".member");
			} else{
				AnalyticsLib.TrackScreen(this.getClass().getName() + ".guest");
			}
		}
	}

	// Android methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		activity=this;
		context=this;

		isLoggedIn = new Lib().IsUserLoggedIn(App.AppContext());
		super.onCreate(savedInstanceState);

		// For example MainActivity becomes "mainactivity".
		currentActivityName = this.getClass().getSimpleName().toLowerCase();

		// Goes through the override below and must precede any subclass setContentView, because
		// the content frame exists only inside this layout.
		this.setContentView(R.layout.drawer_layout);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.statusBarFontColor, null));
		setSupportActionBar(toolbar);
		ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * A screen's own layout goes into the content frame of drawer_layout, under the toolbar.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (layoutResID == R.layout.drawer_layout) {
			super.setContentView(layoutResID);
		} else {
			// Assumes drawer_layout was already set; without it findViewById returns null here.
			FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
			// Clearing first makes a second call replace the screen's layout instead of stacking a
			// second copy.
			contentFrame.removeAllViews();
			getLayoutInflater().inflate(layoutResID, contentFrame, true);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// onPostCreate runs after the subclass onCreate, so the subclass's layout and its
		// showBottomNav value are in place.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);

		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.string.drawer_open, /* "open drawer" description */
				R.string.drawer_close /* "close drawer" description */
		) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerBody = (LinearLayout) findViewById(R.id.drawer_body);
		// Toggle registered as the drawer listener; each time the drawer settles open it logs an
		// analytics event.
		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.string.drawer_open, /* "open drawer" description */
				R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), "hl_drawer", "");
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
		// Drawer entries come from DrawerLib for this activity.
		drawerList.setAdapter(new DrawerAdapter(this, new DrawerLib(this).getList()));

		// Matches the indicator to the drawer's current open or closed state, which matters after
		// a restore.
		drawerToggle.syncState();


		String strPagesWithDrawerIndicator = App.AppContext().getResources().getString(R.string.PagesWithDrawerIndicator);
		// Plain substring test against the resource string, so a screen shows the hamburger
		// indicator when its lowercased name appears anywhere in it, and the up arrow otherwise.
		if (strPagesWithDrawerIndicator.indexOf(currentActivityName) >= 0) {
			ab = getSupportActionBar();
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);

			drawerToggle.setDrawerIndicatorEnabled(true);
		} else {
			drawerToggle.setDrawerIndicatorEnabled(false);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.statusBarFontColor, null));
		setSupportActionBar(toolbar);


		bottomNav = (LinearLayout) findViewById(R.id.bottom_nav);

		// A layout may lack bottom_nav, in which case the bar is skipped.
		if (bottomNav != null) {
			if (showBottomNav) {
				bottomNav.setVisibility(View.VISIBLE);
				// The child count check keeps a repeated onPostCreate on the same views from
				// adding a second bar.
				if (bottomNav.getChildCount() == 0) {
					bottomNav.addView(new BottomNavBar_WorkoutJournal(context, 0, this.getClass().getSimpleName()));
				}
			} else {
				bottomNav.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Created once and reused across resumes.
		if (msgReceiver == null) {
			msgReceiver = new msgBroadcastReceiver();
		}
		if (!receiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver,
					new IntentFilter(ACTION_CLOSE_DRAWER));
			receiverRegistered = true;
		}
		try {
			if (ab != null) {
				// drawerLayout was set in onPostCreate, which precedes onResume; the description
				// keeps the home button's spoken label in step with the drawer state.
				if (drawerLayout.isDrawerOpen(drawerBody)) {
					ab.setHomeActionContentDescription("Close side menu");
				} else {
					ab.setHomeActionContentDescription("Open side menu");
				}
			}
		} catch (Exception e) {
			Log.d("lai", e.getMessage());
		}
	}

	@Override
	public void onPause() {
		// Unregistering here means close-drawer broadcasts reach only the screen in the
		// foreground.
		if (receiverRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
			receiverRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		this.menu = menu;

		mainMenu = menu;
		menuInflater = getMenuInflater();

		// Brand 5 gets its own menu items in addition to the shared app menu.
		if (App.BrandId == 5){
			menuInflater.inflate(R.menu.app_cst, menu);
		}

		menuInflater.inflate(R.menu.app, menu);

		Lib libGarroRex = new Lib();
		String activityName = this.getClass().getName()
				.toLowerCase();

		// Guests never see Settings, and for brand 5 not Home either; findItem assumes both items
		// exist in the inflated menus.
		if (!isLoggedIn) {
			menu.findItem(R.id.menu_Settings).setVisible(false);
			if (App.BrandId == 5) {
				menu.findItem(R.id.menu_home).setVisible(false);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the hamburger tap first, so opening or closing the drawer never
		// reaches the checks below.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// No return here, so after starting MainActivity the selection still ends in the super
		// call at the bottom.
		if (item.getItemId() == R.id.menu_home) {
			if(!this.getClass().getSimpleName().equals("MainActivity")) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		}

		if (item.getItemId() == R.id.menu_About) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}

		if (item.getItemId() == R.id.menu_Settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			return true;
		}

		if (item.getItemId() == R.id.menu_Privacy1) {
			Intent intent = new Intent(this, PrivacySettings1.class);
			startActivity(intent);
			return true;
		}

		if (item.getItemId() == R.id.menu_device_info) {
			Intent intent = new Intent(this, DeviceInfoActivity.class);
			startActivity(intent);
			return true;
		}

		if (item.getItemId() == android.R.id.home) {
			//back button

			String contextName = this.getClass().getName().toLowerCase();
			// Matched by substring of the lowercased full class name; only class detail, club
			// detail and club map screens finish on up, and all others defer to super.
			if (contextName.indexOf("classdetailactivity") > -1) {
				this.finish();
				return true;
			} else if (contextName.indexOf("clubdetailactivity") > -1) {
				this.finish();
				return true;
			} else if (contextName.indexOf("clubmapactivity") > -1) {
				this.finish();
				return true;
			}else {
				return super.onOptionsItemSelected(item);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the toggle's indicator consistent after rotation or other configuration changes.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Closes the side drawer when a close-drawer broadcast is received.
	 */
	public class msgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Closes the drawer only if it is open; any exception, such as a null action, ends
				// the handling with no effect.
				if (intent.getAction().equals(ACTION_CLOSE_DRAWER)) {
					if (drawerLayout.isDrawerOpen(drawerBody)) {
						drawerLayout.closeDrawer(drawerBody);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	protected int getLayoutResId() {
		return R.layout.drawer_layout;
	}

	/**
	 * These three fields carry a prompt result from HidePermissionPrompt to
	 * removePermissionspromptFragment, possibly across a deferred removal.
	 */
	boolean permissionsResult = false;
	int permissionsId = 0;
	PermissionsPromptInterface permissionsCallBack = null;

	public void PromptForPermission(PermissionsPromptInterface permissionCallback, String text, boolean optional, int identifier)
	{
		// Same as the titled version with an empty title.
		this.PromptForPermission("", permissionCallback, text, optional, identifier);
	}

	//shows the PermissionsPromptFragment
	public void PromptForPermission(String title, PermissionsPromptInterface permissionCallback, String text, boolean optional, int identifier){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FrameLayout layoutFrame = findViewById(R.id.PermissionsPrompt);
		// Does nothing when the current layout has no PermissionsPrompt frame.
		if (layoutFrame != null) {
			try {
				// The tag lookup keeps at most one prompt; if one already exists the frame is only
				// shown again and the new callback is not attached.
				Fragment editFragment = fragmentManager.findFragmentByTag(PermissionsPromptFragment.class.getName());
				if (editFragment == null) {
					editFragment = PermissionsPromptFragment.newInstance(title, text, true, optional, identifier);
					((PermissionsPromptFragment) editFragment).SetCallback(permissionCallback);

					fragmentManager
							.beginTransaction()
							.add(R.id.PermissionsPrompt, editFragment, PermissionsPromptFragment.class.getName()).commit();
					layoutFrame.setVisibility(View.VISIBLE);
					// A large Z puts the overlay above sibling views.
					layoutFrame.setZ(999999);
					// The keyboard is hidden 100 ms later on the thread that made the Handler.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							HideKeyboard();
						}
					}, 100);
				} else {
					layoutFrame.setVisibility(View.VISIBLE);
					layoutFrame.setZ(999999);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							HideKeyboard();
						}
					}, 100);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * With now true the callback and removal run immediately; otherwise they wait for the next
	 * onResumeFragments.
	 */
	public void HidePermissionPrompt(boolean now, PermissionsPromptInterface permissionCallback, boolean permissionResult, int identifier){
		permissionsCallBack = permissionCallback;
		permissionsResult = permissionResult;
		permissionsId=identifier;
		if(permissionResult){
			// When permission is granted the shared GPSLocationLib instance is fetched.
			GPSLocationLib gpsLocationLib=GPSLocationLib.getInstance(App.AppContext());
		}
		if  (now) {
			removePermissionspromptFragment();
		} else{
			RemovePermissionsPromptFragment = true;
		}
	}

	private void removePermissionspromptFragment(){
		// The callback runs before the fragment is removed, and clearing the flag stops
		// onResumeFragments from repeating it.
		if (permissionsCallBack != null){
			permissionsCallBack.OnPermessionPromptResult(permissionsResult, permissionsId);
		}
		RemovePermissionsPromptFragment = false;
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment editFragment = fragmentManager.findFragmentByTag(PermissionsPromptFragment.class.getName());
			if (editFragment != null) {
				fragmentManager.beginTransaction().remove(editFragment).commit();
			}
			FrameLayout layoutFrame = findViewById(R.id.PermissionsPrompt);
			// If the frame is missing the exception is swallowed after the fragment removal has
			// been committed.
			layoutFrame.setVisibility(View.GONE);
		} catch (Exception ex){

		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		//complete a removal that HidePermissionPrompt deferred
		if (RemovePermissionsPromptFragment){
			removePermissionspromptFragment();
		}
	}

	//hide the keyboard
	public void HideKeyboard() {
		// Hides the soft keyboard using the root view's window token with no flags.
		InputMethodManager inputMethodManager = (InputMethodManager) getWindow().getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}

}
