package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

/**
 * Grid of a speciality section: the tiles fill rows of the section's column count in their order,
 * and the grid is as tall as its rows.
 */
public class HomepageSectionGridWidgetNoScroll extends LinearLayout {

    public HomepageSectionGridWidgetNoScroll(Context context, int sectionId, int columns) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (columns < 1) columns = 1;

        HomepageLib homepageLib = new HomepageLib();
        LinearLayout row = null;
        for (HomepageLib.HomepageItem item : homepageLib.getList(sectionId, 0)) {
            HomepageTileWidgetBase tile = homepageLib.instanciateWidget(context, item);
            if (tile == null) continue;
            if (row == null || row.getChildCount() == columns) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(tile, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        }
        // Empty cells keep the tiles of a short last row at the column width.
        while (row != null && row.getChildCount() < columns) {
            row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1.0f));
        }
    }
}
