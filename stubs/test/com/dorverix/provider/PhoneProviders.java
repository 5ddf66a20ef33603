// Stand-in, on the test path, for the phone's SMS/MMS and contacts providers under Robolectric.
package com.dorverix.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Stands in, under Robolectric, for the phone's own providers that the app reads and writes:
 * the SMS/MMS provider (authorities sms, mms and mms-sms) and the contacts provider
 * (com.android.contacts).
 * content://sms also answers the SIM card's messages (icc, icc/<index>), which addSimMessage puts there.
 *
 * Use, in a @Before of a Robolectric test:
 *
 *     PhoneProviders.install();                  // empty phone store, empty private box
 *     PhoneProviders.addContact("Ann", "5550100"); // a contact that lookups by number find
 *
 * The phone's SMS/MMS store is the app's own store (SmsProvider, MmsProvider, MmsSmsProvider) on
 * a database of its own, so it answers the same paths and columns as content://kk-sms/private
 * and the rest: messages by box, conversations with recipient_ids, message_count, snippet, date,
 * read, has_attachment, conversations/<id> (messages with transport_type), threadID?recipient=,
 * canonical-addresses. install() also gives the private box (kk-*) a new empty database.
 *
 * The contacts stand-in answers PhoneLookup (phone_lookup/<number>), Phone (data/phones,
 * data/phones/<id> and data/phones/filter/<text>), Contacts (contacts[/<id>], contacts/lookup/<key>,
 * contacts/filter/<text>); a contact's photo and the Profile are empty.
 */
public final class PhoneProviders {
    private static SQLiteDatabase contacts;

    private PhoneProviders() {
    }

