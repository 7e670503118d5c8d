/*
 * Pan-and-zoom container that draws its children through one matrix driven by touch gestures. Each
 * touch event restores the matrix from savedMatrix and lets a GestureDetectorCompat add one-finger
 * pans. With two or more pointers down, a ScaleGestureDetector also supplies a step that is
 * applied around the pinch midpoint, and the result is then saved together with its inverse.
 * dispatchDraw applies the matrix to the canvas only, so children keep their layout. Pans are
 * limited by the content view's edges, and zoom by MIN_ZOOM and MAX_ZOOM.
 */
package com.g2.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

public class G2ZoomLayout extends FrameLayout {

    /**
     * Exclusive limits on the total scale; a step that would reach or pass either one is dropped
     * whole, not clamped.
     */
    public float MIN_ZOOM = .9f;
    public float MAX_ZOOM = 4.0f;

    /**
     * View whose bounds limit panning; while null, setupTranslation leaves pans unlimited.
     */
    View content;
    /**
     * Per-event pinch step from onScale, reset to 1 after each multi-pointer event so no step is
     * applied twice.
     */
    protected float scale = 1.0f;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private float distanceX = 0;
    private float distanceY = 0;
    /**
     * matrix is the live transform, savedMatrix carries it between events, and matrixInverse maps
     * screen points back to content.
     */
    private Matrix matrix = new Matrix();
    private Matrix matrixInverse = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetectorCompat mGestureDetector;


    public G2ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public G2ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public G2ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //measure all visible children
        int count = getChildCount();
        // After FrameLayout's own pass, each child that is not GONE is measured again against this
        // layout's specs.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    protected void dispatchDraw(Canvas canvas) {

        float[] mat = new float[9];

        // Only scale and translation are read; because the matrix is built from postScale and
        // postTranslate alone, it has no other terms.
        matrix.getValues(mat);

        canvas.save();
        canvas.translate(mat[Matrix.MTRANS_X], mat[Matrix.MTRANS_Y]);
        canvas.scale(mat[Matrix.MSCALE_X], mat[Matrix.MSCALE_Y]);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean retval = true;

        // Start from the state left by the previous event, since the detector callbacks below add
        // only this event's increment.
        matrix.set(savedMatrix);

        retval = mGestureDetector.onTouchEvent(event);

        if (event.getPointerCount() > 1) {
            retval |= mScaleGestureDetector.onTouchEvent(event);
            // Example: a total scale of 3.8 and a step of 1.1 give 4.18, which is not below
            // MAX_ZOOM, so that step is skipped and the matrix stays at 3.8.
            if (checkScaleBounds())
                matrix.postScale(scale, scale, mid.x, mid.y);
            scale = 1.0f;
        }

        // Refresh the inverse and the saved copy so that screenPointsToScaledPoints and the next
        // event see this event's result.
        matrix.invert(matrixInverse);

        savedMatrix.set(matrix);

        invalidate();

        return retval;
    }

    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener(){

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Spans of 10 pixels or less keep the previous midpoint and saved matrix.
            oldDist = detector.getCurrentSpan();  //oldDist (to measure the distance between the two fingers)

            if (oldDist > 10f) {
                //store the original matrix and store the mid point of the two fingers
                savedMatrix.set(matrix);
                mid.set(detector.getFocusX(), detector.getFocusY());
            }

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            scale = detector.getScaleFactor();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {

            savedMatrix.set(matrix);
            start.set(e.getX(), e.getY());

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            setupTranslation (distanceX, distanceY);

            matrix.postTranslate(G2ZoomLayout.this.distanceX, G2ZoomLayout.this.distanceY);

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return true;
        }
    };

    private boolean checkScaleBounds() {

        boolean checked = true;

        float[] matrixValues = new float[9];

        matrix.getValues(matrixValues);

        float scaledPointsScaleX = matrixValues[Matrix.MSCALE_X] * scale;
        float scaledPointsScaleY = matrixValues[Matrix.MSCALE_Y] * scale;

        if (scaledPointsScaleX > MIN_ZOOM &&
                scaledPointsScaleX < MAX_ZOOM &&
                scaledPointsScaleY > MIN_ZOOM &&
                scaledPointsScaleY < MAX_ZOOM) {
            checked = true;
        } else
            checked = false;

        return checked;

    }

    /**
     * Maps the array in place through the inverse of the last touch-updated matrix, giving
     * unzoomed content coordinates; the same array is returned.
     */
    protected float[] screenPointsToScaledPoints(float[] screenPoints) {
        matrixInverse.mapPoints(screenPoints);

        return screenPoints;
    }

    private void setupTranslation (float distanceX, float distanceY) {
        // GestureDetector distances are the previous position minus the current one, so negating
        // them gives the finger's movement for postTranslate.
        this.distanceX = distanceX * -1;
        this.distanceY = distanceY * -1;

        if (content != null) {

            float[] matrixValues = new float[9];

            matrix.getValues(matrixValues);

            float matrixScaleX = matrixValues[Matrix.MSCALE_X];
            float matrixScaleY = matrixValues[Matrix.MSCALE_Y];

            int contentTop = content.getTop();
            int contentBottom = content.getBottom();
            int contentLeft = content.getLeft();
            int contentRight = content.getRight();
            int parentHeight = this.getHeight();
            int parentWidth = this.getWidth();

            int matrixTransY = (int) matrixValues[Matrix.MTRANS_Y];
            int matrixTransX = (int) matrixValues[Matrix.MTRANS_X];


            // Each test blocks only moves that push a content edge further past the layout's
            // centre, judged before the move. Example: width 1000, contentRight 800, scale 1 and
            // transX -350 give -350 + 800 - 500 = -50, so a leftward drag is zeroed.
            if (this.distanceX < 0 && matrixTransX + contentRight * matrixScaleX - (parentWidth / 2) < 0)
                this.distanceX = 0;

            if (this.distanceX > 0 && matrixTransX + contentLeft * matrixScaleX - (parentWidth / 2)  > 0)
                this.distanceX = 0;

            if (this.distanceY < 0 && matrixTransY + contentBottom * matrixScaleY - (parentHeight / 2)  < 0)
                this.distanceY = 0;

            if (this.distanceY > 0 && matrixTransY + contentTop * matrixScaleY - (parentHeight / 2) > 0)
                this.distanceY = 0;


        }
    }

    public void setContent(View view) {
        content = view;
    }
}
