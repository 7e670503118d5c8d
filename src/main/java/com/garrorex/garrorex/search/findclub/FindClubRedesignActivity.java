/*
 * Activity whose createFragment supplies a new FindClubRedesignFragment as the screen's content
 * fragment.
 */
package com.garrorex.garrorex.search.findclub;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClubRedesignActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        getIntent().getStringExtra("selectedClub");
        return FindClubRedesignFragment.newInstance();
    }
}
