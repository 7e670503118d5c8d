/*
 * A frame layout that animates its own height between its first laid-out height and a minimal
 * grab-bar height, driven by taps on the grab bar or by vertical flings. init builds the grab bar,
 * a strip holding an icon, adds it as a child and wires its click to toggle; onLayout records the
 * first top and bottom, which expand later restores. collapse and expand flip the open flag and
 * call slideView, whose end listener sets the bar's visibility and icon from showGrabBarWhen. The
 * parent must give this view LinearLayout params, since collapse and expand cast them.
 */
package com.g2.lib;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.garrorex.esporta.R;

public class G2CollapsibleLayout extends FrameLayout {

    public enum CloseDirection {
        topDown,
        bottomUp
    }

    public enum ShowGrabBar {
        never, always, whenClosed, whenOpen
    }

    private enum MotionDirection {
        none, up, down
    }

    Context context;
    /**
     * Zero means not yet recorded; onLayout fills each once, and expand restores the height
     * origionalBottom - origionalTop.
     */
    private int origionalTop = 0;
    private int origionalBottom = 0;
    private MotionDirection motionDirection = MotionDirection.none;
    private GestureDetectorCompat mGestureDetector;
    /**
     * Collapsed height in pixels, converted from grabBarHeight in dp by G2ScreenLib.dpToPx in init
     * and setGrabBarHeight.
     */
    private int minHeight = 0;
    private LinearLayout grabBar;
    private int grabBarHeight = 15;
    /**
     * When true, onFling consumes the next fling without toggling and resets this flag.
     */
    private boolean finishing = false;
    private boolean open = true;
    private int openImageId = R.drawable.collapsible_layout_open;
    private int closeImageId = R.drawable.collapsible_layout_close;
    private ImageView grabBarImage;
    private int grabBarImageHeight= 0;
    private int grabBarIcon = R.drawable.collapsible_layout_close;
    /**
     * Hex digits without the leading '#', which is prepended before Color.parseColor.
     */
    private String grabBarColor = "FFEEEEEE";
    /**
     * Defaults to whenClosed, so the bar starts hidden because the layout starts open.
     */
    public G2CollapsibleLayout.ShowGrabBar showGrabBarWhen = G2CollapsibleLayout.ShowGrabBar.whenClosed;
    private G2CollapsibleLayout.CloseDirection closeDirection = G2CollapsibleLayout.CloseDirection.bottomUp;

    /**
     * Changes how flings are read; the grab bar's gravity is fixed in init from the value present
     * at construction.
     */
    public void closeDirection(G2CollapsibleLayout.CloseDirection direction) {
        this.closeDirection = direction;
    }

    public G2CollapsibleLayout(Context context) {
        super(context);
        init(context);
    }

    public G2CollapsibleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public G2CollapsibleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public G2CollapsibleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Applies the visibility rule at once for the current open state; slideView applies the same
     * rule after each animation.
     */
    public void showGrabBar(ShowGrabBar when) {
        this.showGrabBarWhen = when;
        if (open) {
            if (when == ShowGrabBar.always || when == ShowGrabBar.whenOpen)
                grabBar.setVisibility(View.VISIBLE);
            else
                grabBar.setVisibility(View.GONE);
        } else {
            if (when == ShowGrabBar.always || when == ShowGrabBar.whenClosed)
                grabBar.setVisibility(View.VISIBLE);
            else
                grabBar.setVisibility(View.GONE);
        }
        invalidate();
    }
    /**
     * The open icon is the one shown in the closed state, so it is swapped now only while closed;
     * otherwise it is used at the next collapse.
     */
    public void setOpenImage(int drawableId) {
        try {
            this.openImageId = drawableId;
            if (drawableId != 0) {
                if (!open)
                    grabBarImage.setImageDrawable(getResources().getDrawable(drawableId));
            }
        } catch (Exception e) {

        }
    }
    public void setCloseImage(int drawableId) {
        try {
            this.closeImageId = drawableId;
            if (drawableId != 0) {
                if (open)
                    grabBarImage.setImageDrawable(getResources().getDrawable(drawableId));
            }
        } catch (Exception e) {

        }
    }

    public void setGrabBarColor(String color) {
        try {
            // The caller passes the digits without '#'; a string that fails to parse is ignored.
            grabBar.setBackgroundColor(android.graphics.Color.parseColor("#" + color));
            invalidate();
        } catch (Exception e) {

        }
    }

    public void setGrabBarHeight(int height) {
        this.grabBarHeight = height;
        // Both the collapsed height and the bar's own height are converted from the same dp value,
        // so a later collapse shrinks to exactly the bar.
        minHeight = G2ScreenLib.dpToPx(context, height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) grabBar.getLayoutParams();
        params.height = G2ScreenLib.dpToPx(context, height);
        grabBar.setLayoutParams(params);
    }
    public void setGrabBarImageHeight(int height) {
        this.grabBarImageHeight = height;
        // A larger icon first grows the bar to the same dp height so it fits; e.g. icon 24 with
        // bar 15 makes the bar 24 dp.
        if (height > grabBarHeight)
            setGrabBarHeight(height);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grabBarImage.getLayoutParams();

        if (height > 0) {
            params.height = G2ScreenLib.dpToPx(context, height);
            // Width equals height so the icon stays square under FIT_XY.
            params.width = params.height;
            grabBarImage.setScaleType(ImageView.ScaleType.FIT_XY);
            grabBarImage.setLayoutParams(params);
        } else {
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            grabBarImage.setLayoutParams(params);
        }
    }

