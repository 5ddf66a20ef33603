/*
 * Extends a contact badge with an arrow image whose side and placement come from a position
 * attribute in the layout. Reading attributes maps that value through positionValues to a number,
 * loads a left arrow for 1 to 3 or a right arrow for 4 to 6, and caches the arrow's intrinsic
 * size. onDraw draws the badge first, then places the arrow by that same number.
 */
package com.dorverix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorverix.R;

/**
 * Quick contact badge which also draws an arrow drawable at its configured position.
 */
public class QuickContactDivot extends QuickContactBadge implements Badge {
    private Drawable arrowDrawable;
    private int position;
    private float density;
    private int arrowWidth;
    private int arrowHeight;

    public QuickContactDivot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public QuickContactDivot(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // getAttributeListValue gives the index of the matching entry in positionValues, or -1
            // when the attribute is absent or unmatched; with null attrs position stays 0.
            position = attrs.getAttributeListValue(null, "position", positionValues, -1);
        }

        density = getContext().getResources().getDisplayMetrics().density;

        Resources res = getContext().getResources();
        // Values outside 1 to 6, including -1 and 0, load no arrow, and onDraw then draws only the
        // badge.
        switch (position) {
        case 1:
        case 2:
        case 3:
            arrowDrawable = res.getDrawable(R.drawable.divot_arrow_left);
            break;
        case 4:
        case 5:
        case 6:
            arrowDrawable = res.getDrawable(R.drawable.divot_arrow_right);
            break;
        }

        if (arrowDrawable != null) {
            // Intrinsic size is read once here and reused by onDraw for the bounds.
            arrowWidth = arrowDrawable.getIntrinsicWidth();
            arrowHeight = arrowDrawable.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrowDrawable == null) {
            return;
        }
        canvas.save();

        int width = getWidth();
        int halfWidth = width / 2;
        int height = getHeight();
        // 12 dp in pixels, used as the top offset of side arrows; e.g. density 2 gives 24 px.
        int padding = (int) (12 * density);

        // 1 pins the arrow to the left edge and 4 to the right edge, each moved down by the
        // padding; 11 centers it along the bottom.
        switch (position) {
        case 1:
            arrowDrawable.setBounds(0, padding, arrowWidth, padding + arrowHeight);
            break;
        case 4:
            arrowDrawable.setBounds(width - arrowWidth, padding, width, padding + arrowHeight);
            break;
        case 11:
            // center is half the arrow width, so the bounds span the arrow around the middle; e.g.
            // view width 40 and arrow width 10 give left 15 and right 25.
            int center = arrowWidth / 2;
            arrowDrawable.setBounds(halfWidth - center, height - arrowHeight, halfWidth + center,
                    height);
            break;
        }

        arrowDrawable.draw(canvas);
        canvas.restore();
    }
}