    public static void install() {
        Context context = RuntimeEnvironment.getApplication();
        if (SmsDatabaseHelper.instance != null) {
            SmsDatabaseHelper.instance.close();
            SmsDatabaseHelper.instance = null;
        }
        context.deleteDatabase("mmssms_private.db");
        context.deleteDatabase("mmssms.db");
        SmsDatabaseHelper phone = new SmsDatabaseHelper(context, "mmssms.db");
        SimSms.store = register(SmsProvider.class, "sms", phone);
        SimSms.messages.clear();
        Robolectric.buildContentProvider(SimSms.class).create(info("sms"));
        register(MmsProvider.class, "mms", phone);
        register(MmsSmsProvider.class, "mms-sms", phone);
        register(SmsProvider.class, "kk-sms", null);
        register(MmsProvider.class, "kk-mms", null);
        register(MmsSmsProvider.class, "kk-mms-sms", null);
        contacts = SQLiteDatabase.create(null);
        contacts.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " display_name TEXT, number TEXT, type INTEGER DEFAULT 2, label TEXT,"
                + " photo_id INTEGER, lookup TEXT)");
        String phones = "SELECT _id, contact_id, contact_id AS raw_contact_id, display_name,"
                + " number, number AS data1, type, type AS data2, label, label AS data3, photo_id,"
                + " lookup, NULL AS photo_uri, NULL AS photo_thumb_uri, number AS normalized_number,"
                + " 'vnd.android.cursor.item/phone_v2' AS mimetype FROM data";
        contacts.execSQL("CREATE VIEW phones AS " + phones);
        contacts.execSQL("CREATE VIEW lookup AS " + phones.replaceFirst("_id, contact_id,", "contact_id AS _id, contact_id,"));
        contacts.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, photo_id,"
                + " lookup, 1 AS has_phone_number FROM data GROUP BY contact_id");
        Robolectric.buildContentProvider(Contacts.class).create(info("com.android.contacts"));
        // The app's caches are static and outlive the databases wiped above: start them empty.
        com.dorverix.data.Contact.clearAll(context);
        com.dorverix.data.Conversation.updateState(false);
        com.dorverix.data.Conversation.invalidateCache();
        com.dorverix.data.AddressLookup.getInstance(0).load();
        com.dorverix.data.AddressLookup.getInstance(1).load();
        com.dorverix.util.MessageThreads.getInstance(0).clear();
        com.dorverix.util.MessageThreads.getInstance(1).clear();
        com.dorverix.mms.PduCache.getInstance(0).purgeAll();
        com.dorverix.mms.PduCache.getInstance(1).purgeAll();
        // FileProvider keeps the first test's cache directory for its authority (MMS PDU files).
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** Adds a contact with one mobile number; returns its contact id. */
    public static long addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("number", number);
        values.put("lookup", name);
        long id = contacts.insert("data", null, values);
        values.clear();
        values.put("contact_id", id);
        contacts.update("data", values, "_id = ?", new String[] {String.valueOf(id)});
        return id;
    }

    private static StoreProvider register(Class<? extends StoreProvider> type, String authority, SmsDatabaseHelper helper) {
        StoreProvider provider = Robolectric.buildContentProvider(type).create(info(authority)).get();
        if (helper != null) {
            provider.helper = helper;
        }
        return provider;
    }

    /** Puts a received message on the SIM card (content://sms/icc); returns its index on the card. */
    public static int addSimMessage(String address, String body, long date) {
        int index = SimSms.messages.isEmpty() ? 1 : (Integer) SimSms.messages.get(SimSms.messages.size() - 1)[1] + 1;
        SimSms.messages.add(new Object[] {index, index, address, body, date, 1, 0});
        return index;
    }

    /**
     * content://sms: the SIM card's messages (icc, and icc/<index on the card> to delete one) as
     * the phone answers them, selection ignored; every other path goes to the phone's store.
     */
    public static final class SimSms extends ContentProvider {
        static final String[] ICC_COLUMNS = {"_id", "index_on_icc", "address", "body", "date", "type", "status"};
        static final List<Object[]> messages = new java.util.ArrayList<Object[]>();
        static StoreProvider store;

        @Override
        public boolean onCreate() {
            return true;
        }

        private static boolean icc(Uri uri) {
            return !uri.getPathSegments().isEmpty() && "icc".equals(uri.getPathSegments().get(0));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            if (!icc(uri)) {
                return store.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            MatrixCursor cursor = new MatrixCursor(ICC_COLUMNS);
            for (Object[] row : messages) {
                cursor.addRow(row);
            }
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return icc(uri) ? null : store.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (!icc(uri)) {
                return store.delete(uri, selection, selectionArgs);
            }
            int count = 0;
            boolean all = uri.getPathSegments().size() == 1;
            for (java.util.Iterator<Object[]> it = messages.iterator(); it.hasNext(); ) {
                Object[] row = it.next();
                if (all || String.valueOf(row[1]).equals(uri.getLastPathSegment())) {
                    it.remove();
                    count++;
                }
            }
            if (count > 0) {
                getContext().getContentResolver().notifyChange(Uri.parse("content://sms/icc"), null);
            }
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return icc(uri) ? 0 : store.update(uri, values, selection, selectionArgs);
        }
    }

    private static ProviderInfo info(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        return info;
    }

    /** The contacts provider's read side over the table that addContact fills. */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            List<String> path = uri.getPathSegments();
            String first = path.isEmpty() ? "" : path.get(0);
            if ("phone_lookup".equals(first) && path.size() == 2) {
                return contacts.query("lookup", projection, "PHONE_NUMBERS_EQUAL(number, ?)",
                        new String[] {path.get(1)}, null, null, null);
            }
            if ("data".equals(first) && path.size() >= 2 && "phones".equals(path.get(1))) {
                if (path.size() == 4 && "filter".equals(path.get(2))) {
                    return contacts.query("phones", projection,
                            "PHONE_NUMBERS_EQUAL(number, ?) OR display_name LIKE ?",
                            new String[] {path.get(3), path.get(3) + "%"}, null, null, sortOrder);
                }
                if (path.size() == 3) {
                    return contacts.query("phones", projection, "_id = ?", new String[] {path.get(2)}, null, null, null);
                }
                return contacts.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            }
            if ("contacts".equals(first) && path.size() == 3 && "filter".equals(path.get(1))) {
                return contacts.query("contacts", projection, "display_name LIKE ?",
                        new String[] {path.get(2) + "%"}, null, null, sortOrder);
            }
            if ("contacts".equals(first) && path.size() >= 3 && "lookup".equals(path.get(1))) {
                return contacts.query("contacts", projection, "lookup = ?", new String[] {path.get(2)}, null, null, null);
            }
            if ("contacts".equals(first) && path.size() <= 2) {
                return path.size() == 2
                        ? contacts.query("contacts", projection, "_id = ?", new String[] {path.get(1)}, null, null, null)
                        : contacts.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            }
            return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
