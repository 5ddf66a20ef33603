/*
 * When run, ends the app's own process at once by killing the current process ID.
 */
package com.dorverix.store;

import android.os.Process;

final class KillProcessRunnable implements Runnable {
    final ThemeInstalledView view;
    
    KillProcessRunnable(final ThemeInstalledView view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        Process.killProcess(Process.myPid());
    }
}
