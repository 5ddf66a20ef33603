/*
 * Starts PrivacyPolicyActivity from AboutPreferenceActivity when the preference is clicked;
 * returning false reports the click as not consumed, so the preference's own handling still runs.
 */
package com.dorverix.ui.settings;

import android.content.Intent;
import android.preference.Preference;

final class OpenPrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {

    OpenPrivacyPolicyClickListener(AboutPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        activity.startActivity(intent);
        return false;
    }

    final AboutPreferenceActivity activity;
}
