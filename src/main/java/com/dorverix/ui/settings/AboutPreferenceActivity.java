/*
 * Builds the About settings screen from an XML preference resource and attaches a click listener
 * to three preferences, one found through a string resource key and two through literal keys.
 * Resume and pause report the page start and end to the analytics library under the same page
 * name.
 */
package com.dorverix.ui.settings;

import android.os.Bundle;

import com.analytics.tracking.Analytics;
import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;

public class AboutPreferenceActivity extends BasePreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);
        findPreference(getString(R.string.pref_about)).setOnPreferenceClickListener(new AboutClickListener(this));
        findPreference("pref_licenses").setOnPreferenceClickListener(new OpenHelpClickListener(this));
        findPreference("pref_privacy_policy").setOnPreferenceClickListener(new OpenPrivacyPolicyClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("AboutPreferenceActivity");
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("AboutPreferenceActivity");
        Analytics.onPause(this);
    }
}
