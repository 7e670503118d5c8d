package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.garrorex.reserve.ReserveClassCSTFragment;

/**
 * Class schedule of the club whose id is in the "selectedClub" extra.
 */
public class FindClassByClubIDActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        String clubID = getIntent().getStringExtra("selectedClub");
        return ReserveClassCSTFragment.newInstance(clubID);
    }
}
