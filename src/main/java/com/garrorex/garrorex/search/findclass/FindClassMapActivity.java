package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

import java.util.ArrayList;

/**
 * Map form of the clubs found for a class search; the clubs come in the "RESERVE_CLUB" extra.
 */
public class FindClassMapActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        int distance = getIntent().getIntExtra("userDistanceSearch", 0);
        ArrayList<Club> clubs = (ArrayList<Club>) getIntent().getSerializableExtra("RESERVE_CLUB");
        return FindClassMapFragment.newInstance(latitude, longitude, distance, clubs);
    }
}
