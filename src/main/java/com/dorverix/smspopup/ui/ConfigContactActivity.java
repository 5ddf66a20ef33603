/*
 * Edits one contact's own notification and reminder settings, kept in a RemindersProvider row.
 * onCreate resolves the intent's uri to a row id with findOrAddRow, adding a row when none
 * matches, then loads the row into the preferences of prefs_contact and makes them non-persistent
 * so shared preferences are never written. handlePreferenceChange writes a changed value straight
 * into the row, handleContactClick edits the fake title or content in a dialog, and removeContact
 * deletes the row. All three address the row through contactId, so they rely on onCreate having
 * set it.
 */
package com.dorverix.smspopup.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dorverix.R;
import com.dorverix.smspopup.preferences.CustomLEDPatternListPreference;
import com.dorverix.smspopup.preferences.CustomVibrateListPreference;
import com.dorverix.smspopup.provider.RemindersProvider;

/**
 * Notification and reminder settings of one contact, stored in its RemindersProvider row (the
 * preference keys are the row's column names).
 */
public class ConfigContactActivity extends PreferenceActivity {
    /**
     * Read only when the uri is neither a row nor a lookup uri (findOrAddRow's last case).
     */
    static final String EXTRA_PHONE_NUMBER = "com.dorverix.smspopuppro.EXTRA_PHONE_NUMBER";
    static final String EXTRA_PHONE_NAME = "com.dorverix.smspopuppro.EXTRA_PHONE_NAME";
    /**
     * Each key is both a CheckBoxPreference in prefs_contact and a column of the row; the column
     * value "0" unchecks, anything else, null included, checks.
     */
    private static final String[] CHECKBOX_KEYS = { "contact_enabled", "contact_popup_enabled",
            "contact_vibrate", "contact_led", "enable_reminders" };
    /**
     * Keys stored as text; only the ListPreferences among them show the stored value.
     */
    private static final String[] VALUE_KEYS = { "contact_ringtone", "contact_vibrate_pattern",
            "contact_led_color", "contact_led_pattern", "reminder_interval", "number_of_reminders" };

