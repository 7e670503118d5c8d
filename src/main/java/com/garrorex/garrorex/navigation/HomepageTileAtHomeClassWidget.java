/*
 * Builds the homepage "athomeworkouts" tile: init reads login state and the shared parameter map,
 * then draw inflates homepage_tile_athomeworkouts and styles it from that key's entry. A tap loads
 * the saved MyZone and CustomerBasic objects and records an analytics event. It opens
 * PTVideoListActivity only when the stored login flag is set, the zone enables PT videos and the
 * customer has some form of training. Any exception in the tap is caught and printed, so a failed
 * check or load leaves the user on the homepage.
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

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.ptvideos.PTVideoListActivity;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileAtHomeClassWidget extends HomepageTileWidgetBase {

	private Context context;
	FragmentActivity activity;
	HashMap<String, HomePageParameter> homePageParameters;
	boolean loggedIn = false;

	public HomepageTileAtHomeClassWidget(Context context) {
		super(context, null);
		init(context, null);
	}
	
	// The forms HomepageLib and the drawer build tiles with; this tile draws one look for every style.
	public HomepageTileAtHomeClassWidget(Context context, Style style) {
		super(context, style);
		init(context, null);
	}

	public HomepageTileAtHomeClassWidget(Context context, Style style, HomePageParameter parameters) {
		super(context, style, parameters);
		init(context, null);
	}

	public HomepageTileAtHomeClassWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}
	
	public HomepageTileAtHomeClassWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		// The cast requires a FragmentActivity context and throws during construction otherwise.
		activity = (FragmentActivity)getContext();
		// Login state is read once here, and the tap uses this stored value, so a later login or
		// logout is not seen until the tile is rebuilt.
		loggedIn = new Lib().IsUserLoggedIn(context);
		homePageParameters = getHomePageParameters();
		draw();
	} 

	private void draw() {
	    LayoutInflater inflater = (LayoutInflater)   
	        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    View v = inflater.inflate(R.layout.homepage_tile_athomeworkouts, this, true);
		// A missing "athomeworkouts" entry leaves the inflated layout unstyled and not clickable.
		HomePageParameter hpp = homePageParameters.get("athomeworkouts");
		if (hpp != null) {
			FrameLayout btnAction = (FrameLayout)v.findViewById(R.id.btnAction);
			// Each colour string must parse with Color.parseColor, for example "#00AA00". A
			// malformed one throws IllegalArgumentException and stops the drawing.
			btnAction.getBackground().setColorFilter(Color.parseColor(hpp.BorderColor), PorterDuff.Mode.SRC_IN);
			TextView tvLine1 = (TextView)v.findViewById(R.id.tvLine1);
			tvLine1.setText(G2TextLib.formatText(hpp.TextLine1));
			tvLine1.setTextColor(Color.parseColor(hpp.Text1Color));
			// Line two is styled only when its text is non-empty.
			if (hpp.TextLine2.length() > 0) {
				TextView tvLine2 = (TextView)v.findViewById(R.id.tvLine2);
				tvLine2.setText(G2TextLib.formatText(hpp.TextLine2));
				tvLine2.setTextColor(Color.parseColor(hpp.Text2Color));
			}
			ImageView imgIcon = (ImageView)v.findViewById(R.id.imgIcon);
			imgIcon.setColorFilter(Color.parseColor(hpp.IconColor));

			btnAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AppUtil myApp = new AppUtil();
						Util util = new Util();
						// Both objects are read by key from Util's saved storage. A null MyZone is
						// treated below as videos disabled.
						MyZone data = (MyZone)util.LoadObject(context, "myzone");
						CustomerBasic cb = (CustomerBasic)util.LoadObject(context, "CustomerBasic");

						Boolean isPTVideosEnabled = false;
						if (data != null) {
							// Only the value 1 enables videos, so 0, 2 or a null zone all leave
							// the flag false.
							isPTVideosEnabled = data.IsPTVideosEnabled == 1;
						}

						// Tracking runs on every tap, even when the access check below fails and
						// nothing opens.
						AnalyticsLib.TrackHome("home", "athomeworkouts", "");
						// Only logged-in members with training access open the video list
						if (loggedIn && isPTVideosEnabled && (cb.HasTraining || cb.HasUnlimitedTraining || cb.HasUnlimitedPrivateTraining)) {
							Intent i = new Intent(context, PTVideoListActivity.class);
							i.putExtra("CategoryID", 0);
							i.putExtra("STUDIOZONEFLAG",false);
							context.startActivity(i);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The map comes from com.garrorex.lib.Lib, not from the com.garrorex.api.Lib used for the
	 * login check.
	 */
	private HashMap<String, HomePageParameter> getHomePageParameters() {
		return com.garrorex.lib.Lib.getHomePageParameters();
	}

}
