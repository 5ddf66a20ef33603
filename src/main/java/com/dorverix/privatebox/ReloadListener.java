/*
 * Answers a reload request by calling the activity's reloadList with false.
 */
package com.dorverix.privatebox;

final class ReloadListener implements ReloadCallback {
    final PrivateBoxActivity activity;
    ReloadListener(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReload() {
        activity.reloadList(false);
    }
}
