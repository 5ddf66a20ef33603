/*
 * Wraps a single row view and turns its touch stream into a ripple, a click or a sideways drag.
 * onInterceptTouchEvent lets touches on clickable descendants pass through. Other touches reach
 * onTouchEvent, which feeds each event to the gesture detector and then runs a state machine over
 * touchPoint, downX/downY, prePressed, cancelled and dragging. A down runs the pending touch-down
 * at once or, inside a container that delays pressed state, after the tap timeout. A mostly
 * horizontal move past the touch slop becomes a drag handed to dragCallback, and an up ends the
 * drag or starts the ripple with a click.
 */
package com.dorverix.widget;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.ui.Hideable;

/**
 * Frame around one row view. It draws a ripple from the touch point, passes taps and long presses
 * on to the child (or to the AdapterView that holds the row), and, where dragging is on, lets the
 * child be dragged sideways; OverscrollListener decides what a drag does. Touches that land on a
 * clickable view inside the child go to that view.
 */
public class MaterialRippleLayout extends FrameLayout {
    private static final int RIPPLE_DURATION = 350;
    private static final int PRESS_RIPPLE_DURATION = 2500;

    /**
     * When true at ACTION_UP, no ripple or click is started for that gesture.
     */
    boolean longClickPerformed;
    boolean inAdapterView;
    boolean delayClick;
    boolean persistentRipple;
    boolean pressRippleEnabled;
    boolean dragEnabled;
    View childView;
    /** Shown while the child is dragged, when set. */
    View hintView;
    float radius;
    int defaultRippleColor;
    /**
     * Zeroed by resetDrag at the end of each drag.
     */
    int dragDistance;
    /** A drag must go further than this to count: a third of the width. */
    int dragThreshold;
    /**
     * Centre of the ripple in this view's coordinates, truncated to int; set on each down and on
     * the up that ends a drag.
     */
    final Point touchPoint = new Point();
    /** Told where the finger was lifted after a drag, when set. */
    ReleaseListener releaseListener;
    /** Hidden when a drag passes dragThreshold, when set. */
    Hideable adItem;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * Each drag move goes through clampDistance first and then trackDistance, and the result
     * becomes the child's translationX.
     */
    private final DragCallback dragCallback = new OverscrollListener(this);
    private final Property radiusProperty = new RadiusProperty(this, Float.class, "radius");
    private final Property colorProperty = new ColorProperty(this, Integer.class, "rippleColor");
    /**
     * A horizontal move must travel further than this many pixels before a drag can start.
     */
    private final int touchSlop;
    /**
     * Captured once, after the XML background is applied, so setInboxBackground can restore it
     * after removing it.
     */
    private final Drawable rowBackground;
    /**
     * Made fresh on every down with its own copy of the event, then either posted after the tap
     * timeout or run at once.
     */
    private TouchDownRunnable pendingTouchDown;
    /**
     * True while pendingTouchDown is posted but has not run; an up in that window runs it itself
     * before the click.
     */
    private boolean prePressed;
    /** The finger left the row, so the gesture ends without a click. */
    private boolean cancelled;
    private boolean dragging;
    private float downX;
    private float downY;
    private AnimatorSet rippleAnimator;
    private ObjectAnimator pressAnimator;
    private Conversation conversation;

