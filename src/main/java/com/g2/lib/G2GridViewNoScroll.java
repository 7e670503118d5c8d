package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView meant to sit inside a scrolling parent. With a wrap_content height it measures every
 * row and reports the full height, so the grid itself never has to scroll.
 */
public class G2GridViewNoScroll extends GridView {
    public G2GridViewNoScroll(Context context) {
        super(context);
    }

    public G2GridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public G2GridViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;

        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The two leftmost bits in the height measure spec have
            // a special meaning, hence we can't use them to describe height.
           heightSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        else {
            // Any other height should be respected as is.
            heightSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightSpec);

    }
}
