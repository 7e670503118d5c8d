package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.garrorex.checkin.CheckinFragment;
import com.garrorex.garrorex.checkin.CheckinReregisterFragment;
import com.garrorex.garrorex.login.LoginActivity;

/**
 * Contactless check-in: the member's QR code. A guest signs in first and comes back here
 * (LoginFragment "camefrom"); a device not yet registered for QR check-in gets the terms page
 * that registers it.
 */
public class ContactlessCheckinActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        if (!new Lib().IsUserLoggedIn(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("camefrom", "contactlesscheckinactivity");
            startActivity(intent);
            finish();
            return new Fragment();
        }

        SharedPreferences prefs = getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        CheckinValues2 values = new AppUtil().GetCheckinValues();
        if (prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false) && values != null
                && values.SecretKey != null && values.SecretKey.length() > 0) {
            return new CheckinFragment();
        }
        return new CheckinReregisterFragment();
    }
}
