package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

/**
 * Grid section: the tiles stand in rows by their Row value, sharing each row's width, and the
 * grid scrolls when it is taller than the section.
 */
public class HomepageSectionGridWidget extends ScrollView {

    public HomepageSectionGridWidget(Context context, int sectionId) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addRows(context, rows, sectionId, false);
        addView(rows);
    }

    /**
     * Adds one horizontal row per Row value of the section's tiles (they come ordered by Row,
     * Col). With fill, the rows share the parent's height and the tiles fill their row.
     */
    static void addRows(Context context, LinearLayout parent, int sectionId, boolean fill) {
        HomepageLib homepageLib = new HomepageLib();
        LinearLayout row = null;
        int rowNumber = 0;
        for (HomepageLib.HomepageItem item : homepageLib.getList(sectionId, 0)) {
            HomepageTileWidgetBase tile = homepageLib.instanciateWidget(context, item);
            if (tile == null) continue;
            if (row == null || item.homePageParameter.row != rowNumber) {
                rowNumber = item.homePageParameter.row;
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                if (fill) {
                    parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                } else {
                    parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            row.addView(tile, new LinearLayout.LayoutParams(0, fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }
}
