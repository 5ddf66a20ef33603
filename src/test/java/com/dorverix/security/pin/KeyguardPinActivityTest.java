/*
 * Drives KeyguardPinActivity through setting a private box PIN and then checking it. enter types a
 * PIN and presses OK, and openStarted builds the screen from the intent the application started
 * last; the setup screen needs the same PIN twice before it stores it and sets the lock type to
 * PIN, and the check screen closes only on the stored PIN.
 */
package com.dorverix.security.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.dorverix.R;
import com.dorverix.security.AppLockManager;
import com.dorverix.security.LockType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyguardPinActivityTest {

    /** Types the PIN on the screen and presses OK. */
    public static void enter(KeyguardPinActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pinEntry)).setText(pin);
        // The right footer button is OK.
        activity.findViewById(R.id.rightButton).performClick();
    }

    private static KeyguardPinActivity openStarted() {
        return Robolectric.buildActivity(KeyguardPinActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void setPinThenOnlyTheRightOneUnlocks() {
        Context app = RuntimeEnvironment.getApplication();
        KeyguardPinActivity.startCreate(app, LockType.PRIVATE_BOX);
        KeyguardPinActivity setup = openStarted();
        // A two-digit entry, then a pair that don't match, leave the screen open and no PIN
        // stored.
        enter(setup, "12");
        enter(setup, "1234");
        enter(setup, "1235");
        assertFalse(setup.isFinishing());
        assertEquals("", AppLockManager.getPin(app, LockType.PRIVATE_BOX));
        // The same PIN twice is stored and makes the lock type 1, a PIN.
        enter(setup, "5678");
        enter(setup, "5678");
        assertTrue(setup.isFinishing());
        assertEquals("5678", AppLockManager.getPin(app, LockType.PRIVATE_BOX));
        assertEquals(1, AppLockManager.getLockType(app));
        // Takes the box started on setting, so the next started activity is the lock screen.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the box, opened on setting

        AppLockManager.showLockScreen(app, LockType.PRIVATE_BOX);
        KeyguardPinActivity check = openStarted();
        // A wrong PIN leaves the lock screen open.
        enter(check, "1234");
        assertFalse(check.isFinishing());
        enter(check, "5678");
        assertTrue(check.isFinishing());
    }
}
