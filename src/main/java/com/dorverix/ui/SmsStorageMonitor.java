package com.dorverix.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Only caches the notification manager on the first broadcast. The field is static, so it is
 * fetched once per process and shared by all instances.
 */
public class SmsStorageMonitor extends BroadcastReceiver {
    private static NotificationManager notificationManager = null;
    private final int storageState = -1;
    private Context context;

    public SmsStorageMonitor() {
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }
}
