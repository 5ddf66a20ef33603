/*
 * Refreshes the messaging notification for one thread id, fixed at construction, using the
 * activity's dbSource each time it runs.
 */
package com.dorverix.ui;

import com.dorverix.transaction.MessagingNotification;

final class ThreadNotificationTask implements Runnable {
    private final long threadId;

    final ComposeMessageActivity activity;

    ThreadNotificationTask(ComposeMessageActivity activity, long threadId) {
        this.activity = activity;
        this.threadId = threadId;
    }

    public final void run() {
        MessagingNotification.updateThreadNotification(activity, threadId, activity.dbSource);
    }
}
