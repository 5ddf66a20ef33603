/*
 * Removes the activity's contact when the preference is clicked, passing true to removeContact.
 */
package com.dorverix.smspopup.ui;

import android.preference.Preference;

final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    final ConfigContactActivity activity;

    PreferenceClickListener(ConfigContactActivity configContactActivity) {
        this.activity = configContactActivity;
    }

    public final boolean onPreferenceClick(Preference preference) {
        ConfigContactActivity.removeContact(this.activity, true);
        // Returning false marks the click as not consumed.
        return false;
    }
}
