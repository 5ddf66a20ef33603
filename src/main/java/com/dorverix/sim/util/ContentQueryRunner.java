/*
 * Runs content provider queries through the context's ContentResolver and returns results wrapped
 * in SafeCursor, or null when no cursor is available.
 */
package com.dorverix.sim.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ContentQueryRunner {
    private Context context;
    private ContentResolver resolver;

    public ContentQueryRunner(Context context) {
        this.context = context;
        if (this.context == null) {
            // A null context is rejected at construction, so every query can use the resolver
            // without a null check.
            throw new IllegalArgumentException();
        }
        this.resolver = this.context.getContentResolver();
    }

    /**
     * Returns null when the provider gives no cursor or anything throws. The caller owns the
     * returned cursor and must close it.
     */
    public final SafeCursor queryCursor(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        SafeCursor safeCursor = null;
        try {
            Cursor query = this.resolver.query(uri, strArr, str, strArr2, str2);
            if (query != null) {
                safeCursor = new SafeCursor(query);
            }
        } catch (Throwable th) {
        }
        return safeCursor;
    }
}
