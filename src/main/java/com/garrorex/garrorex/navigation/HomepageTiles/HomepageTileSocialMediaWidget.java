/*
 * Builds a homepage tile that opens the social feed screen. Constructors hand their arguments to
 * the inherited tile base and then call init. init stores the context, sets BuzzActivity as the
 * target and draws the tile from its image, wiring the action button to processOnClick. On tap the
 * tile closes the drawer by local broadcast, logs an analytics event and starts the target, after
 * a delay when shown in the drawer.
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
import com.garrorex.garrorex.buzz.BuzzActivity;
import com.lib.AnalyticsLib;

public class HomepageTileSocialMediaWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileSocialMediaWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(Context context, Style style) {
        super(context, style);
        // Stored before init so draw and later taps use the given style.
        this.style = style;
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(Context context, Style style, HomePageParameter params) {
        super(context, style, params);
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileSocialMediaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileSocialMediaWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Throws ClassCastException unless the view's context is a FragmentActivity.
        this.activity = (FragmentActivity) getContext();
        this.activityToStart = BuzzActivity.class;
        draw();
    }

    private void draw() {
        int drawableResourceId = R.drawable.social_small;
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

        // Layout-only tiles ignore taps entirely.
        if (forLayout) return;

        final Intent intentMenuCommand = new Intent();
        intentMenuCommand.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentMenuCommand);

        // Returning after the broadcast means the active tile still closes the drawer but neither
        // logs nor navigates.
        if(isActiveButton) return;

        // Tracked only for real navigations, since the forLayout and isActiveButton cases have
        // already returned.
        AnalyticsLib.TrackHome("home", "social", "");
        final Intent intent = new Intent(context, activityToStart);

        //Sync transition between drawer close and page transition
        if(style == Style.drawer) {
            // Posting to a Handler built on the click thread defers the start by
            // Const.DrawerCloseDelay, so the drawer closes before the new screen appears; other
            // styles start at once.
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
