/*
 * Abstract base for activities that share a toolbar, a navigation drawer, a bottom navigation bar,
 * an options menu and a permission prompt overlay. onStart sets the toolbar as the action bar and
 * reads the login state. When the layout has the views for them, it also fills the drawer from
 * DrawerLib and adds a bottom navigation widget for a navbar section. From onResume to onPause a
 * local broadcast receiver closes the drawer on request. The permission prompt is a fragment
 * placed in the PermissionsPrompt frame. Its result can go to the callback at once, or wait until
 * onResumeFragments, when the stored callback is called and the fragment is removed.
 */
package com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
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
import com.garrorex.app.HomepageSections;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.about.DeviceInfoActivity;
import com.garrorex.garrorex.navigation.HomepageLib.HomepageItem;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionBottomNavigationWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.settings.PrivacySettings1;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.garrorex.util.PermissionsPromptFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public abstract class BaseNonFragmentActivity extends NotifyBaseActivity {

	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the bottom navigation widget created in onStart gets this activity as its
		// context.
		this.context=this;	
		// The lowercase simple name, such as "clubdetailactivity" for ClubDetailActivity, is
		// matched as a substring of the PagesWithDrawerIndicator string resource in onStart.
		currentActivityName = getClass().getSimpleName().toLowerCase();
	}

	/**
	 * Read in onStart, so a subclass must set it to false before then to keep the bottom bar
	 * hidden.
	 */
	public boolean showBottomNav = true;

	private DrawerLayout drawerLayout;
	private LinearLayout drawerBody;
	private ListView drawerList;

	private LinearLayout bottomNav;
	
	private Context context;
	
	protected ActionBarDrawerToggle drawerToggle;
	private int drawerPosition = -1;
	
	private BroadcastReceiver msgReceiver;
	/**
	 * Guards against registering twice in onResume and unregistering an unregistered receiver in
	 * onPause.
	 */
	private boolean receiverRegistered;
	
	private String currentActivityName = "";
	
	/**
	 * Set in each onStart and read by onCreateOptionsMenu to hide the Settings item for signed-out
	 * users.
	 */
	boolean isLoggedIn = false;
	
	@Override
	public void onStart() {
    	super.onStart();

		// The toolbar is used without a null check, so every subclass layout must contain
		// R.id.toolbar.
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		int titleColour = ResourcesCompat.getColor(getResources(), R.color.statusBarFontColor, null);
		myToolbar.setTitleTextColor(titleColour);

		setSupportActionBar(myToolbar);

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		
		Lib lib = new Lib();
		// Recomputed on every start, so the menu follows a login or logout that happened in
		// another activity.
		isLoggedIn = lib.IsUserLoggedIn(this);

		// The drawer is optional; layouts without drawer_layout skip all drawer setup.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout); 
		if (drawerLayout != null) {
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerList = (ListView) findViewById(R.id.drawer_list);

			if (drawerLayout != null && drawerList != null) {
				drawerList = (ListView) findViewById(R.id.drawer_list);
				
				drawerBody = (LinearLayout) findViewById(R.id.drawer_body); // Layout of Slider Menu
				drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
				
					@Override
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
					}
			
					@Override
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
						// Every drawer opening is reported to analytics under the logged-in home
						// category.
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), "hl_drawer", "");
					}
				};
				drawerLayout.addDrawerListener(drawerToggle);
			
				// fill the drawer menu
				DrawerLib dl = new DrawerLib(this);
				ArrayList<HomepageItem> list = dl.getList();
				DrawerAdapter adapter = new DrawerAdapter(this, list);
				drawerList.setAdapter(adapter);
				
				// indexOf only needs the name to occur somewhere in the resource string; other
				// activities get no drawer indicator.
				if(App.AppContext().getResources().getString(R.string.PagesWithDrawerIndicator).indexOf(currentActivityName) >= 0){
			        ab = getSupportActionBar();
			        ab.setHomeButtonEnabled(true);
			        ab.setDisplayHomeAsUpEnabled(true);
			        drawerToggle.setDrawerIndicatorEnabled(true);
				}else{
					drawerToggle.setDrawerIndicatorEnabled(false);
				}
			
			}
			
			if(App.AppContext().getResources().getString(R.string.PagesWithDrawerIndicator).indexOf(currentActivityName) >= 0){
		        ab.setHomeButtonEnabled(true);
		        ab.setDisplayHomeAsUpEnabled(true);
		        drawerToggle.setDrawerIndicatorEnabled(true);
			}else{
				drawerToggle.setDrawerIndicatorEnabled(false);
			}
		}
		
		// As with the drawer, layouts without bottom_nav skip this.
		bottomNav = (LinearLayout)findViewById(R.id.bottom_nav);
		if (bottomNav != null) {

			if(showBottomNav) {
				// A navbar section shows the bar and adds a widget only if the bar is empty, so a
				// repeated onStart adds nothing new. Other sections hide the bar only while it is
				// still empty. For sections [banner, navbar, tiles], banner hides the empty bar,
				// navbar shows it and adds the widget, and tiles leaves it visible because it now
				// has a child.
				for(int i = 0; i< App.homePageSections.size(); i++) {
					HomepageSections sec = App.homePageSections.get(i); 
					if(sec.type.toLowerCase().equals("navbar")) {
						bottomNav.setVisibility(View.VISIBLE);
						if(bottomNav.getChildCount() == 0)
							bottomNav.addView(new HomePageSectionBottomNavigationWidget(context, sec.sectionId, this.getClass().getSimpleName()));
					} else { 
						if (bottomNav.getChildCount() == 0) bottomNav.setVisibility(View.GONE);
					}
				}
			} else {
				bottomNav.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes the drawer body when the close action arrives. Any exception is ignored, including
	 * one raised when onStart found no drawer.
	 */
	public class msgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("com.garrorex.drawer.action.CLOSE")){
					if (drawerLayout.isDrawerOpen(drawerBody)) {
						drawerLayout.closeDrawer(drawerBody);	
					}
				}
			} catch (Exception ex ){}
		}
	}

	@Override
    public void onResume() {
        super.onResume();

        // Created once and reused across resume cycles, so onPause unregisters the same instance
        // that onResume registered.
        if (msgReceiver == null) {
        	msgReceiver = new msgBroadcastReceiver();
        }

        if (!receiverRegistered) {			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.garrorex.drawer.action.CLOSE");
			// Registering here and unregistering in onPause means close broadcasts reach only the
			// activity in the foreground.
			LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, filter);
			receiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
      
    	if (receiverRegistered) {    
    		LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
    		receiverRegistered = false;
    	}
		super.onPause();
    } 
    
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
    	super.onCreateOptionsMenu(menu);

    	// Brand 5 inflates its own extra menu before the common one, so both sets of items appear.
    	if(App.BrandId == 5)
			getMenuInflater().inflate(R.menu.app_cst, menu);

        getMenuInflater().inflate(R.menu.app, menu);

		// The Settings item is inflated for everyone but hidden for signed-out users.
		if(!isLoggedIn) {
			menu.findItem(R.id.menu_Settings).setVisible(false);
		}

    	return true;
    }
    
    /**
     * menu_home and menu_About do not return after starting their activity; they fall through the
     * remaining checks and end in the superclass call.
     */
    public boolean onOptionsItemSelected(MenuItem item){
    	
    	if(item.getItemId() == R.id.menu_home)
    	{ 
			// Does not start MainActivity again when it is already the current screen.
			if(!this.getClass().getSimpleName().equals("MainActivity"))
			{
				startActivity(new Intent(this,MainActivity.class));	    		
			} 
    	}
    	
		if(item.getItemId() == R.id.menu_About)
		{
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
		}
        
    	if(item.getItemId() == R.id.menu_Settings)
		{
			startActivity(new Intent(this,SettingsActivity.class));	    		
	    	return true;
		}
    	
    	if(item.getItemId() == R.id.menu_Privacy1)
		{
			startActivity(new Intent(this,PrivacySettings1.class));	    		
	    	return true;
		}
	    
	    if(item.getItemId() == R.id.menu_device_info){
	    	Intent i = new Intent(this, DeviceInfoActivity.class);
			startActivity(i);
	    	return true;
	    }
	    
        if(item.getItemId() == android.R.id.home ){
            
        	String tmpname = getClass().getName().toLowerCase();
        	// Activities whose class name contains one of these substrings finish on the up arrow
        	// and go back to the previous screen; all others hand the item to the superclass.
        	if(tmpname.indexOf("classdetailactivity") > -1 || tmpname.indexOf("clubdetailactivity") > -1 || tmpname.indexOf("clubmapactivity") > -1)
        	{
        		finish();
        		return true;
        	} else {
        		return super.onOptionsItemSelected(item);
        	}
	    }
    	return super.onOptionsItemSelected(item);
    }
    
    public void onStop() {
    	super.onStop();
    }
    
    
    
    /**
     * Holds the prompt result between HidePermissionPrompt and the deferred removal in
     * onResumeFragments.
     */
    boolean RemovePermissionsPromptFragment = false;
    PermissionsPromptInterface permissionsCallBack = null;
    boolean permissionsResult = false;
    int permissionsId = 0;
    public void PromptForPermission(PermissionsPromptInterface callBack, String message, boolean reCheck, int PermissionsId){
    	// Same as the titled overload, with an empty title.
    	PromptForPermission("", callBack, message, reCheck, PermissionsId);
    }
    
    public void PromptForPermission(String title, PermissionsPromptInterface callBack, String message, boolean reCheck,  int PermissionsId){
    	
    	FragmentManager fm = getSupportFragmentManager();
    	FrameLayout frsPermessionsPrompt = (FrameLayout) findViewById(R.id.PermissionsPrompt);
    	
    	// Does nothing when the layout has no PermissionsPrompt frame.
    	if(frsPermessionsPrompt !=null){
	    	try{
	    		Fragment f = fm.findFragmentByTag(PermissionsPromptFragment.class.getName());
	            // At most one prompt fragment exists, found by its class-name tag. When one is
	            // already attached, it is only shown again, and the new callback, message and
	            // flags are not passed to it.
	            if (f == null) { 
	            	f = PermissionsPromptFragment.newInstance(title, message, false, reCheck, PermissionsId);
	            	((PermissionsPromptFragment)f).SetCallback(callBack);
	            	fm.beginTransaction().add(R.id.PermissionsPrompt, f, PermissionsPromptFragment.class.getName()).commit();
	            	frsPermessionsPrompt.setVisibility(View.VISIBLE);
		    		// The very large elevation draws the prompt frame above its sibling views.
		    		frsPermessionsPrompt.setZ(999999);
		    		
		    		Handler handler = new Handler(); 
		            // Hides the soft keyboard 100 ms after the prompt appears.
		            handler.postDelayed(new Runnable() { 
		                 public void run() { 
		                	 HideKeyboard();
		                 } 
		            }, 100);
		    		
	            } else {
	            	frsPermessionsPrompt.setVisibility(View.VISIBLE);
		    		frsPermessionsPrompt.setZ(999999);
		    		
		    		Handler handler = new Handler(); 
		            handler.postDelayed(new Runnable() { 
		                 public void run() { 
		                	 HideKeyboard();
		                 } 
		            }, 100);
	            }
	    	}catch(Exception ex){}
    	}
    }
        
    /**
     * Stores the callback, result and id for removePermissionspromptFragment. With removeNow
     * false, removal and the callback call are deferred until onResumeFragments.
     */
    public void HidePermissionPrompt(boolean removeNow, PermissionsPromptInterface callBack, boolean result, int id){
    	
    	permissionsCallBack = callBack;
    	permissionsResult = result;
    	permissionsId = id;
    	
    	if(permissionsResult){
    		// A granted result creates or fetches the GPSLocationLib instance with the application
    		// context.
    		GPSLocationLib.getInstance(App.AppContext());	
    	}
    	
    	if(removeNow){
    		removePermissionspromptFragment();
    	}else{
    		RemovePermissionsPromptFragment = true;
    	}
    }
    
    private void removePermissionspromptFragment(){
    	
    	// The callback receives the stored result and id before the fragment is removed.
    	if(permissionsCallBack != null){
    		permissionsCallBack.OnPermessionPromptResult(permissionsResult, permissionsId);
    	}
    	
    	// Cleared first, so onResumeFragments does not repeat the removal.
    	RemovePermissionsPromptFragment = false;
    	try {
    		FragmentManager fm  = getSupportFragmentManager();
    		Fragment f = fm.findFragmentByTag(PermissionsPromptFragment.class.getName());
            if(f != null){
            	fm.beginTransaction().remove(f).commit();
	    		
            }
            FrameLayout frsPermessionsPrompt = (FrameLayout) findViewById(R.id.PermissionsPrompt);
			frsPermessionsPrompt.setVisibility(View.GONE);
    	}catch(Exception ex){}
    }
    
    @Override
    public void onResumeFragments() {
    	super.onResumeFragments();

    	// Completes a removal requested earlier with removeNow false.
    	if(RemovePermissionsPromptFragment){
    		removePermissionspromptFragment();
    	}
    }
    
    public void HideKeyboard(){
    	InputMethodManager imm =
    	(InputMethodManager)getWindow().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Uses the decor view's window token, so it works whichever view has focus.
    	imm.hideSoftInputFromWindow(
    		getWindow().getDecorView().getRootView().getWindowToken(), 
    		0);
    }
}
