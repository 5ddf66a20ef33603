/*
 * Runs one ContentResolver update off the calling thread: the constructor captures the resolver,
 * URI, values and a where-clause builder, and run issues the update once with no selection
 * arguments.
 */
package com.dorverix.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

final class AsyncUpdateThread extends Thread {
    final AddressLookup owner;
    private final ContentResolver resolver;
    private final Uri uri;
    private final ContentValues values;
    private final StringBuilder whereBuilder;

    AsyncUpdateThread(AddressLookup addresslookup, String s, ContentResolver contentresolver, Uri uri, ContentValues contentvalues, StringBuilder stringbuilder) {
        super(s);
        owner = addresslookup;
        resolver = contentresolver;
        this.uri = uri;
        values = contentvalues;
        whereBuilder = stringbuilder;
    }

    public final void run() {
        try {
            // The builder is turned into text only when the thread runs, so anything appended to
            // it before then is part of the where clause.
            resolver.update(uri, values, whereBuilder.toString(), null);
        } catch (UnsupportedOperationException unsupportedoperationexception) {
            unsupportedoperationexception.printStackTrace();
        }
    }
}
