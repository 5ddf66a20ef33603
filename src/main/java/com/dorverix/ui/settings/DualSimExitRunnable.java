/*
 * Ends the whole process with exit status 0 when run; the stored activity is never used.
 */
package com.dorverix.ui.settings;

final class DualSimExitRunnable implements Runnable {

    DualSimExitRunnable(DualSimPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        System.exit(0);
    }

    final DualSimPreferenceActivity activity;
}
