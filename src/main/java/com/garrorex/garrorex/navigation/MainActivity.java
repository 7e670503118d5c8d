package com.garrorex.garrorex.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MainActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MainFragment loads this page's sections and then shows the bar (showBottomNav); the
        // sections BaseActivity would use here are those of the page shown before.
        showBottomNav = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // The profile tile passes "pageType" MyProfile; every other caller shows the home page.
        HomepageLib.PageType pageType = (HomepageLib.PageType) getIntent().getSerializableExtra("pageType");
        return pageType == null ? new MainFragment() : new MainFragment(pageType);
    }
}
