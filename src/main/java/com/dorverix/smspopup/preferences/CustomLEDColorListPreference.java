package com.dorverix.smspopup.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** LED colour of a notification; the summary names the chosen colour. */
public class CustomLEDColorListPreference extends ListPreference {
    public CustomLEDColorListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();
        return entry != null ? entry : super.getSummary();
    }
}
