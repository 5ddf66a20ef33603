/*
 * Checks that the lock-type row of the private box settings shows the lock last set up. The
 * changeType helper opens the row's chooser and gives the intent of the setup screen it starts;
 * each setup screen is then driven by entering the same PIN or pattern twice, and a pause and
 * resume of the settings screen makes it reread the summary.
 */
package com.dorverix.privatebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dorverix.R;
import com.dorverix.security.LockPatternActivity;
import com.dorverix.security.LockPatternActivityTest;
import com.dorverix.security.pin.KeyguardPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxPreferenceActivityTest {

    /** Picks the lock kind (0 pattern, 1 PIN) from the change-type row; gives the screen that sets it. */
    private static Intent changeType(PrivateBoxPreferenceActivity settings, int kind) {
        // Opens the row's chooser dialog.
        settings.findPreference("pref_private_box_change_pwd_type").performClick(settings.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both the kind, 0 or 1.
        dialog.getListView().performItemClick(null, kind, kind);
        // The setup screen the choice started.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void theLockTypeRowNamesTheLockInUse() {
        ActivityController<PrivateBoxPreferenceActivity> controller =
                Robolectric.buildActivity(PrivateBoxPreferenceActivity.class).setup();
        PrivateBoxPreferenceActivity settings = controller.get();

        // A PIN is set by entering it and then entering it again to confirm.
        KeyguardPinActivity pin = Robolectric.buildActivity(KeyguardPinActivity.class, changeType(settings, 1)).setup().get();
        for (int i = 0; i < 2; i++) {
            ((EditText) pin.findViewById(R.id.pinEntry)).setText("5678");
            pin.findViewById(R.id.rightButton).performClick();
        }
        // The summary is read again on resume, which turns it to "PIN".
        controller.pause().resume();
        assertEquals("PIN", settings.findPreference("pref_private_box_change_pwd_type").getSummary());

        LockPatternActivity pattern = Robolectric.buildActivity(LockPatternActivity.class, changeType(settings, 0)).setup().get();
        for (int i = 0; i < 2; i++) {
            // Four dots, 1 2 3 6, drawn and confirmed the same way.
            LockPatternActivityTest.draw(pattern, 1, 2, 3, 6);
            pattern.findViewById(R.id.rightButton).performClick();
        }
        controller.pause().resume();
        assertEquals("Pattern", settings.findPreference("pref_private_box_change_pwd_type").getSummary());
    }
}
