/*
 * Posted by Image3DSwitchView.animateScrollTo to run when a scroll animation ends. For direction 0
 * or 1 (a page change) it forces a relayout around the new current index; direction 2, the snap
 * back, needs none.
 */
package com.dorverix.stylepicker;

final class DelayedLayoutRunnable implements Runnable {
    private final int direction;
    final Image3DSwitchView switchView;

    DelayedLayoutRunnable(final Image3DSwitchView view, final int direction) {
        this.switchView = view;
        this.direction = direction;
    }

    @Override
    public final void run() {
        if ((this.direction == 0) || (this.direction == 1)) {
            this.switchView.needsRelayout = true;
            this.switchView.requestLayout();
        }
    }
}
