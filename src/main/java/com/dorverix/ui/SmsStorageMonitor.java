package com.dorverix.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

/**
 * Caches the notification manager on the first broadcast (the field is static, so it is fetched
 * once per process and shared by all instances). A message rejected for lack of storage, or low
 * device storage, opens WarnOfStorageLimitsActivity.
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
        if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())
                || intent.getIntExtra("result", 0) == Telephony.Sms.Intents.RESULT_SMS_OUT_OF_MEMORY) {
            context.startActivity(new Intent(context, WarnOfStorageLimitsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
