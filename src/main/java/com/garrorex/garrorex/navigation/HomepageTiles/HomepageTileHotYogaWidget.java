/*
 * Builds a home-page tile that opens the hot yoga landing page in WebPageActivity. Each
 * constructor calls the matching base constructor and then init, which records the context, draws
 * the tile with the hotyoga_small drawable and binds btnAction to processOnClick. A click closes
 * the drawer through a local broadcast and sends the hotYoga analytics event. It then takes
 * HotYogaLandingPageURL from the saved MyZone object and starts the page, delayed in drawer style.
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

public class HomepageTileHotYogaWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    /**
     * Holds the constructor context, used for the broadcast, for LoadObject and for startActivity.
     */
    private Context context;

    public HomepageTileHotYogaWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileHotYogaWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileHotYogaWidget(Context context, Style style, HomePageParameter homePageParameter) {
        super(context, style, homePageParameter);
        init(context, null);
    }

    public HomepageTileHotYogaWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context,attrs);
    }

    public HomepageTileHotYogaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context,attrs);
    }

    public HomepageTileHotYogaWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The cast requires a FragmentActivity host and throws ClassCastException otherwise.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {
        View v = draw(R.drawable.hotyoga_small);

        // Clicks are bound to the btnAction row found in the view returned by the base draw.
        LinearLayout layout = v.findViewById(R.id.btnAction);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                processOnClick();
            }
        });

    }

    private void processOnClick() {
        // Tiles built with forLayout set never react to clicks.
        if (forLayout) return;

        // Sent before the isActiveButton test, so even the active tile closes the drawer when
        // tapped.
        Intent closeDrawerIntent = new Intent();
        closeDrawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawerIntent);

        if (isActiveButton) return;

        AnalyticsLib.TrackHome("home", "hotYoga", "");
        // The URL is read from the MyZone object stored under myzone. If nothing is stored the
        // method returns without opening anything.
        MyZone myZoneInfo = (MyZone)new Util().LoadObject(context, "myzone");
        if (myZoneInfo == null) return;

        // The page opens only when WarnIfNoConnection returns true; otherwise the click ends here.
        if (Lib.WarnIfNoConnection()) {
            final Intent i = new Intent(context, WebPageActivity.class);
            i.putExtra("url",myZoneInfo.HotYogaLandingPageURL);

            // Drawer tiles post the start Const.DrawerCloseDelay milliseconds later on the current
            // thread's Looper, so it follows the drawer close; other styles start at once.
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
