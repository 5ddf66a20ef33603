package com.dorverix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A simple view representing a message bubble.
 */
public class MessageListBubbleView extends LinearLayout {
    /**
     * Only the constructor used for XML inflation is provided.
     */
    public MessageListBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
