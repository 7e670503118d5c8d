/*
 * Measures itself to follow its drawable's aspect ratio. The mode comes from the first attribute
 * of the g2_proportional_image_view styleable and is compared as a ProportionalType ordinal.
 * maxwidth takes the offered width and derives the height, and maxheight does the reverse. Any
 * other value fits the image inside both offered sizes. With no drawable, measuring falls back to
 * ImageView's default.
 */
package com.g2.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.rensavia.calendarview.G2CalendarView;
import com.garrorex.lafitnesslib.R;

public class G2ProportionalImageView extends androidx.appcompat.widget.AppCompatImageView {

    private int _type = G2CalendarView.GridStyle.none.ordinal();
    public G2ProportionalImageView(Context context)
    {
        super(context);
    }

    public G2ProportionalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public G2ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.g2_proportional_image_view);
        // Reads attribute index 0 of the styleable and keeps the current default when it is
        // absent.
        _type = a.getInt(0, _type);
    }

    public enum ProportionalType{
        none,
        maxwidth,
        maxheight
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if(drawable != null)
        {
            int width;
            int height;
            if(_type == ProportionalType.maxwidth.ordinal()){
                width = MeasureSpec.getSize(widthMeasureSpec);
                // Integer arithmetic that needs a positive intrinsic size: a width of 300 with a
                // 200x100 drawable gives a height of 150. The offered mode is ignored; only its
                // size is used.
                height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            }
            else if(_type == ProportionalType.maxheight.ordinal()) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            }
            else {
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                // Fit case: offered 300x100 with a 200x100 drawable first gives 300x150, which is
                // too tall, so the height becomes 100 and the width 200.
                if(height > MeasureSpec.getSize(heightMeasureSpec)){
                    height = MeasureSpec.getSize(heightMeasureSpec);
                    width = height *  drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                }
            }
            setMeasuredDimension(width, height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
