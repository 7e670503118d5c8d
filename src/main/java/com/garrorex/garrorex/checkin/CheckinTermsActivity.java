package com.garrorex.garrorex.checkin;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class CheckinTermsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        // Terms of the mobile membership ID: Yes registers this device for QR check-in.
        return new CheckinReregisterFragment();
    }
}
