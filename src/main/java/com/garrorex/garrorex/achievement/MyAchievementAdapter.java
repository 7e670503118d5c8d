/*
 * Feeds a category's achievement types to a grid, one button-style cell per type showing its name,
 * an optional message and a badge. Each type's AchievedStatus, merged in earlier from the
 * customer's achievements, decides between the earned badge and the default badge. Both badges are
 * read from the images database as AchievmentBadge images.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g2.lib.G2ProportionalImageView;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class MyAchievementAdapter extends ArrayAdapter<AchievementType> {
    private Context mContext;


    private ArrayList<AchievementType> AchievementTypeList;
    private ArrayList<Achievement> MyAchievementList;

    public MyAchievementAdapter(Context context, ArrayList<AchievementType> AchievementTypeList, ArrayList<Achievement> MyAchievementList) {

        super(context, R.layout.achievement_button_item, AchievementTypeList);
        this.mContext = context;
        this.AchievementTypeList = AchievementTypeList;
        this.MyAchievementList = MyAchievementList;
    }

    @Override
    public int getCount() {
        // The count follows the list given to the constructor, which is the same list handed to
        // the superclass.
        return AchievementTypeList.size();
    }

    @Override
    public AchievementType getItem(int index) {
        return AchievementTypeList.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AchievementType AchievementType = getItem(position);

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = null;
        }
        // A missing view and a view without a holder tag both lead to a fresh inflate.
        if (convertView == null || holder == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.achievement_button_item, parent, false);

            holder = new ViewHolder();
            holder.icon = (G2ProportionalImageView) convertView.findViewById(R.id.imgIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvType);
            holder.cardView = (LinearLayout) convertView.findViewById(R.id.btnBadge);

            // The cell is disabled and has no listener, so it does not react to taps.
            holder.cardView.setEnabled(false);
            holder.cardView.setOnClickListener(null);

            holder.DisplayMessage = (TextView) convertView.findViewById(R.id.tvMessage);

        }
        // Any exception is logged, and the partly filled cell is still returned.
        try {
            holder.name.setText(AchievementType.TypeName);
            // A null or empty message hides the text but keeps its space, because an INVISIBLE
            // view still takes part in layout.
            if (AchievementType.DisplayMessage != null && !AchievementType.DisplayMessage.isEmpty()) {
                holder.DisplayMessage.setText(AchievementType.DisplayMessage);
            } else {
                holder.DisplayMessage.setVisibility(View.INVISIBLE);
            }

            // Achieved types show their badge, the rest show the default badge
            if (AchievementType.AchievedStatus == 1) {

                // Only status 1 counts as achieved; 0, the default, and any other value fall
                // through to DefaultBadgeID.
                getImage(AchievementType.AchievementBadgeID, holder.icon);

            } else {
                getImage(AchievementType.DefaultBadgeID, holder.icon);
            }

        } catch (Exception e) {
            Log.d("lai", e.getMessage());
        }

        return convertView;
    }

    private void getImage(int imageID, ImageView img)
    {
        byte[] image = ImagesDBOpenHelper.getInstance(mContext).GetImageBinary(imageID, ImagesDBOpenHelper.imageType.AchievmentBadge.ordinal());
        // Null or undecodable bytes leave the icon showing whatever image it already had.
        Bitmap bImageTmp = (image != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : null);

        if (bImageTmp != null) {
            img.setImageBitmap(bImageTmp);
        }
    }

    /**
     * Holds the cell's child views, found once at inflate time.
     */
    static class ViewHolder {
        LinearLayout cardView;
        G2ProportionalImageView icon;
        TextView name;
        TextView DisplayMessage;
    }

}
