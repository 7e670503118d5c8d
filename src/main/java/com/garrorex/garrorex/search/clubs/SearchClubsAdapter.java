/*
 * Shows clubs as rows of description, address and distance text, inflating a new row on every
 * getView call instead of reusing convertView.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class SearchClubsAdapter extends ArrayAdapter<Club> {
	private Context context;
	private ArrayList<Club> clubs;
	
	public SearchClubsAdapter(Context context,
			ArrayList<Club> clubs) {
		super(context, R.layout.search_fragment_listdetail, clubs);
		this.context=context;
		this.clubs=clubs;
	}

	/**
	 * Returns the club at a position in the list given to the constructor.
	 */
	public Club getClub(int position){
		return clubs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflator.inflate(R.layout.search_fragment_listdetail, parent, false);
		TextView description=(TextView) rowView.findViewById(R.id.textView_SearchDescription);
		TextView address=(TextView) rowView.findViewById(R.id.textView_SearchAddress);
		TextView distance=(TextView) rowView.findViewById(R.id.textView_SearchDistance);
		
		description.setText(clubs.get(position).getDescription());
		address.setText(clubs.get(position).getAddress());
		// A distance of exactly -1.0 hides the distance field. The row is freshly inflated on each
		// call, so the hidden state never carries over to another club.
		if (clubs.get(position).getDistance()==-1.0){
			distance.setVisibility(View.GONE);
		} else {
			distance.setText(clubs.get(position).getDistanceText());
		}
		return rowView;
	}

}
