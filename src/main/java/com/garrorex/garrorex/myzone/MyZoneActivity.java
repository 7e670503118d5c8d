/*
 * Hosts MyZoneFragment as the single fragment BaseActivity requests through createFragment.
 */
package com.garrorex.garrorex.myzone;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MyZoneActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new MyZoneFragment();
    }
}
