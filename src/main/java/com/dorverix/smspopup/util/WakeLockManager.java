package com.dorverix.smspopup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.dorverix.R;
import com.dorverix.smspopup.receiver.ClearAllReceiver;

public final class WakeLockManager {
    private static volatile PowerManager.WakeLock fullWakeLock = null;
    private static volatile PowerManager.WakeLock partialWakeLock = null;

    public synchronized static void acquireFullWakeLock(Context context) {
        if (fullWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | (
                    pref.getBoolean(context.getString(R.string.pref_highpriority_key), false) ? PowerManager.SCREEN_DIM_WAKE_LOCK
                            : PowerManager.SCREEN_BRIGHT_WAKE_LOCK);

            if (pref.getBoolean(context.getString(R.string.pref_wakescreen), true)) {
                MainThreadRunner.wakeScreen(context);
            }

            fullWakeLock = pm.newWakeLock(flags, "ManageWakeLock.full");
            fullWakeLock.setReferenceCounted(false);
            fullWakeLock.acquire();

            int delay = Integer.valueOf(pref.getString(context.getString(R.string.pref_unlock_delay_key), "30"));
            ClearAllReceiver.scheduleClearAll(context, delay);
        }
    }

    public synchronized static void acquireFullWakeLockWithFlag(Context context, boolean isscreen) {
        if (fullWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | (
                    pref.getBoolean(context.getString(R.string.pref_highpriority_key), false) ? PowerManager.SCREEN_DIM_WAKE_LOCK
                            : PowerManager.SCREEN_BRIGHT_WAKE_LOCK);

            fullWakeLock = pm.newWakeLock(flags, "ManageWakeLock.full");
            fullWakeLock.setReferenceCounted(false);
            fullWakeLock.acquire();

            int delay = Integer.valueOf(pref.getString(context.getString(R.string.pref_unlock_delay_key), "30"));
            ClearAllReceiver.scheduleClearAll(context, delay);
        }
    }

    public synchronized static void acquirePartialWakeLock(Context context) {
        if (partialWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ManageWakeLock.partial");
            partialWakeLock.setReferenceCounted(false);
            partialWakeLock.acquire(1000 * 60 * 5);
        }
    }

    private synchronized static void releaseFullWakeLock() {
        if (fullWakeLock != null) {
            fullWakeLock.release();
            fullWakeLock = null;
        }
    }

    private synchronized static void releasePartialWakeLock() {
        if (partialWakeLock != null) {
            if (partialWakeLock.isHeld()) {
                partialWakeLock.release();
            }
            partialWakeLock = null;
        }
    }

    public synchronized static void releaseAllWakeLocks() {
        releaseFullWakeLock();
        releasePartialWakeLock();
    }
}
