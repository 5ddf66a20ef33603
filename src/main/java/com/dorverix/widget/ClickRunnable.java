/*
 * Runnable that delivers a tap on a ripple layout once no long click has taken it, choosing
 * between an item click on an enclosing AdapterView and a plain performClick on the wrapped child.
 */
package com.dorverix.widget;

import android.widget.AdapterView;

final class ClickRunnable implements Runnable {
    final MaterialRippleLayout rippleLayout;

    private ClickRunnable(MaterialRippleLayout layout) {
        super();
        this.rippleLayout = layout;
    }

    @Override
    public final void run() {
        // RippleGestureListener sets longClickPerformed when a long press is consumed, so a tap
        // that became a long click fires nothing here.
        if (!this.rippleLayout.longClickPerformed) {
            // The direct parent is tried first; the inAdapterView flag covers layouts nested
            // deeper, and a null result from findParentAdapterView fires nothing.
            if (this.rippleLayout.getParent() instanceof AdapterView) {
                this.performAdapterClick((AdapterView) this.rippleLayout.getParent());
            } else if (this.rippleLayout.inAdapterView) {
                this.performAdapterClick(this.rippleLayout.findParentAdapterView());
            } else {
                this.rippleLayout.childView.performClick();
            }

        }
    }

    private void performAdapterClick(AdapterView adapterView) {
        if (adapterView != null && this.rippleLayout != null) {
            int position;
            try {
                // getPositionForView returns -1 when the view is not a row of this AdapterView; a
                // NullPointerException is mapped to the same -1, so no click fires.
                position = adapterView.getPositionForView(this.rippleLayout);
            } catch (NullPointerException e) {
                e.printStackTrace();
                position = -1;
            }

            if (position != -1) {
                long itemId;
                if (adapterView.getAdapter() != null) {
                    itemId = adapterView.getAdapter().getItemId(position);
                } else {
                    // Without an adapter the item id falls back to 0.
                    itemId = 0L;
                }
                adapterView.performItemClick(this.rippleLayout, position, itemId);
            }

        }
    }

    /**
     * The byte argument is ignored; it only makes this package constructor a different overload
     * from the private one.
     */
    ClickRunnable(MaterialRippleLayout layout, byte marker) {
        this(layout);
    }
}
