/*
 * Supplies the rows of a ListView of Club objects. Each row is inflated from the club-detail
 * layout, or reused when the list hands back a recycled row, and is then filled with the distance
 * text, description and address of the club at that position. getClub returns the Club behind a
 * row position from the same list the adapter displays.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.esporta.R;

import java.util.ArrayList;

@Deprecated
public class FindClassClubListAdapter extends ArrayAdapter<Club>
{
    private Context context;
    private ArrayList<Club> clubs;

    public FindClassClubListAdapter(Context context, ArrayList<Club> clubs)
    {
        super(context, R.layout.findclass_fragment_clublistdetail, clubs);
        this.context = context;
        this.clubs = clubs;
    }

    public Club getClub(int position)
    {
        return clubs.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;


        // A new row is inflated only when there is no recycled one. A recycled row still shows the
        // previous club, so all three fields below must be set on every call.
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.findclass_fragment_clublistdetail, parent, false);
        }

        TextView TextView_Description = (TextView) rowView.findViewById(R.id.textView_SearchDescription);
        TextView TextView_Address = (TextView) rowView.findViewById(R.id.textView_SearchAddress);
        TextView TextView_Distance = (TextView) rowView.findViewById(R.id.textView_SearchDistance);
        TextView_Distance.setText(clubs.get(position).getDistanceText());
        TextView_Description.setText(clubs.get(position).getDescription());
        TextView_Address.setText(clubs.get(position).getAddress());

        return rowView;
    }

}
