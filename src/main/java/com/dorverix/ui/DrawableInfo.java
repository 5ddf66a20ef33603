/*
 * Holds a drawable together with a width and height, given to the constructor in that order.
 */
package com.dorverix.ui;

import android.graphics.drawable.Drawable;

final class DrawableInfo {
    int height;
    Drawable drawable;
    int width;

    public DrawableInfo(Drawable d, int w, int h) {
        this.drawable = d;
        this.width = w;
        this.height = h;
    }
}
