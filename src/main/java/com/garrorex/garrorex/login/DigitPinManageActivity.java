/*
 * Supplies a new DigitPinManageFragment, the PIN reset and delete screen, to BaseActivity.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinManageActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new DigitPinManageFragment();
    }
}
