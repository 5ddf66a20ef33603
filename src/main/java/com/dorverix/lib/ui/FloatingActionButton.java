package com.dorverix.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dorverix.R;

/**
 * A round image button in the theme's accent colour.
 */
public class FloatingActionButton extends ImageButton {
    private final int color;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.colorAccent});
        color = a.getColor(0, 0xFF3F51B5);
        a.recycle();
        updateBackground();
    }

    /**
     * Puts the round background back, e.g. after a theme changed it.
     */
    public final void updateBackground() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackgroundDrawable(circle);
    }
}
