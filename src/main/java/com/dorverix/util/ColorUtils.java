package com.dorverix.util;

/**
 * Background colours for contacts without a photo, handed out in turn.
 */
public final class ColorUtils {
    /** For the pop-up bubble. */
    public static final ColorUtils palette = new ColorUtils();
    /** For the contact badges of the pop-up pages. */
    public static final ColorUtils generator = new ColorUtils();

    private static final int[] COLORS = {
            0xffdb4437, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5, 0xff4285f4,
            0xff039be5, 0xff0097a7, 0xff009688, 0xff0f9d58, 0xff689f38, 0xffef6c00,
            0xffff5722, 0xff757575
    };

    private int next;

    public synchronized int nextColor() {
        int color = COLORS[next];
        next = (next + 1) % COLORS.length;
        return color;
    }
}
