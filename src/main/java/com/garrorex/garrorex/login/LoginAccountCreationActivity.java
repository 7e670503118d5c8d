/*
 * Builds the account-creation fragment from three launching-intent extras: the mode string and the
 * serialized MemberAccount and AccountSummary, each null when its extra is absent.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.MemberAccount;

public class LoginAccountCreationActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return  LoginAccountCreationFragment.newInstance(getIntent().getStringExtra("com.garrorex.garrorex.login.Mode"),
                (MemberAccount) getIntent().getSerializableExtra("com.garrorex.garrorex.login.MemberAccount"), (AccountSummary) getIntent().getSerializableExtra("com.garrorex.garrorex.login.AccountSummary"));
    }
}
