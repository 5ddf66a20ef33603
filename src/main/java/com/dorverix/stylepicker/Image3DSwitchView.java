/*
 * Horizontal carousel that lays out five Image3DView children around the current index and turns
 * drags into page changes. onLayout places the five wrapped neighbours side by side, each 80% of
 * the view wide, with the current one centred. Scrolling then moves them all, and
 * updateChildTransforms gives each child its slot and the scroll offset so it can draw its own 3D
 * tilt. On release, a fast fling or a drag past half an item changes currentIndex, notifies the
 * PageSelectedListener and animates the rest of the way. DelayedLayoutRunnable then relays out at
 * scroll 0 so the new index is centred again.
 */
package com.dorverix.stylepicker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class Image3DSwitchView extends ViewGroup {
    private PageSelectedListener pageListener;
    /**
     * Child indices for slots 0 to 4, left to right: currentIndex-2 through currentIndex+2,
     * wrapped around childCount. Null until the first layout with at least five children.
     */
    private int[] visibleIndices;
    private int currentIndex;
    private int childCount;
    private float lastTouchX;
    private int touchSlop;
    /**
     * Static so Image3DView.cacheDrawing can read it; it holds the width from the most recent
     * layout of any instance.
     */
    public static int viewWidth;
    private int viewHeight;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * 0 while idle, 1 once a move passes touchSlop; while 1, onInterceptTouchEvent takes the
     * gesture from the children.
     */
    private int dragging = 0;   //touch state
    /**
     * Bound to the looper of the thread that loads the class, and shared by all instances for the
     * delayed relayout.
     */
    private static Handler handler = new Handler();
    /**
     * Set by DelayedLayoutRunnable so onLayout rebuilds the slots even when the bounds have not
     * changed.
     */
    boolean needsRelayout;

    public Image3DSwitchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.scroller = new Scroller(context);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (changed || this.needsRelayout) {
            this.childCount = getChildCount();
            // With fewer than five children the slots could not be filled, so layout is skipped
            // entirely.
            if (this.childCount >= 5) {
                viewWidth = getMeasuredWidth();
                this.viewHeight = getMeasuredHeight();

                //child view width
                double widthFactor = 0.8;
                // Example: a 1000 px wide view gives an item width of 800.
                int viewWidth2 = (int) (viewWidth * widthFactor);
                this.itemWidth = viewWidth2;

                //layout
                if ((this.currentIndex >= 0) && (this.currentIndex < this.childCount)) {
                    int left;

                    // A running animation is stopped and scroll reset, because slot positions are
                    // computed for the new current index at scroll 0.
                    this.scroller.abortAnimation();
                    setScrollX(0);

                    // Starts two items left of the centred position so slot 2 lands centred. With
                    // 1000 and 800 this is 100 - 1600 = -1500, giving slots at -1500, -700, 100,
                    // 900 and 1700.
                    left = (viewWidth - viewWidth2)/2 - (viewWidth2 * 2);
                    this.visibleIndices = new int[]{
                            wrapIndex(1),
                            wrapIndex(2),
                            wrapIndex(3),
                            wrapIndex(4),
                            wrapIndex(5)
                    };
                    for (int i = 0; i < this.visibleIndices.length; i++) {
                        Image3DView child = (Image3DView) getChildAt((this.visibleIndices[i]));
                        // The 10 px inset on each side leaves a 20 px gap between neighbours;
                        // Image3DView adds it back as extraWidth.
                        child.layout(left + 10, 0, viewWidth2 - 10 + left, this.viewHeight);
                        // Each child snapshots itself once it is laid out; its onDraw transforms
                        // that snapshot.
                        child.cacheDrawing();
                        left += viewWidth2;
                    }
                    updateChildTransforms();
                }
                needsRelayout = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        float velocityMax = 600; //velocity param

        // Touches that arrive while an animation runs are ignored but still consumed, so no
        // gesture can start mid-scroll.
        if (this.scroller.isFinished()) {
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }
            this.velocityTracker.addMovement(evt);
            int x;

            switch (evt.getAction()) {
                //check where the touch event orginated from
                case MotionEvent.ACTION_DOWN: {
                    //save x axis
                    this.lastTouchX = evt.getX();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Finger movement to the left gives a positive delta, which scrolls the
                    // content along with the finger.
                    x = (int) (this.lastTouchX - evt.getX());
                    this.lastTouchX = evt.getX();

                    //scroll view
                    scrollBy(x, 0);

                    //update
                    updateChildTransforms();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    //get velocity
                    this.velocityTracker.computeCurrentVelocity(1000);
                    // Velocity in pixels per second, because of the 1000 ms unit above.
                    x = (int) this.velocityTracker.getXVelocity();

                    //check velocity and scroll
                    if ((x < -(int) velocityMax) || (getScrollX() > this.itemWidth / 2)) {
                        if (this.scroller.isFinished()) {
                            //left
                            int next = this.itemWidth - getScrollX();
                            shiftIndex(0);
                            if (this.pageListener != null) {
                                this.pageListener.onPageSelected(this.currentIndex);
                            }
                            // Type 0 makes the delayed runnable relay out around the incremented
                            // index.
                            animateScrollTo(getScrollX(), 0, next, 0, 0);
                        }
                    } else if ((x > (int) velocityMax) || (getScrollX() < -this.itemWidth / 2)) {
                        if (this.scroller.isFinished()) {
                            //right
                            int next = (-this.itemWidth) - getScrollX();
                            shiftIndex(1);
                            if (this.pageListener != null) {
                                this.pageListener.onPageSelected(this.currentIndex);
                            }
                            animateScrollTo(getScrollX(), 0, next, 0, 1);
                        }
                    } else if (this.scroller.isFinished()) {
                        //center
                        animateScrollTo(getScrollX(), 0, -getScrollX(), 0, 2);
                    }
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    //center
                    animateScrollTo(getScrollX(), 0, -getScrollX(), 0, 2);
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        int action = ev.getAction();
        // Once dragging, further moves are intercepted without checking the slop again.
        if ((action != MotionEvent.ACTION_MOVE) || (this.dragging == 0)) {
            float x = ev.getX();
            switch (action) {
                //when it detects a touch event
                case MotionEvent.ACTION_DOWN: {
                    //set x
                    this.lastTouchX = x;
                }
                // ACTION_DOWN falls through to here, so a new gesture also starts with dragging
                // reset to 0.
                case MotionEvent.ACTION_UP:
                default: {
                    //reset status
                    this.dragging = 0;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    //check touch event
                    if ((int) Math.abs(this.lastTouchX - x) > this.touchSlop) {
                        this.dragging = 1;
                    }
                    break;
                }
            }
            return this.dragging != 0;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Driven by the invalidate in animateScrollTo: each frame moves the scroll and reapplies
        // child transforms until the scroller finishes.
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            updateChildTransforms();
            postInvalidate();
        }
    }

    //================================================
    //public method
    //================================================
    public final void setPageListener(final PageSelectedListener listener) {
        this.pageListener = listener;
    }

    /**
     * Takes effect on the next layout; an index outside 0..childCount-1 skips positioning there.
     */
    public final void setCurrentIndex(final int index) {
        this.currentIndex = index;
        requestLayout();
    }

    /**
     * Uses childCount from the last layout, so it releases nothing if the view was never laid out.
     */
    public final void refreshChildren() {
        for (int i = 0; i < this.childCount; i++) {
            ((Image3DView) getChildAt(i)).releaseCache();
        }
    }

    //================================================
    //private method
    //================================================
    private int itemWidth;

    private void animateScrollTo(final int x, final int y, final int dX, final int dY, final int type) {
        // A full item takes 700 ms and shorter moves scale down; item 800 with dX 350 gives 306
        // ms. Only horizontal motion is animated.
        int duration = (int) (700 / (float) this.itemWidth * Math.abs(dX));
        this.scroller.startScroll(x, 0, dX, 0, duration);
        invalidate();
        // Uses the same duration, so the relayout runs when the scroll has just finished.
        handler.postDelayed(new DelayedLayoutRunnable(this, type), duration);
    }

    private int wrapIndex(final int i) {
        // Slot argument 3 maps to currentIndex itself. For example, 7 children, currentIndex 0 and
        // i = 1 gives -2, which wraps to 5.
        int page = this.currentIndex + i - 3;
        while (page < 0) {
            page += this.childCount;
        }
        while (page > (this.childCount - 1)) {
            page -= this.childCount;
        }
        return page;
    }

    private void updateChildTransforms() {
        // Each visible child gets its slot number and the shared scroll offset, from which
        // Image3DView.onDraw derives its tilt and depth.
        for (int i = 0; i < this.visibleIndices.length; i++) {
            Image3DView child = (Image3DView) getChildAt(this.visibleIndices[i]);
            child.setPosition(i, getScrollX());
            child.invalidate();
        }
    }

    private void shiftIndex(final int mode) {
        // The pre-increment and pre-decrement inside the conditions change currentIndex even when
        // no wrap happens. Mode 0 moves forward and mode 1 moves back.
        if ((mode == 0) && (++this.currentIndex >= this.childCount)) {
            this.currentIndex = 0;
        } else if ((mode == 1) && (--this.currentIndex < 0)) {
            this.currentIndex = this.childCount - 1;
        }
    }
}
