/*
 * Builds all of the section's tiles once, in the constructor, in HomepageLib list order, skipping
 * items that yield no tile. The vertical form uses drawer-style tiles at full width. The
 * horizontal form uses bottom-style tiles with zero width and weight 1, so four tiles get a
 * quarter of the width each.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.widget.LinearLayout;

import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

/**
 * Buttons section: the tiles as a column of button rows, or with vertical false (layout h-list)
 * side by side as icon buttons sharing the width.
 */
public class HomePageSectionButtonsWidget extends LinearLayout {

    public HomePageSectionButtonsWidget(Context context, int sectionId) {
        // Defaults to the vertical column.
        this(context, sectionId, true);
    }

    public HomePageSectionButtonsWidget(Context context, int sectionId, boolean vertical) {
        super(context);
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        HomepageLib homepageLib = new HomepageLib();
        HomepageTileWidgetBase.Style style = vertical ? HomepageTileWidgetBase.Style.drawer : HomepageTileWidgetBase.Style.bottom;
        for (HomepageLib.HomepageItem item : homepageLib.getList(sectionId, 0)) {
            HomepageTileWidgetBase tile = homepageLib.instanciateWidget(context, item, style);
            if (tile == null) continue;
            if (vertical) {
                addView(tile, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                addView(tile, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            }
        }
    }
}
