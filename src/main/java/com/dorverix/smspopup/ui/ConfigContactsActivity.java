package com.dorverix.smspopup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.dorverix.data.BlacklistEntryList;
import com.dorverix.smspopup.provider.RemindersProvider;

/**
 * The list of contacts with their own notification settings (ContactsFragment); opens
 * ConfigContactActivity for one of them.
 */
public class ConfigContactsActivity extends Activity {
    /** Phone-book columns of the search: 0 contact id, 1 name shown, 2 lookup key. */
    static final String[] CONTACTS_PROJECTION = { ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY };

    /** Contacts picked for import. */
    BlacklistEntryList entries;

    /**
     * Opens the settings of one contact: a row of RemindersProvider, a phone-book lookup uri
     * (getLookupUri), or RemindersProvider.CONTENT_URI with the number and name as extras for a new
     * row.
     */
    public static Intent createIntent(Context context, Uri uri) {
        return new Intent(context, ConfigContactActivity.class).setData(uri);
    }

    /** Opens the settings stored in row rowId. */
    static Intent createIntent(Context context, long rowId) {
        return createIntent(context, RemindersProvider.getContactUri(rowId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ContactsFragment()).commit();
        }
    }
}
