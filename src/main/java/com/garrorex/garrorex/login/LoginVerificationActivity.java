/*
 * Hosts LoginVerificationFragment, passing it the mode string and the serialized AccountSummary
 * from the launching intent under LoginIdentificationFragment's extra keys.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;

public class LoginVerificationActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return LoginVerificationFragment.newInstance(getIntent().getStringExtra(LoginIdentificationFragment.MODE),
                (AccountSummary) getIntent().getSerializableExtra(LoginIdentificationFragment.ACCOUNT_SUMMARY));
    }
}
