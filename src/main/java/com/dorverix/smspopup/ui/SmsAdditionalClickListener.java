/*
 * Handles clicks on the additional SMS settings preferences.
 */
package com.dorverix.smspopup.ui;

import android.preference.Preference;

import com.dorverix.R;

class SmsAdditionalClickListener implements Preference.OnPreferenceClickListener {

    final SmsAdditionalAcivity activity;
    
    SmsAdditionalClickListener(SmsAdditionalAcivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        preference.getKey().equals(activity.getString(R.string.pref_show_custom_text_key));
        // Returning false means the click is never consumed, so each click still gets the
        // framework's default preference handling.
        return false;
    }
}
