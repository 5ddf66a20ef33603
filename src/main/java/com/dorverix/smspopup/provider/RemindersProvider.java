/*
 * Keeps one SQLite row of notification and reminder settings per configured contact and serves it
 * through a content provider. The helpers where() and args() turn each uri into a selection and
 * its arguments. The list uri keeps the caller's, a row uri matches _id, and a lookup uri matches
 * contact_lookup, so query, update and delete share one path. insert accepts only the list uri.
 * Every cursor handed out, and every write that changes a row, uses the list uri for change
 * notification.
 */
package com.dorverix.smspopup.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Per-contact notification and reminder settings, one row per configured contact. A row is found
 * by its id, or by the contact's lookup key (getLookupUri), which gives the row of that contact.
 */
public class RemindersProvider extends ContentProvider {
    public static final String AUTHORITY = "com.dorverix.smspopup.provider.reminders";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/contacts");
    /**
     * The columns a list of contacts needs: the row id plus the name and summary shown for each
     * configured contact.
     */
    public static final String[] PROJECTION = { "_id", "contact_displayname", "contact_summary" };

    private static final String TABLE = "contacts";
    private static final int ALL = 1;
    private static final int ONE = 2;
    private static final int LOOKUP = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, TABLE, ALL);
        MATCHER.addURI(AUTHORITY, TABLE + "/#", ONE);
        // The two wildcard segments hold the lookup key and the contact id, in the order
        // getLookupUri builds them.
        MATCHER.addURI(AUTHORITY, TABLE + "/lookup/*/*", LOOKUP);
    }

    private SQLiteOpenHelper helper;

    public static Uri getContactUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /** The row of the phone-book contact with this lookup key and contact id. */
    public static Uri getLookupUri(String lookupKey, String contactId) {
        // Only the lookup key selects the row, because args() reads path segment 2. For
        // contacts/lookup/abc/42, rows with contact_lookup "abc" match, and 42 is carried in the
        // uri but not compared.
        return CONTENT_URI.buildUpon().appendPath("lookup").appendPath(lookupKey)
                .appendPath(contactId).build();
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case ALL:
                // For the list uri the caller's selection is used as given, so update or delete
                // with a null selection reach every row.
                return selection;
            case ONE:
                return "_id=?";
            case LOOKUP:
                return "contact_lookup=?";
            default:
                // query, update and delete evaluate where() before args(), so an unknown uri
                // throws here before its arguments are built.
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case ONE:
                return new String[] { uri.getLastPathSegment() };
            case LOOKUP:
                return new String[] { uri.getPathSegments().get(2) };
            default:
                // The list uri lands here and keeps the caller's arguments; an unmatched uri would
                // too, but where() has already thrown for it.
                return selectionArgs;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection,
                where(uri, selection), args(uri, selectionArgs), null, null,
                sortOrder == null ? "contact_displayname COLLATE NOCASE" : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != ALL) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            // A failed insert gets -1 from SQLite and returns null to the caller, with no
            // notification.
            return null;
        }
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return getContactUri(id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                args(uri, selectionArgs));
        // Observers are told only when a row actually changed; for example, a lookup key with no
        // row gives 0 and no notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection),
                args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == ALL ? "vnd.android.cursor.dir/vnd.dorverix.reminder"
                : "vnd.android.cursor.item/vnd.dorverix.reminder";
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "reminders.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The on/off switches are INTEGER columns defaulting to 1, while the reminder settings
            // are TEXT with defaults '0', '5' and '3', so readers get them back as strings.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " contact_lookup TEXT, contact_displayname TEXT, contact_number TEXT,"
                    + " contact_summary TEXT,"
                    + " contact_enabled INTEGER DEFAULT 1, contact_popup_enabled INTEGER DEFAULT 1,"
                    + " contact_ringtone TEXT, contact_vibrate INTEGER DEFAULT 1,"
                    + " contact_vibrate_pattern TEXT, contact_vibrate_pattern_custom TEXT,"
                    + " contact_led INTEGER DEFAULT 1, contact_led_color TEXT,"
                    + " contact_led_color_custom TEXT, contact_led_pattern TEXT,"
                    + " contact_led_pattern_custom TEXT,"
                    + " enable_reminders TEXT DEFAULT '0', reminder_interval TEXT DEFAULT '5',"
                    + " number_of_reminders TEXT DEFAULT '3', fake_title TEXT, fake_content TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
