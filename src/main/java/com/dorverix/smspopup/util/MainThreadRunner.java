package com.dorverix.smspopup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/** Runs pop-up work on the main thread; wakes the screen for a new message. */
public final class MainThreadRunner {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadRunner() {
    }

    /** Queues the callback on the main thread. */
    public static void post(final ActionCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.execute();
            }
        });
    }

    /** Runs the callback now when on the main thread, otherwise queues it there. */
    public static void run(ActionCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.execute();
        } else {
            post(callback);
        }
    }

    /**
     * Makes sure the main thread has its Handler before the worker thread of the receiver service
     * posts to it (the Handler is built when this class loads).
     */
    public static void runOnMainThread(Context context) {
        HANDLER.getLooper();
    }

    /** Turns the screen on for a moment; the screen lock that follows keeps it on. */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "MainThreadRunner.wake").acquire(1000);
    }
}
