/*
 * Abstract base activity that builds a shared screen shell for its subclasses: a toolbar, an
 * optional bottom navigation bar built from the app's home page sections, a side drawer filled
 * from a drawer list, and a content frame holding the fragment that createFragment supplies.
 * onCreate wires all of these, onPostCreate syncs the drawer toggle, and onResume and onPause pair
 * the registering and unregistering of a local broadcast receiver that closes the drawer. A
 * permissions prompt overlay is shown through a tagged fragment; its removal either runs at once
 * or is deferred by a flag until onResumeFragments. The options menu routes its items to other
 * activities and handles the Up button.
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
import android.view.Gravity;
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
import com.garrorex.app.HomepageSections;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.about.DeviceInfoActivity;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionBottomNavigationWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.settings.PrivacySettings1;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.garrorex.util.PermissionsPromptFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.lib.AnalyticsLib;

public abstract class BaseActivity extends NotifyBaseActivity {


    Activity activity;
    private Context context;

    private LinearLayout drawerBody;
    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private LinearLayout bottomNav;
    public boolean showBottomNav = true;

    private int drawerPosition = -1;
    private String currentActivityName = "";


    private BroadcastReceiver msgReceiver;
    public static final String ACTION_CLOSE_DRAWER = "com.garrorex.drawer.action.CLOSE";
    private boolean receiverRegistered;

    private boolean isLoggedIn = false;

    Toolbar toolbar;
    ActionBar ab;
    Fragment mainFragment;


    @Override
    public void onStart() {
        super.onStart();
        // currentActivityName is filled in onCreate, which runs before onStart. The main activity
        // is tracked with a suffix, e.g. a logged-in user yields the full class name plus
        // ".member"; every other activity is tracked under its plain class name.
        if(!currentActivityName.equals("mainactivity")){
            AnalyticsLib.TrackScreen(getClass().getName());
        }else{
            if (isLoggedIn){
                AnalyticsLib.TrackScreen(getClass().getName() + ".member");
            }else{
                AnalyticsLib.TrackScreen(getClass().getName() + ".guest");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;
        context = this;
        Lib lib = new Lib();
        // Login state is read once, before super.onCreate, and reused by onStart and
        // onCreateOptionsMenu, so a change in login while this instance lives is not reflected
        // until the activity is created again.
        isLoggedIn = lib.IsUserLoggedIn(App.AppContext());


        super.onCreate(savedInstanceState);

        // The lowercased simple name drives the analytics branch in onStart and the substring
        // match against the drawer indicator page list below.
        currentActivityName = getClass().getSimpleName().toLowerCase();

        // Set the content view
        setContentView(com.garrorex.esporta.R.layout.drawer_layout);
        toolbar = (Toolbar) findViewById(com.garrorex.esporta.R.id.toolbar);
        toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), com.garrorex.esporta.R.color.statusBarFontColor, null));
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);



        bottomNav = (LinearLayout) findViewById(com.garrorex.esporta.R.id.bottom_nav);
        if (bottomNav != null) {
            // showBottomNav is a public field defaulting to true; a subclass must set it before
            // this point in onCreate for the bar to be hidden here.
            if (!showBottomNav) {
                bottomNav.setVisibility(View.GONE);
            } else {
                // add the bottom navigation bar from the home page sections
                for (int i = 0; i < App.homePageSections.size(); i++) {
                    HomepageSections section = App.homePageSections.get(i);
                    if (section.type.toLowerCase().equals("navbar")) {
                        bottomNav.setVisibility(View.VISIBLE);
                        if (bottomNav.getChildCount()==0){
                            // Only one widget is ever added, from the first "navbar" section
                            // found. Once it is added, later non-navbar sections no longer hide
                            // the bar.
                            HomePageSectionBottomNavigationWidget nav = new HomePageSectionBottomNavigationWidget(context, section.sectionId, this.getClass().getSimpleName());
                            bottomNav.addView(nav);
                        }

                    } else if (bottomNav.getChildCount()==0) {
                        bottomNav.setVisibility(View.GONE);
                    }

                }


            }


        }



        // if I'm recreating the activity due to a config change, the FragmentManager
        // will re-instantiate any necessary fragments for me.  I just need to find them.
        FragmentManager fm = getSupportFragmentManager();

        mainFragment = fm.findFragmentById(com.garrorex.esporta.R.id.content_frame);
        if (mainFragment == null) {
            // Reached only when the FragmentManager holds no fragment in the content frame, so
            // createFragment is called once per fresh creation and not after recreation; commit()
            // schedules the add rather than running it immediately.
            mainFragment = createFragment();
            fm.beginTransaction().add(com.garrorex.esporta.R.id.content_frame, mainFragment).commit();
        }


        // Set up the drawer layout
        drawerLayout = (DrawerLayout)findViewById(com.garrorex.esporta.R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, com.garrorex.esporta.R.string.drawer_open, com.garrorex.esporta.R.string.drawer_close){
            @Override public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerList = (ListView)findViewById(com.garrorex.esporta.R.id.drawer_list);
        drawerBody = (LinearLayout)findViewById(com.garrorex.esporta.R.id.drawer_body);
        DrawerAdapter adapter = new DrawerAdapter(this, new DrawerLib(this).getList());
        // The toggle listener and adapter are attached only when the drawer list has entries; an
        // empty list leaves the drawer unwired and locked closed further down.
        if(adapter.getCount()>0) {
            drawerLayout.addDrawerListener(drawerToggle);
            try {
                // Any exception from setting the adapter is swallowed, leaving the list empty
                // while the drawer listener stays attached.
                drawerList.setAdapter(adapter);
            } catch (Exception ex) {
            }
        }

            // indexOf does a substring match on the whole resource string, so a page name matches
            // wherever it appears inside it, e.g. a resource containing "clubdetailactivity" also
            // matches an activity whose lowercased name is "detailactivity".
            String StrPages = App.AppContext().getResources().getString(com.garrorex.esporta.R.string.PagesWithDrawerIndicator);

            final DrawerLayout drawer = (DrawerLayout) findViewById(com.garrorex.esporta.R.id.drawer_layout);
            if (StrPages.indexOf(currentActivityName)>=0) {
                if(adapter.getCount()>0) {
                    // On listed pages with drawer items, the toolbar's navigation button opens the
                    // left drawer directly and the hamburger indicator is shown.
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawer.openDrawer(Gravity.LEFT);
                        }
                    });
                    ab.setHomeButtonEnabled(true);
                    ab.setDisplayHomeAsUpEnabled(true);
                    drawerToggle.setDrawerIndicatorEnabled(true);
                }
            }else{
                // With the indicator disabled the toggle shows the Up arrow and does not consume
                // the home press, so that press reaches the Up handling in onOptionsItemSelected.
                drawerToggle.setDrawerIndicatorEnabled(false);
                ab.setHomeButtonEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
            }

        // no drawer items: lock the drawer closed
        if(adapter.getCount()==0){
            drawerLayout.setDrawerLockMode(1);
        }
    }

    /**
     * Can be called after onCreate to reveal the bar. Unlike onCreate it ignores the showBottomNav
     * field, and with no navbar section in the list the bar stays as it was.
     */
    public void showBottomNav() {
        if (bottomNav != null) {
            if (bottomNav.getVisibility() != View.VISIBLE) {
                // Non-navbar sections never hide the bar here. Nothing happens if the bar is already
                // visible.
                for (int i = 0; i < App.homePageSections.size(); i++) {
                    HomepageSections section = App.homePageSections.get(i);
                    if (section.type.toLowerCase().equals("navbar")) {
                        bottomNav.setVisibility(View.VISIBLE);
                        if (bottomNav.getChildCount()==0){
                            HomePageSectionBottomNavigationWidget nav = new HomePageSectionBottomNavigationWidget(context, section.sectionId, this.getClass().getSimpleName());
                            bottomNav.addView(nav);
                        }
                    }

                }
            }
        }
    }

    public void hideBottomNav() {
        if (bottomNav != null) {
            // The widget added earlier stays as a child, so a later showBottomNav makes it visible
            // again without adding a second one.
            bottomNav.setVisibility(View.GONE);
        }
    }


    /**
     * Sync the state of the drawerToggle
     */
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after the activity has restored its state, so the indicator matches
        // whether the drawer is open; it relies on drawerToggle having been built in onCreate.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is built once and reused; the receiverRegistered flag keeps registration
        // paired with the unregister in onPause, so close-drawer broadcasts are only acted on
        // while this activity is in the foreground.
        if(msgReceiver==null){
            msgReceiver = new msgBroadcastReceiver();
        }

        if(!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, new IntentFilter(ACTION_CLOSE_DRAWER));
            receiverRegistered = true;
        }

        if(ab!=null) {
            if (drawerLayout.isDrawerOpen(drawerBody)) {
                ab.setHomeActionContentDescription("Close side menu");
            } else {
                ab.setHomeActionContentDescription("Open side menu");
            }
        }
    }

    @Override
    public void onPause() {
        if(receiverRegistered) {
            // Unregistering before super.onPause stops the receiver from touching the drawer once
            // the activity is leaving the foreground.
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


    Menu mainMenu;
    MenuInflater menuInflater;
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.mainMenu = menu;
        menuInflater = getMenuInflater();
        // For brand 5 the extra menu is inflated before the common one, so its items come first in
        // the menu.
        if (App.BrandId == 5) {
            menuInflater.inflate(com.garrorex.esporta.R.menu.app_cst, menu);
        }

        menuInflater.inflate(com.garrorex.esporta.R.menu.app, menu);

        Lib lib = new Lib();

        String activity = this.getClass().getName().toLowerCase();

        // Guests never see Settings; for brand 5 they also lose the Home item. The items must
        // exist in the inflated menus for findItem to return them.
        if (!isLoggedIn){
            menu.findItem(com.garrorex.esporta.R.id.menu_Settings).setVisible(false);
            if (App.BrandId==5) {
                menu.findItem(com.garrorex.esporta.R.id.menu_home).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //If drawer icon was selected, don't execute the rest of this code
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Home starts MainActivity only when this is not already MainActivity. Like About below,
        // it does not return, so after starting the activity the result comes from
        // super.onOptionsItemSelected.
        if (item.getItemId() == com.garrorex.esporta.R.id.menu_home){
            if (!getClass().getSimpleName().equals("MainActivity")){
                startActivity(new Intent(this, MainActivity.class));
            }
        }

        if (item.getItemId() == com.garrorex.esporta.R.id.menu_About) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }
        if (item.getItemId() == com.garrorex.esporta.R.id.menu_Settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (item.getItemId() == com.garrorex.esporta.R.id.menu_Privacy1) {
            startActivity(new Intent(this, PrivacySettings1.class));
            return true;
        }
         if (item.getItemId() == com.garrorex.esporta.R.id.menu_device_info) {
            startActivity(new Intent(this, DeviceInfoActivity.class));
            return true;
        }


        // This is called when the Home (Up) button is pressed
        // in the Action Bar.
        if (item.getItemId() == android.R.id.home) {
            String acName = this.getClass().getName().toLowerCase();
            // The full class name is lowercased before matching, e.g. a class named
            // ClubMapActivity contains "clubmapactivity"; these three activities simply finish on
            // Up, returning to whatever launched them, while others defer to super.
            if (acName.indexOf("classdetailactivity") > -1 || acName.indexOf("clubdetailactivity")> -1 || acName.indexOf("clubmapactivity")> -1) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the same layout that onCreate passes to setContentView.
     */
    protected int getLayoutResId(){
        return com.garrorex.esporta.R.layout.drawer_layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Supplies the fragment placed in the content frame; called from onCreate only when the frame
     * is empty.
     */
    protected abstract Fragment createFragment();

    public void PromptForPermission(PermissionsPromptInterface callback,String message, boolean reqResults, int id){
        // Same prompt with an empty title.
        PromptForPermission("",callback,message,reqResults, id);
    }
    /**
     * Works only when the current layout contains the PermissionsPrompt frame. When a prompt
     * fragment with the class-name tag already exists it is just shown again, and the title,
     * message, callback and id of this call are not applied to it. The large Z value draws the
     * overlay above its siblings, the keyboard is hidden 100 ms later, and any exception is
     * swallowed.
     */
    public void PromptForPermission(String title, PermissionsPromptInterface callback,String message, boolean reqResults, int id){
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment;
        FrameLayout view = (FrameLayout) findViewById(com.garrorex.esporta.R.id.PermissionsPrompt);
        if(view!=null) {
            try {
                fragment = fm.findFragmentByTag(PermissionsPromptFragment.class.getName());
                if (fragment == null) {
                    fragment = PermissionsPromptFragment.newInstance(title, message, true, reqResults, id);
                    ((PermissionsPromptFragment) fragment).SetCallback(callback);
                    fm.beginTransaction().add(com.garrorex.esporta.R.id.PermissionsPrompt, fragment, PermissionsPromptFragment.class.getName()).commit();
                    view.setVisibility(View.VISIBLE);
                    view.setZ(999999);
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    HideKeyboard();
                                }
                            },
                            100);

                }else{
                    view.setVisibility(View.VISIBLE);
                    view.setZ(999999);
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    HideKeyboard();
                                }
                            },
                            100);

                }

            } catch (Exception e) {
            }
        }
    }
    boolean RemovePermissionsPromptFragment = false;
    PermissionsPromptInterface permissionsCallBack = null;
    boolean permissionsResult =false;
    int permissionsId = 0;
    /**
     * Stores the callback, result and id in fields so removal can use them either now or later.
     * When closeNow is false, removal waits for the next onResumeFragments through the
     * RemovePermissionsPromptFragment flag.
     */
    public void HidePermissionPrompt(boolean closeNow, PermissionsPromptInterface permissionsCallBack, boolean result, int id){
        this.permissionsCallBack = permissionsCallBack;
        this.permissionsResult = result;
        this.permissionsId = id;
        if (result){

            // On a granted result the GPS location singleton is obtained with the application
            // context.
            GPSLocationLib.getInstance(App.AppContext());
        }

        if (closeNow){
            removePermissionspromptFragment();
        }else{
            RemovePermissionsPromptFragment = true;
        }
    }

    private void removePermissionspromptFragment() {
        // The callback fires before the fragment is removed. The flag is cleared first so
        // onResumeFragments does not run the removal a second time; the stored callback itself is
        // kept.
        if (permissionsCallBack != null) {
            permissionsCallBack.OnPermessionPromptResult(permissionsResult, permissionsId);
        }
        RemovePermissionsPromptFragment = false;
        try {
            FragmentManager fm = getSupportFragmentManager();

            Fragment fragment;
            fragment = fm.findFragmentByTag(PermissionsPromptFragment.class.getName());

            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commit();
            }
            FrameLayout view = (FrameLayout) findViewById(com.garrorex.esporta.R.id.PermissionsPrompt);
            // Runs inside the try, so a layout without the PermissionsPrompt frame ends in a
            // swallowed exception instead of a crash.
            view.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Completes a removal requested earlier with closeNow set to false, once fragments have
        // resumed.
        if(RemovePermissionsPromptFragment){
            removePermissionspromptFragment();
        }
    }
    public void HideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getWindow().getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's root window token, so the keyboard is hidden whichever view
        // currently has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Inner, non-static class so it can reach this activity's drawer fields. It closes the drawer
     * only when it is open, and any exception, such as an intent with no action, is swallowed.
     */
    public class msgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(ACTION_CLOSE_DRAWER)) {
                    if (drawerLayout.isDrawerOpen(drawerBody)) {
                        drawerLayout.closeDrawer(drawerBody);
                    }

                }
            } catch (Exception e) {
            }
        }
    }

}
