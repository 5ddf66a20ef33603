/*
 * Handles the confirm button of the class zero dialog. It sets the activity's confirmed flag,
 * confirms the message, dismisses the dialog and then notifies the activity.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class ClassZeroConfirmListener implements DialogInterface.OnClickListener {

    final ClassZeroActivity activity;

    ClassZeroConfirmListener(final ClassZeroActivity classZeroActivity) {
        activity = classZeroActivity;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {        
        activity.confirmed = true;
        activity.confirmMessage();
        di.dismiss();
        // This runs after dismiss, so onDialogClosed sees the dialog already closed.
        activity.onDialogClosed();
    }
}
