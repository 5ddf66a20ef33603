/*
 * Linear layout that, while clipping is enabled, draws the child matching the circle's target
 * through a circular clip of the stored radius; every other child draws unclipped.
 */
package com.dorverix.animation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorverix.animation.Revealable;
import com.dorverix.animation.RevealCircle;

public class RevealLinearLayout extends LinearLayout implements Revealable {
    private RevealCircle circle;
    private final Rect dirtyRect = new Rect();
    private boolean clipEnabled;
    private float radius;
    private Path clipPath = new Path();

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setRadius(float radius) {
        // Only stores the value and requests a redraw of dirtyRect; drawChild rebuilds the circle
        // from it.
        this.radius = radius;
        invalidate(dirtyRect);
    }

    @Override
    public final float getRadius() {
        return radius;
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // circle is read for each child once clipEnabled is true, so it has to be non-null by
        // then.
        if (!clipEnabled || child != circle.getTarget()) {
            return super.drawChild(canvas, child, drawingTime);
        }

        // The clip is confined between save and restoreToCount, so siblings drawn afterwards are
        // not clipped. The reused path is reset before the circle is added.
        final int save = canvas.save();
        final Path clipPath = this.clipPath;
        clipPath.reset();
        clipPath.addCircle(circle.centerX, circle.centerY, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        final boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return more;
    }
}
