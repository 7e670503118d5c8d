/*
 * A LinearLayout that draws straight lines along any of its four edges in a set color and stroke
 * width. Init reads the styled attributes and lets an all-sides flag turn every edge on before the
 * per-edge attributes override it. It also pads each bordered edge whose padding is zero, so
 * content clears the line. The setters only change fields and redraw, since padding is computed
 * once in Init. The one-argument constructor skips Init and leaves every edge off.
 */
package com.g2.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.garrorex.lafitnesslib.R;

public class G2LinearLayout extends LinearLayout {

    private boolean border = false;
    private boolean borderTop = false;
    private boolean borderBottom = false;
    private boolean borderLeft = false;
    private boolean borderRight = false;
    /**
     * Stroke width in pixels; zero turns off both the drawing and the automatic padding.
     */
    private int borderWidth = 4;
    private int borderColor = 0xFFDDDDDD;
    private int borderPadding = 4;


    public G2LinearLayout(Context context) {
        super(context);
    }

    public G2LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public G2LinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    private void Init(Context context, AttributeSet attrs) {
        // Layouts normally skip onDraw; this lets the border drawing run.
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.G2LinearLayoutAttributes);
        border = a.getBoolean(0, border);
        if (border) {
            borderTop = true;
            borderBottom = true;
            borderLeft = true;
            borderRight = true;
        }
        // These are read after the all-sides flag, so an explicit per-edge value wins over it.
        borderTop = a.getBoolean(6, borderTop);
        borderBottom = a.getBoolean(1, borderBottom);
        borderLeft = a.getBoolean(3, borderLeft);
        borderRight = a.getBoolean(5, borderRight);
        borderColor = a.getInt(2, borderColor);
        borderWidth = a.getDimensionPixelSize(7, borderWidth);
        borderPadding = a.getDimensionPixelSize(4, borderPadding);

        if (borderWidth > 0) {
            int paddingTop = super.getPaddingTop();
            int paddingBottom = super.getPaddingBottom();
            int paddingLeft = super.getPaddingLeft();
            int paddingRight = super.getPaddingRight();
            // The border padding is converted as a dp count: 4 at density 2 becomes 8 px, so with
            // a width of 4 a bordered edge gets 12 px of padding.
            int borderPaddingDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderPadding, getResources().getDisplayMetrics());

            // Only zero padding is replaced, so padding set in the layout is kept.
            if (paddingTop == 0 && (border || borderTop)) paddingTop = borderWidth + borderPaddingDP;
            if (paddingBottom == 0 && (border || borderBottom)) paddingBottom = borderWidth + borderPaddingDP;
            if (paddingLeft == 0 && (border || borderLeft)) paddingLeft = borderWidth + borderPaddingDP;
            if (paddingRight == 0 && (border || borderRight)) paddingRight = borderWidth + borderPaddingDP;
            super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

    }


    public void setBorder(boolean value) {
        border = value;
        borderTop = value;
        borderBottom = value;
        borderLeft = value;
        borderRight = value;
        invalidate();
    }

    public void setBorderTop(boolean value) {
        borderTop = value;
        invalidate();
    }

    public void setBorderBottom(boolean value) {
        borderBottom = value;
        invalidate();
    }

    public void setBorderLeft(boolean value) {
        borderLeft = value;
        invalidate();
    }

    public void setBorderRight(boolean value) {
            borderRight = value;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderPadding(int padding) {
        borderPadding = padding;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float X1;
        float Y1;
        float Height = this.getHeight();
        float Width = this.getWidth();
        if (borderWidth > 0) {
            Paint paint = new Paint();
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);


            // Strokes are centered on their line, so shifting by half the width keeps them inside
            // the view: a width of 4 puts the top line at y 2, covering 0 to 4.
            int widthDiv2 = borderWidth / 2;
            int fixHeightTop = 0;
            int fixHeightBottom = 0;

            // When vertical edges are drawn, they start below the top stroke and end above the
            // bottom one, so the corners are painted only by the horizontal lines.
            if (borderLeft || borderRight) {
                if (borderTop) fixHeightTop = borderWidth;
                if (borderBottom) fixHeightBottom = borderWidth;
            }

            if (borderTop) {
                X1 = 0 + widthDiv2;
                Y1 = 0 + widthDiv2;
                // X1 equals Y1 here, so this draws a horizontal line at that height.
                canvas.drawLine(0, Y1, Width, X1, paint);
            }
            if (borderBottom) {
                X1 = Height - widthDiv2;
                Y1 = Height - widthDiv2;
                canvas.drawLine(0, Y1, Width, X1, paint);
            }

            if (borderLeft) {
                X1 = 0 + widthDiv2;
                Y1 = 0 + fixHeightTop;
                canvas.drawLine(X1, Y1, X1, Height - fixHeightBottom, paint);
            }
            if (borderRight) {
                X1 = Width - widthDiv2;
                Y1 = 0 + fixHeightTop;
                canvas.drawLine(X1, Y1, X1, Height - fixHeightBottom, paint);
            }

        }

    }
}
