package com.dorverix.transaction;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.dorverix.R;
import com.dorverix.data.Contact;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.ui.settings.MessagingPreferenceActivity;

/**
 * The new-message notification of each store (box 0 the inbox, box 1 the private box), built from
 * the store's unread received SMS.
 */
public final class MessagingNotification {
    private static final String CHANNEL_ID = "messages";
    private static final int NOTIFICATION_ID = 123;

    private MessagingNotification() {
    }

    /** Makes the channel and brings the box's notification in line with its unread messages. */
    public static void init(Context context, int box) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
        }
        updateNotification(context, -2L, false, box);
    }

    /**
     * Posts the box's notification for its unread inbox messages (the newest sender and text, and
     * the count), or cancels it when none is left or notifications are off. threadId -2 stands for
     * all threads; sound plays the default alert.
     */
    public static void updateNotification(Context context, long threadId, boolean sound, int box) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Cursor cursor = SmsMmsDbManager.query2(context, Uri.parse("content://sms/inbox"),
                new String[] { "address", "body" }, "read = 0", null, "date DESC", box);
        int count = 0;
        String address = null;
        String body = null;
        if (cursor != null) {
            try {
                count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    address = cursor.getString(0);
                    body = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }
        if (count == 0 || !MessagingPreferenceActivity.isNotificationEnabled(context)) {
            nm.cancel(NOTIFICATION_ID + box);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(context, box, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = count == 1 ? Contact.get(address, false).getName()
                : context.getResources().getQuantityString(R.plurals.notification_new_messages, count, count);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_message_dark).setContentTitle(title).setContentText(body)
                .setNumber(count).setContentIntent(pending).setAutoCancel(true);
        if (sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        nm.notify(NOTIFICATION_ID + box, builder.build());
    }

    /** Brings the phone store's notification in line after thread threadId was read. */
    public static void updateThreadNotification(Context context, long threadId) {
        updateNotification(context, threadId, false, 0);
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
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
        nm.cancel(NOTIFICATION_ID + 1);
    }
}
