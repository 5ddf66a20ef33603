/*
 * Process-wide singleton that holds whether the private box is enabled and runs its data loading.
 * The enabled flag is read once from a private preferences file when the instance is created, and
 * enable() writes it back. initialize() starts a background address load, then loads threads,
 * conversations and notifications, passing 1 to each. The initialized flag blocks repeat runs
 * until reset() clears it.
 */
package com.dorverix.privatebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dorverix.MmsApp;
import com.dorverix.data.Conversation;
import com.dorverix.transaction.MessagingNotification;
import com.dorverix.util.MessageThreads;

public final class PrivateBoxManager {
    private boolean initialized = false;

    private static PrivateBoxManager instance;
    private boolean enabled;

    private PrivateBoxManager() {
        SharedPreferences pref = MmsApp.getInstance().getSharedPreferences("PRIVATE_BOX_PREF_FILE",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // The flag is stored as the string "true". Any other value, including the "undefine"
        // default for a missing key, leaves the box disabled.
        String result = pref.getString("pref_key_privatebox_enable", "undefine");
        if ("true".equals(result)) {
            enabled = true;
        } else if ("false".equals(result)) {
            enabled = false;
        } else {
            enabled = false;
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PrivateBoxManager getInstance() {
        if (instance == null) {
            instance = new PrivateBoxManager();
        }
        return instance;
    }

    /**
     * initialized is set only after every step, so a throw from MessageThreads.load or
     * MessagingNotification.init leaves it false and a later call runs again.
     */
    public final void initialize() {
        if (initialized) {
            return;
        }
        // The address lookup runs on a minimum-priority thread that is not awaited, so the loads
        // below may finish before it does.
        if (Build.VERSION.SDK_INT >= 5) {
            Thread worker = new Thread(new PrivateBoxWorker(this));
            worker.setPriority(1);
            worker.start();
        }
        MessageThreads.load(1);
        // A failure to preload conversations is swallowed, so notification setup still runs and
        // the manager is still marked initialized.
        try {
            Conversation.preload(MmsApp.getInstance(), 1);
        } catch (Throwable e) {
        }
        MessagingNotification.init(MmsApp.getInstance(), 1);
        initialized = true;
    }

    public final synchronized boolean isEnabled() {
        return enabled;
    }

    public final synchronized void enable() {
        // The in-memory flag is set before the write, so it stays true even when the write throws
        // and the error is swallowed.
        try {
            enabled = true;
            MmsApp.getInstance().getSharedPreferences("PRIVATE_BOX_PREF_FILE",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit()
                    .putString("pref_key_privatebox_enable", "true").commit();
        } catch (Throwable e) {
        }
    }

    /** Makes the next initialize() run again. */
    public final synchronized void reset() {
        initialized = false;
    }

    public final synchronized boolean isInitialized() {
        return initialized;
    }
}
