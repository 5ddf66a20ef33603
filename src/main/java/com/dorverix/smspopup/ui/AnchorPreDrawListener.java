/*
 * Fires a one-time snap callback once the fragment's anchor view stops moving after sliding left.
 * It polls the anchor's screen position before each draw and writes shared state (lastAnchorX,
 * snapHandled) back into the fragment, where it persists between frames.
 */
package com.dorverix.smspopup.ui;

import android.view.ViewTreeObserver;

final class AnchorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ContactFragment fragment;
    private final int initialX;

    AnchorPreDrawListener(ContactFragment fragment, int initialX) {
        this.fragment = fragment;
        this.initialX = initialX;
    }

    @Override
    public final boolean onPreDraw() {
        if (!this.fragment.snapHandled && this.fragment.snapCallback != null) {
            // The anchor counts as settled once two consecutive draws report the
            // same X, and that X lies left of where it started.
            int[] location = new int[2];
            this.fragment.anchorView.getLocationOnScreen(location);
            int finalX = location[0];
            int finalY = location[1];
            // A zero lastAnchorX marks a first sample and cannot match. Example: initialX 300, one
            // draw stores 120, the next also reads 120, so the snap fires.
            if (this.fragment.lastAnchorX != 0 && this.fragment.lastAnchorX == finalX && finalX < this.initialX && !SmsPopupActivity.suppressSnap) {
                if (this.fragment.reversed) {
                    this.fragment.snapCallback.onSnapReversed(finalX, finalY);
                } else {
                    this.fragment.snapCallback.onSnap(finalX, finalY);
                }
                // Setting snapHandled blocks further callbacks from this listener, and zeroing
                // lastAnchorX restarts sampling.
                this.fragment.snapHandled = true;
                this.fragment.lastAnchorX = 0;
            } else {
                this.fragment.lastAnchorX = finalX;
            }
        }

        // Returning true lets every draw go ahead.
        return true;
    }
}
