/*
 * Shows a SIM choice as its preference summary, mapping sim1 and sim2 to the first and second
 * default_sim_entries and showing any other value as it is.
 */
package com.dorverix.ui.settings;

import android.preference.Preference;

import com.dorverix.R;

final class SimSummaryChangeListener implements Preference.OnPreferenceChangeListener {

    SimSummaryChangeListener(DualSimPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        String value = String.valueOf(newValue);
        String displayName = value;

        if (value.equals("sim1")) {
            displayName = activity.getResources().getStringArray(R.array.default_sim_entries)[0];
        } else if (value.equals("sim2")) {
            displayName = activity.getResources().getStringArray(R.array.default_sim_entries)[1];
        }

        pref.setSummary(displayName);
        // Returning true accepts every value, so it is saved even when it is neither sim1 nor
        // sim2.
        return true;
    }

    final DualSimPreferenceActivity activity;
}
