package com.dorverix.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/** Moves a stored SMS to another box (sent, queued, failed...) by its type. */
public final class MessageFolderMover {
    private MessageFolderMover() {
    }

    public static void moveToFolder(Context context, Uri uri, int type) {
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put("type", type);
        context.getContentResolver().update(uri, values, null, null);
    }
}
