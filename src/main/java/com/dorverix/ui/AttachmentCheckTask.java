package com.dorverix.ui;

final class AttachmentCheckTask implements Runnable {
    final ComposeMessageActivity activity;

    AttachmentCheckTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Only calls syncAttachmentEditor on the activity; it has no state of its own.
        ComposeMessageActivity.syncAttachmentEditor(activity);
    }
}
