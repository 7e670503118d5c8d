/*
 * Builds a home tile that opens FindClubActivity with the "ClubSearchType" extra set to
 * "findclass". The constructors reach init, which saves the context, sets the target activity and
 * draws the tile with the find_class_small drawable. processOnClick runs on each tap. It returns
 * at once for layout-only tiles, otherwise sends a drawer-close broadcast, returns if the button
 * is active, then logs findClass and starts the activity, after Const.DrawerCloseDelay in drawer
 * style.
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
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.lib.AnalyticsLib;

/**
 * Home tile that searches classes by location: FindClubActivity in findclass mode.
 */
public class HomepageTileFindClassWidget extends HomepageTileWidgetBase {

    /**
     * Used by processOnClick and by the deferred Runnable to broadcast and to start
     * FindClubActivity.
     */
    private Context context;

    public HomepageTileFindClassWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileFindClassWidget(Context context, Style style) {
        super(context, style);
        // The inherited style field is assigned here as well, and processOnClick later tests it
        // against Style.drawer.
        this.style = style;
        init(context, null);
    }

    public HomepageTileFindClassWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileFindClassWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileFindClassWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileFindClassWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // processOnClick reads this inherited field to build its Intent, so it is set before
        // drawing attaches the listener.
        this.activityToStart = FindClubActivity.class;
        draw();
    }

    private void draw() {
        // Needs a LinearLayout with id btnAction inside the view returned for find_class_small, or
        // the cast and the listener call below fail.
        View layout = draw(R.drawable.find_class_small);

        LinearLayout btnAction = (LinearLayout) layout.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // forLayout makes the tile inert, so the tap returns before any broadcast.
        if (forLayout) return;

        final Intent intentMenuCommand = new Intent();
        intentMenuCommand.setAction("com.garrorex.drawer.action.CLOSE");
        // The drawer close is broadcast before the isActiveButton check, so it goes out on every
        // live tap.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentMenuCommand);

        // For an active button the tap stops after the broadcast; no event is logged and nothing
        // is opened.
        if(isActiveButton) return;

        AnalyticsLib.TrackHome("home", "findClass", "");
        final Intent intent = new Intent(context, activityToStart);
        // Adds the string "findclass" under the "ClubSearchType" key.
        intent.putExtra("ClubSearchType", "findclass");

        if(style == Style.drawer) {
            // The Handler is bound to the calling thread's looper, so FindClubActivity starts on
            // the UI thread after Const.DrawerCloseDelay milliseconds.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    context.startActivity(intent);
                }
            }, Const.DrawerCloseDelay);
        }
        else {
            // Other styles open FindClubActivity immediately.
            context.startActivity(intent);
        }
    }
}
