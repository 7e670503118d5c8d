package com.garrorex.garrorex.widgets;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.checkin.CheckinFragment;
import com.garrorex.garrorex.login.LoginActivity;

/**
 * Opened by a tap on the check-in widget: shows the check-in code. A signed-out user is sent to
 * sign in, and the popup closes.
 */
public class LAFCheckinWidgetPopupActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        if (!new Lib().IsUserLoggedIn(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return new Fragment();
        }
        return new CheckinFragment();
    }
}
