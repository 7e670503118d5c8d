/*
 * Shows the user's reservations as two swipeable tabs, Upcoming and History, each a
 * MyScheduleFragment in a ViewPager2. A TabLayoutMediator ties the tabs to the pager, and an
 * optional "tab" extra with ReserveTabs.history opens the second page.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garrorex.esporta.R;

public class MyReservationActivity extends BaseNonFragmentActivity{

    private ViewPager2 viewPager2;
    /**
     * Indexed by page position, so the order must match PagerAdapter.createFragment.
     */
    String[] tabTitles = new String[] {"Upcoming", "History"};
    FragmentActivity activity;
    public TabLayout reservationsTabs;

    public enum ReserveTabs {upcoming, history}

    /**
     * Looks up the tab bar lazily when the field is still null.
     */
    public TabLayout getReservationsTabs(){
        if (reservationsTabs == null){
            reservationsTabs = findViewById(R.id.tabs);
        }
        return reservationsTabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_page);
        activity = this;

        getSupportActionBar();

        // Find the view pager that will allow the user to swipe between fragments
        reservationsTabs = (TabLayout) findViewById(R.id.tabs);
        viewPager2 = findViewById(R.id.viewPager);
        Intent intent = getIntent();
        // Opens Upcoming unless the intent carries ReserveTabs.history in its "tab" extra.
        ReserveTabs currentPage = ReserveTabs.upcoming;
        int showPage = 0;
        if (intent.hasExtra("tab")){
            currentPage = (ReserveTabs) intent.getSerializableExtra("tab");
            if (currentPage == ReserveTabs.history){
                showPage = 1;
            }
        }
        try {
            // Create an adapter that knows which fragment should be shown on each page
            PagerAdapter adapter = new PagerAdapter(this);

            // Set the adapter onto the view pager
            viewPager2.setAdapter(adapter);
        }catch (Exception ex){
            Log.d("krg","1: "+ex.getMessage());
        }

        TabLayoutMediator tam;
        try {
            // Labels each tab from tabTitles by its page position.
            tam = new TabLayoutMediator(reservationsTabs, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(tabTitles[position]);
                }
            });
            // Until attach runs, the tabs and pager do not follow each other.
            tam.attach();
        }
        catch (Exception ex){
            Log.d("krg","1: "+ex.getMessage());
        }

        // The pager jumps straight to the requested page without a scroll animation.
        viewPager2.setCurrentItem(showPage, false);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentStateAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class PagerAdapter extends FragmentStateAdapter {

        public PagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 is upcoming and 1 is history. Any other position gets an empty Fragment.
            if (position == 0) {
                return MyScheduleFragment.newInstance("upcoming");
            } else if (position == 1) {
                return MyScheduleFragment.newInstance("history");
            } else {
                return new Fragment();
            }
        }

        @Override
        public int getItemCount() {
            // Must equal the number of tabTitles, or onConfigureTab would index past the array.
            return 2;
        }
    }
}
