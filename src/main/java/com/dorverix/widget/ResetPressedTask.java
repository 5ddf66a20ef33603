/*
 * Runnable that clears the pressed state of the ripple layout's wrapped child view when run.
 */
package com.dorverix.widget;

final class ResetPressedTask implements Runnable {
    final MaterialRippleLayout rippleLayout;

    ResetPressedTask(MaterialRippleLayout layout) {
        super();
        this.rippleLayout = layout;
    }

    @Override
    public final void run() {
        this.rippleLayout.childView.setPressed(false);
    }
}
