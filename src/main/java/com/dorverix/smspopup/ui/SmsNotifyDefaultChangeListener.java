package com.dorverix.smspopup.ui;

import android.preference.Preference;

import com.dorverix.R;
import com.dorverix.privatebox.PrivateBoxNotificationContactActivity;

class SmsNotifyDefaultChangeListener implements Preference.OnPreferenceChangeListener {

    final SmsNotifyDefaultAcivity activity;
    
    SmsNotifyDefaultChangeListener(SmsNotifyDefaultAcivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the private box select-mode preference gets its summary refreshed; other keys pass
        // through untouched.
        if (preference.getKey().equals(activity.getString(R.string.pref_private_box_select_mode_key))) {
            PrivateBoxNotificationContactActivity.updateRingtoneSummary(activity.getApplicationContext(), preference, newValue.toString());
        }
        // Returning true always accepts the new value.
        return true;
    }
}
