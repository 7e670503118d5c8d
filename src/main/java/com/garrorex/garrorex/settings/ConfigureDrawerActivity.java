package com.garrorex.garrorex.settings;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.HomepageSections;
import com.garrorex.garrorex.navigation.HomepageLib;

import java.util.ArrayList;

/**
 * Orders the items of the side menu: the section DrawerLib shows, the first one of the drawer page.
 */
public class ConfigureDrawerActivity extends ConfigureHomePageActivity {

    @Override
    protected int getSectionId() {
        ArrayList<HomepageSections> sections = new HomepageLib().getHomePageSections(App.drawerPageId, new Lib().IsUserLoggedIn(this));
        if (sections.size() > 0) {
            return sections.get(0).sectionId;
        }
        return -1;
    }
}
