package com.dorverix.smspopup.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/** The "quick reply enabled" switch of the additional SMS options. */
public class QuickReplyCheckBoxPreference extends CheckBoxPreference {
    public QuickReplyCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
