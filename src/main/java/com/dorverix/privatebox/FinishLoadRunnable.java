/*
 * Posted back to the handler once the contacts are parsed; it tells the loader's activity that
 * loading finished.
 */
package com.dorverix.privatebox;

final class FinishLoadRunnable implements Runnable {
    final LoadContactsRunnable loader;
    FinishLoadRunnable(LoadContactsRunnable loader) {
        super();
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.activity.onContactsLoaded();
    }
}
