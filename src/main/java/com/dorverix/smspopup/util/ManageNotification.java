package com.dorverix.smspopup.util;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The message notifications of the pop-up side. Id 1 is the new-message notification.
 */
public final class ManageNotification {
    public static final int NOTIFICATION_ID = 1;

    private ManageNotification() {
    }

    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void clearAll(Context context) {
        cancel(context, NOTIFICATION_ID);
    }

    /** Cancels the new-message notification once no unread SMS is left in the inbox. */
    public static void updateNotificationState(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] { "_id" }, "read = 0", null, null);
        int unread = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        if (unread == 0) {
            clearAll(context);
        }
    }
}
