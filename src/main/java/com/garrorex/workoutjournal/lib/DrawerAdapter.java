/*
 * An ArrayAdapter for a navigation drawer whose rows come from a caller-owned list of DrawerItem
 * rather than from ArrayAdapter's own storage. getCount and getItem read that list directly, and
 * getView builds each row from one item. The row's label comes from the item's HomePageParameter
 * when one is set, and its first text line is rendered as HTML.
 */
package com.garrorex.workoutjournal.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrorex.esporta.R;
import com.garrorex.app.HomePageParameter;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<DrawerAdapter.DrawerItem> {

    /**
     * Kept by reference, so later changes to the caller's list show up on the next redraw;
     * ArrayAdapter's own add and remove act on separate storage that getCount never reads.
     */
    private ArrayList<DrawerItem> list;
    private Context context;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> list) {
        // No objects are passed to super, so the superclass's storage starts empty.
        super(context, R.layout.drawer_list);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call rather than reusing convertView, which the lint
        // suppression acknowledges.
        @SuppressLint("ViewHolder") View view = mInflater.inflate(R.layout.drawer_list, parent, false);
        DrawerItem item = list.get(position);

        TextView textView = (TextView) view.findViewById(R.id.txtName);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgIcon);

        // With iconId 0 the icon is hidden but keeps its space (INVISIBLE, not GONE), and no text
        // is set on the row.
        if (item.iconId == 0) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            // A negative iconId leaves the icon visible but sets no image resource.
            if (item.iconId > 0) {
                imageView.setImageResource(item.iconId);
            }

            // When a HomePageParameter is present, its non-blank textLine1 replaces name, and its
            // non-blank colors tint the icon and the text.
            if (item.homePageParameter != null) {
                if (item.homePageParameter.iconColor != null && item.homePageParameter.iconColor.trim().length() > 0) {
                    // Color.parseColor throws IllegalArgumentException for an unparseable string,
                    // so a null or blank one is skipped here.
                    imageView.setColorFilter(Color.parseColor(item.homePageParameter.iconColor));
                }
                if (item.homePageParameter.textLine1 != null && item.homePageParameter.textLine1.trim().length() > 0) {
                    textView.setText(ProcessText(item.homePageParameter.textLine1));
                } else {
                    textView.setText(item.name);
                }
                if (item.homePageParameter.text1Color != null && item.homePageParameter.text1Color.trim().length() > 0) {
                    textView.setTextColor(Color.parseColor(item.homePageParameter.text1Color));
                }
            }
            else {
                textView.setText(item.name);
            }
        }

        return view;

    }

    /**
     * Turns the two-character sequence backslash-n into an HTML break and then parses the result.
     * For example, "Leg\nDay" written with a literal backslash becomes "Leg<br />Day" and is shown
     * on two lines; FROM_HTML_MODE_LEGACY requires API 24.
     */
    private Spanned ProcessText(String text) {
        Spanned spanned;

        text = text.replace("\\n", "<br />");
        spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);

        return spanned;
    }

    @Override
    public DrawerItem getItem(int position) {
        return list.get(position);
    }

    /**
     * Plain holder for one drawer row. iconId defaults to 0, which hides the icon in getView.
     */
    public static class DrawerItem {
        public String name;
        public int id;
        public int iconId = 0;
        public int badgeCount = 0;
        public HomePageParameter homePageParameter;

        public DrawerItem() {
            super();
        }

        public DrawerItem(String name, int id) {
            super();
            this.name = name;
            this.id = id;
        }

        public DrawerItem(String name, int id, int idIcon) {
            super();
            this.name = name;
            this.id = id;
            this.iconId = idIcon;
        }
        public DrawerItem(String name, int id, int idIcon, HomePageParameter hpp) {
            super();
            this.name = name;
            this.id = id;
            this.iconId = idIcon;
            this.homePageParameter = hpp;
        }

        public DrawerItem(String name, int id, int idIcon, int badgeCount) {
            super();
            this.name = name;
            this.id = id;
            this.iconId = idIcon;
            this.badgeCount = badgeCount;
        }
    }
}
