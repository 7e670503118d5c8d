package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class LoginIdentificationActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        // Mode is "Create" or "Reset"; the barcode is "" unless the key tag is already known.
        return LoginIdentificationFragment.newInstance(getIntent().getStringExtra(LoginIdentificationFragment.MODE),
                getIntent().getStringExtra(LoginIdentificationFragment.BARCODE));
    }
}
