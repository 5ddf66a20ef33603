package com.dorverix.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.dorverix.smspopup.provider.RemindersProvider;

/**
 * The notification settings of one incoming message: the sender's own row in RemindersProvider
 * when the sender has one, else the default preferences.
 */
public class NotificationSettings {
    private final Context context;
    /** The sender's row, null when the sender has no settings of its own. */
    private ContentValues contactRow;

    public NotificationSettings(Context context, long timestamp, int simSlot, String address) {
        this.context = context;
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
        String value = getStringSetting(0, null, contactColumn);
        if (value != null) {
            return !"0".equals(value);
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(prefKeyResId), def);
    }

    /** Like getBooleanSetting, for a text setting (ringtone, vibrate pattern); resource 0: none. */
    public String getStringSetting(int prefKeyResId, String def, String contactColumn) {
        if (contactRow != null && contactRow.getAsString(contactColumn) != null) {
            return contactRow.getAsString(contactColumn);
        }
        return prefKeyResId == 0 ? def : PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(prefKeyResId), def);
    }
}
