/*
 * The list is shared with ArrayAdapter, so setList refills it in place and removeClub deletes from
 * it. setLocation stores the user's position and redraws, and getView works out each club's
 * distance from that position with Lib.calculateDistance. Rows are reused when the list view
 * offers a recycled view.
 */
package com.garrorex.garrorex.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.FavoriteClub2;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

/**
 * Favorite club rows: name, today's hours, phone and, once a location is set, the distance. The
 * list given is the one shown, in its order.
 */
public class FavoritesClubsListAdapter extends ArrayAdapter<FavoriteClub2> {

    private ArrayList<FavoriteClub2> clubs;
    private int resource;
    /**
     * Both coordinates start at 0, so no distance shows until setLocation is given a real
     * position.
     */
    private double latitude = 0;
    private double longitude = 0;

    public FavoritesClubsListAdapter(Context context, int resource, ArrayList<FavoriteClub2> items) {
        super(context, resource, items);
        this.resource = resource;
        clubs = items;
    }

    public FavoriteClub2 get(int position) {
        return clubs.get(position);
    }

    public ArrayList<FavoriteClub2> getList() {
        return clubs;
    }

    public void setList(ArrayList<FavoriteClub2> list) {
        // The copy comes first so that setList(getList()) still works. Without it, clear() would
        // empty the source list too, and the adapter would end up empty.
        ArrayList<FavoriteClub2> copy = new ArrayList<>(list);
        clubs.clear();
        clubs.addAll(copy);
        notifyDataSetChanged();
    }

    public void removeClub(String clubId) {
        // Backwards, so removals do not shift unchecked entries; every club with that ID is
        // removed.
        for (int i = clubs.size() - 1; i >= 0; i--) {
            if (clubs.get(i).ClubId.equals(clubId))
                clubs.remove(i);
        }
        notifyDataSetChanged();
    }

    /**
     * 0,0 means no location, and no distance is shown.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        FavoriteClub2 club = clubs.get(position);

        ((TextView) v.findViewById(R.id.tvFavoriteClubName)).setText(club.ClubName);
        ((TextView) v.findViewById(R.id.tvFavoriteClubHours)).setText(club.ClubHours);
        ((TextView) v.findViewById(R.id.tvFavoriteClubPhone)).setText(club.ClubPhone);
        TextView tvDistance = v.findViewById(R.id.tvFavoriteClubDistance);
        // A distance is shown only when the user's position and the club's coordinates are both
        // set, non-null and not 0,0.
        if ((latitude != 0 || longitude != 0) && club.ClubLat != null && club.ClubLon != null
                && (club.ClubLat != 0 || club.ClubLon != 0)) {
            double distance = Lib.calculateDistance(latitude, longitude, club.ClubLat, club.ClubLon);
            // One decimal place in the default locale, so a distance of 3.46 shows as "3.5 mi".
            tvDistance.setText(String.format("%.1f mi", distance));
            tvDistance.setVisibility(View.VISIBLE);
        } else {
            tvDistance.setVisibility(View.GONE);
        }
        return v;
    }
}
