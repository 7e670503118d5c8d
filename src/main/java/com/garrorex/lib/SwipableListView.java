package com.garrorex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that reports a sideways swipe over a row to its SwipeListener once StartEdit has been
 * called. A swipe is a horizontal move of at least 80dp that is more than twice the vertical
 * move; it does not count as a click.
 */
public class SwipableListView extends ListView {

    public static final int SWIPE_RIGHT = 1;
    public static final int SWIPE_LEFT = 2;

    public interface SwipeListener {
        /**
         * direction is SWIPE_RIGHT or SWIPE_LEFT.
         */
        void swipe(int position, int direction);
    }

    private SwipeListener swipeListener;
    private boolean editing = false;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipableListView(Context context) {
        super(context);
    }

    public SwipableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void StartEdit() {
        editing = true;
    }

    public void EndEdit() {
        editing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (editing && ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            rememberDown(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editing || swipeListener == null)
            return super.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                rememberDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                float minSwipe = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                if (downPosition != INVALID_POSITION && Math.abs(dx) >= minSwipe && Math.abs(dx) > 2 * Math.abs(dy)) {
                    // the list sees a cancel instead of the release, so no click follows
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    int position = downPosition;
                    downPosition = INVALID_POSITION;
                    swipeListener.swipe(position, dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void rememberDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
    }
}
