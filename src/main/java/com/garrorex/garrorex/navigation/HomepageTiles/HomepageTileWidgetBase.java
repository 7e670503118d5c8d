package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.esporta.R;

/**
 * Base of the home page tiles. A subclass sets activityToStart, calls draw(icon) and hooks its
 * click on R.id.btnAction. The style picks the layout: a card on the home page, a row in the
 * drawer, a small icon over a label in the bottom bar.
 */
public class HomepageTileWidgetBase extends LinearLayout {

    public enum Style{
        drawer, card, bottom
    }

    public Style style = Style.card;
    public Class<?> activityToStart;
    public Context context;
    public boolean forLayout = false;
    public boolean isActiveButton = false;
    public HomePageParameter parameters;
    public boolean loggedIn = false;

    ImageView imgIcon;
    TextView tvLine1;
    TextView tvLine2;

    public HomepageTileWidgetBase(Context context) {
        super(context);
        init(context);
    }

    public HomepageTileWidgetBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HomepageTileWidgetBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public HomepageTileWidgetBase(Context context, Style style) {
        super(context);
        this.style = style;
        init(context);
    }

    public HomepageTileWidgetBase(Context context, Style style, HomePageParameter parameters) {
        super(context);
        this.style = style;
        this.parameters = parameters;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        loggedIn = new Lib().IsUserLoggedIn(context);
    }

    /**
     * Inflates the layout of the style into this tile and fills it from parameters. The icon is
     * the downloaded home page image (imageId), else the drawable named by iconName, else
     * iconResourceId. Returns the inflated view, which holds R.id.btnAction.
     */
    public View draw(int iconResourceId) {
        removeAllViews();
        int layout = R.layout.homepage_tile_card;
        if (style == Style.drawer) layout = R.layout.homepage_tile_drawer;
        if (style == Style.bottom) layout = R.layout.homepage_tile_bottom;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layout, this, true);

        LinearLayout btnAction = (LinearLayout) view.findViewById(R.id.btnAction);
        imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        tvLine1 = (TextView) view.findViewById(R.id.tvLine1);
        tvLine2 = (TextView) view.findViewById(R.id.tvLine2);

        Bitmap image = null;
        if (parameters != null && parameters.imageId > 0) {
            image = ImagesDBOpenHelper.getInstance(App.AppContext()).GetImage(parameters.imageId, ImagesDBOpenHelper.imageType.HomePage.ordinal());
        }
        if (image != null) {
            imgIcon.setImageBitmap(image);
        } else {
            int iconId = 0;
            if (parameters != null && parameters.iconName != null && parameters.iconName.length() > 0) {
                iconId = getResources().getIdentifier(parameters.iconName.toLowerCase(), "drawable", getContext().getPackageName());
            }
            imgIcon.setImageResource(iconId != 0 ? iconId : iconResourceId);
        }

        tvLine2.setVisibility(View.GONE);
        if (parameters != null) {
            if (parameters.textLine1 != null) tvLine1.setText(ProcessText(parameters.textLine1));
            // The bottom bar shows the first line only.
            if (style != Style.bottom && parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                tvLine2.setText(ProcessText(parameters.textLine2));
                tvLine2.setVisibility(View.VISIBLE);
            }
            if (isColor(parameters.text1Color)) tvLine1.setTextColor(Color.parseColor(parameters.text1Color));
            if (isColor(parameters.text2Color)) tvLine2.setTextColor(Color.parseColor(parameters.text2Color));
            if (isColor(parameters.iconColor)) imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));

            if (isColor(parameters.backgroundColor)) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(Color.parseColor(parameters.backgroundColor));
                // Only cards draw the border.
                if (style == Style.card && isColor(parameters.borderColor)) {
                    background.setStroke(2, Color.parseColor(parameters.borderColor));
                }
                btnAction.setBackground(background);
            }
        }
        if (isActiveButton) showActive();
        return view;
    }

    /**
     * Marks the tile whose activity is the screen named activityName (a simple class name) as the
     * active one: it is tinted with the selected colour and its click starts nothing.
     */
    public void setActivityName(String activityName) {
        isActiveButton = activityToStart != null && activityName != null && activityToStart.getSimpleName().equals(activityName);
        if (isActiveButton) showActive();
    }

    private void showActive() {
        if (imgIcon == null) return;
        int selected = Color.parseColor("#" + App.NavBarSelectedColor);
        imgIcon.setColorFilter(selected);
        tvLine1.setTextColor(selected);
    }

    private boolean isColor(String color) {
        return color != null && color.trim().length() > 1;
    }

    /**
     * Stored texts mark line breaks with a literal backslash-n and may hold simple HTML.
     */
    Spanned ProcessText(String val) {
        val = val.replace("\\n", "<br />");
        return Html.fromHtml(val, Html.FROM_HTML_MODE_LEGACY);
    }
}
