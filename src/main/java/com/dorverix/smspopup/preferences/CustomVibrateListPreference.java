package com.dorverix.smspopup.preferences;

import android.content.Context;
import android.util.AttributeSet;

/** Vibration pattern of a notification, with a typed custom pattern. */
public class CustomVibrateListPreference extends CustomPatternListPreference {
    public CustomVibrateListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
