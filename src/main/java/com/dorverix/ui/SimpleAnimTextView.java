/*
 * Slides non-empty inflated text to the right in a repeating loop and stops the animation when the
 * view leaves the window. Text set after inflation does not start it.
 */
package com.dorverix.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class SimpleAnimTextView extends TextView {
    public SimpleAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!TextUtils.isEmpty(getText())) {
            // Each one-second run moves the text from 1 to 30 pixels right while y stays at 1,
            // then restarts. That gives 1 + 999 = 1000 runs, about 1000 seconds in all.
            TranslateAnimation translateanimation = new TranslateAnimation(1.0F, 30F, 1.0F, 1.0F);
            translateanimation.setFillAfter(false);
            translateanimation.setRepeatMode(1);
            translateanimation.setDuration(1000L);
            translateanimation.setRepeatCount(999);
            startAnimation(translateanimation);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }
}
