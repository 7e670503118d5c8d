/*
 * Builds the Login tile, which sends the user to one of two login screens. Constructors pass
 * through to the base tile and then init, which keeps the context, draws the tile with
 * ic_menu_login and binds btnAction to processOnClick. A click closes the drawer by broadcast and
 * logs analytics. If AppUtil reports a stored PIN it opens DigitPinLoginActivity straight away;
 * otherwise it opens LoginActivity, but only when WarnIfNoConnection returns true.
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
import com.garrorex.garrorex.login.DigitPinLoginActivity;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

public class HomepageTileLoginWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    /**
     * Context from the constructor, used to send the broadcast, to check for a PIN and to start
     * the login screens.
     */
    private Context context;

    public HomepageTileLoginWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageTileLoginWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileLoginWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileLoginWidget(Context context, Style style, HomePageParameter homePageParameter) {
        super(context, style, homePageParameter);
        init(context, null);
    }

    public HomepageTileLoginWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileLoginWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Construction fails with ClassCastException if the context is not a FragmentActivity.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {
        View v = draw(R.drawable.ic_menu_login);

        LinearLayout layout = v.findViewById(R.id.btnAction);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                processOnClick();
            }
        });

    }

    private void processOnClick() {
        // A layout-only tile swallows the click.
        if (forLayout) return;

        Intent closeDrawerIntent = new Intent();
        closeDrawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawerIntent);

        // The active tile still closes the drawer above, but does not open a login screen.
        if (isActiveButton) return;

        AnalyticsLib.TrackHome("home", "login", "");

        AppUtil appUtil =new AppUtil();
        // The PIN branch skips both the connection check and the drawer delay, so
        // DigitPinLoginActivity starts immediately in every style.
        if (appUtil.HasPin(context)) {
            final Intent i = new Intent(context, DigitPinLoginActivity.class);
            context.startActivity(i);
        } else {
            // Password login requires WarnIfNoConnection to return true; otherwise nothing starts.
            if (Lib.WarnIfNoConnection()) {
                final Intent i = new Intent(context, LoginActivity.class);
                // In drawer style, LoginActivity starts Const.DrawerCloseDelay milliseconds later
                // via a Handler on the current Looper; other styles start it directly.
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
}