    private void init(Context context) {
        this.context = context;
        minHeight = G2ScreenLib.dpToPx(context, this.grabBarHeight);
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);

        grabBar = new LinearLayout(context);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (this.grabBarHeight > 0)
            params.height = G2ScreenLib.dpToPx(context, this.grabBarHeight);
        // closeDirection still holds its default bottomUp here, so the bar is docked at the
        // bottom.
        if (closeDirection == CloseDirection.bottomUp)
            params.gravity = Gravity.BOTTOM;
        else
            params.gravity = Gravity.TOP;
        grabBar.setLayoutParams(params);
        grabBar.setBackgroundColor(android.graphics.Color.parseColor("#" + grabBarColor));
        if (showGrabBarWhen == ShowGrabBar.always || showGrabBarWhen == ShowGrabBar.whenOpen)
            grabBar.setVisibility(View.VISIBLE);
        else
            grabBar.setVisibility(View.GONE);
        // A raised Z keeps the bar drawn above the frame's other children.
        grabBar.setZ(100);
        grabBar.setGravity(Gravity.CENTER);
        addView(grabBar);

        grabBarIcon = R.drawable.collapsible_layout_close;

        grabBarImage = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // grabBarImageHeight is still 0 here, so the icon wraps its drawable until
        // setGrabBarImageHeight is called.
        if (grabBarImageHeight > 0)
            imageParams.height = grabBarImageHeight;
        grabBarImage.setImageDrawable(getResources().getDrawable(grabBarIcon));
        grabBarImage.setLayoutParams(imageParams);
        grabBar.addView(grabBarImage);

        grabBar.setOnClickListener(v -> {
            if (open)
                collapse();
            else
                expand();
        });
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on and report the fling.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (finishing) {
                finishing = false;
                return true;
            }
            // Screen y grows downward, so a start y above the end y means a downward swipe; with
            // bottomUp that expands, with topDown it collapses.
            if (e1.getY() < e2.getY()) { // motion down

                if (closeDirection == CloseDirection.bottomUp)
                    expand();
                else
                    collapse();

            } else if (closeDirection == CloseDirection.bottomUp) // motion up
                collapse();
            else
                expand();

            return true;
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first nonzero values stick, so layouts run while the height animates do not
        // change the height expand restores; e.g. top 0 and bottom 600 give 600 px.
        if (origionalTop == 0)
            origionalTop = top;
        if (origionalBottom == 0)
            origionalBottom = bottom;
    }

    private void collapse() {
        // The current height in these params is the animation's start value.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        open = false;
        // getChildAt(0).getParent() is this layout itself, so the animation resizes this view;
        // init adds the grab bar as a child, so the animated path is the usual one.
        if (getChildCount() > 0)
            slideView((View)getChildAt(0).getParent(), layoutParams.height, minHeight, true);
        else {
            layoutParams.height = minHeight;
            setLayoutParams(layoutParams);
        }
    }

    private void expand() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        open = true;
        if (getChildCount() > 0)
            slideView((View)getChildAt(0).getParent(), layoutParams.height, origionalBottom - origionalTop, false);
        else {
            layoutParams.height = origionalBottom - origionalTop;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector, and the view consumes it whenever the detector
        // reports it handled, as onDown does.
        return (mGestureDetector.onTouchEvent(event));
    }

    private void slideView(View view, int currentHeight, int newHeight, boolean close) {
        // Animates from currentHeight to newHeight over 200 ms, writing each value into the view's
        // layout params and requesting a new layout.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(currentHeight, newHeight).setDuration(200);
        slideAnimator.addUpdateListener(animation -> {

            Integer value = (Integer) animation.getAnimatedValue();
            view.getLayoutParams().height = value.intValue();
            view.requestLayout();
        });
        AnimatorSet animationSet = new AnimatorSet();
        slideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The icon shown is the one for the next action: openImageId after closing,
                // closeImageId after opening.
                if (showGrabBarWhen == ShowGrabBar.always) {
                    grabBar.setVisibility(View.VISIBLE);
                    if (close) {
                        grabBarImage.setImageDrawable(getResources()
                                .getDrawable(openImageId));
                    } else {
                        grabBarImage.setImageDrawable(getResources()
                                .getDrawable(closeImageId));
                    }
                } else {
                    if (showGrabBarWhen == ShowGrabBar.whenClosed) {
                        if (close) {
                            grabBar.setVisibility(View.VISIBLE);
                            grabBarImage.setImageDrawable(getResources()
                                    .getDrawable(openImageId));
                        } else {
                            grabBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (showGrabBarWhen == ShowGrabBar.whenOpen) {
                            // open was set by collapse or expand before the animation began, so
                            // here it agrees with close.
                            if (open) {
                                grabBar.setVisibility(View.VISIBLE);
                                grabBarImage.setImageDrawable(getResources()
                                        .getDrawable(closeImageId));
                            } else {
                                grabBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }

        });
        // The interpolator set on the AnimatorSet is applied to the slide animator it plays.
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.play(slideAnimator);
        animationSet.start();
    }
}
