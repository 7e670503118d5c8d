/*
 * Hosts the first personal-training reservation step by giving BaseActivity a new
 * PTReserveStepOneFragment.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class PTReserveStepOneActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new PTReserveStepOneFragment();
    }
}
