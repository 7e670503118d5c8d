/*
 * Builds a home-page tile that opens the HIIT landing page inside WebPageActivity. Every
 * constructor hands its arguments to the base tile and then calls init, which keeps the context,
 * draws the tile with the hiit_small drawable and binds the btnAction row to processOnClick. A
 * click first broadcasts a drawer-close action, then reads the MyZone object saved under myzone
 * for the URL. It starts the page at once, or after Const.DrawerCloseDelay when the tile sits in
 * the drawer.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.Const;
import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTileHiitWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    /**
     * Constructor context, used for the local broadcast, the stored-object lookup and starting the
     * web page.
     */
    private Context context;

    public HomepageTileHiitWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileHiitWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileHiitWidget(Context context, Style style, HomePageParameter homePageParameter) {
        super(context, style, homePageParameter);
        init(context, null);
    }

    public HomepageTileHiitWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context,attrs);
    }

    public HomepageTileHiitWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context,attrs);
    }

    public HomepageTileHiitWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The hosting context must be a FragmentActivity, or this cast throws ClassCastException
        // during construction.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {
        View v = draw(R.drawable.hiit_small);

        // Only the btnAction row inside the view returned by the base draw takes clicks, not the
        // whole tile.
        LinearLayout layout = v.findViewById(R.id.btnAction);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                processOnClick();
            }
        });

    }

    private void processOnClick() {
        // With forLayout set the tile ignores clicks completely, before any broadcast or
        // analytics.
        if (forLayout) return;

        // The close broadcast goes out before the isActiveButton check, so tapping the active tile
        // still closes the drawer but opens nothing.
        Intent closeDrawerIntent = new Intent();
        closeDrawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawerIntent);

        if (isActiveButton) return;

        AnalyticsLib.TrackHome("home", "hiit", "");
        MyZone myZoneInfo = (MyZone)new Util().LoadObject(context, "myzone");
        // With no saved MyZone object the click ends silently, after the analytics event has
        // already been sent.
        if (myZoneInfo == null) return;

        // Navigation goes ahead only when WarnIfNoConnection returns true.
        if (Lib.WarnIfNoConnection()) {
            final Intent i = new Intent(context, WebPageActivity.class);
            i.putExtra("url",myZoneInfo.HIITLandingPageURL);

            // In drawer style, a Handler on the current thread's Looper delays the start by
            // Const.DrawerCloseDelay milliseconds so the drawer can close first. Other styles
            // start the page immediately.
            if (style == Style.drawer) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        context.startActivity(i);
                    }
                }, Const.DrawerCloseDelay);
            } else {
                context.startActivity(i);
            }
        }
    }
}
