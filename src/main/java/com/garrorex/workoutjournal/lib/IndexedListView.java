/*
 * A ListView that draws a vertical strip of section labels along its right edge and jumps to a
 * section when that strip is touched or dragged. setAdapter captures the section labels when the
 * adapter implements SectionIndexer, and onDraw paints them, storing the strip's left edge sx, the
 * view bounds and the paddings. onTouchEvent reads that stored geometry, so hit tests reflect the
 * most recent draw. Before the first draw, sx is 0 and controlRect is empty.
 */
package com.garrorex.workoutjournal.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

@SuppressLint("AppCompatCustomView")
public class IndexedListView extends ListView {

    private Context context;
    /**
     * Non-null only after an adapter that implements SectionIndexer has been set.
     */
    SectionIndexer adapter;
    private String[] sections;
    Rect controlRect = new Rect();
    private boolean showLetter = true;
    /**
     * True from an ACTION_DOWN inside the strip until the following ACTION_UP.
     */
    private boolean mIsIndexing = false;
    private int paddingTop, paddingBottom, paddingLeft, paddingRight;
    private float sx;
    private int indexSize;
    private static int indWidth = 30;
    private float scaledWidth;

    public IndexedListView ( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
    }

    public IndexedListView ( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        this.context = context;

    }

    public IndexedListView ( Context context, String date ) {
        super( context );
        this.context = context;

    }

    protected void onDraw ( Canvas canvas ) {
        super.onDraw( canvas );

        // Without sections, the view draws as a plain list.
        if (sections == null) {
            return;
        }

        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();

        controlRect.top = 0;
        controlRect.bottom = getHeight();
        controlRect.right = getWidth();
        controlRect.left = 0;

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAlpha(100);

        // The strip is as wide as the widest upper-cased label, measured at the paint's default
        // text size and scaled by display density; for example, a widest label of 7 px at density
        // 3 gives a 21 px strip starting at getWidth() - 21.
        float widthSpec = 0;
        for (int i = 0; i < sections.length; i++)
            if (backgroundPaint.measureText(sections[i].toUpperCase()) > widthSpec)
                widthSpec = backgroundPaint.measureText(sections[i].toUpperCase());
        widthSpec *= getSizeInPixel(context);
        scaledWidth = indWidth * getSizeInPixel(context);
        sx = getWidth() - widthSpec;
        canvas.drawRect(sx, getPaddingTop(), sx + widthSpec, getHeight() - getPaddingBottom(), backgroundPaint);

        // Integer division leaves any remainder below the last label. For example, a content
        // height of 1000 with 26 sections gives 38 px slots, and label i is drawn at top + (i + 1)
        // * 38 - 19, which is the vertical middle of its slot.
        indexSize = (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
        Paint textPaint = new Paint();
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(textPaint.getTextSize() * getSizeInPixel(context));

        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i].toUpperCase(), sx, getPaddingTop() + (i + 1) * indexSize - indexSize / 2, textPaint);
        }
    }

    /**
     * Returns the display density factor, which converts the paint's default sizes into pixels for
     * this screen.
     */
    private static float getSizeInPixel ( Context context ) {
        float d = context.getResources().getDisplayMetrics().density;
        return d;
    }

    @Override
    public void setAdapter ( ListAdapter adapter ) {
        super.setAdapter( adapter );
        // An adapter that is not a SectionIndexer leaves the previous adapter and sections fields
        // unchanged.
        if (adapter instanceof SectionIndexer) {
            this.adapter = (SectionIndexer) adapter;
            // getSections returns Object[], so this cast throws ClassCastException unless the
            // indexer actually returns a String[].
            sections = (String[]) this.adapter.getSections();
        }
    }

    @Override
    public boolean onTouchEvent ( MotionEvent event ) {
        // The superclass runs first, so ordinary list scrolling still sees every event.
        super.onTouchEvent( event );

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains( event.getX(), event.getY() )) {
                    mIsIndexing = true;
                    // Returning true claims the gesture, so the MOVE and UP events of this touch
                    // are delivered here.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    if (contains( event.getX(), event.getY() )) {
                        scrollToPosition( getSectionByPoint( event.getY() ) );
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    scrollToPosition( getSectionByPoint( event.getY() ) );
                    // Ending a strip drag jumps to the section under the finger once more and
                    // reports the event as not consumed.
                    return false;
                }
                break;

        }

        return true;
    }

    public boolean contains ( float x, float y ) {
        //Determine if the index strip contains the x,y coordinates
        if (x >= sx && (y >= controlRect.top && y <= (controlRect.top + controlRect.height()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a y coordinate to a section index, clamping points above the strip to 0 and points
     * below it to the last section. paddingTop is subtracted at both ends. For example, with a
     * height of 1000, paddingTop 20 and 4 sections, each slot is 240 px, and y = 500 gives (500 -
     * 20) / 240 = 2.
     */
    private int getSectionByPoint ( float y ) {
        if (sections == null || sections.length == 0)
            return 0;

        //make sure we return a value in bounds
        //above view
        if (y < controlRect.top + paddingTop) {
            return 0;
        }
        //below view, return last section
        else if (y >= (controlRect.top + controlRect.height() - paddingTop)) {
            return sections.length - 1;
        }

        //within view
        else {
            int section = (int) (((y - controlRect.top - paddingTop) / ((float) (controlRect.height() - paddingTop * 2) / sections.length)));
            Log.d( "krg", "Y: " + y + ", Section:" + section );
            return section;
        }
    }

    /**
     * The index lookup runs now, and setSelection is posted so that it runs after the current
     * touch event finishes. Any exception, including one from a null adapter, is caught and makes
     * the jump do nothing.
     */
    private void scrollToPosition ( final int section ) {
        try {
            final int position = adapter.getPositionForSection( section );
            post( new Runnable() {
                public void run() {

                    setSelection( position );
                }
            } );
        } catch (Exception e) {

        }
    }

}
