/*
 * Reacts to the app-lock switch in settings by turning the lock on or off, then passes "true" or
 * "false" with the key applock_para to com.b.a.b_2.a. Turning it on asks for lock setup only when
 * no PIN and no pattern are stored. Turning it off releases the lock and disables lockScreenPrefs.
 */
package com.dorverix.ui;

import android.preference.Preference;

import com.dorverix.security.AppLockManager;
import com.dorverix.security.LockType;

import org.apache.http.util.TextUtils;

final class AppLockPreferenceListener implements Preference.OnPreferenceChangeListener {
    final AppLockActivity activity;

    AppLockPreferenceListener(AppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == this.activity.appLockPreference) {
            boolean isLockEnabled;

            if ((Boolean) newValue) {
                // isLockEnabled is true only when both the stored PIN and the stored pattern are
                // null or empty, so an existing lock is never set up again.
                isLockEnabled = TextUtils.isEmpty(AppLockManager.getPin(this.activity, LockType.APP_LOCK)) &&
                        TextUtils.isEmpty(AppLockManager.getPattern(this.activity, LockType.APP_LOCK));

                if (isLockEnabled) {
                    AppLockManager.setupLock(this.activity, false, LockType.APP_LOCK);
                }

                // The fully qualified name is needed because the imported AppLockManager is the
                // security one, a different class.
                com.dorverix.util.AppLockManager.setEnabled(true);
                com.b.a.b_2.a(this.activity, "applock_para", "true");
            } else {
                com.dorverix.util.AppLockManager.release();
                this.activity.lockScreenPrefs.setEnabled(false);
                com.b.a.b_2.a(this.activity, "applock_para", "false");
            }
        }
        // Returning true lets the preference keep the new value, for this preference and any
        // other.
        return true;
    }
}
