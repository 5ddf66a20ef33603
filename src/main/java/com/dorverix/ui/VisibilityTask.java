package com.dorverix.ui;

import android.view.View;

final class VisibilityTask implements Runnable {
    final ComposeMessageActivity activity;

    private final boolean show;

    VisibilityTask(ComposeMessageActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    public final void run() {
        // setAttachmentsShown receives show in both cases. Only for true is the counter hidden and
        // hideKeyboardForAttachments run, and that call is skipped in snap message mode.
        ComposeMessageActivity.setAttachmentsShown(activity, this.show);
        if (this.show) {
            this.activity.counterView.setVisibility(View.GONE);

            if (!activity.snapMessageMode) {
                ComposeMessageActivity.hideKeyboardForAttachments(this.activity);
            }
        }
    }
}
