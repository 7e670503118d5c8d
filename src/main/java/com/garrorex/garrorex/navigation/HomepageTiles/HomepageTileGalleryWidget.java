/*
 * Renders a homepage tile with the gallery_small drawable that opens GalleryActivity. init keeps
 * the context, casts it to a FragmentActivity, sets activityToStart and draws the tile, so the
 * click listener is wired during construction. A click closes the drawer by local broadcast,
 * records a home analytics event and starts the gallery, with a delay in drawer style.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.gallery.GalleryActivity;
import com.lib.AnalyticsLib;

public class HomepageTileGalleryWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    private Context context;

    public HomepageTileGalleryWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileGalleryWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        init(context, attrs);
    }

    public HomepageTileGalleryWidget(Context context, Style style, HomePageParameter parameters)
    {
        super(context, style,parameters);
        init(context, null);
    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        init(context, attrs);
    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // A non-FragmentActivity context makes this cast throw during construction.
        activity = (FragmentActivity) getContext();

        activityToStart = GalleryActivity.class;

        draw();
    }

    private void draw() {
        View view = draw(R.drawable.gallery_small);
        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // Exceptions thrown synchronously by the broadcast, the tracking call or an immediate
        // start are caught and logged under tag lai. The delayed start runs later on the Handler,
        // outside this try.
        try {
            if (forLayout) return;

            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);

            // For the active button the drawer still closes, but no analytics event is recorded
            // and nothing is started.
            if (isActiveButton) return;

            // Tracking comes before the intent is built, so the event is recorded whether or not
            // the start succeeds.
            AnalyticsLib.TrackHome("home", "gallery", "");

            final Intent intent = new Intent(context, activityToStart);
            // Drawer style waits Const.DrawerCloseDelay milliseconds after the close broadcast
            // before starting; other styles start immediately.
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
        }catch(Exception e){
            Log.d("lai", e.getMessage());
        }
    }
}
