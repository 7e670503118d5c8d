package com.garrorex.garrorex.widgets;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.garrorex.checkin.CheckinFragment;

/**
 * Opened by a tap on the check-in widget: shows the check-in code.
 */
public class LAFCheckinWidgetPopupActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new CheckinFragment();
    }
}
