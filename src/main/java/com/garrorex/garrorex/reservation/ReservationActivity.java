package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ReservationActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        // Personal training landing: sessions left, upcoming sessions and the reserve button.
        return new ReservationFragment();
    }
}
