package com.garrorex.garrorex.search.classes;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * This Activity shows the schedule of a single class at a selected club
 */
public class ClassDetailActivity extends BaseActivity {

    private String clubID, classID;

    /**
     * Both extras are passed through unchanged. selectedClass must hold a whole number because the
     * fragment parses it with Integer.parseInt.
     */
    @Override
    protected Fragment createFragment() {
        clubID = getIntent().getStringExtra("selectedClub");
        classID = getIntent().getStringExtra("selectedClass");
        return ClassDetailFragment.newInstance(clubID, classID);
    }
}
