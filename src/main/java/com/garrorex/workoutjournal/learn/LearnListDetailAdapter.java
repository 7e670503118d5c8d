/*
 * Adapter that turns a flat list of learn entries into rows with a section header before each run
 * of entries sharing a category name. init builds rowKeys once in the constructor; getCount,
 * getItem and getView then read rows through it, with header keys pointing into sectionTitles and
 * entry keys into items.
 */
package com.garrorex.workoutjournal.learn;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.LearnData;

import java.util.ArrayList;

public class LearnListDetailAdapter extends ArrayAdapter<LearnData> {

	Context context; 
	int headerLayoutId;
	int layoutId;
	ArrayList<LearnData> items;
	LayoutInflater inflater;
	String _color;

	/**
	 * One key per visible row; its id indexes sectionTitles for headers and items for entries.
	 */
	private ArrayList<Key> rowKeys = new ArrayList<Key>();
	private ArrayList<String> sectionTitles = new ArrayList<String>();


	private class Key{
		
		public int id;
		public boolean isHeader;
		
		public Key(){		}	
		public Key(int _id, boolean _isHeader){
			id=_id;
			isHeader=_isHeader;
		}		
	}
	
	public LearnListDetailAdapter(Context context, int headertResourceId,int rowResourceId, ArrayList<LearnData> items, String color) {
		super(context, rowResourceId,items);		
		this.items = items;
		this.context = context;
		this.headerLayoutId=headertResourceId;
		this.layoutId=rowResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		_color=color;
		init();
	}
	
	// Builds the row list, inserting a header row whenever the category changes
	private void init(){

		String sectionTitle="";
		// Example: categories A, A, B give keys header 0, item 0, item 1, header 1, item 2, with
		// titles [A, B] and a count of five rows.
		for(int x=0;x<items.size();x++){

			if (sectionTitle.equals(items.get(x).categoryName)==false){
				sectionTitle=items.get(x).categoryName;
				sectionTitles.add(sectionTitle);
				rowKeys.add(new Key(sectionTitles.size()-1,true));
			}
			rowKeys.add(new Key(x,false));
		}

	}

	@Override
	public LearnData getItem(int i)
	{
		// Out-of-range positions and header rows both give null, which LearnActivityDetail uses to
		// ignore such taps.
		if (i<0 || i>=rowKeys.size())
			return null;

		Key key=rowKeys.get(i);
		if (key.isHeader) {
			return null;
		}
		else{
			return items.get(key.id);
		}
	}
	

	@Override
	public int getCount() {
		return rowKeys.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Key key = rowKeys.get(position);
			if (key.isHeader) {
				//Section Header
				convertView = inflater.inflate(headerLayoutId, parent, false);

				TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(sectionTitles.get(key.id));
				View viewDivider = convertView.findViewById(R.id.viewDivider);
				viewDivider.setVisibility(View.VISIBLE);

				// An empty colour, as LearnActivity sends for parents other than 18 and 19, gives
				// a grey divider.
				if (!_color.isEmpty())
					viewDivider.setBackgroundColor(Color.parseColor(_color));
				else
					viewDivider.setBackgroundColor(Color.GRAY);
			} else {
				LearnData data = items.get(key.id);
				//Individual Data
				convertView = inflater.inflate(layoutId, parent, false);
				//Add Title
				TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(data.title);
			}
		}
		catch (Exception e){
			// On error the message is logged and the row returned is whatever convertView holds at
			// that point, possibly a freshly inflated row not yet filled in.
			Log.d("krg","LearnListDetailAdapter: Error: " + e.getMessage());
		}
		return convertView;
	}
	
}
