package com.dorverix.transaction;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the text a stored MMS is fetched again from: the content location (ct_l) that its
 * notification gave and that the retrieved message keeps.
 */
public final class TextPartReader {
    private TextPartReader() {
    }

    public static String readText(Context context, Uri message) {
        Cursor cursor = context.getContentResolver().query(message, new String[] {"ct_l"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
