/*
 * Walks the section's items in HomepageLib order and adds only the first one that yields a tile,
 * at full width. Items without a tile are passed over, and if no item yields one the section stays
 * empty.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.widget.LinearLayout;

import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

/**
 * Section of one tile across the whole width: the first tile of the section.
 */
public class HomepageSectionSingleWidget extends LinearLayout {

    public HomepageSectionSingleWidget(Context context, int sectionId) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        HomepageLib homepageLib = new HomepageLib();
        for (HomepageLib.HomepageItem item : homepageLib.getList(sectionId, 0)) {
            HomepageTileWidgetBase tile = homepageLib.instanciateWidget(context, item);
            if (tile != null) {
                addView(tile, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // Stops after the first tile, so later items are never instantiated.
                break;
            }
        }
    }
}
