package com.garrorex.garrorex.search.clubs;

import android.os.Bundle;

import com.BaseNonFragmentActivity;
import com.garrorex.esporta.R;

/**
 * Explains the club capacity chart of the club detail.
 */
public class ClubCapacityActivity extends BaseNonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_capacity);
        setTitle("Club Capacity");
    }
}
