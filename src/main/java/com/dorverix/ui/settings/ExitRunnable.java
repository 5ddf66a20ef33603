/*
 * Ends the process with System.exit(0) when run; the AppearanceActivity it holds is not used.
 */
package com.dorverix.ui.settings;

final class ExitRunnable implements Runnable {

    ExitRunnable(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        System.exit(0);
    }

    final AppearanceActivity activity;
}
