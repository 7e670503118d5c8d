/*
 * Screen whose only content is a SettingsFragment created by createFragment.
 */
package com.garrorex.garrorex.settings;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class SettingsActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
