/*
 * Opens ConfigureHelpActivity when the preference is clicked; returning false leaves the click
 * unconsumed so the preference's default handling still runs.
 */
package com.dorverix.ui.settings;

import android.content.Intent;
import android.preference.Preference;

final class OpenHelpClickListener implements Preference.OnPreferenceClickListener {

    OpenHelpClickListener(AboutPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        Intent intent = new Intent(activity, ConfigureHelpActivity.class);
        activity.startActivity(intent);
        return false;
    }

    final AboutPreferenceActivity activity;
}
