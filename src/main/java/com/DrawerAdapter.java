/*
 * Supplies drawer rows from its own list of homepage items. Rows for items with a widget class
 * show a tile built by reflection in drawer style, and their text and icon views are hidden.
 */
package com;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageLib.HomepageItem;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<HomepageItem> {
	
	private Context context;
	private ArrayList<HomepageItem> list;
	
	public DrawerAdapter(Context context, ArrayList<HomepageItem> list) {
		// The superclass gets no data, so getCount and getItem are overridden to read the list
		// passed in here.
		super(context, R.layout.drawer_list);
		this.context = context;
		this.list = list;
	}
	
	public int getCount() { 
		return list.size();	
	}
	
	public HomepageItem getItem(int index){
		return list.get(index);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call and convertView is not reused, so a tile is built
		// again every time a row is bound.
		View rowView = inflater.inflate(R.layout.drawer_list, parent, false);
		
		HomepageItem item = list.get(position);
		
		TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
		ImageView imgIcon = (ImageView) rowView.findViewById(R.id.imgIcon);
		FrameLayout frsTile = (FrameLayout) rowView.findViewById(R.id.tile);
		
		// Items without a widget keep the inflated row as it is; this method sets no text or icon
		// on them.
		if(item.widget != null) {
			
			frsTile.setVisibility(View.VISIBLE);
			txtName.setVisibility(View.GONE);
			imgIcon.setVisibility(View.GONE);
			
			try {
			    // prefer the constructor that takes the page parameter, fall back to the two-argument one
			    Constructor ctor = null;
			    try {
			      // A lookup failure leaves ctor null, and the two-argument constructor is used
			      // below.
			      ctor = item.widget.getConstructor(
			    		  Context.class, 
			    		  HomepageTileWidgetBase.Style.class, 
			    		  HomePageParameter.class);
			    } catch (Exception e) {}
			     
			    try {
			    	HomepageTileWidgetBase tile = null;
			     
			    	if(ctor!=null) {
			    		tile = (HomepageTileWidgetBase)ctor.newInstance(
			    					context, HomepageTileWidgetBase.Style.drawer, 
			    					item.homePageParameter);
			    	} else {
			    		// If this constructor is also missing or fails, the error is logged with
			    		// tag "dev" and the row keeps an empty tile frame.
			    		tile = (HomepageTileWidgetBase)item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class)
				    		.newInstance(context, HomepageTileWidgetBase.Style.drawer);
			    	}
			    	
			    	if(tile != null) {
			    		frsTile.addView(tile);
			    	}
			    } catch (Exception e) {Log.d("dev", "instanciate widget: " + e.getMessage());}
			    
			} catch(Exception e) {} 
		}
		
		return rowView;
	}

	@SuppressWarnings("unused")
	private Spanned ProcessText(String val){
		// Replaces each literal backslash-n pair with a line break before HTML parsing, so "A\nB"
		// as typed in the data becomes "A<br />B".
		val = val.replace("\\n", "<br />");
		return Html.fromHtml(val, Html.FROM_HTML_MODE_LEGACY);
	}
}
