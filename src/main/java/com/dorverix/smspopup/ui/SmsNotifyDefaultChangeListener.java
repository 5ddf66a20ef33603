/*
 * Updates preference summaries on the default SMS notification settings screen. For a ringtone
 * preference, it writes the summary through
 * PrivateBoxNotificationContactActivity.updateRingtoneSummary.
 */
package com.dorverix.smspopup.ui;

import android.preference.Preference;
import android.preference.RingtonePreference;

import com.dorverix.R;
import com.dorverix.privatebox.PrivateBoxNotificationContactActivity;

class SmsNotifyDefaultChangeListener implements Preference.OnPreferenceChangeListener {

    final SmsNotifyDefaultAcivity activity;
    
    SmsNotifyDefaultChangeListener(SmsNotifyDefaultAcivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the ringtone preference gets its summary refreshed; other preferences pass
        // through untouched.
        if (preference instanceof RingtonePreference) {
            // The new value is passed as its string form, and the application context is used
            // rather than the activity itself.
            PrivateBoxNotificationContactActivity.updateRingtoneSummary(activity.getApplicationContext(), preference, newValue.toString());
        }
        // Returning true lets every change be stored, including changes to preferences that got no
        // summary update.
        return true;
    }
}
