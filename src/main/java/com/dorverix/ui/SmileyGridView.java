package com.dorverix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class SmileyGridView extends GridView {

    public SmileyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measures the grid at its full content height instead of making it scroll.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec's top two bits hold the mode, so MAX_VALUE >> 2 is the largest size that
        // fits.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
