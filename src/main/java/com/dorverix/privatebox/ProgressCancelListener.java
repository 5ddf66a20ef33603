/*
 * Cancel listener on the move task's progress dialog: it sets the flag the task's loop checks,
 * then cancels the task without interrupting its thread.
 */
package com.dorverix.privatebox;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final PrivateBoxMoveTask task;

    ProgressCancelListener(PrivateBoxMoveTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancelled = true;
        task.self.cancel(false);
    }
}
