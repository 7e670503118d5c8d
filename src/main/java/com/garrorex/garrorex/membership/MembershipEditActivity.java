package com.garrorex.garrorex.membership;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MembershipEditActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        // The fragment sets RESULT_OK and finishes this activity once the edit is saved.
        return new MembershipEditFragment();
    }
}
