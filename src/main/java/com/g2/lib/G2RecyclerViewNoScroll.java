/*
 * Measures the list with an unbounded width, so it grows as wide as its content, then copies that
 * width into its own layout params.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class G2RecyclerViewNoScroll extends RecyclerView
{
    public G2RecyclerViewNoScroll(Context context)
    {
        super(context);
    }

    public G2RecyclerViewNoScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public G2RecyclerViewNoScroll(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // MeasureSpec keeps the size in its low 30 bits, so MAX_VALUE >> 2 is the largest size
        // that fits there, used as an AT_MOST limit.
        widthSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Requires layout params to be present at measure time; they exist once the view has been
        // added to a parent.
        params.width = getMeasuredWidth();
    }
}
