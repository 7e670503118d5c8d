/*
 * Builds the bar once, from the constructor. It inflates homepage_section_shortcuts into this
 * layout and fills its five fixed FrameLayout slots, in list order, with tiles HomepageLib creates
 * for the section. Items that yield no tile are skipped without using a slot, and leftover slots
 * are hidden. When a signed-in user has unread notifications, the shared unread badge is moved
 * into the slot of the messages tile.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrorex.api.Lib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

/**
 * Bottom bar of a navbar section: up to five of its tiles in bottom style. The tile that opens
 * the hosting screen (activityName, a simple class name) shows as selected and does nothing.
 */
public class HomePageSectionBottomNavigationWidget extends LinearLayout {
    private Context context;
    int sectionId;
    String activityName;

    public HomePageSectionBottomNavigationWidget(Context context, int sectionId, String activityName) {
        super(context);
        this.context = context;
        this.sectionId = sectionId;
        this.activityName = activityName;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Drawn only here, so later changes to the section's items or the unread count do not show
        // until a new widget is built.
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_section_shortcuts, this, true);
        // The order of this array sets the tile order, and its length caps the bar at five tiles.
        FrameLayout[] containers = new FrameLayout[]{
                (FrameLayout) view.findViewById(R.id.bottomNav1),
                (FrameLayout) view.findViewById(R.id.bottomNav2),
                (FrameLayout) view.findViewById(R.id.bottomNav3),
                (FrameLayout) view.findViewById(R.id.bottomNav4),
                (FrameLayout) view.findViewById(R.id.bottomNav5)
        };
        ImageView imgMsgCount = (ImageView) view.findViewById(R.id.imgMsgCount);

        HomepageLib homepageLib = new HomepageLib();
        int slot = 0;
        for (HomepageLib.HomepageItem item : homepageLib.getList(sectionId, 0)) {
            // Stops once all five slots are filled; later items are never instantiated.
            if (slot == containers.length) break;
            HomepageTileWidgetBase tile = homepageLib.instanciateWidget(context, item, HomepageTileWidgetBase.Style.bottom);
            if (tile == null) continue;
            tile.setActivityName(activityName);
            containers[slot].setVisibility(VISIBLE);
            containers[slot].addView(tile);

            // The messages button carries the badge while there are unread messages.
            if ("messages".equals(item.homePageParameter.controlType) && new Lib().IsUserLoggedIn(context)
                    && NotificationsOpenHelper.getInstance(context).getUnreadNotificationCount() > 0) {
                ((ViewGroup) imgMsgCount.getParent()).removeView(imgMsgCount);
                // The badge is removed from its inflated parent first, because a view can have
                // only one parent. It is pinned to the top end corner of the slot, and a later
                // messages tile would take it from an earlier one.
                containers[slot].addView(imgMsgCount, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                imgMsgCount.setVisibility(VISIBLE);
            }
            slot++;
        }
        // Hides the slots left empty, e.g. three tiles leave slots 4 and 5 gone.
        for (; slot < containers.length; slot++) {
            containers[slot].setVisibility(GONE);
        }
    }
}