    /**
     * Stays -1 until findOrAddRow returns; the static handlers build the row's uri from it.
     */
    long contactId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A uri that names nothing, a missing number or a failed insert yields -1 and closes the
        // screen before any preference is built.
        contactId = findOrAddRow(getIntent().getData());
        if (contactId < 0) {
            finish();
            return;
        }
        addPreferencesFromResource(R.xml.prefs_contact);
        ContactPreferenceListener changeListener = new ContactPreferenceListener(this);
        Cursor c = getContentResolver().query(RemindersProvider.getContactUri(contactId), null, null, null, null);
        try {
            // An empty cursor means the row cannot be read; the screen closes, and the finally
            // still closes the cursor.
            if (c == null || !c.moveToFirst()) {
                finish();
                return;
            }
            setTitle(c.getString(c.getColumnIndexOrThrow("contact_displayname")));
            for (String key : CHECKBOX_KEYS) {
                CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
                // Not persistent, so a change reaches only the row, never shared preferences.
                pref.setPersistent(false);
                pref.setChecked(!"0".equals(c.getString(c.getColumnIndexOrThrow(key))));
                pref.setOnPreferenceChangeListener(changeListener);
            }
            for (String key : VALUE_KEYS) {
                Preference pref = findPreference(key);
                pref.setPersistent(false);
                String value = c.getString(c.getColumnIndexOrThrow(key));
                // A null column leaves the list at its default; non-list preferences get no value
                // here.
                if (pref instanceof ListPreference && value != null) {
                    ((ListPreference) pref).setValue(value);
                }
                pref.setOnPreferenceChangeListener(changeListener);
            }
            // These two show the stored text as their summary and are edited on click rather than
            // through a change listener.
            for (String key : new String[] { "fake_title", "fake_content" }) {
                Preference pref = findPreference(key);
                pref.setSummary(c.getString(c.getColumnIndexOrThrow(key)));
                pref.setOnPreferenceClickListener(new ConfigContactClickListener(this));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ((CustomVibrateListPreference) findPreference("contact_vibrate_pattern")).setContactId(contactId);
        ((CustomLEDPatternListPreference) findPreference("contact_led_pattern")).setContactId(contactId);
        findPreference("contact_remove").setOnPreferenceClickListener(new PreferenceClickListener(this));
    }

    /**
     * The row id for the uri: a row uri names it; a lookup uri finds the phone-book contact's row
     * or adds one; CONTENT_URI adds a row for the number and name in the extras (or finds it).
     */
    private long findOrAddRow(Uri uri) {
        if (uri == null) {
            return -1;
        }
        String lookup = null;
        String name;
        String number = null;
        String selection;
        String[] args;
        // The segment count tells the uri kind: two (a table and an id) name a row directly; four,
        // as in a contacts lookup uri with the lookup key third, name a phone-book contact; any
        // other count, such as CONTENT_URI, means the number in the extras.
        if (uri.getPathSegments().size() == 2) {
            return ContentUris.parseId(uri);
        } else if (uri.getPathSegments().size() == 4) {
            lookup = uri.getPathSegments().get(2);
            name = lookupName(lookup);
            selection = "contact_lookup=?";
            args = new String[] { lookup };
        } else {
            number = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
            name = getIntent().getStringExtra(EXTRA_PHONE_NAME);
            // Without a number there is nothing to match or insert.
            if (number == null) {
                return -1;
            }
            selection = "contact_number=?";
            args = new String[] { number };
        }
        // An existing row with the same lookup key or number is reused, so opening the same
        // contact twice adds no second row.
        Cursor c = getContentResolver().query(RemindersProvider.CONTENT_URI, new String[] { "_id" },
                selection, args, null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Only one of lookup and number is set; the other column is stored as null. With no name,
        // the number is used as the display name.
        ContentValues values = new ContentValues();
        values.put("contact_lookup", lookup);
        values.put("contact_number", number);
        values.put("contact_displayname", name != null ? name : number);
        Uri row = getContentResolver().insert(RemindersProvider.CONTENT_URI, values);
        // A failed insert returns null and ends as -1, which closes the screen.
        return row == null ? -1 : ContentUris.parseId(row);
    }

    private String lookupName(String lookupKey) {
        Cursor c = getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey),
                new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
        try {
            // Null when the lookup key matches no contact.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Stores the new value in the contact's row: check boxes as 1/0, the others as text. */
    static boolean handlePreferenceChange(ConfigContactActivity activity, Preference pref, Object newValue) {
        ContentValues values = new ContentValues();
        // Example: unchecking contact_led stores contact_led = 1 → 0; a list choice is stored as
        // its string.
        if (newValue instanceof Boolean) {
            values.put(pref.getKey(), ((Boolean) newValue) ? 1 : 0);
        } else {
            values.put(pref.getKey(), newValue == null ? null : newValue.toString());
        }
        activity.getContentResolver().update(RemindersProvider.getContactUri(activity.contactId), values, null, null);
        // A ringtone preference's new value is a ringtone uri string, empty for silence; its
        // summary shows that string, or the silent label when empty.
        if (pref instanceof RingtonePreference) {
            pref.setSummary(newValue == null || newValue.toString().length() == 0
                    ? activity.getString(R.string.pref_silent) : newValue.toString());
        }
        // Returning true lets the preference accept the new value as well.
        return true;
    }

    /** Edits the reminder notification's caption or text. */
    static void handleContactClick(ConfigContactActivity activity, Preference pref) {
        // Only fake_title uses the caption label; any other key gets the text label.
        String label = activity.getString("fake_title".equals(pref.getKey())
                ? R.string.reminder_notification_caption : R.string.reminder_notification_text);
        EditText input = new EditText(activity);
        // The summary holds the stored text set in onCreate, so the dialog opens with the current
        // value.
        input.setText(pref.getSummary());
        new AlertDialog.Builder(activity)
                .setTitle(label)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new FieldEditDialogListener(activity, label, input, pref))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Removes the contact's own settings (its row); close ends the screen too. */
    static void removeContact(ConfigContactActivity activity, boolean close) {
        // Deleting the row drops all of the contact's own settings at once; with close false the
        // screen stays open.
        activity.getContentResolver().delete(RemindersProvider.getContactUri(activity.contactId), null, null);
        if (close) {
            activity.finish();
        }
    }
}
