/*
 * Renders a homepage tile with the amen_group_training drawable that opens, in WebPageActivity,
 * the group training landing page named by the saved MyZone object. init keeps the context, casts
 * it to a FragmentActivity and draws the tile. A click closes the drawer and, unless the tile is
 * the active button, loads MyZone and calls Lib.WarnIfNoConnection. Only on a true result does it
 * track the event and start the page, after Const.DrawerCloseDelay in drawer style.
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

public class HomepageTileGroupTrainingWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    private Context context;

    public HomepageTileGroupTrainingWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileGroupTrainingWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileGroupTrainingWidget(Context context, Style style, HomePageParameter parameters)
    {
        super(context, style,parameters);
        init(context, null);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        init(context, attrs);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // The context must be a FragmentActivity or this cast throws.
        activity = (FragmentActivity) getContext();

        draw();
    }

    private void draw() {
        View view = draw(R.drawable.amen_group_training);
        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // Layout-only tiles return before the close broadcast.
        if (forLayout) return;

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);

        // The active button closes the drawer but loads nothing and opens nothing.
        if (isActiveButton) return;

        // Loaded before the connection check; a missing saved object opens nothing.
        MyZone mZone = (MyZone) new Util().LoadObject(context, "myzone");
        if (mZone == null) return;

        // Analytics and navigation happen only when this returns true; on false the click ends
        // with the drawer already closed.
        if (Lib.WarnIfNoConnection()) {

            AnalyticsLib.TrackHome("home", "grouptraining", "");

            final Intent intent = new Intent(context, WebPageActivity.class);

            // The landing page URL is passed unchanged, with no customer parameters added.
            intent.putExtra("url", mZone.GroupTrainingLandingPageURL);

            // Drawer style delays the start by Const.DrawerCloseDelay milliseconds on a Handler
            // for the current thread; other styles start immediately.
            if(style == Style.drawer)   {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        context.startActivity(intent);
                    }
                }, Const.DrawerCloseDelay);
            }
            else {
                context.startActivity(intent);
            }
        }
    }
}
