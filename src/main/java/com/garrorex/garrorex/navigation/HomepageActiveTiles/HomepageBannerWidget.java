/*
 * Keeps a ViewPager in step with the banner database: the constructor and each download broadcast
 * rebuild its adapter from BannersOpenHelper. A Handler posts the rotate runnable, which moves one
 * page and reposts itself. The receiver and the rotation exist only while the view is attached to
 * a window: they start in onAttachedToWindow and stop in onDetachedFromWindow.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.ScreenSlidePagerAdapter;
import com.garrorex.services.DownloadBannersService;

import java.util.ArrayList;

/**
 * Banner section: the saved banners of one category as pages of MainAdFragment, turned every
 * "HomeScreen_BannerRotateInSeconds" seconds and reloaded when the banner download finishes.
 * Hidden while there is no banner. The context must be a FragmentActivity.
 */
public class HomepageBannerWidget extends LinearLayout {
    private Context context;
    private BannersOpenHelper.BannerCategory category;
    private ViewPager viewPager;
    /**
     * Created on the thread that builds the view, so rotate runs on that thread and may touch the
     * pager.
     */
    private Handler handler = new Handler();

    private Runnable rotate = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            // With zero or one page nothing moves, but the timer keeps going, so rotation starts
            // once more banners load. The modulo wraps the last page to the first, e.g. with 3
            // pages index 2 goes to 0.
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            // The delay is read again on each tick, so a changed setting applies from the next
            // turn.
            handler.postDelayed(this, rotateSeconds() * 1000L);
        }
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    public HomepageBannerWidget(Context context, BannersOpenHelper.BannerCategory category) {
        super(context);
        this.context = context;
        this.category = category;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(context);
        // The pager's fragments are placed by the pager's id.
        viewPager.setId(View.generateViewId());
        // Width fills the section; height comes from the home_banner_height dimension.
        addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.home_banner_height)));
        load();
    }

    private void load() {
        // A new adapter is built on each call, which also sends the pager back to its first page.
        ArrayList<Banner> banners = BannersOpenHelper.getInstance(App.AppContext()).getBanners(category);
        // The context is cast to FragmentActivity; any other context type throws
        // ClassCastException here.
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), new Lib().IsUserLoggedIn(context), context, banners);
        viewPager.setAdapter(adapter);
        setVisibility(banners.size() > 0 ? VISIBLE : GONE);
    }

    private int rotateSeconds() {
        // A missing setting reads as 0, and 0 keeps rotation off in onAttachedToWindow.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("HomeScreen_BannerRotateInSeconds", 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so a download that finishes while the view
        // is off screen does not reload a detached pager.
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, new IntentFilter(DownloadBannersService.ACTION_RESP));
        if (rotateSeconds() > 0) {
            handler.postDelayed(rotate, rotateSeconds() * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        // Removes the self-reposting runnable, so it stops holding the view after detach.
        handler.removeCallbacks(rotate);
        super.onDetachedFromWindow();
    }
}
