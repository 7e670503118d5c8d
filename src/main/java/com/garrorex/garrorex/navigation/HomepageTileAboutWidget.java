/*
 * Builds the homepage "about" tile. Every constructor calls init, which reads login state and the
 * shared home-page parameter map, then draws the tile. draw inflates homepage_tile_about into this
 * view. If the map has an "about" entry, draw tints the border, text lines and icon from that
 * entry's colour strings and makes a tap record an analytics event and open AboutActivity. Without
 * that entry, the layout is shown as inflated, with no styling and no click handler.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.about.AboutActivity;
import com.g2.lib.G2TextLib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileAboutWidget extends HomepageTileWidgetBase {

	private Context context;
	FragmentActivity activity;
	HashMap<String, HomePageParameter> homePageParameters;
	boolean loggedIn = false;
	
	public HomepageTileAboutWidget(Context context) {
		super(context, null);
		init(context, null);
	}
	
	// The forms HomepageLib and the drawer build tiles with; this tile draws one look for every style.
	public HomepageTileAboutWidget(Context context, Style style) {
		super(context, style);
		init(context, null);
	}

	public HomepageTileAboutWidget(Context context, Style style, HomePageParameter parameters) {
		super(context, style, parameters);
		init(context, null);
	}

	public HomepageTileAboutWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageTileAboutWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
		init(context, attrs);
	}

	public HomepageTileAboutWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		// This cast needs the view's context to be a FragmentActivity, and any other context
		// throws ClassCastException during construction.
		activity = (FragmentActivity)getContext();
        loggedIn = new Lib().IsUserLoggedIn(context);
        // The map must be loaded before draw, which reads it straight away.
        homePageParameters = getHomePageParameters();

		// Drawing happens inside construction, so the tile is complete once any constructor
		// returns.
		draw();
	} 
	
	private void draw() {
	    LayoutInflater inflater = (LayoutInflater)   
	        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    // With attachToRoot true the layout becomes a child of this tile, and the returned v is
	    // the tile itself, so the lookups below search the inflated children.
	    View v = inflater.inflate(R.layout.homepage_tile_about, this, true);
		// The shared map is keyed by tile name, and "about" picks this tile's settings.
		HomePageParameter hpp = homePageParameters.get("about");
		if (hpp != null) {
			FrameLayout btnAction = (FrameLayout)v.findViewById(R.id.btnAction);
			// Color.parseColor takes strings such as "#FF0000" or "#80FF0000" and throws
			// IllegalArgumentException on any other form. SRC_IN keeps the background's shape and
			// replaces its colour.
			btnAction.getBackground().setColorFilter(Color.parseColor(hpp.BorderColor), PorterDuff.Mode.SRC_IN);
			TextView tvLine1 = (TextView)v.findViewById(R.id.tvLine1);
			tvLine1.setText(G2TextLib.formatText(hpp.TextLine1));
			tvLine1.setTextColor(Color.parseColor(hpp.Text1Color));
			// The second line is set only when its text is non-empty, and otherwise keeps what the
			// layout gives it.
			if (hpp.TextLine2.length() > 0) {
				TextView tvLine2 = (TextView)v.findViewById(R.id.tvLine2);
				tvLine2.setText(G2TextLib.formatText(hpp.TextLine2));
				tvLine2.setTextColor(Color.parseColor(hpp.Text2Color));
			}
			ImageView imgIcon = (ImageView)v.findViewById(R.id.imgIcon);
			imgIcon.setColorFilter(Color.parseColor(hpp.IconColor));

			btnAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The event is recorded before the activity starts, with an empty third
					// argument.
					AnalyticsLib.TrackHome("home", "about", "");
					Intent i = new Intent(context, AboutActivity.class);
					context.startActivity(i);
				}
			});
		}

	}

	/**
	 * The parameter map comes from com.garrorex.lib.Lib, while the login check uses the different
	 * com.garrorex.api.Lib.
	 */
	private HashMap<String, HomePageParameter> getHomePageParameters() {
		return com.garrorex.lib.Lib.getHomePageParameters();
	}
}
