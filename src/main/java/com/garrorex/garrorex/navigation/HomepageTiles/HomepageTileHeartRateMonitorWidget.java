/*
 * Renders a homepage tile with the about_small drawable and sets AboutActivity as its
 * activityToStart. init keeps the context, casts it to a FragmentActivity, sets the target and
 * draws the tile, wiring btnAction to processOnClick. A click on a tile that is not layout-only
 * sends the drawer close action by local broadcast. processOnClick starts no activity, whether or
 * not the tile is the active button.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.about.AboutActivity;

public class HomepageTileHeartRateMonitorWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    private Context context;

    public HomepageTileHeartRateMonitorWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileHeartRateMonitorWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileHeartRateMonitorWidget(Context context, Style style, HomePageParameter parameters)
    {
        super(context, style,parameters);
        init(context, null);
    }

    public HomepageTileHeartRateMonitorWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileHeartRateMonitorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        init(context, attrs);
    }

    public HomepageTileHeartRateMonitorWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // The cast requires a FragmentActivity context and throws ClassCastException for any
        // other.
        activity = (FragmentActivity) getContext();

        // Stored in the inherited activityToStart field; processOnClick in this class does not
        // read it.
        activityToStart = AboutActivity.class;

        draw();
    }

    private void draw() {
        // draw returns the inflated tile view, and btnAction inside it receives the click
        // listener.
        View view = draw(R.drawable.about_small);
        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // Layout-only tiles skip even the close broadcast.
        if (forLayout) return;

        Intent intentBroadcast = new Intent();
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // see the close action.
        intentBroadcast.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);

        if (isActiveButton) return;
    }
}
