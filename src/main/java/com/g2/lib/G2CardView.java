/*
 * A Material card that fills itself with one full-size child view, whose background is the
 * resource named by the first attribute of its styleable array, or a white color resource when
 * that attribute is unset. Every constructor routes through init, which reads the attributes and
 * adds the child.
 */
package com.g2.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

import com.google.android.material.card.MaterialCardView;
import com.garrorex.esporta.R;

public class G2CardView extends MaterialCardView {

    private Context context;

    public G2CardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public G2CardView(Context context, AttributeSet attrs) {
        // Passing the custom card style attribute as the default style lets XML-inflated cards
        // pick up the theme's card style.
        super(context, attrs, R.attr.g2CardViewStyle);
        init(context, attrs, R.attr.g2CardViewStyle);
    }

    public G2CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, R.attr.g2CardViewStyle);
    }

    @SuppressLint("ResourceType")
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setWillNotDraw(false);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs,
                com.garrorex.lafitnesslib.R.styleable.G2CardViewAttributes, defStyleAttr, 0);
        try {
            // getResourceId returns 0 when index 0 is unset, which selects the white fallback
            // below.
            int background = a.getResourceId(0,0);
            View v = new View(context);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (background > 0)
                v.setBackgroundResource(background);
            else
                v.setBackgroundResource(R.color.White);
            addView(v);
        } catch (Exception e) {

        }

    }

    public void setBackGroundColor(@ColorInt int color) {
        setCardBackgroundColor(color);
    }
}
