/*
 * Stores workingMessage.obtainMessageUri(false) in the shared attachmentUri, which
 * SlideshowEditLauncher and MessageAttachmentTask read.
 */
package com.dorverix.ui;

final class MessageUriLoader implements Runnable {
    final ComposeMessageActivity activity;

    MessageUriLoader(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.attachmentUri = activity.workingMessage.obtainMessageUri(false);
    }
}
