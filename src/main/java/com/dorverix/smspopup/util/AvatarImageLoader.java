package com.dorverix.smspopup.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

/**
 * Helpers of the pop-up screens: platform checks and unit conversion.
 */
public final class AvatarImageLoader {

    private AvatarImageLoader() {
    }

    /** Action bars (and their menu items) exist from Honeycomb on. */
    public static boolean hasActionBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static int dipToPixels(Resources res, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                res.getDisplayMetrics());
    }
}
