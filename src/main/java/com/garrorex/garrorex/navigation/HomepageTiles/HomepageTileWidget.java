/*
 * Provides a LinearLayout that carries a display Style, a HomePageParameter and a login flag.
 * Every constructor ends in init, which records whether the user is logged in. Only the
 * three-argument Style constructor stores both the style and the parameters; the others leave
 * style at homepage and parameters unset. getHomePageParameter replaces parameters with a fresh
 * database lookup, so it depends on parameters already holding a section id and alternate value.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;

public class HomepageTileWidget extends LinearLayout {

    boolean loggedIn = false;
    HomePageParameter parameters;
    /**
     * Default used by each constructor that does not assign a style.
     */
    Style style = Style.homepage;
    public enum Style{
        drawer, homepage, homepage2, bottom, widget
    }

    public HomepageTileWidget(Context context) {
        super(context);
        init(context);
    }

    public HomepageTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomepageTileWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HomepageTileWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    public HomepageTileWidget(Context context, Style style)
    {
        super(context);
        init(context);
    }

    public HomepageTileWidget(Context context, Style style, HomePageParameter parms)
    {
        super(context);
        this.style = style;
        parameters = parms;
        init(context);

    }

    private void init(Context context)
    {
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);

    }

    public void getHomePageParameter(String devicePlatform, int parameterID){

        Lib lib = new Lib();
        Context context = App.AppContext();

        boolean loggedIn = lib.IsUserLoggedIn(context);

        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbHelper.open();
        // Reads sectionId and alternate from the current parameters before replacing them, so
        // parameters must be non-null here, and the club brand and variant ids come from App.
        parameters = dbHelper.getHomePageParameter(devicePlatform, parameters.sectionId, App.ClubBrandId, App.VariantId, 0, parameters.alternate, parameterID);
    }




}
