/*
 * Turns a pull past either end of a vertically scrolled list into paging callbacks. onScrolled
 * records the direction of travel and whether the list can still scroll up or down. When scrolling
 * comes to rest, it checks those edge flags against the ones saved at the previous rest. A pull
 * down at the top fires the previous-page and then the refresh callbacks, and a pull up at the
 * bottom fires the next-page callback. Because the edge must hold at two rests in a row, the
 * scroll that first reaches an edge does not fire; a second pull at that edge does. The layout
 * manager must be a LinearLayoutManager.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class G2PagedRecyclerView extends RecyclerView {

    public int width = 0;

    private Context context;
    RecyclerView.Adapter adapter;
    int firstElementPosition = -1;
    int lastElementPosition = 9999999;
    /**
     * atTop and atBottom hold the edge state from the latest onScrolled; the wasAt flags hold the
     * same values saved at the previous idle state.
     */
    boolean atTop = true;
    boolean atBottom = true;
    boolean wasAtTop = false;
    boolean wasAtBottom = false;
    int lastScrollDistanceX = 0;
    int lastScrollDistanceY = 0;
    ScrollDriection scrollDriection = ScrollDriection.none;

    String tag = "G2PagedRecyclerView";

    public G2PagedRecyclerView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public G2PagedRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }
    public G2PagedRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        init();
    }
    private void init()
    {
        // I want these 2 routines to fire and set a direction of travel, and wether up or down scroll were ended at top or bottom...
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Positive velocityY moves toward the end of the list and is labelled up. Zero and
                // negative values are labelled down. Returning false lets RecyclerView perform its
                // normal fling.
                if(velocityY>0)
                    scrollDriection = ScrollDriection.up;
                else
                    scrollDriection = ScrollDriection.down;
                return false;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is SCROLL_STATE_IDLE.
                if (newState == 0) { // 1 is dragging, 2 is animating 0=idle stopped scrolling...
                    if(scrollDriection == ScrollDriection.down && (atTop && wasAtTop))
                    {
                        onPreviousPage();
                        onRefresh();
                    }
                    if(scrollDriection == ScrollDriection.up && (atBottom && wasAtBottom))
                    {
                        onNextPage();
                    }
                    // The edge state is saved only after the checks, so the next idle state
                    // compares against this one.
                    wasAtTop = atTop;
                    wasAtBottom = atBottom;
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                lastScrollDistanceX = dx;
                lastScrollDistanceY = dy;
                // The checks run in order and later ones win, so when dx and dy are both nonzero
                // the horizontal label is kept. Positive dx is labelled left.
                if(dy>0)
                    scrollDriection = ScrollDriection.up;
                if(dy<0)
                    scrollDriection = ScrollDriection.down;
                if(dx>0)
                    scrollDriection = ScrollDriection.left;
                if(dx<0)
                    scrollDriection = ScrollDriection.right;
                LinearLayoutManager mLayoutManager;
                // Throws ClassCastException for a layout manager that does not extend
                // LinearLayoutManager.
                mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstElementPosition = mLayoutManager.findFirstVisibleItemPosition();
                lastElementPosition = mLayoutManager.findLastVisibleItemPosition();
                // canScrollVertically(1) is false once the last row is fully shown, and
                // canScrollVertically(-1) is false at the top.
                if (recyclerView.canScrollVertically(1)) {
                    atBottom = false;
                }
                else {
                    atBottom = true;
                }
                if (recyclerView.canScrollVertically(-1)) {
                    atTop = false;
                }
                else {
                    atTop = true;
                }
            }
        });
    }
    @Override
    public void setAdapter(RecyclerView.Adapter _adapter) {
        super.setAdapter(_adapter);
        adapter = getAdapter();
        // atTop is forced true, but atBottom is only forced true for a null or empty adapter;
        // otherwise it keeps its last value. Copying both into the wasAt flags arms the edges, so
        // a pull at the top right after a new adapter fires at once.
        atTop = true;
        if(adapter == null || adapter.getItemCount() == 0){
            atBottom = true;
        }
        wasAtTop = atTop;
        wasAtBottom = atBottom;
    }

    enum ScrollDriection{
        none,
        up,
        down,
        left,
        right
    }

    public interface OnNextPageListener
    {
        void onNextPageListener();
    }
    public interface OnPreviousPageListener
    {
        void onPreviousPageListener();
    }
    public interface OnRefreshListener
    {
        void onRefreshListener();
    }

    private OnNextPageListener mOnNextPageListener;
    public void setNextPageListener(OnNextPageListener onNextPage)
    {
        mOnNextPageListener = onNextPage;
    }
    private OnPreviousPageListener mOnPreviousPageListener;
    public void setPreviousPageListener(OnPreviousPageListener onPreviousPage)
    {
        mOnPreviousPageListener = onPreviousPage;
    }
    private OnRefreshListener mOnRefreshListener;
    public void setRefreshListener(OnRefreshListener pOnRefreshListener){mOnRefreshListener = pOnRefreshListener;}

    /**
     * Each dispatch does nothing when no listener has been set.
     */
    public void onPreviousPage() {if (mOnPreviousPageListener != null) {mOnPreviousPageListener.onPreviousPageListener();}}
    public void onNextPage() {if (mOnNextPageListener != null) {mOnNextPageListener.onNextPageListener();}}
    public void onRefresh() {if (mOnRefreshListener != null) {mOnRefreshListener.onRefreshListener();}}

}
