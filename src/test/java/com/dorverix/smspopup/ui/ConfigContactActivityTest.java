package com.dorverix.smspopup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.dorverix.smspopup.provider.RemindersProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigContactActivityTest {

    @Test
    public void aNewContactGetsARowAndItsSettingIsStored() {
        Intent intent = ConfigContactsActivity.createIntent(RuntimeEnvironment.getApplication(),
                RemindersProvider.CONTENT_URI)
                .putExtra("com.dorverix.smspopuppro.EXTRA_PHONE_NUMBER", "5550101")
                .putExtra("com.dorverix.smspopuppro.EXTRA_PHONE_NAME", "Ann");
        ConfigContactActivity activity = Robolectric.buildActivity(ConfigContactActivity.class, intent)
                .setup().get();
        assertTrue(activity.contactId > 0);

        CheckBoxPreference popup = (CheckBoxPreference) activity.findPreference("contact_popup_enabled");
        assertTrue(popup.isChecked());
        Preference.OnPreferenceChangeListener listener = popup.getOnPreferenceChangeListener();
        listener.onPreferenceChange(popup, Boolean.FALSE);
        Preference ringtone = activity.findPreference("contact_ringtone");
        ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, "content://media/tone/7");

        Cursor c = activity.getContentResolver().query(RemindersProvider.getContactUri(activity.contactId),
                null, null, null, null);
        c.moveToFirst();
        assertEquals("Ann", c.getString(c.getColumnIndexOrThrow("contact_displayname")));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("contact_popup_enabled")));
        assertEquals("content://media/tone/7", c.getString(c.getColumnIndexOrThrow("contact_ringtone")));
        c.close();
    }
}
