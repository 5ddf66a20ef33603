/*
 * Checks that the fake notification title typed in the settings dialog is stored trimmed under its
 * preference key.
 */
package com.dorverix.privatebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxNotificationContactActivityTest {
    @Test
    public void theFakeNotificationTitleTypedInTheDialogIsStored() {
        PrivateBoxNotificationContactActivity activity =
                Robolectric.setupActivity(PrivateBoxNotificationContactActivity.class);
        // Calls the preference's click listener directly, which opens the edit dialog.
        activity.getPreferenceScreen().findPreference("pb_pref_fake_notification_title_key")
                .getOnPreferenceClickListener().onPreferenceClick(
                        activity.getPreferenceScreen().findPreference("pb_pref_fake_notification_title_key"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.edit);
        // With nothing stored yet, the field starts at "New message".
        assertEquals("New message", text.getText().toString());
        text.setText(" Weather ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The leading and trailing spaces are dropped before the value is saved.
        assertEquals("Weather", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pb_pref_fake_notification_title_key", null));
    }
}
