/*
 * Cancel-button handler for the move task's progress dialog: cancelling the dialog triggers the
 * dialog's own cancel listener.
 */
package com.dorverix.privatebox;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
    final PrivateBoxMoveTask task;

    CancelButtonListener(PrivateBoxMoveTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
