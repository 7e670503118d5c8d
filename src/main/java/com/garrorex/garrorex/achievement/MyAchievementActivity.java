/*
 * Achievements screen activity: sets the bottom navigation flag before BaseActivity's onCreate
 * runs and returns a new MyAchievementFragment from createFragment.
 */
package com.garrorex.garrorex.achievement;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MyAchievementActivity  extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showBottomNav = true;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Fragment createFragment() {
        return new MyAchievementFragment();
    }
}
