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
        // access$15900 receives show in both cases. Only for true is the counter hidden and
        // access$13000 run, and that call is skipped in snap message mode.
        ComposeMessageActivity.access$15900(activity, this.show);
        if (this.show) {
            this.activity.counterView.setVisibility(View.GONE);

            if (!activity.snapMessageMode) {
                ComposeMessageActivity.access$13000(this.activity);
            }
        }
    }
}
