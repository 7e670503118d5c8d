package com.garrorex.garrorex.checkin;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class CheckinActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        // The fragment reads its "AlertMessage" extra from this activity's intent.
        return new CheckinFragment();
    }
}
