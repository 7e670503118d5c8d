package com.garrorex.garrorex.reservation;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;
import com.garrorex.garrorex.reserve.ReserveCourtsFragment;

public class CTReservationActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        // With a club and a day (sent by the courts screen) it lists that day's open courts;
        // otherwise it is the courts landing.
        Intent intent = getIntent();
        Club club = (Club) intent.getSerializableExtra("selectedClub");
        Day day = (Day) intent.getSerializableExtra("daySelected");
        if (club != null && day != null) {
            return RQReserveStepTwoFragment.newInstance(club, day);
        }
        return new ReserveCourtsFragment();
    }
}
