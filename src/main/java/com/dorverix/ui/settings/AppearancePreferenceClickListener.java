package com.dorverix.ui.settings;

import android.preference.Preference;

/**
 * Handles click events for the appearance settings screen.
 * Routes to font scanning when the scanFontPref preference is clicked.
 */
final class AppearancePreferenceClickListener
        implements Preference.OnPreferenceClickListener {

    AppearancePreferenceClickListener(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        // Only scanFontPref does anything. Any failure from scanning is swallowed, and the click
        // is never reported as handled.
        if (pref != activity.scanFontPref) {
        } else {
            try {
                activity.showScanFontDialog();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    final AppearanceActivity activity;
}
