/*
 * Builds the PIN entry fragment, passing the launching intent's "pinlogin" extra on as its mode.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinLoginActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
       return DigitPinLoginFragment.newInstance(getIntent().getStringExtra("pinlogin"));
    }
}
