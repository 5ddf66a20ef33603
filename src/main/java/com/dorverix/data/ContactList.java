package com.dorverix.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dorverix.MmsApp;

import java.util.ArrayList;

/**
 * The recipients of a conversation, or contacts picked by the user.
 */
public class ContactList<T extends Contact> extends ArrayList<T> {

    /**
     * The cached contacts of the numbers in a ';'-separated list. With replaceNumber each entry
     * takes the number as written in the list.
     */
    public static BlacklistEntryList getEntries(String numbers, boolean canBlock, boolean replaceNumber) {
        BlacklistEntryList list = new BlacklistEntryList();
        for (String number : numbers.split(";")) {
            if (!TextUtils.isEmpty(number)) {
                BlacklistEntry entry = Contact.get(number, canBlock);
                if (replaceNumber) {
                    entry.setNumber(number);
                }
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * The cached contacts of picked phone numbers: tel: URIs, or rows of the contacts provider
     * holding a phone number. Blocks on the provider.
     */
    public static BlacklistEntryList fromParcelables(Parcelable[] uris) {
        BlacklistEntryList list = new BlacklistEntryList();
        if (uris == null) {
            return list;
        }
        for (Parcelable parcelable : uris) {
            Uri uri = (Uri) parcelable;
            String number = null;
            if ("tel".equals(uri.getScheme())) {
                number = uri.getSchemeSpecificPart();
            } else {
                Cursor cursor = MmsApp.getInstance().getContentResolver().query(uri,
                        new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            number = cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            if (!TextUtils.isEmpty(number)) {
                list.add(Contact.get(number, true));
            }
        }
        return list;
    }

    public String formatNames(String separator) {
        StringBuilder names = new StringBuilder();
        for (Contact contact : this) {
            if (names.length() > 0) {
                names.append(separator);
            }
            names.append(contact.getName());
        }
        return names.toString();
    }
}
