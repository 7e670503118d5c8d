/*
 * Builds the drawer's item list from the first section of the drawer page for the current login
 * state. The list is then adjusted by brand and by whether the context is the main activity.
 */
package com;

import android.content.Context;

import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageLib.HomepageItem;
import com.garrorex.garrorex.navigation.HomepageTiles.DrawerItemHomePageWidget;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class DrawerLib {
	
	Util util = new Util();
	ArrayList<HomePageParameter> homePageParameters;
	
	Context context = App.AppContext();
	
	public DrawerLib(){context = App.AppContext();}
	public DrawerLib(Context c){context = c;}

	public ArrayList<HomepageItem> getList() {
		ArrayList<HomepageItem> list = new ArrayList<HomepageItem>();
		HomepageLib lib = new HomepageLib();
		Lib l = new Lib(); 
		boolean isLoggedIn = l.IsUserLoggedIn(context);

		ArrayList<HomepageSections> sections = lib.getHomePageSections(App.drawerPageId, isLoggedIn);
		// With no sections, -1 is passed to getList as the section id.
		int secId = -1; 
		if(sections.size() > 0)
			secId = sections.get(0).sectionId;
		
		list = lib.getList(secId, 0);
		String str = context.getClass().getName().toLowerCase();
		// Other brands put the drawer home widget first on every screen but the main activity.
		// Brand 5, on the main activity only, drops its first item whose controlType is "home".
		if (App.BrandId != 5) {
			if (str.indexOf("mainactivity") < 0) {
				try {
					list.add(0, new HomepageItem(Class.forName(DrawerItemHomePageWidget.class.getName())));
				} catch (Exception e) {} 
			}
		} else {
			if(str.indexOf("mainactivity") >= 0) {
				try {
					for (HomepageItem td : list) {
						if (td.homePageParameter.controlType.toLowerCase().equals("home")) {
							list.remove(td);
							// Stopping right after the removal keeps the for-each loop from going
							// on over the changed list. Any exception, such as an item with no
							// homePageParameter, is ignored.
							break;
						}
					}
				} catch (Exception e) {}
			}
		}
		return list;
	}
}
