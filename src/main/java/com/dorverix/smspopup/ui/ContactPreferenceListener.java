/*
 * Passes each preference change to ConfigContactActivity.handlePreferenceChange for its activity.
 * The returned flag tells the preference framework whether to store the new value.
 */
package com.dorverix.smspopup.ui;

import android.preference.Preference;

final class ContactPreferenceListener implements Preference.OnPreferenceChangeListener {
    final ConfigContactActivity activity;

    ContactPreferenceListener(ConfigContactActivity argActivity) {
        activity = argActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        return ConfigContactActivity.handlePreferenceChange(activity, pref, newValue);
    }
}
