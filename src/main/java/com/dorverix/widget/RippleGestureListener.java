/*
 * Gesture listener that performs the child's long click on a long press and records whether it was
 * consumed; ClickRunnable reads that flag to skip the tap that follows.
 */
package com.dorverix.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class RippleGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MaterialRippleLayout rippleLayout;

    RippleGestureListener(MaterialRippleLayout layout) {
        super();
        this.rippleLayout = layout;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        // The ripple and onLongPressHandled follow only if the child consumed the long click.
        this.rippleLayout.longClickPerformed = this.rippleLayout.childView.performLongClick();
        if (this.rippleLayout.longClickPerformed) {
            if (this.rippleLayout.pressRippleEnabled) {
                this.rippleLayout.startRipple(null);
            }

            this.rippleLayout.onLongPressHandled();
        }
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Each new touch clears the flag, so an earlier long press cannot block this tap.
        this.rippleLayout.longClickPerformed = false;
        return super.onDown(event);
    }
}
