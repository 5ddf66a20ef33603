/*
 * Tests the per-contact settings screens. ConfigContactActivity is opened through
 * ConfigContactsActivity.createIntent, either with the reminders provider's URI plus phone-number
 * and name extras or with a contact lookup URI, and the contact search runs in
 * ConfigContactsActivity. Settings are changed by calling each preference's change listener
 * directly and read back from the RemindersProvider row. The last test passes a message straight
 * to SmsReceiverService.processIncomingSms to show that a contact's stored settings shape its
 * notification and that notification's channel.
 */
package com.dorverix.smspopup.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.AutoCompleteTextView;

import com.dorverix.R;

import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.provider.RemindersProvider;
import com.dorverix.smspopup.services.SmsReceiverService;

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
        // Opening on CONTENT_URI with a number and name creates a new contact row, and an id above
        // 0 shows the row was inserted.
        assertTrue(activity.contactId > 0);

        CheckBoxPreference popup = (CheckBoxPreference) activity.findPreference("contact_popup_enabled");
        assertTrue(popup.isChecked());
        Preference.OnPreferenceChangeListener listener = popup.getOnPreferenceChangeListener();
        // The listener is called directly, as a tap would call it, so the stored value has to be
        // read back through the provider rather than from the check box.
        listener.onPreferenceChange(popup, Boolean.FALSE);
        Preference ringtone = activity.findPreference("contact_ringtone");
        ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, "content://media/tone/7");

        // The row is read by the activity's contactId, so all three values come from the same
        // contact.
        Cursor c = activity.getContentResolver().query(RemindersProvider.getContactUri(activity.contactId),
                null, null, null, null);
        c.moveToFirst();
        assertEquals("Ann", c.getString(c.getColumnIndexOrThrow("contact_displayname")));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("contact_popup_enabled")));
        assertEquals("content://media/tone/7", c.getString(c.getColumnIndexOrThrow("contact_ringtone")));
        c.close();
    }

    @Test
    public void theContactSearchFindsDanAndOpensHisSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
        PhoneProviders.addContact("Dan", "5550140");
        PhoneProviders.addContact("Eve", "5550141");
        ConfigContactsActivity list = Robolectric.setupActivity(ConfigContactsActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) list.findViewById(R.id.search_contacts);
        search.setText("Da");
        // The filter runs asynchronously; the test polls up to 100 times, 20 ms apart, which is
        // about 2 s, until "Da" matches only Dan and not Eve.
        for (int i = 0; i < 100 && search.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, search.getAdapter().getCount());
        // Choosing row 0 makes the list start ConfigContactActivity for that contact.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ConfigContactActivity dan = Robolectric.buildActivity(ConfigContactActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Dan", dan.getTitle().toString());
    }

    /**
     * Calls the preference's change listener with the new value in place of user input; the
     * listener's return value is ignored.
     */
    private static void change(ConfigContactActivity activity, String key, Object value) {
        Preference pref = activity.findPreference(key);
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    @Test
    public void aPhoneBookContactsOwnSettingsShapeTheNotificationOfItsMessage() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
        long contact = PhoneProviders.addContact("Ann", "5550100");
        // As a pick from the contact search opens it: by the contact's lookup key.
        ConfigContactActivity activity = Robolectric.buildActivity(ConfigContactActivity.class,
                ConfigContactsActivity.createIntent(app, RemindersProvider.getLookupUri("Ann", String.valueOf(contact))))
                .setup().get();
        change(activity, "contact_popup_enabled", Boolean.FALSE);
        change(activity, "contact_vibrate_pattern", "0,400");
        change(activity, "contact_led_color", "#FF0000");
        change(activity, "contact_ringtone", "content://media/tone/7");

        // The bundle carries the same extras the receiver passes on; loadContactInfo matches
        // 5550100 to Ann before the message is processed.
        Bundle message = new Bundle();
        message.putString("com.dorverix.smspopup.EXTRAS_FROM_ADDRESS", "5550100");
        message.putString("com.dorverix.smspopup.EXTRAS_MESSAGE_BODY", "Lunch?");
        ContactItem item = new ContactItem(app, message);
        item.loadContactInfo();
        SmsReceiverService.processIncomingSms(app, item);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(Uri.parse("content://media/tone/7"), shown.sound);
        // The channel has to carry the same sound, because from Android O onward a channel's sound
        // takes over from the notification's own.
        assertEquals(shown.sound, manager.getNotificationChannel(shown.getChannelId()).getSound());
        assertArrayEquals(new long[] {0, 400}, shown.vibrate);
        // The "#FF0000" colour becomes ARGB 0xFFFF0000, with full alpha added.
        assertEquals(0xFFFF0000, shown.ledARGB);
        // Neither default flag is set, so the contact's own vibration pattern and LED colour apply
        // instead of the system defaults.
        assertEquals(0, shown.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS));
        // Its pop-up is off: no pop-up screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
