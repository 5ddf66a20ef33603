package com.dorverix.smspopup.provider;

import android.net.Uri;

/**
 * Addresses of the canned replies kept by QuickMessagesProvider: the list, one message by id, and
 * the "set as default" action on one message.
 */
public final class QuickMessageUris {
    public static final String AUTHORITY = "com.dorverix.smspopup.provider.quickmessages";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/quickmessages");
    static final String PATH_SET_DEFAULT = "setdefault";

    private QuickMessageUris() {
    }

    public static Uri getContentUri(String id) {
        return Uri.withAppendedPath(CONTENT_URI, id);
    }

    /** Updating this uri (values may be null) makes the message the first one listed. */
    public static Uri getSetAsDefaultUri(String id) {
        return Uri.withAppendedPath(getContentUri(id), PATH_SET_DEFAULT);
    }

    public static String getMessageId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
