/*
 * Writes the given values through the activity's ContentResolver to every row the uri matches. The
 * null selection and arguments add no filter, and the returned row count is ignored.
 */
package com.dorverix.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

final class UriUpdateTask implements Runnable {
    final ComposeMessageActivity activity;

    private final Uri uri;
    private final ContentValues values;

    UriUpdateTask(ComposeMessageActivity activity, Uri uri, ContentValues values) {
        this.activity = activity;
        this.uri = uri;
        this.values = values;
    }

    @Override
    public final void run() {
        ContentResolver resolver = this.activity.getContentResolver();
        resolver.update(this.uri, this.values, null, null);
    }
}
