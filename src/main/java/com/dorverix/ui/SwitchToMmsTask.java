package com.dorverix.ui;

/**
 * Runs on the UI thread, posted by UiThreadPostTask; passes MessageType.MMS to setSendType.
 */
final class SwitchToMmsTask implements Runnable {
    final UiThreadPostTask poster;

    SwitchToMmsTask(UiThreadPostTask poster) {
        this.poster = poster;
    }

    public final void run() {
        ComposeMessageActivity.setSendType(poster.activity, MessageType.MMS);
    }
}
