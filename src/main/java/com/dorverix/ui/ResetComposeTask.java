package com.dorverix.ui;

final class ResetComposeTask implements Runnable {
    final ComposeMessageActivity activity;

    ResetComposeTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Makes the same requeryMessageList call as ComposeRefreshListener, then updates the message
        // notification.
        ComposeMessageActivity.requeryMessageList(activity);
        this.activity.updateMessageNotification();
    }
}
