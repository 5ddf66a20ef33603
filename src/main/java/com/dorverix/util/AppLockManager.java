/*
 * Tracks which activities are showing while the app lock is turned on and decides when the lock
 * screen appears. Lifecycle callbacks push created or resumed activities onto a lazily built
 * ActivityStack and remove paused or stopped ones. The first getController call also registers a
 * ScreenReceiver for screen-off and close-system-dialogs broadcasts. The static enabled flag gates
 * showLockScreen; setEnabled, ScreenReceiver and onActivityStopped turn it back on depending on
 * the lock mode.
 */
package com.dorverix.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.analytics.events.Analytics;
import com.dorverix.MmsApp;
import com.dorverix.security.LockType;
import com.dorverix.ui.StrangerConversationList;

public final class AppLockManager {

    private static ActivityStack controller;
    /**
     * Starts true, so the first showLockScreen after start-up shows the lock; once cleared by
     * setEnabled(false), only setEnabled(true) or onActivityStopped turn it back on.
     */
    private static boolean enabled = true;

    public static void onActivityResumed(Activity activity) {
        if (com.dorverix.security.AppLockManager.isLockEnabled(activity)) {
            getController().push(activity);
        }
    }

    public static void onAppResumed(Context context) {
        showLockScreen(context);
    }

    public static void onActivityCreated(Activity activity) {
        onActivityResumed(activity);
    }


    public static void showLockScreen(Context context) {
        if (com.dorverix.security.AppLockManager.isLockEnabled(context)) {
            if (enabled) {
                com.dorverix.security.AppLockManager.showLockScreen(context, LockType.APP_LOCK);
                Analytics.logEvent(context, "applock_popup");
            }
        }
    }

    public static void onActivityPaused(Activity activity) {
        if (com.dorverix.security.AppLockManager.isLockEnabled(activity)) {
            getController().remove(activity);
        }
    }

    public static void onActivityStopped(Activity activity) {
        onActivityPaused(activity);
        // re-enable the lock in "every_time" mode
        if (com.dorverix.security.AppLockManager.isLockEnabled(activity)) {
            if (!enabled) {
                if (com.dorverix.security.AppLockManager.getLockMode(activity).equals("every_time")) {
                    // Stopping StrangerConversationList leaves the flag off, so moving away from
                    // that screen does not re-arm the lock.
                    if (!(activity instanceof StrangerConversationList)) {
                        enabled = true;
                    }
                }
            }
        }

    }

    public static ActivityStack getController() {
        // The null check keeps screenReceiver registered once; release nulls controller, so the
        // next call builds a new stack and registers again.
        if (controller == null) {
            controller = new ActivityStack();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            MmsApp.getInstance().registerReceiver(screenReceiver, filter);
        }
        return controller;
    }

    private static BroadcastReceiver screenReceiver = new ScreenReceiver();

    public static void setEnabled(boolean bo) {
        enabled = bo;
    }

    public static void release() {
        if (controller != null) {
            controller.clear();
            controller = null;
        }
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, for example when release runs twice; the catch absorbs it.
        try {
            MmsApp.getInstance().unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
    }
}
