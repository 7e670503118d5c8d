/*
 * The caller's list is shared with ArrayAdapter, so the two removal methods edit it in place and
 * then notify the list view. getView fills recycled or new rows. It uses the substitute class name
 * when one is set, strips the "@" from the hours, and shows the status line only when there is a
 * message.
 */
package com.garrorex.garrorex.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.FavoriteClassListItem;
import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * Favorite class rows: class, day and time (hours marked with a leading "@"), instructor, club
 * and any status such as a cancellation.
 */
public class FavoritesClassesListAdapter extends ArrayAdapter<FavoriteClassListItem> {

    /**
     * The same list ArrayAdapter holds, so removing from it changes the count the view sees.
     */
    private ArrayList<FavoriteClassListItem> classes;
    private int resource;

    public FavoritesClassesListAdapter(Context context, int resource, ArrayList<FavoriteClassListItem> items) {
        super(context, resource, items);
        this.resource = resource;
        classes = items;
    }

    public FavoriteClassListItem get(int position) {
        return classes.get(position);
    }

    /**
     * Removes the timed entries of this club, class and hours.
     */
    public void removeClass(String clubId, String classId, String classHours) {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        // A forward loop would skip the entry right after each removal.
        for (int i = classes.size() - 1; i >= 0; i--) {
            FavoriteClassListItem item = classes.get(i);
            // The entry's ClubId, ClassId and ClassHours must be non-null for these equals calls.
            if (item.ClubId.equals(clubId) && item.ClassId.equals(classId) && item.ClassHours.equals(classHours))
                classes.remove(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the entries of this club and class.
     */
    public void removeClass(String clubId, String classId) {
        // Ignores the hours, so every time slot of the class at that club is removed.
        for (int i = classes.size() - 1; i >= 0; i--) {
            FavoriteClassListItem item = classes.get(i);
            if (item.ClubId.equals(clubId) && item.ClassId.equals(classId))
                classes.remove(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        FavoriteClassListItem item = classes.get(position);

        // Null hours show as empty. Otherwise every "@" is dropped and outer spaces are trimmed,
        // so "@ 6:00 PM" shows as "6:00 PM".
        String className = item.ClassName;
        // The substitute name is used only when its ID is above 0 and the name is non-empty. For
        // example, a SubstituteClassId of 0 keeps ClassName even if a substitute name is present.
        if (item.SubstituteClassId > 0 && item.SubstituteClassName != null && item.SubstituteClassName.length() > 0)
            className = item.SubstituteClassName;
        ((TextView) v.findViewById(R.id.tvFavoriteClassName)).setText(className);
        ((TextView) v.findViewById(R.id.tvFavoriteClassHours)).setText(item.ClassHours == null ? "" : item.ClassHours.replace("@", "").trim());
        ((TextView) v.findViewById(R.id.tvFavoriteClassInstructor)).setText(item.InstructorName);
        ((TextView) v.findViewById(R.id.tvFavoriteClassClub)).setText(item.ClubDescription);
        TextView tvStatus = v.findViewById(R.id.tvFavoriteClassStatus);
        // The line is hidden when there is no message, so a recycled row never keeps a previous
        // row's status.
        if (item.StatusMessage != null && item.StatusMessage.length() > 0) {
            tvStatus.setText(item.StatusMessage);
            tvStatus.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setVisibility(View.GONE);
        }
        return v;
    }
}
