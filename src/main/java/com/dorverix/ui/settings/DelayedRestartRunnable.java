/*
 * Posted by RestartDelayClickListener; when run, it asks DualSimPreferenceActivity to restart the
 * app, then marks a restart as pending.
 */
package com.dorverix.ui.settings;

final class DelayedRestartRunnable implements Runnable {

    DelayedRestartRunnable(RestartDelayClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Access the outer activity to restart
        DualSimPreferenceActivity.restartApp(owner.activity);
        DualSimPreferenceActivity.setPendingRestart(owner.activity, true);
    }

    final RestartDelayClickListener owner;
}
