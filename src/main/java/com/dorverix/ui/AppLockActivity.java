package com.dorverix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dorverix.R;
import com.dorverix.security.AppLockManager;

/**
 * App-lock settings: the switch that turns the lock on (setting a pattern or PIN first when there
 * is none) or off, and when it locks again. The second follows the first through its dependency.
 */
public class AppLockActivity extends PreferenceActivity {
    Preference appLockPreference;
    Preference lockScreenPrefs;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppLockActivity.class));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_lock_preferences);
        appLockPreference = findPreference(AppLockManager.PREF_APP_LOCK);
        lockScreenPrefs = findPreference(AppLockManager.PREF_APP_LOCK_MODE);
        appLockPreference.setOnPreferenceChangeListener(new AppLockPreferenceListener(this));
        com.dorverix.util.AppLockManager.onActivityResumed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.dorverix.util.AppLockManager.onAppResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.dorverix.util.AppLockManager.onActivityPaused(this);
    }
}
