package com.garrorex.garrorex.settings;

import com.garrorex.api.Lib;
import com.garrorex.app.HomepageSections;
import com.garrorex.garrorex.navigation.HomepageLib;

/**
 * Orders the items of the bottom bar: the first navbar section of the current home page, the one
 * the bottom navigation shows.
 */
public class ConfigureBottomNavActivity extends ConfigureHomePageActivity {

    @Override
    protected int getSectionId() {
        HomepageLib lib = new HomepageLib();
        for (HomepageSections section : lib.getHomePageSections(lib.getHomePageId(), new Lib().IsUserLoggedIn(this))) {
            if (section.type.equalsIgnoreCase("navbar")) {
                return section.sectionId;
            }
        }
        return -1;
    }
}
