/*
 * Renders a homepage tile with the find_class_small drawable whose click opens ReserveActivity for
 * the category held in parameters.data. Each constructor calls the matching base constructor and
 * then init, which keeps the context, casts it to a FragmentActivity and builds the tile at once.
 * A click first broadcasts the drawer close action. When App.ClubBrandId equals 5 it passes the
 * category straight through. Otherwise it looks up a club number in the saved per-club service
 * list and opens the classes tab as a shortcut.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerServicesWithClub;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageTileFindClassWidgetShortcut extends HomepageTileWidgetBase {
    FragmentActivity activity;
    private Context context;

    public HomepageTileFindClassWidgetShortcut(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileFindClassWidgetShortcut(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileFindClassWidgetShortcut(Context context, Style style, HomePageParameter parameters)
    {
        super(context, style,parameters);
        init(context, null);
    }

    public HomepageTileFindClassWidgetShortcut(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        init(context, attrs);
    }

    public HomepageTileFindClassWidgetShortcut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        init(context, attrs);
    }

    public HomepageTileFindClassWidgetShortcut(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Requires a FragmentActivity context; any other Context makes this cast throw
        // ClassCastException while the view is being constructed.
        activity = (FragmentActivity) getContext();

        draw();
    }

    private void draw() {
        View view = draw(R.drawable.find_class_small);
        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // Layout-only tiles ignore clicks entirely, so not even the close broadcast goes out.
        if (forLayout) return;

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);

        // When App.ClubBrandId equals 5, the club lookup is skipped and only the type extra is
        // sent.
        if (App.ClubBrandId == 5)   {
            Intent intent = new Intent(context, ReserveActivity.class);
            intent.putExtra("type", parameters.data);
            context.startActivity(intent);
        }
        else    {
            ArrayList<CustomerServicesWithClub> cswc = (ArrayList<CustomerServicesWithClub>) new Util().LoadObject(App.AppContext(), "customerServicesByClub");
            // parameters.data must be an integer string; Integer.parseInt throws
            // NumberFormatException otherwise, and this line sits outside the try below.
            int catId = Integer.parseInt(parameters.data);
            // Stays 0 when catId is zero or negative, when nothing is saved under
            // customerServicesByClub, or when no entry matches; the first matching entry wins.
            // Example: entries (UICategoryId 3, ClubNumber 12) and (UICategoryId 7, ClubNumber 40)
            // with data "7" give clubId 40.
            int clubId = 0;
            if(catId>0 && cswc!=null){
                try {
                    for(CustomerServicesWithClub csc : cswc){
                        if(csc.UICategoryId == catId){
                            clubId = csc.ClubNumber;
                            break;
                        }
                    }
                }catch (Exception e){
                    Log.d("la", e.getMessage());
                }
            }

            Intent intent = new Intent(context, ReserveActivity.class);
            intent.putExtra("type", parameters.data);
            intent.putExtra("shortcut", true);
            // The club number is sent as a string, so the no-match case arrives as "0".
            intent.putExtra("ServiceHomeClub", String.valueOf(clubId));
            intent.putExtra("tab", ReserveActivity.ReserveTabs.classes);
            context.startActivity(intent);
        }
    }
}
