/*
 * Runs SwitchToMmsTask on the activity's UI thread, directly when already on that thread and
 * otherwise posted to it.
 */
package com.dorverix.ui;

final class UiThreadPostTask implements Runnable {
    final ComposeMessageActivity activity;

    UiThreadPostTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.runOnUiThread(new SwitchToMmsTask(this));
    }
}
