/*
 * Binds each ClubExtended to a list row showing its description, club type, address, rank and
 * distance. A typed club shows its type in a script font with the letters spaced out, and an
 * untyped club hides the type label. The stored distance picks the case: -1 hides it, 0 means not
 * yet computed and triggers a one-off GPS reading whose result is written back into the club, and
 * any other value is shown as formatted text. Views are reused only for clubs without a type;
 * typed rows are inflated fresh each time.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.esporta.R;
import com.garrorex.lib.DistanceCalc;

import java.util.ArrayList;

public class FindClubAdapter extends ArrayAdapter<ClubExtended> {
    private Context context;
    private ArrayList<ClubExtended> clubs;
    private double lat;
    private double lon;
    private DistanceCalc distanceCalc = new DistanceCalc();
    private GPSTracker gps;


    public FindClubAdapter(Context context, ArrayList<ClubExtended> clubs) {
        super(context, R.layout.findclub_fragment_clublistitem, clubs);
        this.context = context;
        this.clubs = clubs;
        // One tracker is shared across all rows of this adapter and is queried only when a club's
        // distance is still 0.
        gps = new GPSTracker(getContext());

    }

    @Override
    public int getCount() {
        return clubs.size();
    }

    @Override
    public ClubExtended getItem(int position) {
        return clubs.get(position);
    }

    static class ViewHolder {
        TextView description;
        TextView type;
        TextView address;
        TextView distance;
        TextView rank;
        ImageView imageview_BrandIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Trimmed and upper-cased so the empty check and the letter spacing ignore surrounding
        // blanks and case.
        String clubType = clubs.get(position).club.getClubType().trim().toUpperCase();
        Club club = clubs.get(position).club;

        // Only rows without a club type are recycled; typed rows are always inflated fresh
        if ((convertView != null) && (clubType.length() == 0)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.findclub_fragment_clublistitem, parent,
                    false);
            holder.description = (TextView) convertView.findViewById(R.id.textView_SearchDescription);
            holder.type = (TextView) convertView.findViewById(R.id.txtClubType);
            holder.address = (TextView) convertView.findViewById(R.id.textView_SearchAddress);
            holder.distance = (TextView) convertView.findViewById(R.id.textView_SearchDistance);
            holder.rank = (TextView) convertView.findViewById(R.id.textView_searchRank);

            holder.imageview_BrandIcon = (ImageView) convertView.findViewById(R.id.imageview_BrandIcon);

            convertView.setTag(holder);
        }
        holder.description.setText(clubs.get(position).club.getDescription());
        if (clubType.length() > 0) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/poetica_chancery.ttf");
            holder.type.setTypeface(tf);
            StringBuilder newType = new StringBuilder();

            // Space out the letters of the club type
            for (int i = 0; i < clubType.length(); i++) {
                // Each letter is followed by one space, so "Gold" becomes "G O L D " with a
                // trailing space.
                newType.append(clubType.substring(i, i + 1)).append(" ");
            }
            holder.type.setText(newType.toString());

        } else {
            holder.type.setVisibility(View.GONE);

        }
        holder.address.setText(clubs.get(position).club.getAddress());
        // The rank is followed by a period, so rank 3 is shown as "3.".
        holder.rank.setText(String.valueOf(clubs.get(position).rank) + ".");


        // Reset first, because a reused row may have had the distance hidden by an earlier club.
        holder.distance.setVisibility(View.VISIBLE);
        if (clubs.get(position).club.getDistance() == -1) {
            holder.distance.setVisibility(View.GONE);

        } else if (clubs.get(position).club.getDistance() == 0) {
            if (gps.canGetLocation()) {

                Location myLocation = gps.getLocation();
                // GPS is stopped right after a single reading rather than kept running while the
                // list is shown.
                gps.stopUsingGPS();
                if (myLocation != null) {
                    // If no fix arrives, the distance stays uncomputed and is tried again on a
                    // later bind.
                    lat = myLocation.getLatitude();
                    lon = myLocation.getLongitude();

                    // Storing the result in the club makes later binds of this row take the final
                    // branch and skip GPS.
                    clubs.get(position).club.setDistance(DistanceCalc.calculateDistance2(lat, lon, clubs.get(position).club.getLatitude(), clubs.get(position).club.getLongitude()));

                    holder.distance.setText(clubs.get(position).club.getDistanceText());
                } else {
                    holder.distance.setVisibility(View.GONE);
                }
            } else {
                holder.distance.setVisibility(View.GONE);
            }

        } else {
            holder.distance.setText(clubs.get(position).club.getDistanceText());
        }

        return convertView;
    }
}
