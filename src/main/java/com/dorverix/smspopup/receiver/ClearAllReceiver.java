package com.dorverix.smspopup.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorverix.smspopup.util.ManageNotification;
import com.dorverix.smspopup.util.WakeLockManager;

/**
 * Fired some seconds after a message woke the screen (pref_unlock_delay_key): lets the wake locks
 * go and, unless a reply was sent in the meantime, takes the new-message notification away once
 * no message is left unread. An unread message keeps it, and its reminders, until it is read.
 */
public class ClearAllReceiver extends BroadcastReceiver {
    private static volatile boolean clearEnabled = true;

    public static void setClearEnabled(boolean enabled) {
        clearEnabled = enabled;
    }

    private static PendingIntent pendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ClearAllReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleClearAll(Context context, int delaySeconds) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delaySeconds * 1000L, pendingIntent(context));
    }

    public static void cancelPending(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLockManager.releaseAllWakeLocks();
        if (clearEnabled) {
            ManageNotification.updateNotificationState(context);
        }
    }
}
