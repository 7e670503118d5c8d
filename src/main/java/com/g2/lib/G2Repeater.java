/*
 * Lays out every item of a ListAdapter as a direct child at once, with no recycling, and tags each
 * child with its position. When the repeater is clickable, each child gets a click listener that
 * reports its position as both position and id. A background resource can also be given to
 * children that have no background of their own. clickable and the background must be set before
 * setAdapter, because both are applied only while the children are being built.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

public class G2Repeater extends LinearLayout {
    private Context context;
    private ListAdapter adapter;
    private G2Repeater thisControl;
    public boolean clickable = false;
    public int backgroundResource = 0;

    public G2Repeater(Context _context) {
        super(_context, null);
        init(_context, null);
    }

    public G2Repeater(Context _context, AttributeSet attrs) {
        super(_context, attrs, 0);
        init(_context, attrs);
    }

    public G2Repeater(@NonNull Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle, 0);
        init(_context, attrs);
    }

    public G2Repeater(@NonNull Context _context, AttributeSet attrs, int defStyle, int defMode) {
        super(_context, attrs, defStyle, defMode);
        init(_context, attrs);
    }

    /**
     * Interface definition for a callback to be invoked when a view is clicked.
     */
    public interface OnItemClickListener {

        /**
         * Called when a view has been clicked.
         *
         * @param parent
         *            The G2Repeater where the click happened.
         * @param view
         *            The view that was clicked within the G2Repeater
         * @param position
         *            The position of the view in the list
         * @param id
         *            The row id of the item that was clicked (same as the position)
         */
        void onItemClick(G2Repeater parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void init(Context _context, AttributeSet attrs) {
        // Lets this layout's onDraw run; LinearLayout skips drawing by default.
        setWillNotDraw(false);
        context = _context;
        thisControl = this;
        // Starts from the clickable state set by the constructor, such as an XML clickable
        // attribute.
        clickable = this.isClickable();
    }
    public void setAdapter(ListAdapter _adapter) {
        adapter = _adapter;
        // Old children are always removed first, so a null adapter just empties the repeater.
        removeAllViews();
        if(adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passes no view to reuse, so the adapter builds a new view for every position.
                View v = adapter.getView(i, null, this);
                if (v != null) {
                    v.setTag(i);
                    if(clickable){
                        if(v.getBackground() == null && backgroundResource !=0){
                            v.setBackground(thisControl.getResources().getDrawable(backgroundResource));
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(onItemClickListener!=null){
                                    // Reads back the Integer position tag set when the children
                                    // were built.
                                    int index = (int)v.getTag();
                                    onItemClickListener.onItemClick(thisControl, v, index, index);
                                }
                            }
                        });
                    }
                    addView(v);
                }
            }
        }
    }
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setClickable(boolean _clickable){
        super.setClickable(_clickable);
        clickable = _clickable;
    }

    /**
     * Requests focus on the child at index, which makes an enclosing ScrollView scroll it into
     * view; an index at or past the child count does nothing.
     */
    public void scrollTo(int index){
        ScrollView scrollView = this.getParent() instanceof ScrollView ? (ScrollView) this.getParent() : null;
        if(index < getChildCount())
            getChildAt(index).requestFocus();
    }
    public void setClickBackground(int background){
        backgroundResource = background;
    }
}
