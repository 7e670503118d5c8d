/*
 * Builds the guest list screen from the club passed in the launching intent's "selectedClub" extra
 * and hands it to GuestsFragment.
 */
package com.garrorex.garrorex.guests;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

/*
This implementation hosts GuestsFragment.
 */
public class GuestsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {

        Club club = (Club)getIntent().getSerializableExtra("selectedClub");
        return GuestsFragment.newInstance(club);
    }


}
