/*
 * Builds a homepage tile that opens the reservation screen. Each constructor passes its arguments
 * to the inherited tile base and then calls init. init records the context, sets the target
 * activity and calls draw. draw renders the tile image through the inherited draw(int) and hooks
 * the layout's action button to processOnClick. A tap checks the inherited forLayout and
 * isActiveButton flags, broadcasts a drawer close, and starts the activity, delaying the start
 * when the tile sits in the drawer.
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
import com.garrorex.garrorex.reserve.ReserveActivity;

public class HomepageTileReserveWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileReserveWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileReserveWidget(Context context, Style style) {
        super(context, style);
        // style is set again here before init, so draw and the click handler read the value passed
        // in.
        this.style = style;
        init(context, null);
    }

    public HomepageTileReserveWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileReserveWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileReserveWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileReserveWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // getContext() must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (FragmentActivity) getContext();
        // activityToStart is set before draw, so it is already in place when a tap builds its
        // Intent.
        this.activityToStart = ReserveActivity.class;
        draw();
    }

    private void draw() {
        int drawableResourceId = R.drawable.about_small;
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

        // A tile shown only for layout does nothing on tap, not even closing the drawer.
        if (forLayout) return;

        final Intent intentMenuCommand = new Intent();
        intentMenuCommand.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentMenuCommand);

        // The close broadcast above is sent even for the active tile, so tapping it closes the
        // drawer but opens nothing new.
        if(isActiveButton) return;

        final Intent intent = new Intent(context, activityToStart);
        intent.putExtra("tab", ReserveActivity.ReserveTabs.lastused);
        // The data extra is added only when present, so otherwise the target sees no "data" key.
        if(parameters.data != null) {
            intent.putExtra("data", parameters.data);
        }

        //Sync transition between drawer close and page transition
        if(style == Style.drawer) {
            // The Handler is made on the click's thread, so startActivity runs there after
            // Const.DrawerCloseDelay, letting the drawer finish closing first.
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
