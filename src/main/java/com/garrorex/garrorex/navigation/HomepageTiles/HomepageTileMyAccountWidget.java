/*
 * Builds a home tile that opens MembershipActivity with MembershipActivity.tabNames.account under
 * the "tab" extra. Every constructor calls init, which stores the context, sets the target
 * activity and draws the tile with the myaccount_small drawable. A tap calls processOnClick. For
 * layout-only tiles it does nothing. Otherwise it broadcasts a drawer close, stops if the button
 * is active, logs myAccount and starts the activity, after Const.DrawerCloseDelay in drawer style.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.membership.MembershipActivity;
import com.lib.AnalyticsLib;

/**
 * Home tile that opens MembershipActivity on the account tab.
 */
public class HomepageTileMyAccountWidget extends HomepageTileWidgetBase {

    /**
     * Stored by init; used for the broadcast and the activity start, including the delayed start.
     */
    private Context context;

    public HomepageTileMyAccountWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMyAccountWidget(Context context, Style style) {
        super(context, style);
        // Also writes the inherited style field, which processOnClick checks for Style.drawer.
        this.style = style;
        init(context, null);
    }

    public HomepageTileMyAccountWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // processOnClick creates its Intent from this inherited field, so init sets it before
        // drawing.
        this.activityToStart = MembershipActivity.class;
        draw();
    }

    private void draw() {
        // The base draw(int) returns the tile view; it needs a LinearLayout with id btnAction, or
        // the lines below throw.
        View layout = draw(R.drawable.myaccount_small);

        LinearLayout btnAction = (LinearLayout) layout.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // When forLayout is set, a tap returns before anything else happens.
        if (forLayout) return;

        final Intent intentMenuCommand = new Intent();
        intentMenuCommand.setAction("com.garrorex.drawer.action.CLOSE");
        // Sent on each live tap, before the isActiveButton check.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentMenuCommand);

        // The button being active ends the tap after the broadcast, with no tracking and no
        // navigation.
        if(isActiveButton) return;

        AnalyticsLib.TrackHome("home", "myAccount", "");
        final Intent intent = new Intent(context, activityToStart);
        // Passes the account value of MembershipActivity.tabNames under the "tab" key.
        intent.putExtra("tab", MembershipActivity.tabNames.account);

        if(style == Style.drawer) {
            // The Handler takes the calling thread's looper, so MembershipActivity starts on the
            // UI thread Const.DrawerCloseDelay milliseconds later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    context.startActivity(intent);
                }
            }, Const.DrawerCloseDelay);
        }
        else {
            // Other styles start MembershipActivity immediately.
            context.startActivity(intent);
        }
    }
}
