/*
 * Adapter for the top-level learn list: each row shows an entry's category name and, only when
 * built for category 0, a header with the parent name and a divider coloured by parent category.
 */
package com.garrorex.workoutjournal.learn;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.LearnData;

import java.util.ArrayList;

public class LearnListAdapter extends ArrayAdapter<LearnData> {

	Context context; 
	int layoutId;
	ArrayList<LearnData> items;
	int categoryId ;
	
	public LearnListAdapter(Context context, int rowResourceId, ArrayList<LearnData> items, int categoryId) {
		super(context, rowResourceId,items);		
		this.items = items;
		this.context = context;
		this.categoryId=categoryId;
		this.layoutId=rowResourceId;
	}
	

	/**
	 * Reads straight from the list passed in, so positions match the loaded entries one to one.
	 */
	@Override
	public LearnData getItem(int i)
	{
		return items.get(i);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// A new row is inflated on each call, so every row starts from the layout's own visibility
		// and colours.
		convertView = inflater.inflate(layoutId, parent, false); 	

		LearnData data = items.get(position);
		TextView txtTitle= (TextView) convertView.findViewById(R.id.txtTitle);
		TextView txtHeader= (TextView) convertView.findViewById(R.id.txtHeader);
		View viewDivider = convertView.findViewById(R.id.viewDivider);

		txtTitle.setText(data.categoryName);

		//If we are at the top level then show the parent
		if (categoryId==0) {
			txtHeader.setVisibility(View.VISIBLE);
			txtHeader.setText(data.ParentcategoryName);
			viewDivider.setVisibility(View.VISIBLE);
			//Change Color
			if (data.ParentcategoryId==18)
				viewDivider.setBackgroundColor(Color.parseColor("#FFD61EB6"));
			else if (data.ParentcategoryId==19)
				viewDivider.setBackgroundColor(Color.parseColor("#FF3396FF"));
			else
				viewDivider.setBackgroundColor(Color.GRAY);
		}
		return convertView;
	}
	
}
