/*
 * A LinearLayout that hands any touch event its children leave unhandled to one chosen descendant,
 * after shifting the event's coordinates into that view's frame. LockPatternActivity sets its
 * LockPatternView as the recipient, so touches no other child consumes still reach the pattern
 * grid.
 */
package com.dorverix.security;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {
    /**
     * Null until set; while null the layout dispatches like a plain LinearLayout.
     */
    private View defaultTouchRecipient;
    private final Rect offsetRect;

    public LinearLayoutWithDefaultTouchRecepient(Context paramContext) {
        super(paramContext);
        offsetRect = new Rect();
    }

    public LinearLayoutWithDefaultTouchRecepient(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        offsetRect = new Rect();
    }

    public final void setDefaultTouchRecipient(View paramView) {
        defaultTouchRecipient = paramView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        boolean slop;
        if (defaultTouchRecipient == null) {
            slop = super.dispatchTouchEvent(paramMotionEvent);
        } else if(super.dispatchTouchEvent(paramMotionEvent)){
            slop = true;
        } else {
            // 子View未处理时，把事件转换到默认接收者的坐标系后交给它
            offsetRect.set(0, 0, 0, 0);
            // The recipient must be a descendant of this layout, or the call throws
            // IllegalArgumentException. Example: a recipient at left 20, top 100 gives offsets -20
            // and -100, so a touch at (50, 150) becomes (30, 50).
            offsetRectIntoDescendantCoords(defaultTouchRecipient, offsetRect);
            paramMotionEvent.setLocation(paramMotionEvent.getX() + offsetRect.left, paramMotionEvent.getY() + offsetRect.top);
            slop = defaultTouchRecipient.dispatchTouchEvent(paramMotionEvent);
        }
        return slop;
    }
}
