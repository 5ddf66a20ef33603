package com.dorverix.ui;

/**
 * Runs on the UI thread, posted by UiThreadPostTask; passes MessageType.MMS to access$18900.
 */
final class SwitchToMmsTask implements Runnable {
    final UiThreadPostTask poster;

    SwitchToMmsTask(UiThreadPostTask poster) {
        this.poster = poster;
    }

    public final void run() {
        ComposeMessageActivity.access$18900(poster.activity, MessageType.MMS);
    }
}
