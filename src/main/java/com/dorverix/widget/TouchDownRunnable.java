/*
 * Deferred press start: when run, it settles any pending tap check, replays the stored down event
 * to the child, marks the child pressed, then starts the press ripple if enabled.
 */
package com.dorverix.widget;

import android.view.MotionEvent;

final class TouchDownRunnable implements Runnable {
    final MaterialRippleLayout rippleLayout;
    private final MotionEvent downEvent;

    public TouchDownRunnable(MaterialRippleLayout layout, MotionEvent event) {
        super();
        this.rippleLayout = layout;
        this.downEvent = event;
    }

    @Override
    public final void run() {
        this.rippleLayout.handlePendingCheckTap(false);
        // Long click is turned off before the replay so the child does not start its own
        // long-press timer; RippleGestureListener handles long presses instead.
        this.rippleLayout.childView.setLongClickable(false);
        this.rippleLayout.childView.onTouchEvent(this.downEvent);
        this.rippleLayout.childView.setPressed(true);
        if (this.rippleLayout.pressRippleEnabled) {
        	this.rippleLayout.startPressRipple();
        }

    }
}
