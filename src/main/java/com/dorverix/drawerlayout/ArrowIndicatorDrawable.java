package com.dorverix.drawerlayout;

import android.content.Context;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

/**
 * The support library's hamburger-to-arrow drawable in one colour.
 */
final class ArrowIndicatorDrawable extends DrawerArrowDrawable implements IndicatorDrawable {
    ArrowIndicatorDrawable(Context context, int color) {
        super(context);
        setColor(color);
    }
}
