package com.dorverix.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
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
            while (contactRow == null && c.moveToNext()) {
                if (address != null && c.getString(number) != null
                        && PhoneNumberUtils.compare(address, c.getString(number))) {
                    contactRow = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, contactRow);
                }
            }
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
