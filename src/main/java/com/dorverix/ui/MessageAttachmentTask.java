/*
 * Opens the activity's current attachment through MessageSender.viewAttachment, with the
 * attachment type fixed at construction.
 */
package com.dorverix.ui;

final class MessageAttachmentTask implements Runnable {
    final ComposeMessageActivity activity;
    private final int attachType;

    MessageAttachmentTask(ComposeMessageActivity activity,
                          int attachType) {
        this.activity = activity;
        this.attachType = attachType;
    }

    @Override
    public final void run() {
        // A null attachmentUri, for example after a failed MmsCopyTask, makes the task do nothing.
        if (activity.attachmentUri != null) {
            MessageSender.viewAttachment(activity, activity.attachmentUri, attachType,
            activity.dbSource);
        }
    }
}
