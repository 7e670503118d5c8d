/*
 * Shows the gallery images as a swipeable pager with one child page per image, and refreshes the
 * pages when a local image-updated broadcast arrives. The images are read from the club database
 * in onCreateView, and their count sets the page count used by both the adapter and the
 * wrap-around listener. The receiver is built in onCreate, registered in onResume and unregistered
 * in onPause, so updates reach the pager only while the fragment is resumed.
 */
package com.garrorex.garrorex.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.BaseActivity;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GalleryImage;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class GalleryFragment extends Fragment {
    BaseActivity base;
    private ViewPager _pager;
    private PagerAdapter _pagerAdapter;
    /**
     * Number of pages, set from the image list size in onCreateView; the adapter count and the
     * wrap-around check both read it.
     */
    private int _pageCount;
    /**
     * Previous and latest pager scroll states, updated only while the pager rests on the first or
     * last page, so the listener can spot a drag that ended there.
     */
    private int previousState;
    private int currentState;

    private IntentFilter imageFilter;
    private BroadcastReceiver imageReceiver;
    private ArrayList<GalleryImage> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.base = (BaseActivity)this.getActivity();
        // Same action string that ImageUpdatedReceiver checks, so only broadcasts with this action
        // and the default category reach the receiver.
        imageFilter = new IntentFilter("com.garrorex.garrorex.intent.Image_Updated");
        imageFilter.addCategory(Intent.CATEGORY_DEFAULT);
        imageReceiver = new GalleryFragment.ImageUpdatedReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(imageReceiver, imageFilter);
        } catch (Exception e) {
            //already is registered so catch
        }
    }

    @Override
    public void onPause() {
        // Balances the registration in onResume, so no image-updated broadcast is handled while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(imageReceiver);
        super.onPause();
    }

    /**
     * Inflate the layout resource that'll be returned
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery_fragment, container, false);

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(this.getActivity());
        db.open();
        images = db.GetGalleryImages();
        // The page count is taken once for each view creation.
        _pageCount=images.size();

        // Instantiate a ViewPager and a PagerAdapter.
        _pager = (ViewPager) rootView.findViewById(R.id.pager);

        // With no images, no adapter is set, so the pager stays empty and _pagerAdapter stays
        // null.
        if(images.size()>0) {
            _pagerAdapter = new GalleryFragment.ScreenSlidePagerAdapter(getChildFragmentManager());
            _pager.setAdapter(_pagerAdapter);
        }

        _pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                int cur = _pager.getCurrentItem();

                // wrap around when a drag ends on the first or last page
                if(cur==_pageCount-1||cur==0)
                {
                    previousState = currentState;
                    currentState = state;

                    if(previousState== ViewPager.SCROLL_STATE_DRAGGING && currentState == ViewPager.SCROLL_STATE_IDLE) {
                        // Example with 5 pages: a drag that ends on index 4 jumps to 0, and one
                        // that ends on 0 jumps to 4; with a single page both ends are 0, so the
                        // pager stays put.
                        _pager.setCurrentItem(cur==0?_pageCount-1:0);
                    }
                }
            }
        });

        return rootView;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The page label is one-based, so position 0 of 5 images reads "1 of 5".
            return GalleryPageFragment.newInstance(images.get(position), Integer.toString(position+1)+" of "+Integer.toString(_pageCount));
        }

        @Override
        public int getCount() {
            return _pageCount;
        }
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages instead of
            // keeping the existing ones.
            return PagerAdapter.POSITION_NONE;
        }

    }
    public class ImageUpdatedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String callback = intent.getAction();

            if (callback.equals("com.garrorex.garrorex.intent.Image_Updated")){
                // no adapter exists when there are no gallery images
                if (_pagerAdapter != null) {
                    _pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
