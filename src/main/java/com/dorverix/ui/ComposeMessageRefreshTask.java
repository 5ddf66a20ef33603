/*
 * When run, recomputes the message length and then updates compose state, both with false.
 */
package com.dorverix.ui;

final class ComposeMessageRefreshTask implements Runnable {

    final ComposeMessageActivity activity;

    ComposeMessageRefreshTask(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        activity.calculateLength(false);
        activity.updateComposeState(false);
    }
}
