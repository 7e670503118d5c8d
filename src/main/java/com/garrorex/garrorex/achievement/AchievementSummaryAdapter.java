/*
 * Feeds a list of AchievementSummary rows to a list view, one card per category showing its name,
 * attendance count and icon. getView takes the row's ViewHolder from the view tag when the list
 * recycles a row, and inflates and tags a new row otherwise. Icons are read as image bytes from
 * the images database and decoded on each bind.
 */
package com.garrorex.garrorex.achievement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.g2.lib.G2CardView;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class AchievementSummaryAdapter extends ArrayAdapter<AchievementSummary> {
    private Context mContext;


    /**
     * Same list that is passed to the superclass; getCount and getItem read it directly.
     */
    private ArrayList<AchievementSummary> AchievementSummaryList;

    public AchievementSummaryAdapter(Context context, ArrayList<AchievementSummary> AchievementSummaryList) {

        super(context, R.layout.achievement_summary_item, AchievementSummaryList);
        this.mContext = context;
        this.AchievementSummaryList = AchievementSummaryList;
    }

    @Override
    public int getCount() {
        return AchievementSummaryList.size();
    }

    @Override
    public AchievementSummary getItem(int index) {
        return AchievementSummaryList.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AchievementSummary AchievementSummary = getItem(position);

        final ViewHolder holder;
        // A recycled row always carries its holder tag, because every newly inflated row is tagged
        // before it is returned.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.achievement_summary_item, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.count = (TextView) convertView.findViewById(R.id.tvCount);
            holder.cardView = (G2CardView) convertView.findViewById(R.id.cardView);
            // The card is disabled and has no click listener, so rows are display-only.
            holder.cardView.setEnabled(false);
            holder.cardView.setOnClickListener(null);
            convertView.setTag(holder);

        }
        // Any exception while filling the row is logged, and the partly filled row is still
        // returned.
        try {
            holder.count.setText(String.valueOf(AchievementSummary.ClassAttendanceCount));
            holder.name.setText(AchievementSummary.CategoryName);
            getImage(AchievementSummary.CategoryIcon, holder.icon);

        } catch (Exception e) {
            Log.d("lai", e.getMessage());
        }

        return convertView;
    }

    private void getImage(int ImageID, ImageView img)
    {
        byte[] image = ImagesDBOpenHelper.getInstance(mContext).GetImageBinary(ImageID, ImagesDBOpenHelper.imageType.Achievements.ordinal());
        // decodeByteArray yields null for bytes it can't decode; in that case, or with no bytes,
        // the ImageView keeps whatever bitmap it already had.
        Bitmap bImageTmp = (image != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : null);

        if (bImageTmp != null) {
            img.setImageBitmap(bImageTmp);
        }
    }

    /**
     * Maps a category name to a bundled drawable; Ride and Reform share the reform icon, and any
     * other name leaves the image unchanged.
     */
    private void LoadImage(String CategoryName, ImageView img){
        switch (CategoryName ) {
            case "Rebound":
                img.setImageResource(R.drawable.rebound_icon_summary);
                break;
            case "CS4":
                img.setImageResource(R.drawable.cs4_icon_summary);
                break;
            case "Box":
                img.setImageResource(R.drawable.box_icon_summary);
                break;
            case "Ride":
                img.setImageResource(R.drawable.reform_icon_summary);
                break;
            case "Yoga":
                img.setImageResource(R.drawable.yoga_icon_summary);
                break;
            case "Reform":
                img.setImageResource(R.drawable.reform_icon_summary);
                break;
        }

    }
    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        G2CardView cardView;
        ImageView icon;
        TextView name;
        TextView count;
    }

}
