package com.garrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged into a new order between StartEdit and EndEdit. While
 * editing, a touch on a row picks it up and moving the finger over another row moves it there;
 * the list scrolls when the finger is near its top or bottom edge. The adapter does the move:
 * it implements SortableAdapter, or is an ArrayAdapter.
 */
public class SortableListView extends ListView {

    /**
     * Adapter side of a drag: move the item at from to to.
     */
    public interface SortableAdapter {
        void move(int from, int to);
    }

    private boolean editing = false;
    private int dragPosition = INVALID_POSITION;

    public SortableListView(Context context) {
        super(context);
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void StartEdit() {
        editing = true;
    }

    public void EndEdit() {
        editing = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (editing)
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editing)
            return super.onTouchEvent(ev);

        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = pointToPosition(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == INVALID_POSITION)
                    break;
                int position = pointToPosition(x, y);
                if (position != INVALID_POSITION && position != dragPosition) {
                    if (move(dragPosition, position))
                        dragPosition = position;
                }
                int edge = getHeight() / 8;
                if (y < edge)
                    smoothScrollBy(-edge / 2, 0);
                else if (y > getHeight() - edge)
                    smoothScrollBy(edge / 2, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                break;
        }
        return true;
    }

    private boolean move(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).move(from, to);
        } else if (adapter instanceof ArrayAdapter) {
            ArrayAdapter<Object> arrayAdapter = (ArrayAdapter<Object>) adapter;
            Object item = arrayAdapter.getItem(from);
            arrayAdapter.setNotifyOnChange(false);
            arrayAdapter.remove(item);
            arrayAdapter.insert(item, to);
        } else {
            return false;
        }
        if (adapter instanceof BaseAdapter)
            ((BaseAdapter) adapter).notifyDataSetChanged();
        return true;
    }
}
