package com.dorverix.privatebox;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dorverix.R;

/**
 * Hides or shows the private box's drawer entry (AppearancePrefs.isHideIconEnabled). While it is
 * hidden, a long press on the compose button asks for the private-box lock.
 */
public class PrivateBoxHideIconActivity extends PreferenceActivity {
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.private_box_hide_icon);
    }
}
