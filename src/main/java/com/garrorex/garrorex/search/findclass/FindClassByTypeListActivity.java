package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Class types near the position in the latitude/longitude extras, or in the city of the
 * "citySelection" extra when one is given.
 */
public class FindClassByTypeListActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        int distance = getIntent().getIntExtra("userDistanceSearch", 0);
        String city = getIntent().getStringExtra("citySelection");
        if (city != null && city.length() > 0) {
            return FindClassByTypeListFragment.newInstance(city, distance);
        }
        return FindClassByTypeListFragment.newInstance(latitude, longitude, distance);
    }
}
