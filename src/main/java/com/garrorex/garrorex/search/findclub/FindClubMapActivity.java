package com.garrorex.garrorex.search.findclub;

import androidx.fragment.app.Fragment;

import com.garrorex.app.ClubExtended;

import java.util.ArrayList;

/**
 * Map of a club search result; the clubs come in the "selectedClub" extra and the page in
 * "pageSelection".
 */
public class FindClubMapActivity extends FindClubActivity {

    @Override
    protected Fragment createFragment() {
        clubSelection = (ArrayList<ClubExtended>) getIntent().getSerializableExtra("selectedClub");
        pageNumber = getIntent().getIntExtra("pageSelection", 1);
        source = getIntent().getStringExtra("ClubSearchType");
        return new FindClubMapFragment();
    }
}
