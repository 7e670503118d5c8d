/*
 * Opens the about screen by giving BaseActivity a new AboutFragment to host.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class AboutActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
