package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;

/**
 * Table of live tiles: besides the table layout, the tiles are built again each time the screen
 * comes back into view, so the counts and texts they show are current.
 */
public class HomepageSectionLiveTilesWidget extends HomepageSectionTableWidget {
    private boolean hidden = false;

    public HomepageSectionLiveTilesWidget(Context context, int sectionId) {
        super(context, sectionId);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && hidden) {
            draw();
        }
        hidden = visibility != VISIBLE;
    }
}
