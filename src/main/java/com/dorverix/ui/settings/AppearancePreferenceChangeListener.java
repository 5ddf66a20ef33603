/*
 * Reacts to edits on AppearanceActivity's preferences by comparing the changed Preference by
 * reference with the activity's fields. Font size and font choice set the activity's needsRestart
 * flag, and text color marks conversation lists for refresh.
 */
package com.dorverix.ui.settings;

import android.preference.Preference;

import com.tracking.events.Analytics;
import com.dorverix.util.ConversationAdapter;

/**
 * Handles preference value changes for the appearance settings screen.
 * Routes by preference identity, applies font changes and sets the
 * conversation refresh flag.
 */
final class AppearancePreferenceChangeListener
        implements Preference.OnPreferenceChangeListener {

    AppearancePreferenceChangeListener(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        if (pref == activity.fontSizePref) {
            String sizeStr = (String) newValue;
            pref.setSummary(sizeStr);

            Analytics.logEvent(activity, "click_setting_appearance_font_size");

            activity.needsRestart = true;
        } else {
            if (pref == activity.themeFontPref) {
                activity.needsRestart = true;
                Analytics.logEvent(activity, "click_setting_appearance_select_font");
            } else if (pref == activity.conversationBackgroundPref) {
                // No-op
            } else if (pref == activity.inboxTextColorPref) {
                // Sets a shared static flag rather than refreshing any list directly.
                ConversationAdapter.setNeedsRefresh(true);
            }
        }

        // Returning true lets the framework persist newValue for every preference, including ones
        // matched by no branch.
        return true;
    }

    final AppearanceActivity activity;
}
