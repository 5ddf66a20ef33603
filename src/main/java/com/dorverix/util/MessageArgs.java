package com.dorverix.util;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;

/**
 * One request to WorkerHandler and, filled with its result, the reply to the handler that asked.
 */
final class MessageArgs {
    Handler handler;
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String orderBy;
    Object cookie;
    Object result;
    ContentValues values;
}
