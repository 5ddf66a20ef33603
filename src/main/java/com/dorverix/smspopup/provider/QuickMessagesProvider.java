/*
 * Keeps the canned replies in one SQLite table and serves them through a list uri and per-row
 * uris. A UriMatcher sorts each uri into the list, one row by _id, or the set-as-default action.
 * query, insert, update and delete each accept only some of these and throw
 * IllegalArgumentException for the rest. Any change that touches a row notifies observers of the
 * list uri, which is also the notification uri of every cursor returned. So a list on screen
 * reloads after an edit to a single row.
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
 * Stores the quick messages (canned replies). The default message is the one listed first:
 * rows are ordered by ordinal, and "set as default" gives a row an ordinal below all others.
 */
public class QuickMessagesProvider extends ContentProvider {
    private static final String TABLE = "quickmessages";
    /**
     * The sort used when the caller gives none: lowest ordinal first, with ties in _id order.
     */
    private static final String ORDER = "quickmessage_ordinal ASC, _id ASC";
    private static final int ALL = 1;
    private static final int ONE = 2;
    private static final int SET_DEFAULT = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(QuickMessageUris.AUTHORITY, TABLE, ALL);
        MATCHER.addURI(QuickMessageUris.AUTHORITY, TABLE + "/#", ONE);
        MATCHER.addURI(QuickMessageUris.AUTHORITY, TABLE + "/#/" + QuickMessageUris.PATH_SET_DEFAULT,
                SET_DEFAULT);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] args = selectionArgs;
        String where = selection;
        if (MATCHER.match(uri) == ONE) {
            where = "_id=?";
            // For one row, the caller's selection and arguments are dropped and the id comes from
            // the uri; the set-as-default uri matches neither case and throws here.
            args = new String[] { uri.getLastPathSegment() };
        } else if (MATCHER.match(uri) != ALL) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where, args, null,
                null, sortOrder == null ? ORDER : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), QuickMessageUris.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != ALL) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            // SQLiteDatabase.insert returns -1 when the row could not be written, and the caller
            // then gets null instead of a uri.
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(QuickMessageUris.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case ONE:
                count = db.update(TABLE, values, "_id=?", new String[] { uri.getLastPathSegment() });
                break;
            case SET_DEFAULT:
                // Puts the row below every other: with ordinals 100, 100 and 99, the chosen row
                // gets 98. A row already lowest at 98 still drops to 97, so it stays first. The id
                // is the second path segment, for example "5" in quickmessages/5/setdefault.
                db.execSQL("UPDATE " + TABLE + " SET quickmessage_ordinal ="
                        + " (SELECT MIN(quickmessage_ordinal) FROM " + TABLE + ") - 1 WHERE _id = ?",
                        new Object[] { uri.getPathSegments().get(1) });
                // execSQL returns no row count, so the number of rows changed is read back with
                // SELECT changes(); an unknown id gives 0 and no notification.
                Cursor c = db.rawQuery("SELECT changes()", null);
                c.moveToFirst();
                count = c.getInt(0);
                c.close();
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        // In both cases update ignores the caller's selection and arguments; only the uri picks
        // the row.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != ONE) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        int count = helper.getWritableDatabase().delete(TABLE, "_id=?",
                new String[] { uri.getLastPathSegment() });
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Any uri other than the list, even one the matcher does not know, gets the single-item
        // type.
        return MATCHER.match(uri) == ALL ? "vnd.android.cursor.dir/vnd.dorverix.quickmessage"
                : "vnd.android.cursor.item/vnd.dorverix.quickmessage";
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(QuickMessageUris.CONTENT_URI, null);
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "quickmessages.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Rows inserted without an ordinal all start at 100, so among them ORDER falls back to
            // _id.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " quickmessage_message TEXT NOT NULL,"
                    + " quickmessage_ordinal INTEGER NOT NULL DEFAULT 100)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
