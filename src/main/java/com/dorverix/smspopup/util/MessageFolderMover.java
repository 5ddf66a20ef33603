package com.dorverix.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Moves a stored SMS to another box (sent, queued, failed...) by its type; a multimedia message
 * goes to the box (msg_box) of the same number, queued to failed, as nothing sends it again.
 */
public final class MessageFolderMover {
    private MessageFolderMover() {
    }

    public static void moveToFolder(Context context, Uri uri, int type) {
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues(1);
        if ("mms".equals(uri.getAuthority()) || "kk-mms".equals(uri.getAuthority())) {
            values.put("msg_box", type == 6 ? 5 : type);
        } else {
            values.put("type", type);
        }
        context.getContentResolver().update(uri, values, null, null);
    }
}
