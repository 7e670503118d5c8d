/*
 * Shows the reservation screens as swipeable tabs in a ViewPager2 linked to a TabLayout. The tab
 * set depends on `App.ClubBrandId`: 5 gives Classes, Personal Training and Pickleball, and any
 * other value gives Classes, Personal Training, Courts and Pickleball. The last tab is only
 * counted when the member access list contains ",807,". `onCreate` picks the starting tab from the
 * intent and stores the class type in a `ReserveViewModel` that is saved with `Util`. It also
 * reads the club, class and location extras that the class fragment is built from. A new intent
 * restarts the activity instead of updating it.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.App;
import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;

import java.util.Locale;

public class ReserveActivity extends BaseNonFragmentActivity {
    Util util;
    FragmentActivity activity;
    String strClubID, ServiceHomeClub, ClassIDs, ClubIDs;
    private boolean FromShortcut;
    private boolean FromByLocation;

    //if passed in tab value would mean both a flag to use this and a standard way to factor the values
    public enum ReserveTabs{
        /**
         * `pickleball` sits after `courts` here, but under brand 5 it maps to position 2 because
         * that brand has no courts tab.
         */
        lastused,classes,courts,pt,pickleball
    }
    private ViewPager2 viewPager2;
    private double lat;
    private double lon;
    private ReserveViewModel reserveData;

    /**
     * Titles are indexed by pager position, so each array must be at least as long as the item
     * count for its brand.
     */
    String[] tabTitles = new String[] { "Classes", "Personal Training", "Courts","Pickleball" };
    String[] tabTitlesCST = new String[] { "Classes", "Personal Training","Pickleball" };
    TabLayout tabs;

    /**
     * Holds the class fragment most recently created by the adapter for a brand other than 5; the
     * brand 5 path returns its fragments without storing them.
     */
    ReserveClassCSTFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FromByLocation = false;	//default to false.. update below.

        setContentView(R.layout.tabbed_page);

        util = new Util();
        activity = this;
        // A saved view model from a previous launch is reused when present; otherwise a fresh one
        // comes from ViewModelProvider. It is saved again below after `classType` is set.
        reserveData = (ReserveViewModel)util.LoadObject(this,"Reservation_reservedata");
        if (reserveData == null)
        {
            reserveData = new ViewModelProvider(this).get(ReserveViewModel.class);
        }

        getSupportActionBar();

        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager2 = (ViewPager2) findViewById(R.id.viewPager);

        //look at the passed in values and adjust if they are there


        int tabSelected = 0;	//default
        Intent intent = getIntent();
        // A non-empty "data" string extra takes precedence over the "tab" extra and is matched
        // case-insensitively against the enum names. For example, "Courts" becomes "courts" and
        // selects 2 for brands other than 5. Under brand 5 there is no courts check, so it stays
        // at 0, as does any unmatched name.
        if (intent.hasExtra("data") && (intent.getStringExtra("data").toLowerCase(Locale.ROOT).equals("")== false))
        {
            String tabName=intent.getStringExtra("data").toLowerCase(Locale.ROOT);
            if (!(App.ClubBrandId==5)) {
                if (tabName.equals(ReserveTabs.classes.name()))
                    tabSelected = 0;
                if (tabName.equals(ReserveTabs.pt.name()))
                    tabSelected = 1;
                if (tabName.equals(ReserveTabs.courts.name()))
                    tabSelected = 2;
                if (tabName.equals(ReserveTabs.pickleball.name()))
                    tabSelected = 3;
            } else {
                if (tabName.equals(ReserveTabs.classes.name()))
                    tabSelected = 0;
                if (tabName.equals(ReserveTabs.pt.name()))
                    tabSelected = 1;
                if (tabName.equals(ReserveTabs.pickleball.name()))
                    tabSelected = 2;
            }
        }
        else
        {
            // Latitude, longitude and the by-location flag are read only on this path, so a "data"
            // extra leaves them at 0, 0 and false.
            if (intent.hasExtra("tab") == true) {
                //see if passed from by location
                if (intent.getStringExtra("city")!=null) {
                    FromByLocation = true;
                }

                //reserve lat and long
                lat = intent.getDoubleExtra("latitude",0);
                lon = intent.getDoubleExtra("longitude",0);

                ReserveActivity.ReserveTabs tabName=(ReserveActivity.ReserveTabs)intent.getSerializableExtra("tab");
                if (!(App.ClubBrandId==5)) {
                    //leave at the default 0
                    if (tabName == ReserveActivity.ReserveTabs.classes)
                        tabSelected = 0;
                    if (tabName == ReserveActivity.ReserveTabs.pt)
                        tabSelected = 1;
                    if (tabName == ReserveActivity.ReserveTabs.courts)
                        tabSelected = 2;
                    if (tabName == ReserveActivity.ReserveTabs.pickleball)
                        tabSelected = 3;
                } else {
                    if (tabName == ReserveActivity.ReserveTabs.classes)
                        tabSelected = 0;
                    if (tabName == ReserveActivity.ReserveTabs.pt)
                        tabSelected = 1;
                    if (tabName == ReserveActivity.ReserveTabs.pickleball)
                        tabSelected = 2;
                }
            }
        }

        if (intent.hasExtra("type")) {

            reserveData.classType = intent.getStringExtra("type");
            //if not set, just set to show all the classes.
            if (reserveData.classType == null || reserveData.classType.length()==0)
                reserveData.classType = "0";
        }
        else
        {
            //default to all
            reserveData.classType = "0";
        }

        // The view model is saved only after `classType` has been settled, so the stored copy
        // always holds a non-empty type.
        util.SaveObject(this,"Reservation_reservedata",reserveData);

        TabLayoutMediator tabLayoutMediator;
        // A failure to set the adapter or attach the mediator is only logged, and the activity
        // stays open without those tabs.
        try {
            viewPager2.setAdapter(new PagerAdapter(this));
        } catch (Exception e) {
            Log.d("krg","1: " + e.getMessage());
        }

        try {
            tabLayoutMediator = new TabLayoutMediator(tabs, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    if (App.ClubBrandId==5) {
                        tab.setText(tabTitlesCST[position]);
                    } else {
                        tab.setText(tabTitles[position]);
                    }
                }
            });
            tabLayoutMediator.attach();

        } catch (Exception e) {
            Log.d("krg","1: " + e.getMessage());
        }

        // The jump is made without animation, so the chosen tab is shown directly rather than
        // scrolled to.
        viewPager2.setCurrentItem(tabSelected,false);

        Intent intent2 = getIntent();
        // `createFragment` reads these fields, so they must be set before the pager first builds
        // its pages. When there are extras, `ClubIDs` falls back to the single selected club and
        // the other two fall back to "". With no extras at all, everything stays null and the
        // class tab uses the constructor without IDs.
        if(getIntent().getExtras() != null) {
            ServiceHomeClub = intent2.getStringExtra("ServiceHomeClub");
            FromShortcut = intent2.getBooleanExtra("shortcut", false);
            strClubID = intent2.getStringExtra("selectedClub");
            ClassIDs = (String)intent.getSerializableExtra("selectedClassList");
            ClubIDs =  (String)intent.getSerializableExtra("selectedClubList");
            if (ClubIDs == null){
                ClubIDs = strClubID;
            }
            if (ClassIDs == null){
                ClassIDs="";
            }
            if (strClubID == null){
                strClubID="";
            }
        }        
    }

    private class PagerAdapter extends FragmentStateAdapter {

        public PagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Positions follow the same brand-dependent order as the title arrays; any position
            // without a case falls through to the empty Fragment at the end.
            if(App.ClubBrandId==5){
                switch (position) {
                    case 0:
                        if ((ClubIDs != null) && (ClassIDs != null)) {
                            return ReserveClassCSTFragment.newInstance(ClubIDs,ClassIDs);
                        } else {
                            return new ReserveClassCSTFragment();
                        }
                    case 1:
                        return new ReservePtFragment();
                    case 2:
                        return new ReservePBFragment();
                }
            }
            else {
                switch (position) {
                    case 0:
                        // Once the defaults above have run, `ClassIDs` is non-null, so this branch
                        // depends on whether either club extra was present.
                        if ((ClubIDs != null) && (ClassIDs != null)) {
                            fragment = ReserveClassCSTFragment.newInstance(ClubIDs,ClassIDs, strClubID, lon, lat, "");
                            return fragment;
                        } else {
                            fragment = ReserveClassCSTFragment.newInstance(FromShortcut,ServiceHomeClub);
                            return fragment;
                        }
                    case 1:
                        return new ReservePtFragment();
                    case 2:
                        return new ReserveCourtsFragment();
                    case 3:
                        return new ReservePBFragment();
                }
            }
            return new Fragment();
        }

        @Override
        public int getItemCount() {
            // Worked count: brand 5 with ",807," gives 2 + 1 = 3 tabs, and another brand without
            // it gives 3. The commas in the search string keep it from matching a longer number
            // inside the list.
            int itemCount = 3;
            if (App.ClubBrandId==5)
                itemCount = 2;

            if (App.memberAccessList.contains(",807,"))
            {
                itemCount++;
            }
            return itemCount;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The incoming intent relaunches this activity and the current instance finishes, so
     * `onCreate` parses the new extras from scratch rather than this instance being updated in
     * place.
     */
    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        startActivity(intent);
        finish();
    }
}
