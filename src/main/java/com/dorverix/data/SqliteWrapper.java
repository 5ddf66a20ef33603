package com.dorverix.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorverix.R;

/**
 * Provider queries that survive a database error: the error is reported and the query gives null.
 */
public final class SqliteWrapper {
    private static final String TAG = "SqliteWrapper";

    /** A full or failing disk tells the user storage is low; other errors are only logged. */
    public static void checkSQLiteException(Context context, SQLiteException e) {
        if (e instanceof SQLiteFullException || e instanceof SQLiteDiskIOException) {
            Toast.makeText(context, R.string.low_storage_error, Toast.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "database error", e);
        }
    }

    public static Cursor query(Context context, ContentResolver resolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            checkSQLiteException(context, e);
            return null;
        }
    }
}
