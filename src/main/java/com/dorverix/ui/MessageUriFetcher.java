/*
 * Asks the working message for its uri with false and stores it in activity.attachmentUri,
 * replacing any earlier value.
 */
package com.dorverix.ui;

final class MessageUriFetcher implements Runnable {
    final ComposeMessageActivity activity;

    MessageUriFetcher(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.attachmentUri = activity.workingMessage.obtainMessageUri(false);
    }
}
