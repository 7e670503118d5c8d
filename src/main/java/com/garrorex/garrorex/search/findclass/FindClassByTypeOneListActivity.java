package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Schedule of the class in the "selectedClass" extra, near the latitude/longitude extras or in
 * the city of the "citySelection" extra when one is given.
 */
public class FindClassByTypeOneListActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        int distance = getIntent().getIntExtra("userDistanceSearch", 0);
        int classId = getIntent().getIntExtra("selectedClass", 0);
        String city = getIntent().getStringExtra("citySelection");
        if (city != null && city.length() > 0) {
            return FindClassByTypeOneListFragment.newInstance(city, classId, distance);
        }
        return FindClassByTypeOneListFragment.newInstance(latitude, longitude, classId, distance);
    }
}
