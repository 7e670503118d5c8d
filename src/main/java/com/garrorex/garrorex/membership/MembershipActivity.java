/*
 * Shows the member's account area as a tabbed ViewPager. onCreate reads a cached CustomerBasic; if
 * it is found, preparePage builds the pager at once, otherwise customerInfoReceiver is registered,
 * customer info is requested, and the receiver builds the pager once the cache holds the object. A
 * "tab" extra sets startPage, which preparePage applies, or which onCreate applies itself when the
 * pager already exists. SectionsPagerAdapter reads tabCount and customerBasic straight from the
 * activity.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.App;
import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainingHistory;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.garrorex.services.GetCustomerInfoService;
import com.garrorex.services.ServiceUtil;

import java.util.ArrayList;

public class MembershipActivity extends BaseNonFragmentActivity {
    /**
     * Values arrive as the serializable "tab" extra. Only account, receipt, checkins and training
     * move the start page; lastused and contactus leave it at 0.
     */
    public enum tabNames {
        lastused,
        account,
        checkins,
        training,
        contactus,
        receipt;
    }
    
    private SectionsPagerAdapter sectionsAdapter;
    private ViewPager viewPager;
    private Util util;
    /**
     * Index of the first page shown, 0 unless the "tab" extra maps elsewhere. preparePage reads
     * it, so when the pager is built from the cache in onCreate it still holds 0 at that moment.
     */
    int startPage = 0;
    private int tabCount;
    private ArrayList<TrainingHistory> history;
    /**
     * Read from storage under the key "CustomerBasic" and null until that entry exists; the
     * adapter reads HasTraining from it for position 3.
     */
    private CustomerBasic customerBasic;
    TabLayout tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_fragment);

        util = new Util();
        // A null result means nothing is cached yet. A customer info request is then started, and
        // the pager is built when its answer arrives.
        customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        if(customerBasic != null){
            preparePage();
        } else {
            // Registering before the request means a reply broadcast sent right after the request
            // is not missed.
            LocalBroadcastManager.getInstance(this).registerReceiver(customerInfoReceiver, new IntentFilter(GetCustomerInfoService.ACTION_RESP));
            ServiceUtil.GetCustomerInfo(false);
        }

        ServiceUtil.GetReceipt(false);

        Intent i = getIntent();
        if(i.hasExtra("tab")){
            tabNames tab = (tabNames) i.getSerializableExtra("tab");
            // Page order differs by brand. With ClubBrandId 5, checkins maps to page 1 and
            // training to 2; otherwise receipt takes page 1, so checkins becomes 2 and training 3.
            if(App.ClubBrandId == 5){
                if(tab == tabNames.account){startPage = 0;}
                if(tab == tabNames.checkins){startPage= 1;}
                if(tab == tabNames.training){startPage= 2;}
            } else {
                if(tab == tabNames.account){startPage = 0;}
                if(tab == tabNames.receipt){startPage= 1;}
                if(tab == tabNames.checkins){startPage= 2;}
                if(tab == tabNames.training){startPage= 3;}
            }

            // the pager may already be set up before the requested tab is known
            if(viewPager != null){
                viewPager.setCurrentItem(startPage, false);
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Detaches the receiver so a reply arriving after destruction cannot call preparePage on
        // this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(customerInfoReceiver);
        super.onDestroy();
    }

    // Builds the pager once the customer info that onCreate asked for is saved.
    private final BroadcastReceiver customerInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the cache rather than the intent. If the object is still missing, no pager
            // is built and a later broadcast can try again; the viewPager null check keeps a
            // second broadcast from building it twice.
            customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
            if(viewPager == null && customerBasic != null){
                preparePage();
            }
        }
    };

    /**
     * Example: BrandId 5 gives 3 pages; any other brand gives 4 when HasTraining is true and 3
     * otherwise, so outside brand 5 customerBasic must not be null.
     */
    private void preparePage(){
        if(App.BrandId == 5){
            tabCount = 3;
        } else {
            if(customerBasic.HasTraining){
                tabCount = 4;
            } else {
                tabCount = 3;
            }
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager_Search);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });
        tabs = (TabLayout) findViewById(R.id.tabs);
        // The tabs are linked before setAdapter, and TabLayout fills them from the adapter's page
        // titles once the adapter is set.
        tabs.setupWithViewPager(viewPager);

        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // With at most 4 pages, keeping 3 on each side of the current one keeps every created page
        // alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(sectionsAdapter);
        viewPager.setCurrentItem(startPage, false);

    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * One slot per possible page; getItem creates each fragment on first request and returns
         * that same instance afterwards.
         */
        Fragment[] fragments = new Fragment[4];

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Returned only for a position that no case below handles.
            Fragment fragment = new Fragment();
            if(App.BrandId == 5){
                switch (position) {
                    case 0:
                        if(fragments[position] == null){
                            fragments[position] = new MembershipProfileFragment();
                        }
                        return fragments[position];
                    case 1:
                        if(fragments[position] == null){
                            fragments[position] = new MembershipReceiptFragment();
                        }
                        return fragments[position];
                    case 2:
                        if(fragments[position] == null){
                            fragments[position] = new CheckinHistoryFragment();
                        }
                        return fragments[position];
                }
            } else {
                switch (position) {
                    case 0:
                        if(fragments[position] == null){
                            fragments[position] = new MembershipProfileFragment();
                        }
                        return fragments[position];
                    case 1:
                        if(fragments[position] == null){
                            fragments[position] = new MembershipReceiptFragment();
                        }
                        return fragments[position];
                    case 2:
                        if(fragments[position] == null){
                            fragments[position] = new CheckinHistoryFragment();
                        }
                        return fragments[position];
                    case 3:
                        if(fragments[position] == null) {
                            // Position 3 is requested only when tabCount is 4, which outside brand
                            // 5 means HasTraining was true when preparePage ran.
                            if(customerBasic.HasTraining){
                                fragments[position] = new MembershipTrainingFragment();
                            }
                        }
                        return fragments[position];
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow getItem's order and become the tab labels; position 3 has a title only
            // when HasTraining is true.
            if(App.BrandId == 5) {
                switch (position) {
                    case 0:
                        return "Account";
                    case 1:
                        return "Receipts";
                    case 2:
                        return "Checkins";
                }
            } else {
                switch (position) {
                    case 0:
                        return "Account";
                    case 1:
                        return "Receipts";
                    case 2:
                        return "Checkins";
                    case 3:{
                        if (customerBasic.HasTraining){
                            return "Training";
                        } else{
                            return null;
                        }

                    }
                }
            }
            return null;
        }
    }

}
