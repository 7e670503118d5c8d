/*
 * ArrayAdapter that shows each EventType's EventDescription in a mycal_eventype_listitem row.
 * getCount reads the list the adapter holds, and getView takes items through ArrayAdapter's
 * getItem; both read the list object passed to the constructor.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.EventType;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class EventTypesAdapter extends ArrayAdapter<EventType>{

	Context mContext;
	ArrayList<EventType> EventTypeList;
	
	public EventTypesAdapter(Context context, ArrayList<EventType> list) {
		super(context, R.layout.mycal_eventype_listitem, list);
		mContext = context;
		EventTypeList = list;
	}
		
	/**
	 * Counts the held list, which is the same object ArrayAdapter was given, so the count and
	 * getItem agree.
	 */
	public int getCount() {
		return EventTypeList.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		 EventType item = getItem(position);
		 
		 LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // A new row is inflated on each call; the passed convertView is replaced rather than
		 // recycled.
		 convertView = layoutInflater.inflate(R.layout.mycal_eventype_listitem, parent, false);

		 TextView textview_EventType = (TextView) convertView.findViewById(R.id.textview_EventType);
		 
		 textview_EventType.setText(item.EventDescription);
		 
		 return convertView;
		 
	}
}
