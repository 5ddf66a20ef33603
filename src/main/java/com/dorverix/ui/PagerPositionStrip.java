/*
 * Draws a rounded track across its full size and, on top, a pill-shaped indicator one page wide
 * placed by the current position. Colors come from the view's styled attributes at indices 0 and 1
 * and are fixed into two Paints at construction. onSizeChanged caches width and height and derives
 * the page width, and onDraw reuses one RectF and one Path on every frame.
 */
package com.dorverix.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorverix.R;

public class PagerPositionStrip extends View {

    /**
     * ARGB defaults used when the layout leaves a color unset: opaque black for the indicator and
     * half-transparent black for the track.
     */
    private int indicatorColor = 0xFF000000;
    private int trackColor = 0x80000000;
    private int pageCount;
    private float position;
    private float pageWidth;
    private int height;
    private int width;
    private Paint trackPaint;
    private Paint indicatorPaint;
    /**
     * Reused by drawPill so drawing allocates no new Path or RectF per frame.
     */
    private Path path = new Path();
    private RectF rect = new RectF();

    public PagerPositionStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerPositionStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerPositionStrip);
        trackColor = a.getColor(0, trackColor);
        indicatorColor = a.getColor(1, indicatorColor);
        a.recycle();

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.top = 0f;
        rect.bottom = height;
        rect.left = 0f;
        rect.right = width;

        drawPill(canvas, rect, trackPaint);
        // Skipping a zero page count avoids dividing by zero; only the track is drawn then.
        if (pageCount != 0) {
            rect.top = 0f;
            rect.bottom = height;
            // Left edge is the position's share of the page count times the width; e.g. width 300,
            // 3 pages and position 1.5 give left 150, and with pageWidth 100 the right edge is
            // 250.
            rect.left = (float) (width * (position / pageCount));
            rect.right = rect.left + pageWidth;
            drawPill(canvas, rect, indicatorPaint);
        }
    }

    private void drawPill(Canvas canvas, RectF rectF, Paint paint) {
        // Radius is half the height, so each end is a full semicircle; e.g. height 20 gives radius
        // 10.
        float radius = rectF.height() / 2.0f;
        path.reset();
        path.moveTo(rectF.left + radius, rectF.top);
        path.lineTo(rectF.right - radius, rectF.top);
        float temp = rectF.left;
        // The rect is narrowed for a moment to the square at the right end so the arc from the top
        // sweeps round the right side to the bottom, then restored.
        rectF.left = rectF.right - radius * 2;
        path.arcTo(rectF, 270.0f, 180.0f);
        rectF.left = temp;
        path.lineTo(rectF.left + radius, rectF.bottom);
        temp = rectF.right;
        // Same for the left cap: a square at the left end, arcing from the bottom round the left
        // side back to the top, after which the caller's rect is as it was.
        rectF.right = rectF.left + rectF.height();
        path.arcTo(rectF, 90.0f, 180.0f);
        rectF.right = temp;
        path.close();
        canvas.drawPath(path, paint);
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With zero minimums only an EXACTLY spec gives a non-zero size; AT_MOST and UNSPECIFIED
        // resolve to 0, so the strip needs an exact size from its parent to show.
        final int minimumWidth = 0;
        final int minimumHeight = 0;
        final int width = View.resolveSize(minimumWidth, widthMeasureSpec);
        final int height = View.resolveSize(minimumHeight, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
        // Page width is the width split evenly by the page count, e.g. 300 over 4 pages gives 75;
        // with no pages it is 0.
        this.pageWidth = (pageCount > 0) ? ((float) (width * 1.0f / pageCount)) : 0.0f;
    }

}
