/*
 * Builds a ReserveClassCSTFragment from the launching intent's club, class and location extras,
 * filling in defaults for any that are missing.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;

public class FindClassListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showBottomNav = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();

        String ClubIDs;
        Double latitude = 0.0;
        Double longitude = 0.0;
        String city = "";

        // When App.ClubBrandId is 5, the location extras are not read, so latitude and longitude
        // stay 0.0 and city stays "".
        if (App.ClubBrandId == 5) {
            ClubIDs = (String) intent.getSerializableExtra("selectedClub");
        } else {
            latitude = intent.getDoubleExtra("latitude", 0);
            longitude = intent.getDoubleExtra("longitude", 0);
            city = intent.getStringExtra("city");
            ClubIDs = (String) intent.getSerializableExtra("selectedClub");
        }

        String ClassIDs = (String) intent.getSerializableExtra("selectedClassList");
        String ClubIds = (String) intent.getSerializableExtra("selectedClubList");

        // "selectedClubList", which FindClassByTypeFragment sends, wins, and "selectedClub" is the
        // fallback.
        if (ClubIds == null) {
            ClubIds = ClubIDs;
        }

        // A missing class list becomes "" rather than null.
        if (ClassIDs == null) {
            ClassIDs = "";
        }

        return ReserveClassCSTFragment.newInstance(ClubIds, ClassIDs, ClubIDs, longitude, latitude, city);
    }
}
