/*
 * Change listener shared by the notification settings preferences; only the ringtone preference
 * gets extra work, a refreshed summary.
 */
package com.dorverix.privatebox;

import android.preference.Preference;

final class NotificationPrefChangeListener implements Preference.OnPreferenceChangeListener {
    final PrivateBoxNotificationContactActivity activity;

    NotificationPrefChangeListener(PrivateBoxNotificationContactActivity context) {
        activity = context;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("pb_pref_notif_sound_key")) {
            String uri = newValue.toString();
            // The summary is built from the raw new value, so an empty value shows the silent
            // label.
            PrivateBoxNotificationContactActivity.updateRingtoneSummary(activity.getApplicationContext(), preference, uri);
        }

        // Returning true lets the preference store each new value, whichever key changed.
        return true;
    }
}
