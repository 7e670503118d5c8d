package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Table section: the tiles stand in rows by their Row value and the rows share the section's
 * height, so the whole table shows without scrolling.
 */
public class HomepageSectionTableWidget extends LinearLayout {
    Context context;
    int sectionId;

    public HomepageSectionTableWidget(Context context, int sectionId) {
        super(context);
        this.context = context;
        this.sectionId = sectionId;
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        draw();
    }

    void draw() {
        removeAllViews();
        HomepageSectionGridWidget.addRows(context, this, sectionId, true);
    }
}
