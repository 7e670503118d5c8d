/*
 * Home tile that greets the member and shows their membership status. Tapping it opens
 * MembershipActivity on the account tab. The base constructor runs first and sets loggedIn, which
 * this draw() depends on. draw() then overwrites the base's line texts with the member's name and
 * status, read from locally stored objects. The click path closes the drawer, then starts the
 * activity: at once, or after a delay in the drawer.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MemberStatus;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.membership.MembershipActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

/**
 * Welcome tile: greets the member by first name, shows the membership status on its status colour,
 * and opens MembershipActivity on the account tab.
 */
public class HomepageTileWelcomeStatusWidget extends HomepageTileWidgetBase {

    /**
     * This hides the base's public context field. init assigns it before draw() loads stored
     * objects with it.
     */
    private Context context;

    public HomepageTileWelcomeStatusWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileWelcomeStatusWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileWelcomeStatusWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileWelcomeStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileWelcomeStatusWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileWelcomeStatusWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // processOnClick starts this class, and setActivityName compares its simple name to mark
        // the tile as active.
        this.activityToStart = MembershipActivity.class;
        draw();
    }

    private void draw() {
        View layout = draw(R.drawable.membership);
        // The customer is the object stored locally under the key "CustomerBasic". It is null when
        // nothing was stored.
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(context, "CustomerBasic");
        if (loggedIn && customer != null && customer.FirstName != null) {
            tvLine1.setText(context.getString(R.string.home_tile_welcome, customer.FirstName));
        }
        // The member status is only looked up for logged-in users.
        MemberStatus status = loggedIn ? new AppUtil().GetMemberStatus(context) : null;
        if (style != Style.bottom && status != null && status.Status != null) {
            tvLine2.setText(status.Status);
            tvLine2.setVisibility(View.VISIBLE);
            // StatusBgColor holds hex digits without '#'.
            if (status.StatusBgColor != null && status.StatusBgColor.length() > 0) {
                // For example, "1E88E5" becomes "#1E88E5" for Color.parseColor, which throws if
                // the value is not a colour.
                tvLine2.setBackgroundColor(Color.parseColor("#" + status.StatusBgColor));
            }
        }

        LinearLayout btnAction = (LinearLayout) layout.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // Tiles with forLayout set ignore taps.
        if (forLayout) return;

        final Intent intentMenuCommand = new Intent();
        intentMenuCommand.setAction("com.garrorex.drawer.action.CLOSE");
        // Sent before the active check, so tapping the current screen's tile still closes the
        // drawer.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentMenuCommand);

        if(isActiveButton) return;

        AnalyticsLib.TrackHome("home", "welcomeStatus", "");
        final Intent intent = new Intent(context, activityToStart);
        // The account tab is always requested, whatever the parameters say.
        intent.putExtra("tab", MembershipActivity.tabNames.account);

        // Drawer tiles wait Const.DrawerCloseDelay milliseconds after the close broadcast before
        // starting. The Handler runs the start on the click's thread.
        if(style == Style.drawer) {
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
