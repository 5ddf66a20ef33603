package com.dorverix.transaction;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.smspopup.util.ManageNotification;
import com.dorverix.smspopup.util.NotificationSettings;
import com.dorverix.ui.settings.MessagingPreferenceActivity;

/**
 * Brings the new-message notification of each store (box 0 the phone's, box 1 the private box's;
 * ManageNotification posts it) in line with the store's unread received SMS.
 */
public final class MessagingNotification {
    private MessagingNotification() {
    }

    /** Brings the box's notification in line with its unread messages. */
    public static void init(Context context, int box) {
        updateNotification(context, -2L, false, box);
    }

    /**
     * Cancels the box's notification when no unread inbox message is left there or notifications
     * are off; else the one on show (or, with sound, a new one) shows the newest unread message
     * and the count, as the store's settings say (the private box's caption in box 1). threadId -2
     * stands for all threads; sound alerts as a new message does.
     */
    public static void updateNotification(Context context, long threadId, boolean sound, int box) {
        int id = ManageNotification.notificationId(box);
        Cursor cursor = SmsMmsDbManager.query2(context, Uri.parse("content://sms/inbox"),
                new String[] { "_id", "address", "body", "date", "thread_id" }, "read = 0", null, "date DESC", box);
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst() || !MessagingPreferenceActivity.isNotificationEnabled(context)) {
                ManageNotification.cancel(context, id);
            } else if (sound || ManageNotification.isShowing(context, id)) {
                ContactItem newest = AvatarImageLoader.smsItem(context, cursor, box);
                ManageNotification.show(context, newest, cursor.getCount(), new NotificationSettings(context,
                        newest.getTimestamp(), newest.getSimSlot(), newest.getAddress()), sound);
            }
        } finally {
            cursor.close();
        }
    }

    /** Brings the notification of store box in line after thread threadId was read. */
    public static void updateThreadNotification(Context context, long threadId, int box) {
        updateNotification(context, threadId, false, box);
    }

    /** The thread of a stored message (its uri as the store gave it); 0 when it has none. */
    public static long getThreadId(Context context, Uri messageUri) {
        Cursor cursor = messageUri == null ? null
                : context.getContentResolver().query(messageUri, new String[] { "thread_id" }, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Cancels the notifications of both boxes. */
    public static void clearNotifications(Context context) {
        ManageNotification.cancel(context, ManageNotification.notificationId(0));
        ManageNotification.cancel(context, ManageNotification.notificationId(1));
    }
}
