/*
 * Builds a list section: a ScrollView or HorizontalScrollView that fills the section above a
 * hidden customize link, holding one tile per item HomepageLib returns for the section. Items are
 * turned into tiles once in the constructor, and the list is not redrawn later. The link stays
 * hidden until userCanCustomize(true) is called, and a tap on it opens ConfigureHomePageActivity.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.settings.ConfigureHomePageActivity;

/**
 * List section: the tiles in the user's order as a scrolling column (v-list) or, with horizontal
 * true (h-list), as a scrolling row of tiles of one width.
 */
public class HomepageSectionTilesWidget extends LinearLayout {
    private Context context;
    /**
     * Kept as a field so userCanCustomize can show or hide it after construction.
     */
    private TextView txtCustomize;

    public HomepageSectionTilesWidget(Context context, int sectionId) {
        this(context, sectionId, false);
    }

    public HomepageSectionTilesWidget(Context context, int sectionId, boolean horizontal) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Both scroll views are FrameLayouts and take a single child, so all tiles go into the one
        // inner LinearLayout.
        FrameLayout scroller = horizontal ? new HorizontalScrollView(context) : new ScrollView(context);
        LinearLayout tiles = new LinearLayout(context);
        tiles.setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        scroller.addView(tiles);
        // Height 0 with weight 1 gives the scroller all the height the link does not take, so the
        // link stays below the list.
        addView(scroller, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        int width = getResources().getDimensionPixelSize(R.dimen.home_section_list_tile_width);
        HomepageLib homepageLib = new HomepageLib();
        // Parent id 0 here, where the choice tile passes its own item id to get its children.
        for (HomepageLib.HomepageItem item : homepageLib.getList(sectionId, 0)) {
            HomepageTileWidgetBase tile = homepageLib.instanciateWidget(context, item);
            // Items HomepageLib cannot turn into a widget are skipped, so the list may hold fewer
            // tiles than rows.
            if (tile == null) continue;
            if (horizontal) {
                // In the h-list every tile gets the same fixed width from
                // home_section_list_tile_width and the full height.
                tiles.addView(tile, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            } else {
                tiles.addView(tile, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        txtCustomize = new TextView(context);
        txtCustomize.setText(R.string.home_section_customize);
        txtCustomize.setVisibility(GONE);
        txtCustomize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ConfigureHomePageActivity.class));
            }
        });
        addView(txtCustomize);
    }

    /**
     * A section the user may reorder offers a link to the home page settings, where the order is
     * chosen.
     */
    public void userCanCustomize(boolean canCustomize) {
        txtCustomize.setVisibility(canCustomize ? VISIBLE : GONE);
    }
}
