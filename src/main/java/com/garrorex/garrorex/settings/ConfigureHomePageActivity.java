/*
 * Shows the items of one home-page section, chosen by getSectionId, which subclasses override to
 * pick the bottom bar or the drawer section. The up and down buttons of each row reorder the
 * in-memory items list. Save writes the items' itemParmIds in their current order under
 * "homepageSettings_" plus the section id, then closes. With no section found, the list is empty
 * and Save only closes.
 */
package com.garrorex.garrorex.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.NotifyBaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.HomepageSettings;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageLib.HomepageItem;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * Screen where the user orders the tiles of the home page: each tile moves up or down the list,
 * and Save stores the order as the section's HomepageSettings, which HomepageLib applies when it
 * builds the page. Nothing is stored until Save is pressed.
 */
public class ConfigureHomePageActivity extends NotifyBaseActivity {

    private ListView lvItems;
    private Button btnSave;

    /**
     * -1 means no section was found; getConfigList is then skipped and Save stores nothing.
     */
    private int sectionId = -1;
    /**
     * The adapter keeps this exact list, so move changes appear after notifyDataSetChanged. That
     * is why items is assigned before the adapter is built.
     */
    private ArrayList<HomepageItem> items = new ArrayList<HomepageItem>();
    private ArrayAdapter<HomepageItem> adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_homepage_activity);

        lvItems = (ListView) findViewById(R.id.lvItems);
        btnSave = (Button) findViewById(R.id.btnSave);

        // Virtual call, so a subclass's choice of section applies here in onCreate.
        sectionId = getSectionId();
        if (sectionId != -1) {
            // the tiles the user can see, in the order saved before
            items = new HomepageLib().getConfigList(sectionId, 0);
        }

        adapter = new ArrayAdapter<HomepageItem>(this, R.layout.configure_homepage_row, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.configure_homepage_row, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tvName)).setText(getName(items.get(position).homePageParameter));
                // Listeners are set again on every getView because rows are recycled; each one
                // must capture the position the row shows now.
                convertView.findViewById(R.id.btnUp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the top row this asks for position -1, which move rejects; the bottom
                        // row's down button is rejected the same way.
                        move(position, position - 1);
                    }
                });
                convertView.findViewById(R.id.btnDown).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        move(position, position + 1);
                    }
                });
                return convertView;
            }
        };
        lvItems.setAdapter(adapter);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sectionId != -1) {
                    HomepageSettings settings = new HomepageSettings();
                    for (HomepageItem item : items) {
                        // Only the itemParmIds are stored, in list order; the names shown are not
                        // saved.
                        settings.items.add(item.homePageParameter.itemParmId);
                    }
                    // The key includes the section id, so each section keeps its own order.
                    new Util().SaveObject(ConfigureHomePageActivity.this, "homepageSettings_" + sectionId, settings);
                }
                ConfigureHomePageActivity.this.finish();
            }
        });
    }

    /**
     * The first section of the current home page that the user may customize, or -1.
     */
    protected int getSectionId() {
        // Returns the first section of the current home page marked UserCanCustomize.
        HomepageLib lib = new HomepageLib();
        for (HomepageSections section : lib.getHomePageSections(lib.getHomePageId(), new Lib().IsUserLoggedIn(this))) {
            if (section.UserCanCustomize) {
                return section.sectionId;
            }
        }
        return -1;
    }

    /**
     * Removes the item and then inserts it. For example, with [A,B,C], move(2,1) removes C to give
     * [A,B] and inserts it at 1 to give [A,C,B]. Only to is range-checked, because from always
     * comes from a shown row.
     */
    private void move(int from, int to) {
        if (to < 0 || to >= items.size()) {
            return;
        }
        items.add(to, items.remove(from));
        adapter.notifyDataSetChanged();
    }

    private String getName(HomePageParameter p) {
        // textLine1 "Book" with an empty textLine2 gives "Book"; when both are empty the
        // controlType is shown instead.
        String name = (p.textLine1 + " " + p.textLine2).trim();
        return name.length() > 0 ? name : p.controlType;
    }
}
