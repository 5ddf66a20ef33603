/*
 * Runnable that calls returnToMain on the activity each time it runs.
 */
package com.dorverix.ui;

final class InvokeSaveTask implements Runnable {
    InvokeSaveTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.returnToMain();
    }

    final ComposeMessageActivity activity;
}
