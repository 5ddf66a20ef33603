/*
 * Checks the settings hub. Every listed row must carry an intent, and clicking the SMS/MMS row
 * must start SmsMmsPreferenceActivity. The about screen reached from the hub must show a dialog
 * whose message ends with the version text. Started intents are taken from the hub's shadow and
 * replayed to build the next screen.
 */
package com.dorverix.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagingPreferenceActivityTest {

    @Test
    public void theHubListsItsRowsAndARowOpensItsScreen() {
        MessagingPreferenceActivity hub = Robolectric.setupActivity(MessagingPreferenceActivity.class);
        // Each key names a row expected on the hub. A missing row fails with a
        // NullPointerException from findPreference rather than an assertion, while a row without
        // an intent fails with the key as its message.
        String[] keys = {"pref_key_appearance", "pref_key_notification_settings", "pref_key_additional",
                "pref_key_sms_mms", "pref_key_dual_sim", "pref_key_quick_messages", "pref_key_blocker",
                "pref_key_private_box", "pref_key_stranger", "pref_key_backup", "pref_key_sim_messages",
                "pref_key_about"};
        for (String key : keys) {
            assertNotNull(key, hub.findPreference(key).getIntent());
        }
        hub.findPreference("pref_key_sms_mms").performClick(hub.getPreferenceScreen());
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(SmsMmsPreferenceActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersion() {
        MessagingPreferenceActivity hub = Robolectric.setupActivity(MessagingPreferenceActivity.class);
        hub.findPreference("pref_key_about").performClick(hub.getPreferenceScreen());
        AboutPreferenceActivity about = Robolectric.buildActivity(AboutPreferenceActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The about row is looked up through the pref_about string resource, so that resource must
        // match the row's key.
        about.findPreference(about.getString(R.string.pref_about)).performClick(about.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // Only the end of the message is checked, so any text may come before the version line.
        assertTrue(message.getText().toString().endsWith("Version 1.0"));
    }
}
