package com.dorverix.smspopup.preferences;

import android.content.Context;
import android.util.AttributeSet;

/** LED on/off pattern of a notification, with a typed custom pattern. */
public class CustomLEDPatternListPreference extends CustomPatternListPreference {
    public CustomLEDPatternListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
