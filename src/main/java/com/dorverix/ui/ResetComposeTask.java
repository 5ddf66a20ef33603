package com.dorverix.ui;

final class ResetComposeTask implements Runnable {
    final ComposeMessageActivity activity;

    ResetComposeTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Makes the same access$18500 call as ComposeRefreshListener, then updates the message
        // notification.
        ComposeMessageActivity.access$18500(activity);
        this.activity.updateMessageNotification();
    }
}
