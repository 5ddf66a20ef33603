package com.dorverix.widget;

/**
 * Told by MaterialRippleLayout about a sideways drag of its child: clampDistance limits the
 * offset, trackDistance gets the offset the child is moved to, onRelease ends the drag.
 */
abstract class DragCallback {
    public abstract int trackDistance(int distance);

    public abstract int clampDistance(int distance);

    public abstract void onRelease();
}
