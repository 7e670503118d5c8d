/*
 * Feeds a list view a fixed menu of five entries built by LoadMenu in the constructor. getCount,
 * getItem and getView all read that one icons list. Each row reuses or inflates adapter_navigation
 * and is filled with its entry's icon and label.
 */
package com.garrorex.garrorex.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.NavigationIcon;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<NavigationIcon> icons;
	
	/**
	 * LoadMenu must run here, because icons is null until it does and getCount would throw.
	 */
	public NavigationAdapter(Context context){
		this.context = context;
		LoadMenu();
	}
	
	public int getCount() {
		return icons.size();
	}

	public NavigationIcon getItem(int position) {
		return icons.get(position);
	}

	/**
	 * The row id is just the position (0 to 4), not the first NavigationIcon argument.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the inflated layout. attachToRoot is false because the list
		// itself adds the returned row.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_navigation, parent, false);
		}
		
		// Icon and label are set on every call, since a reused row still shows the entry it last
		// held.
		ImageView imgIcon = (ImageView)convertView.findViewById(R.id.imageView_NavigationIcon);
		TextView tvLabel = (TextView)convertView.findViewById(R.id.textView_NavigationIcon);
		imgIcon.setImageResource(icons.get(position).getThumb());
		tvLabel.setText(icons.get(position).getIconLabel());
		
		return convertView;
	}
	
	/**
	 * Insertion order is display order: position 0 is "Contact Us" and position 4 is "Privacy
	 * Policy".
	 */
	private void LoadMenu(){
		icons = new ArrayList<>();
		icons.add(new NavigationIcon(2, R.drawable.phone, "Contact Us"));
		icons.add(new NavigationIcon(3, R.drawable.chat, "Share this App"));
		icons.add(new NavigationIcon(4, R.drawable.favorite_on, "Write a Review"));
		icons.add(new NavigationIcon(5, R.drawable.pass, "Terms & Conditions"));
		icons.add(new NavigationIcon(6, R.drawable.folder_lock, "Privacy Policy"));
	}
}
