package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class AutoCreateAccountActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        // The "token" extra comes from the e-mail link (EmailLinkReceiver, /createlogin?token=).
        return AutoLoginFragment.newInstance(getIntent().getStringExtra("token"));
    }
}
