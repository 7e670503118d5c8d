/*
 * A GridLayout that creates one child view per adapter item when an adapter is set. Item t goes to
 * column t mod columns and row t div columns, and all columns get equal weight. When clicks are
 * enabled, each cell carries its position in its tag and passes it to the registered listener. The
 * column count, the clickable flag and the click background are read inside setAdapter, so they
 * must be set before it is called. Later changes to the adapter's data need another setAdapter
 * call.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class G2GridLayoutNoScroll extends GridLayout {
    private Context context;

    private G2GridLayoutNoScroll thisControl;
    public boolean clickable = false;
    public int backgroundResource = 0;

    private OnItemClickListener onItemClickListener;

    public G2GridLayoutNoScroll(Context context) {
        super(context, null);
        init(context, null);
    }

    public G2GridLayoutNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public G2GridLayoutNoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public G2GridLayoutNoScroll(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void init(Context context1, AttributeSet attr) {
        setWillNotDraw(false);
        this.context = context1;
        this.thisControl = this;
        // Starts from the clickable attribute as read by the base view.
        this.clickable = this.isClickable();
    }

    private ListAdapter adapter;


    public void setAdapter(final ListAdapter adapter) {
        int columns = this.getColumnCount();
        this.adapter = adapter;
        // The old cells go first, because a row count below a row they still hold is refused.
        this.removeAllViews();
        // One row per full set of columns plus one: 7 items in 3 columns give 3 rows, and so do 6.
        // Expects a column count above zero.
        this.setRowCount(adapter == null ? 1 : adapter.getCount() / columns + 1);
        if (adapter != null) {
            for (int t = 0; t < adapter.getCount(); t++) {
                final View CellView = adapter.getView(t, null, this);
                CellView.setTag(t);
                if (clickable) {
                    if (CellView.getBackground() == null && backgroundResource != 0) {
                        CellView.setBackground(getResources().getDrawable(backgroundResource));
                    }
                    CellView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                // The tag set at creation holds the position, which is passed as
                                // both position and id.
                                int pos = (int) v.getTag();
                                onItemClickListener.onItemClick(thisControl, v, pos, pos);
                            }
                        }
                    });
                }
                GridLayout.LayoutParams cellparam = new GridLayout.LayoutParams();
                cellparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Zero width with weight 1 in the column spec lets the columns share the width
                // equally.
                cellparam.width = 0;
                int x = t % columns;
                int y = t / columns;
                cellparam.columnSpec = GridLayout.spec(x, 1, 1);
                cellparam.rowSpec = GridLayout.spec(y, 1, 1);
                this.addView(CellView, cellparam);
            }
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    /**
     * Requests focus on the cell at index x when that index exists; larger indexes do nothing.
     */
    public void scrollTo(int x) {
        ScrollView parent = (ScrollView)this.getParent();
        if (x < this.getChildCount() ) {
            this.getChildAt(x).requestFocus();
        }
    }

    public void setClickBackground(int backgroundResource1) {
        backgroundResource = backgroundResource1;
    }

    public interface OnItemClickListener {
        void onItemClick(G2GridLayoutNoScroll g2GridLayoutNoScroll, View v, int i, long id);
    }
}
