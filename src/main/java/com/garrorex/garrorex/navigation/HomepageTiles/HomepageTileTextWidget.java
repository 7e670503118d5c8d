/*
 * Shows a homepage tile of HTML text taken from its parameters, with no tap handling. Constructors
 * pass their arguments to the inherited base and call init, which stores the context and runs
 * draw. draw inflates the text layout into this view. When parameters exist, it loads the joined
 * text lines into a WebView and sets that view's background colour.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;

public class HomepageTileTextWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileTextWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileTextWidget(Context context, Style style) {
        super(context, style);
        // Set before init so draw runs with the given style.
        this.style = style;
        init(context, null);
    }

    public HomepageTileTextWidget(Context context, Style style, HomePageParameter params) {
        super(context, style, params);
        init(context, null);
    }

    public HomepageTileTextWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileTextWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Throws ClassCastException unless the context is a FragmentActivity.
        this.activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the layout becomes a child of this tile.
        View layout = inflater.inflate(R.layout.homepage_tile_text, this, true);

        // Without parameters the WebView keeps its default content and background.
        if(parameters != null)
        {
            WebView tvLine1 = (WebView) layout.findViewById(R.id.tvLine1);

            // A blank or whitespace-only second line is dropped; textLine1 "Open" with textLine2
            // "today" loads as "Open today".
            if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                // A null base URL loads the string as UTF-8 HTML with no page address.
                tvLine1.loadDataWithBaseURL(null, parameters.textLine1 + " " + parameters.textLine2,  "text/html; charset=utf-8", "utf-8", null);
            }
            else {
                tvLine1.loadDataWithBaseURL(null, parameters.textLine1,  "text/html; charset=utf-8", "utf-8", null);
            }

            if (parameters.backgroundColor != null && parameters.backgroundColor.trim().length() > 0) {
                // Color.parseColor throws IllegalArgumentException for text it cannot parse.
                tvLine1.setBackgroundColor(Color.parseColor(parameters.backgroundColor));
            }
            else
            {
                // Alpha zero makes the background fully transparent when no colour is given.
                tvLine1.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
    }
}
