package com.garrorex.garrorex.settings;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

// The first choice controls whether GA (Google analytics) are turned on or off.

public class PrivacySettings1 extends BaseActivity {

    /**
     * Supplies the analytics opt-out fragment this activity hosts.
     */
    @Override
    protected Fragment createFragment() {
        return new PrivacySettings1Fragment();
    }
}
