package com.garrorex.garrorex.navigation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MainActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        // The profile tile passes "pageType" MyProfile; every other caller shows the home page.
        HomepageLib.PageType pageType = (HomepageLib.PageType) getIntent().getSerializableExtra("pageType");
        return pageType == null ? new MainFragment() : new MainFragment(pageType);
    }
}
