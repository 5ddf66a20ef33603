/*
 * Turns on app lock in AppLockActivity and checks the lock cycle. The pattern preference is set,
 * and the lock switch's change listener accepts the change. A pause and resume must then start
 * LockPatternActivity with the APP_LOCK type. Drawing 1, 2, 3, 6 there finishes the lock screen,
 * and the next pause and resume starts nothing.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.dorverix.security.LockPatternActivity;
import com.dorverix.security.LockPatternActivityTest;
import com.dorverix.security.LockType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    @Test
    public void appLockShowsOnReturnAndTheRightPatternLetsIn() {
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
        AppLockActivity settings = controller.get();
        // The stored pattern "1236" is the one drawn later as dots 1, 2, 3 and 6.
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString("key_app_lock_pattern_pwd", "1236").commit();
        CheckBoxPreference lock = (CheckBoxPreference) settings.appLockPreference;
        // what a tap on the switch does
        if (lock.getOnPreferenceChangeListener().onPreferenceChange(lock, true)) {
            lock.setChecked(true);
        }

        // A pause and resume plays the user leaving the app and coming back.
        controller.pause().resume();
        Intent shown = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(LockType.APP_LOCK, shown.getSerializableExtra("extra_security_type"));

        LockPatternActivity lockScreen = Robolectric.buildActivity(LockPatternActivity.class, shown).setup().get();
        LockPatternActivityTest.draw(lockScreen, 1, 2, 3, 6);
        assertTrue(lockScreen.isFinishing());
        controller.pause().resume();
        // After the correct pattern, returning to the app starts no lock screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
