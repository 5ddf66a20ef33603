package com.dorverix.ui;

/**
 * Forwards every refresh to requeryMessageList on the activity and keeps no state of its own.
 */
final class ComposeRefreshListener implements RefreshListener {
    final ComposeMessageActivity activity;

    ComposeRefreshListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        ComposeMessageActivity.requeryMessageList(activity);
    }
}
