/*
 * Lists the clubs found by a club search, one row per club, and shows or hides the distance for
 * all rows at once. The constructor copies the given list, so the adapter's own add and remove
 * calls never change the caller's list. setShowDistance switches the flag and redraws the rows.
 */
package com.garrorex.garrorex.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.esporta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Club rows of the club search: name, address, city and, when the member's location is known,
 * the distance.
 */
public class SearchForClubAdapter extends ArrayAdapter<Club> {

    private boolean showDistance = false;

    public SearchForClubAdapter(Context context, List<Club> clubs) {
        // A null clubs list throws here, in the ArrayList copy.
        super(context, R.layout.search_for_club_row, new ArrayList<Club>(clubs));
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
        // Calling notifyDataSetChanged makes the visible rows pick up the new flag straight away.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.search_for_club_row, parent, false);
        }
        Club club = getItem(position);

        TextView tvClubName = v.findViewById(R.id.tvSearchClubName);
        TextView tvClubAddress = v.findViewById(R.id.tvSearchClubAddress);
        TextView tvClubCity = v.findViewById(R.id.tvSearchClubCity);
        TextView tvClubDistance = v.findViewById(R.id.tvSearchClubDistance);

        tvClubName.setText(club.getDescription());
        tvClubAddress.setText(club.getAddress());
        tvClubCity.setText(club.getCityState());
        // Visibility is set in both branches because rows are recycled. Without that, a reused row
        // would keep its last distance state.
        if (showDistance) {
            tvClubDistance.setVisibility(View.VISIBLE);
            tvClubDistance.setText(club.getDistanceText());
        } else {
            tvClubDistance.setVisibility(View.GONE);
        }
        return v;
    }
}
