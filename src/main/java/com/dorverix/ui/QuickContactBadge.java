package com.dorverix.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform's contact badge, with the values that QuickContactDivot's "position" attribute
 * takes; the index of the value is the position.
 */
public class QuickContactBadge extends android.widget.QuickContactBadge {
    static final String[] positionValues = {
            "none",
            "left_upper", "left_middle", "left_lower",
            "right_upper", "right_middle", "right_lower",
            "top_left", "top_middle", "top_right",
            "bottom_left", "bottom_middle", "bottom_right",
    };

    public QuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
