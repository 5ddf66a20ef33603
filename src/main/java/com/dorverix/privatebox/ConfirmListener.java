/*
 * On the button click, reports the activity's selected thread as confirmed, then applies the
 * pending action to that same thread; both values are read from the activity at click time.
 */
package com.dorverix.privatebox;

import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener {
    final PrivateBoxActivity activity;
    ConfirmListener(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.onThreadConfirmed(activity.selectedThreadId);
        PrivateBoxActivity.applyThreadAction(activity, activity.selectedThreadId, activity.pendingAction);
    }
}
