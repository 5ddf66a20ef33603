/*
 * Forwards clicks on a contact configuration preference to
 * ConfigContactActivity.handleContactClick, passing the owning activity and the clicked
 * preference.
 */
package com.dorverix.smspopup.ui;

import android.preference.Preference;

class ConfigContactClickListener implements Preference.OnPreferenceClickListener {

    final ConfigContactActivity activity;
    
    ConfigContactClickListener(ConfigContactActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        ConfigContactActivity.handleContactClick(activity, preference);
        // Returning false reports the click as not consumed, so the default preference handling
        // still runs.
        return false;
    }
}
