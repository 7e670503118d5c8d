/*
 * Renders a homepage tile with the gift_card_small drawable that opens the gift-card purchase page
 * in WebPageActivity. The page address comes from ClubDBOpenHelper under the key
 * URL-PurchaseGiftCard. A logged-in user with a saved CustomerBasic gets its EncryptedID appended
 * as CustId. The drawer close broadcast is sent only in drawer style, just before the delayed
 * start, and never when the tile is layout-only or the active button.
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

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTileGiftCardWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    private Context context;

    public HomepageTileGiftCardWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileGiftCardWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileGiftCardWidget(Context context, Style style, HomePageParameter parameters)
    {
        super(context, style,parameters);
        init(context, null);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        init(context, attrs);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // A context that is not a FragmentActivity makes this cast throw.
        activity = (FragmentActivity) getContext();

        draw();
    }

    private void draw() {
        View view = draw(R.drawable.gift_card_small);
        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // Both guards come before any broadcast, so an ignored click leaves the drawer as it is.
        if (forLayout) return;
        if (isActiveButton) return;

            AnalyticsLib.TrackHome("menu", "buyGiftCard", "");

            String url = ClubDBOpenHelper.getInstance(App.AppContext()).GetURL("URL-PurchaseGiftCard");

            // Saved customer object; when nothing is stored under CustomerBasic it is null and the
            // URL keeps no CustId.
            CustomerBasic basic = (CustomerBasic)new Util().LoadObject(context, "CustomerBasic");
            final Intent intent = new Intent(context, WebPageActivity.class);

            if (basic    != null    &&    loggedIn &&    basic    != null)    {    //    logged    in
                // A question mark at index 1 or later means a query already exists, so the id is
                // joined with an ampersand. With no question mark, or one at index 0, a new query
                // is started. Example: buy?src=app becomes buy?src=app&CustId=X, and buy becomes
                // buy?CustId=X.
                if (url.indexOf("?")    > 0)
                    url += "&CustId="    +    basic.EncryptedID;
                else
                    url += "?CustId="    +    basic.EncryptedID;
            }
            intent.putExtra("url", url);

            // Only drawer style closes the drawer and then waits Const.DrawerCloseDelay
            // milliseconds before starting; other styles start at once with no broadcast.
            if(style == Style.drawer)   {

                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("com.garrorex.drawer.action.CLOSE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);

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