    interface ReleaseListener {
        void onTouchReleased(int x, int y);
    }

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips its own drawing by default, and the tint and ripple are painted in
        // draw, so drawing must be switched on.
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new RippleGestureListener(this));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialRippleLayout);
        defaultRippleColor = a.getColor(R.styleable.MaterialRippleLayout_mrl_rippleColor, 0x33000000);
        delayClick = a.getBoolean(R.styleable.MaterialRippleLayout_mrl_rippleDelayClick, false);
        persistentRipple = a.getBoolean(R.styleable.MaterialRippleLayout_mrl_ripplePersistent, false);
        inAdapterView = a.getBoolean(R.styleable.MaterialRippleLayout_mrl_rippleInAdapter, false);
        pressRippleEnabled = a.getBoolean(R.styleable.MaterialRippleLayout_mrl_ripplePress, true);
        dragEnabled = a.getBoolean(R.styleable.MaterialRippleLayout_mrl_dragToDismiss, false);
        a.recycle();
        ripplePaint.setColor(defaultRippleColor);
        rowBackground = getBackground();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // childView holds one reference, so a second child is refused with an exception rather
        // than replacing it.
        if (getChildCount() > 0) {
            throw new IllegalStateException("MaterialRippleLayout can hold only one child");
        }
        childView = child;
        super.addView(child, index, params);
    }

    public final View getChildView() {
        return childView;
    }

    final int getRippleColor() {
        return ripplePaint.getColor();
    }

    final void setRippleColor(Integer color) {
        ripplePaint.setColor(color);
        invalidate();
    }

    final void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * With an inbox wallpaper the row has no background of its own, so the wallpaper shows.
     */
    public final void setInboxBackground(boolean inboxBackground) {
        setBackgroundDrawable(inboxBackground ? null : rowBackground);
    }

    public final void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Shows the bound conversation's checked state; a checked row is tinted.
     */
    public final void refreshState() {
        // A null conversation counts as unchecked.
        setActivated(conversation != null && conversation.isChecked());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a row 1080 pixels wide gets a threshold of 360.
        dragThreshold = w / 3;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The tint is painted over the child, and the ripple circle on top of both; a radius of 0,
        // as cancelPress sets, draws no circle.
        if (isActivated()) {
            canvas.drawColor(defaultRippleColor);
        }
        if (radius > 0) {
            canvas.drawCircle(touchPoint.x, touchPoint.y, radius, ripplePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (childView == null) {
            return false;
        }
        // The point is shifted by the child's left and top into the child's space. Returning false
        // lets the event go down to a clickable descendant; true keeps it here for ripple and
        // drag. A child that is not a ViewGroup is never searched, so every touch on it is kept.
        return !(childView instanceof ViewGroup && hitsClickable((ViewGroup) childView,
                event.getX() - childView.getLeft(), event.getY() - childView.getTop()));
    }

    private static boolean hitsClickable(ViewGroup group, float x, float y) {
        // Walks children from last to first, so the top-most drawn child is tried first. Each step
        // moves the point into the child's space by adding the group's scroll and subtracting the
        // child's position; e.g. x 100, scrollX 0 and child left 80 give childX 20. Hidden
        // children and points outside the bounds are skipped, and a non-clickable group is
        // searched recursively.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float childX = x + group.getScrollX() - child.getLeft();
            float childY = y + group.getScrollY() - child.getTop();
            if (child.getVisibility() == VISIBLE && childX >= 0 && childY >= 0
                    && childX < child.getWidth() && childY < child.getHeight()) {
                if (child.isClickable()
                        || (child instanceof ViewGroup && hitsClickable((ViewGroup) child, childX, childY))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When this view or its child is disabled, the plain FrameLayout handling applies and no
        // ripple, click or drag happens.
        if (!isEnabled() || childView == null || !childView.isEnabled()) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(x, y);
                downX = event.getX();
                downY = event.getY();
                cancelled = false;
                dragging = false;
                // In a scrolling list the press waits for the tap timeout, so a scroll shows none.
                pendingTouchDown = new TouchDownRunnable(this, MotionEvent.obtain(event));
                if (inScrollingList()) {
                    handlePendingCheckTap(true);
                    // prePressed is set before posting, so an up that arrives first can remove the
                    // post and run the touch-down itself.
                    postDelayed(pendingTouchDown, ViewConfiguration.getTapTimeout());
                } else {
                    pendingTouchDown.run();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // A drag starts at most once per gesture, and only when dragging is enabled, the
                // touch has not left the row, and the horizontal travel beats both the slop and
                // the vertical travel. For example, with a slop of 16, dx 20 and dy 5 start a
                // drag, but dx 20 and dy 25 do not.
                if (dragEnabled && !dragging && !cancelled && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    cancelPress();
                    // Keeps the parent from taking the rest of this gesture as its own scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // dx is measured from the down point, not from the previous move, so the child
                    // follows the finger's total offset.
                    childView.setTranslationX(dragCallback.trackDistance(dragCallback.clampDistance((int) dx)));
                } else if (!cancelled && (x < 0 || y < 0 || x >= getWidth() || y >= getHeight())) {
                    cancelled = true;
                    cancelPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The release point becomes touchPoint before onRelease runs, and resetDrag
                    // then puts the child back at translation 0.
                    touchPoint.set(x, y);
                    dragCallback.onRelease();
                    resetDrag();
                } else if (!cancelled && !longClickPerformed) {
                    // An up before the tap timeout removes the posted touch-down and runs it now,
                    // so the press happens before the click.
                    if (prePressed) {
                        removeCallbacks(pendingTouchDown);
                        pendingTouchDown.run();
                    }
                    // The same ClickRunnable is handed to startRipple; only without delayClick is
                    // it also run here at once.
                    ClickRunnable click = new ClickRunnable(this, (byte) 0);
                    startRipple(click);
                    if (!delayClick) {
                        click.run();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // On this path the child is reset before onRelease, the reverse of the order on
                // ACTION_UP.
                if (dragging) {
                    // Ends the drag without passing the threshold.
                    resetDrag();
                    dragCallback.onRelease();
                }
                cancelPress();
                break;
        }
        // Returning true for every action, the down included, keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    /**
     * True when any ViewGroup ancestor, up to the first parent that is not a ViewGroup, delays its
     * children's pressed state, as scrolling containers do.
     */
    private boolean inScrollingList() {
        for (ViewParent parent = getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes the press: the posted touch-down, prePressed, the press ripple, the radius and the
     * child's pressed state; rippleAnimator is not touched.
     */
    private void cancelPress() {
        removeCallbacks(pendingTouchDown);
        handlePendingCheckTap(false);
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
        setRadius(0);
        childView.setPressed(false);
    }

    /**
     * pending is true while the touch-down waits for the tap timeout.
     */
    final void handlePendingCheckTap(boolean pending) {
        prePressed = pending;
    }

    /**
     * Called once a long press is handled; the posted touch-down is dropped and ResetPressedTask
     * is posted, so it runs after the current event.
     */
    final void onLongPressHandled() {
        removeCallbacks(pendingTouchDown);
        handlePendingCheckTap(false);
        post(new ResetPressedTask(this));
    }

    final void resetDrag() {
        dragging = false;
        dragDistance = 0;
        childView.setTranslationX(0);
    }

    /**
     * Returns the nearest AdapterView ancestor, or null when there is none, since the loop stops
     * on a null parent and casting null yields null.
     */
    final AdapterView findParentAdapterView() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        return (AdapterView) parent;
    }

    /**
     * Distance from touchPoint to the farthest corner, so the full circle covers the row. For
     * example, a 400 by 100 row touched at (100, 30) gives dx 300 and dy 70, a radius of about
     * 308.
     */
    private float rippleEndRadius() {
        int dx = Math.max(touchPoint.x, getWidth() - touchPoint.x);
        int dy = Math.max(touchPoint.y, getHeight() - touchPoint.y);
        return (float) Math.hypot(dx, dy);
    }

    /**
     * A slow ripple while the finger is held down.
     */
    final void startPressRipple() {
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
        // Grows from 0 over 2500 ms, far slower than the 350 ms click ripple.
        pressAnimator = ObjectAnimator.ofFloat(this, radiusProperty, 0f, rippleEndRadius());
        pressAnimator.setDuration(PRESS_RIPPLE_DURATION);
        pressAnimator.start();
    }

    /**
     * The ripple grows over the row and fades (unless it is persistent); endAction runs at its end
     * when the click is delayed.
     */
    final void startRipple(Runnable endAction) {
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
        rippleAnimator = new AnimatorSet();
        // Starts from the current radius, so a click after a press ripple carries on from its size
        // instead of restarting at 0.
        ObjectAnimator grow = ObjectAnimator.ofFloat(this, radiusProperty, radius, rippleEndRadius());
        if (persistentRipple) {
            rippleAnimator.play(grow);
        } else {
            // The colour fades to the same RGB with zero alpha, because the mask clears the top
            // byte; e.g. 0x33000000 fades to 0x00000000.
            rippleAnimator.playTogether(grow, ObjectAnimator.ofObject(this, colorProperty, new ArgbEvaluator(),
                    defaultRippleColor, defaultRippleColor & 0x00FFFFFF));
        }
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addListener(new RippleAnimatorListener(this, endAction));
        rippleAnimator.start();
    }
}
