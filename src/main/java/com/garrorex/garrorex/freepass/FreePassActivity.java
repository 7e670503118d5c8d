package com.garrorex.garrorex.freepass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

/**
 * Hosts FreePassFragment for the club in the "selectedClub" extra.
 */
public class FreePassActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        Club club = (Club) getIntent().getSerializableExtra("selectedClub");
        return FreePassFragment.newInstance(club);
    }
}
