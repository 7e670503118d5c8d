/*
 * Builds a homepage tile that opens a web page whose address comes from a saved MyZone object.
 * Like its sibling tiles, its constructors defer to the inherited base, and init stores the
 * context and draws the tile image with a click listener. Unlike them it sets no activityToStart
 * and always launches WebPageActivity. A tap closes the drawer, stops for layout-only or active
 * tiles, checks connectivity, loads the stored zone, and passes its stretch landing URL as the
 * "url" extra, delaying the start in the drawer style.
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

public class HomepageTileStretchWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileStretchWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileStretchWidget(Context context, Style style) {
        super(context, style);
        // Set before init so draw and the click path see this style.
        this.style = style;
        init(context, null);
    }

    public HomepageTileStretchWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileStretchWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileStretchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileStretchWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Fails with ClassCastException when the context is not a FragmentActivity.
        this.activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {
        int drawableResourceId = R.drawable.amen_stretch;
        View layout = draw(drawableResourceId);

        LinearLayout btnAction = (LinearLayout) layout.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });

    }

    private void processOnClick() {

        if (forLayout) return;

        final Intent intentMenuCommand = new Intent();
        intentMenuCommand.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentMenuCommand);

        // The drawer-close broadcast has already gone out, so an active tile only closes the
        // drawer.
        if(isActiveButton) return;

        // Navigation happens only when Lib.WarnIfNoConnection() returns true; on false the method
        // ends after the broadcast.
        if (Lib.WarnIfNoConnection()) {
            Util utl = new Util();
            // Reads the object saved under the "myzone" key; the cast assumes whatever was stored
            // there is a MyZone.
            MyZone myZone = (MyZone) utl.LoadObject(context, "myzone");
            // With no saved zone there is no URL to open, so the tap quietly does nothing further.
            if (myZone == null) return;
            String strURLForWebView = myZone.StretchLandingPageURL;

            final Intent intent = new Intent(context, WebPageActivity.class);
            // The URL is passed as stored, including null if the zone holds none.
            intent.putExtra("url", strURLForWebView);

            //Sync transition between drawer close and page transition
            if(style == HomepageTileWidgetBase.Style.drawer) {
                // Delays the start by Const.DrawerCloseDelay so the drawer finishes closing first.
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
