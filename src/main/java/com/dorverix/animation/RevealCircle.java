package com.dorverix.animation;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The circle of a circular reveal: its centre, in the parent's coordinates, and the child it
 * clips. The child is held weakly so that a finished reveal does not keep a view alive.
 */
public final class RevealCircle {
    public float centerX;
    public float centerY;
    private final WeakReference<View> target;

    public RevealCircle(float centerX, float centerY, View target) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.target = new WeakReference<View>(target);
    }

    /** The clipped child, or null once it is gone. */
    public View getTarget() {
        return target.get();
    }
}
