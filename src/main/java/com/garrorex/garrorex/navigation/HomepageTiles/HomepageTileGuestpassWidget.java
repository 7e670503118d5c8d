/*
 * Renders a homepage tile with the guest_small drawable that routes a click to one of three guest
 * screens. init keeps the context, casts it to a FragmentActivity, sets activityToStart to
 * GuestsActivity and draws the tile. A click closes the drawer by local broadcast and, unless the
 * tile is the active button, chooses a screen by login state. Logged-in users go to
 * GuestsActivity. Others go to club search in free-pass mode or to FreePassBarcodeActivity,
 * depending on AppUtil.CanCreateGuestPass.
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

import com.garrorex.app.AppUtil;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.freepass.FreePassBarcodeActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.lib.AnalyticsLib;

public class HomepageTileGuestpassWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    private Context context;

    public HomepageTileGuestpassWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileGuestpassWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileGuestpassWidget(Context context, Style style, HomePageParameter parameters)
    {
        super(context, style,parameters);
        init(context, null);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        init(context, attrs);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        init(context, attrs);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Throws ClassCastException if the view is built with a context that is not a
        // FragmentActivity.
        activity = (FragmentActivity) getContext();

        activityToStart = GuestsActivity.class;

        draw();
    }

    private void draw() {
        View view = draw(R.drawable.guest_small);
        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        if (forLayout) return;

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);

        // The active button has already sent the close broadcast; no screen is opened for it.
        if (isActiveButton) return;

        // The logged-in branch is the only one that records analytics. It starts GuestsActivity at
        // once even in drawer style, with no Const.DrawerCloseDelay wait.
        if(loggedIn){

            AnalyticsLib.TrackHome("home", "vipGuestPass", "");

            final Intent intent = new Intent(context, activityToStart);
            context.startActivity(intent);

        } else {
            // Evaluated anew on every click: true leads to club search, false to the barcode
            // screen.
            boolean canGuest = new AppUtil().CanCreateGuestPass();
            if (canGuest) {
                final Intent intent = new Intent(context, FindClubActivity.class);
                // The ClubSearchType extra set to freepass is the only difference from a plain
                // FindClubActivity start.
                intent.putExtra("ClubSearchType", "freepass");
                // For users who are not logged in, drawer style posts the start to run
                // Const.DrawerCloseDelay milliseconds after the close broadcast.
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
            } else {
                // Uses the same drawer-style delay as the club search branch, so both
                // non-logged-in paths behave alike.
                final Intent intent = new Intent(context, FreePassBarcodeActivity.class);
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
}
