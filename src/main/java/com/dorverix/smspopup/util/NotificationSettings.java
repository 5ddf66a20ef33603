package com.dorverix.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.dorverix.privatebox.PrivateBoxChecker;
import com.dorverix.smspopup.provider.RemindersProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification settings of one incoming message: the sender's own row in RemindersProvider
 * when the sender has one, else the default preferences.
 */
public class NotificationSettings {
    /**
     * A private-box contact's message follows the private box's settings
     * (PrivateBoxNotificationContactActivity), by the column of the sender's row; the caption and
     * text default as that screen shows them.
     */
    private static final Map<String, String> PRIVATE_KEYS = new HashMap<String, String>();
    static {
        PRIVATE_KEYS.put("contact_ringtone", "pb_pref_notif_sound_key");
        PRIVATE_KEYS.put("contact_vibrate", "pb_pref_vibrate_key");
        PRIVATE_KEYS.put("contact_vibrate_pattern", "pb_pref_vibrate_pattern_key");
        PRIVATE_KEYS.put("contact_led", "pb_pref_flashled_key");
        PRIVATE_KEYS.put("contact_led_color", "pb_pref_flashled_color_key");
        PRIVATE_KEYS.put("contact_led_pattern", "pb_pref_flashled_pattern_key");
        PRIVATE_KEYS.put("fake_title", "pb_pref_fake_notification_title_key");
        PRIVATE_KEYS.put("fake_content", "pb_pref_fake_notification_content_key");
    }

    private final Context context;
    /** The sender's row, null when the sender has no settings of its own. */
    private ContentValues contactRow;
    private final boolean privateBox;

    public NotificationSettings(Context context, long timestamp, int simSlot, String address) {
        this.context = context;
        this.privateBox = PrivateBoxChecker.isExistPhone(address);
        Cursor c = context.getContentResolver().query(RemindersProvider.CONTENT_URI, null, null,
                null, null);
        if (c != null) {
            int number = c.getColumnIndex("contact_number");
            int lookupColumn = c.getColumnIndex("contact_lookup");
            // Rows added from the phone book hold the contact's lookup key, not a number.
            String lookup = lookupKey(context, address);
            while (contactRow == null && c.moveToNext()) {
                if ((address != null && c.getString(number) != null
                        && PhoneNumberUtils.compare(address, c.getString(number)))
                        || (lookup != null && lookup.equals(c.getString(lookupColumn)))) {
                    contactRow = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, contactRow);
                }
            }
            c.close();
        }
    }

    /** The phone-book lookup key of the contact with this number; null when there is none. */
    private static String lookupKey(Context context, String address) {
        if (address == null || address.length() == 0) {
            return null;
        }
        Cursor c = context.getContentResolver().query(Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
                new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * @param prefKeyResId the string resource holding the default preference's key
     * @param contactColumn the column of the same setting in the sender's row
     */
    public boolean getBooleanSetting(int prefKeyResId, boolean def, String contactColumn) {
        if (privateBox && PRIVATE_KEYS.containsKey(contactColumn)) {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(PRIVATE_KEYS.get(contactColumn), def);
        }
        String value = getStringSetting(0, null, contactColumn);
        if (value != null) {
            return !"0".equals(value);
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(prefKeyResId), def);
    }

    /** Like getBooleanSetting, for a text setting (ringtone, vibrate pattern); resource 0: none. */
    public String getStringSetting(int prefKeyResId, String def, String contactColumn) {
        if (privateBox && PRIVATE_KEYS.containsKey(contactColumn)) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(PRIVATE_KEYS.get(contactColumn),
                    "fake_title".equals(contactColumn) ? "New message"
                            : "fake_content".equals(contactColumn) ? "You have new message" : def);
        }
        if (contactRow != null && contactRow.getAsString(contactColumn) != null) {
            return contactRow.getAsString(contactColumn);
        }
        return prefKeyResId == 0 ? def : PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(prefKeyResId), def);
    }
}
