/*
 * Builds the Home tile, which returns the user to MainActivity as the root of a fresh task. The
 * constructors defer to the base tile and then to init, which sets activityToStart to MainActivity
 * and draws the tile with the home drawable. A click on btnAction broadcasts the drawer-close
 * action and records analytics. It then launches activityToStart with task-clearing flags, delayed
 * by Const.DrawerCloseDelay when shown in the drawer.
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
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.lib.AnalyticsLib;

public class HomepageTileHomeWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    /**
     * Context passed in at construction, used to send the broadcast and to start the activity.
     */
    private Context context;

    public HomepageTileHomeWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileHomeWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileHomeWidget(Context context, Style style, HomePageParameter homePageParameter) {
        super(context, style, homePageParameter);
        init(context, null);
    }


    public HomepageTileHomeWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileHomeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileHomeWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Throws ClassCastException unless the view is created with a FragmentActivity context.
        activity = (FragmentActivity) getContext();
        // Stored in the inherited activityToStart field, which processOnClick reads when it builds
        // the intent.
        activityToStart = MainActivity.class;
        draw();
    }

    private void draw() {
        View v = draw(R.drawable.home);

        LinearLayout layout = v.findViewById(R.id.btnAction);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // Layout-only tiles do nothing on click.
        if (forLayout) return;

        Intent closeDrawerIntent = new Intent();
        closeDrawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawerIntent);

        // The drawer has already been told to close, so a click on the currently active tile only
        // closes the drawer.
        if (isActiveButton) return;

        AnalyticsLib.TrackHome("home", "home", "");

        final Intent i = new Intent(context, activityToStart);
        // NEW_TASK combined with CLEAR_TASK clears the existing task before MainActivity starts,
        // so the back stack is empty afterwards instead of stacking another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From the drawer, the start is posted Const.DrawerCloseDelay milliseconds later to let
        // the close take effect; any other style starts immediately.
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
