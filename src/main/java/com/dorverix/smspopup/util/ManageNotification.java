package com.dorverix.smspopup.util;

import android.app.NotificationManager;
import android.content.Context;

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
}
