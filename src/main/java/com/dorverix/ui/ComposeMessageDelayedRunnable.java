/*
 * When run, scrolls the compose activity to its end, reaching the activity through the text
 * watcher that created it.
 */
package com.dorverix.ui;

final class ComposeMessageDelayedRunnable implements Runnable {

    final ComposeMessageTextWatcher watcher;

    ComposeMessageDelayedRunnable(final ComposeMessageTextWatcher composeWatcher) {
        watcher = composeWatcher;
    }

    @Override
    public final void run() {
        watcher.activity.scrollToEnd();
    }
}
