/*
 * Feeds a pager with one MainAdFragment per Banner. The page count mirrors the list size, and
 * SetData swaps in a new list and then calls notifyDataSetChanged.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garrorex.app.Banner;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private int adCount;
    private TypedArray adImgs;
    private TypedArray adLinks;
    private boolean loggedIn;
    private Context context;
    ArrayList<Banner> BannerList;

    public ScreenSlidePagerAdapter(FragmentManager manager, boolean LoggedIn, Context c, ArrayList<Banner> bannerList) {
        super(manager);
        this.loggedIn = LoggedIn;
        this.context = c;

        BannerList = bannerList;
        // The page count follows the list; SetData sets both again.
        this.adCount = BannerList.size();
    }

    /**
     * Each page gets its index, the current list size as the page total, and the login flag. Any
     * exception, such as a position past the end of the list, is swallowed and the method returns
     * null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment pos = null;
        try {
            Banner NewBanner = BannerList.get(position);
            //Set ImageBinary to null so it does not carry it over.
            NewBanner.ImageBinary = null;
            pos = MainAdFragment.create(NewBanner,position, BannerList.size(),this.loggedIn);
        } catch (Exception e) {
        }

        return pos;
    }

    public void SetData(ArrayList<Banner> bannerList){
        BannerList = bannerList;
        this.adCount = BannerList.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.adCount;
    }
}
