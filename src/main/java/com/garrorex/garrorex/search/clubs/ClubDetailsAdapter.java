/*
 * Binds each Amenity of the list to a club_details_amenity_row view, reusing recycled rows when
 * the list offers them. The row shows the amenity's Description, and a second line with the
 * ShortDescription only when that text is non-empty.
 */
package com.garrorex.garrorex.search.clubs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.Amenity;
import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * Amenity rows of the club detail: the amenity and, for licensed amenities, its short
 * description.
 */
public class ClubDetailsAdapter extends ArrayAdapter<Amenity> {

    private ArrayList<Amenity> amenities;

    public ClubDetailsAdapter(FragmentActivity activity, ArrayList<Amenity> items) {
        super(activity, R.layout.club_details_amenity_row, items);
        amenities = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when the list has no recycled view to hand back.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.club_details_amenity_row, parent, false);
        }
        Amenity a = amenities.get(position);
        ((TextView) v.findViewById(R.id.tvAmenityName)).setText(a.Description);
        TextView tvShort = v.findViewById(R.id.tvAmenityShortDescription);
        if (a.ShortDescription != null && a.ShortDescription.length() > 0) {
            tvShort.setText(a.ShortDescription);
            // Visibility is set explicitly because a recycled row may still be hidden from an
            // amenity that had no short description.
            tvShort.setVisibility(View.VISIBLE);
        } else {
            tvShort.setVisibility(View.GONE);
        }
        return v;
    }
}
