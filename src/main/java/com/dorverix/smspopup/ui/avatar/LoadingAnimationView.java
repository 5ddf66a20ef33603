/*
 * Draws a white 90-degree arc whose start angle steps around the circle. Each onDraw while the
 * view is visible posts refresh again after FRAME_DELAY. stopAnimation and any change away from
 * VISIBLE drop that pending post.
 */
package com.dorverix.smspopup.ui.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc shown on the bubble while the pop-up opens.
 */
public class LoadingAnimationView extends View {
    /**
     * Twelve steps of 30 degrees each, so one full turn at 80 ms a step takes 960 ms.
     */
    private static final int FRAMES = 12;
    private static final long FRAME_DELAY = 80L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Runnable refresh = new LoadingRefreshRunnable(this);
    private int frame;
    private boolean running;

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    final void advanceFrame() {
        // Wraps from 11 back to 0, so the start angle stays within 0 to 330.
        frame = (frame + 1) % FRAMES;
    }

    public final void stopAnimation() {
        running = false;
        removeCallbacks(refresh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the stroke width so the stroke is not clipped at the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // For example, frame 3 starts the arc at 90 degrees.
        canvas.drawArc(bounds, frame * 360f / FRAMES, 90f, false, paint);
        if (getVisibility() == VISIBLE) {
            running = true;
            postDelayed(refresh, FRAME_DELAY);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only stops when running shows a post may still be pending.
        if (visibility != VISIBLE && running) {
            stopAnimation();
        }
    }
}
